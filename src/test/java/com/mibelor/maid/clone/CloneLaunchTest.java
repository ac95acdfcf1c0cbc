package com.mibelor.maid.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.InitialData;
import com.mibelor.maid.GameInfo;
import com.mibelor.maid.GameResManager;
import com.mibelor.maid.PlatSdk;
import com.mibelor.maid.R;
import com.mibelor.maid.ShortcutActivity;
import com.mibelor.maid.TestSupport;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.VirtualAppManager;
import com.mibelor.maid.add.AddAppTest;
import com.mibelor.maid.main.HelloActivity;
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
import org.robolectric.android.controller.ActivityController;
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

    /** The main screen, terms agreed, with the device apps labelled labels (package com.example.label) added through the add screen. */
    public static ActivityController<MainActivity> mainWithClones(String... labels) throws Exception {
        TestSupport.device();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        SpUtil.putBoolean(app, "user_phone_info", "user_agree_privacy", true);
        for (String label : labels) {
            AddAppTest.install(app, "com.example." + label.toLowerCase(), label);
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        for (String label : labels) {
            AddAppTest.addFromMain(main, label);
        }
        return main;
    }

    /** The main grid's item labelled label, null when the grid does not list it. */
    static View mainGridItem(MainActivity main, String label) {
        GridView grid = main.findViewById(R.id.gv_useapp);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = (TextView) ((ViewGroup) grid.getChildAt(i)).getChildAt(1);
            if (label.equals(String.valueOf(name.getText()))) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the item worded word in the clone's open long-press menu. */
    static void tapMenuItem(Application app, int word) {
        RecyclerView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.recycle_view);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView item = menu.getChildAt(i).findViewById(R.id.item_pop_repair_tv);
            if (app.getString(word).equals(item.getText().toString())) {
                menu.getChildAt(i).performClick();
            }
        }
    }

    /** Runs ShortcutActivity on intent as the system would; returns the next other screen started (the grid may also start a clone just added). */
    public static Intent startThrough(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(ShortcutActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(ShortcutActivity.class, intent).setup();
        Intent[] started = new Intent[1];
        assertTrue(TestSupport.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && (started[0].getComponent() == null || !intent.getComponent().equals(started[0].getComponent()))));
        return started[0];
    }

    /** Taps the clone labelled label in the main grid; returns the screen its launch starts. */
    public static Intent tap(MainActivity main, String label) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mainGridItem(main, label).performClick();
        Intent shortcut = null;
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            shortcut = started; // the tap's start is the latest
        }
        assertNotNull("the tap starts nothing", shortcut);
        return startThrough(shortcut);
    }

    @Test
    public void clonesAddedFromTheAddScreenStartFromTheMainGridAlsoAfterARestart() throws Exception {
        ActivityController<MainActivity> main = mainWithClones("Game", "Chat");
        for (String label : new String[]{"Game", "Chat"}) {
            String pkg = "com.example." + label.toLowerCase();
            assertEquals(pkg, tap(main.get(), label).getComponent().getPackageName());
            assertTrue(VirtualAppManager.getInstance().isAppRunningInUid(pkg, 0));
        }

        // Leave the app and start it again from the launcher: the grid lists the stored clones.
        main.pause().stop().destroy();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(HelloActivity.class, launch).setup();
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && MainActivity.class.getName().equals(next[0].getComponent().getClassName())));
        MainActivity again = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        idle();
        assertNotNull(mainGridItem(again, "Game"));
        assertEquals("com.example.chat", tap(again, "Chat").getComponent().getPackageName());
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
