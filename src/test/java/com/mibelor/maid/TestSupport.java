package com.mibelor.maid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.io.File;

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

    /** Installs pkg on the device from the APK file apk, with a launcher activity; label and versionName may be null. */
    public static void install(Application app, String pkg, File apk, String label, String versionName) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = versionName;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.sourceDir = apk.getAbsolutePath();
        pi.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }
}
