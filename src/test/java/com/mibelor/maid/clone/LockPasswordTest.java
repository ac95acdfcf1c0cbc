package com.mibelor.maid.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.mibelor.maid.R;
import com.mibelor.maid.main.LockAppActivity2;
import com.mibelor.maid.main.ResetPwdActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockPasswordTest {

    /** Opens the lock screen with the intent AppStartupManager.showLockApp sends for a locked clone. */
    private static LockAppActivity2 openLockedClone(Application app) {
        Intent lock = new Intent("show_lock_app").setPackage(app.getPackageName())
                .putExtra("path", new java.io.File(app.getFilesDir(), "game.apk").getPath())
                .putExtra("packageName", "com.example.game").putExtra("uid", 1);
        assertEquals(LockAppActivity2.class.getName(),
                app.getPackageManager().resolveActivity(lock, 0).activityInfo.name);
        return Robolectric.buildActivity(LockAppActivity2.class, lock).setup().get();
    }

    private static void type(LockAppActivity2 screen, int... digits) {
        GridView pad = screen.findViewById(R.id.gridview_num);
        for (int d : digits) {
            pad.performItemClick(null, d == 0 ? 10 : d - 1, 0);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void theLockScreenSetsThenChecksThePassword() throws Exception {
        Application app = CloneLaunchTest.cloneInSpaceOne();

        LockAppActivity2 first = openLockedClone(app);
        type(first, 1, 2, 3, 0);
        type(first, 1, 2, 3, 0);
        assertTrue(first.isFinishing());

        LockAppActivity2 second = openLockedClone(app);
        type(second, 9, 9, 9, 9);
        assertFalse(second.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        type(second, 1, 2, 3, 0);
        assertEquals("com.example.game", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void settingNeedsTwoEqualEntriesAndTheChangeLinkOpensTheReset() throws Exception {
        Application app = CloneLaunchTest.cloneInSpaceOne();
        LockAppActivity2 screen = openLockedClone(app);
        type(screen, 1, 2, 3, 4);
        type(screen, 4, 3, 2, 1);
        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.setting_error),
                ((android.widget.TextView) screen.findViewById(R.id.textview_hint)).getText().toString());
        type(screen, 5, 6, 7, 8);
        type(screen, 5, 6, 7, 8);
        assertTrue(screen.isFinishing());

        LockAppActivity2 again = openLockedClone(app);
        again.findViewById(R.id.reset_secret_pwd).performClick();
        assertEquals(ResetPwdActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
