package com.mibelor.maid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.robolectric.shadows.ShadowStatFs;

/** What the tests share: the device's part and the app's servers (LocalServer, stubs/), and waiting for replies. */
public final class TestSupport {
    private TestSupport() {
    }

    /** A data partition with free space (Robolectric reports none) and the local server running. */
    public static void device() throws Exception {
        ShadowStatFs.registerStats("/data", 1_000_000, 500_000, 500_000);
        LocalServer.start();
    }

    /** Runs the main looper until the condition holds (replies come from other threads), at most thirty seconds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
