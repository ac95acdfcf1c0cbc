package com.mibelor.maid.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.mibelor.maid.AppRunner;
import com.mibelor.maid.R;
import com.mibelor.maid.TestSupport;
import com.mibelor.maid.main.LockAppActivity;
import com.mibelor.maid.main.LockAppActivity2;
import com.mibelor.maid.main.MainActivity;
import com.mibelor.maid.main.ResetPwdActivity;
import com.mibelor.maid.vip.VipPayTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockPasswordTest {

    /** The lock screen that a launch opens with intent. */
    private static LockAppActivity2 lockScreen(Application app, Intent lock) {
        assertEquals(LockAppActivity2.class.getName(),
                app.getPackageManager().resolveActivity(lock, 0).activityInfo.name);
        return Robolectric.buildActivity(LockAppActivity2.class, lock).setup().get();
    }

    /** Opens the lock screen with the intent AppStartupManager.showLockApp sends for a locked clone. */
    private static LockAppActivity2 openLockedClone(Application app) {
        return lockScreen(app, new Intent("show_lock_app").setPackage(app.getPackageName())
                .putExtra("path", new java.io.File(app.getFilesDir(), "game.apk").getPath())
                .putExtra("packageName", "com.example.game").putExtra("uid", 1));
    }

    private static void type(LockAppActivity2 screen, int... digits) {
        GridView pad = screen.findViewById(R.id.gridview_num);
        for (int d : digits) {
            pad.performItemClick(null, d == 0 ? 10 : d - 1, 0);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aLockedCloneAsksForItsCodeBeforeItStarts() throws Exception {
        MainActivity main = CloneLaunchTest.mainWithClones("Game").get();
        Application app = RuntimeEnvironment.getApplication();
        // A VIP account is logged in: the app lock is the VIP's (a launch drops the lock of an unpaid user).
        VipPayTest.logIn(601, "lee", 2);
        // The lock manager: the user locks the clone.
        ListView list = Robolectric.buildActivity(LockAppActivity.class).setup().get().findViewById(R.id.app_listview_app);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getChildAt(0), 0, 0);

        // The first start sets the code, entered twice alike; the clone stays closed.
        LockAppActivity2 first = lockScreen(app, CloneLaunchTest.tap(main, "Game"));
        type(first, 1, 2, 3, 0);
        type(first, 1, 2, 3, 0);
        assertTrue(first.isFinishing());
        assertFalse(AppRunner.getInstance().isAppRunning(app, "com.example.game", 0));

        // Each start after asks for it: a wrong code opens nothing, the right one starts the clone.
        LockAppActivity2 second = lockScreen(app, CloneLaunchTest.tap(main, "Game"));
        type(second, 9, 9, 9, 9);
        assertFalse(second.isFinishing());
        assertFalse(AppRunner.getInstance().isAppRunning(app, "com.example.game", 0));
        type(second, 1, 2, 3, 0);
        // The system lists the started game's process; once the game exits, it no longer runs.
        ActivityManager am = app.getSystemService(ActivityManager.class);
        shadowOf(am).setProcesses(java.util.List.of(new ActivityManager.RunningAppProcessInfo(
                "com.example.game", 4321, new String[]{"com.example.game"})));
        assertTrue(AppRunner.getInstance().isAppRunning(app, "com.example.game", 0));
        shadowOf(am).setProcesses(java.util.List.of());
        assertFalse(AppRunner.getInstance().isAppRunning(app, "com.example.game", 0));

        // The drawer's App lock row asks for the code too, then opens the lock list.
        main.findViewById(R.id.rl_lock_manager).performClick();
        Intent row = null;
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            row = "show_lock_app".equals(started.getAction()) ? started : row; // the clone's own start may come in between
        }
        LockAppActivity2 code = lockScreen(app, row);
        type(code, 1, 2, 3, 0);
        Intent lockList = shadowOf(app).getNextStartedActivity();
        assertEquals(LockAppActivity.class.getName(), app.getPackageManager().resolveActivity(lockList, 0).activityInfo.targetActivity);
        ListView locked = Robolectric.buildActivity(LockAppActivity.class, lockList).setup().get().findViewById(R.id.app_listview_app);
        assertTrue(TestSupport.waitFor(() -> locked.getAdapter() != null && locked.getAdapter().getCount() == 1));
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
