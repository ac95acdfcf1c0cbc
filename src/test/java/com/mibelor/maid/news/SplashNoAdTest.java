package com.mibelor.maid.news;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mibelor.maid.TestSupport;
import com.mibelor.maid.main.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashNoAdTest {

    @Test
    public void splashWithNoAdGivesWayToTheMainScreen() throws Exception {
        TestSupport.device();
        // The main screen opens its splash at position 1 on top of itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("position", 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
    }
}
