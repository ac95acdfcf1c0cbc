package com.mibelor.maid.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.InitialData;
import com.mibelor.maid.GameInfo;
import com.mibelor.maid.GameResManager;
import com.mibelor.maid.PlatSdk;
import com.mibelor.maid.R;
import com.mibelor.maid.ShortcutActivity;
import com.mibelor.maid.TestSupport;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.MainActivity;
import com.mibelor.maid.main.SpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CloneLaunchTest {
    private static final String PKG = "com.example.game";

    /** A device app with a launcher activity, cloned into space 1 the way the app adds one: the engine, then its app-list record. */
    static Application cloneInSpaceOne() throws Exception {
        TestSupport.device();
        Application app = RuntimeEnvironment.getApplication();
        // Each test has its own Application: the singletons that keep the first one they were given start afresh.
        PlatSdk.maxSpaceNum = -1;
        for (Class<?> c : new Class<?>[]{InitialData.class, GameResManager.class, AppRepository.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        SpUtil.putBoolean(app, "user_phone_info", "user_agree_privacy", true);
        File apk = new File(app.getFilesDir(), "game.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.closeEntry();
        }
        TestSupport.install(app, PKG, apk, null, null);

        assertTrue(PlatSdk.getInstance().makeAppCacheUid(app, apk.getAbsolutePath(), false, 1));
        GameInfo game = new GameInfo();
        game.gameId = PKG;
        game.gameLib = PKG;
        game.gameName = "Game";
        game.gameType = 2;
        game.downloadStatus = 1;
        game.savePath = apk.getAbsolutePath();
        VersionManager.getInstance().init(app);
        // The app's start-up list load takes the repository, then VersionManager: take them in that order too.
        synchronized (AppRepository.getInstance(app)) {
            VersionManager.getInstance().addToAppListFileDirect(Collections.singletonList(game), 1);
        }
        return app;
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(300);
        }
    }

    @Test
    public void tappingACloneInTheGridLaunchesIt() throws Exception {
        Application app = cloneInSpaceOne();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ViewGroup grid = (ViewGroup) ((ViewGroup) main.findViewById(R.id.layout_container)).getChildAt(0);
        grid.getChildAt(0).performClick();

        Intent shortcut = shadowOf(app).getNextStartedActivity();
        assertEquals(ShortcutActivity.class.getName(), shortcut.getComponent().getClassName());
        ShortcutActivity screen = Robolectric.buildActivity(ShortcutActivity.class, shortcut).setup().get();
        Intent[] launched = new Intent[1];
        assertTrue(TestSupport.waitFor(() -> (launched[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(PKG, launched[0].getComponent().getPackageName());
        assertTrue(TestSupport.waitFor(screen::isFinishing));
    }

    @Test
    public void aRemovedCloneGivesTheMessage() throws Exception {
        Application app = cloneInSpaceOne();
        Intent intent = new Intent(app, ShortcutActivity.class)
                .putExtra("from", "main").putExtra("gamelib", "com.example.gone").putExtra("user", 1);
        ShortcutActivity screen = Robolectric.buildActivity(ShortcutActivity.class, intent).setup().get();
        idle();
        assertEquals(app.getString(R.string.already_removed), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
