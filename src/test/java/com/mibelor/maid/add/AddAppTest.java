package com.mibelor.maid.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.ui.InitialData;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.GameInfo;
import com.mibelor.maid.R;
import com.mibelor.maid.TestSupport;
import com.mibelor.maid.VirtualAppManager;
import com.mibelor.maid.ad.AppLoadCallback;
import com.mibelor.maid.main.AddGameActivity;
import com.mibelor.maid.main.AppItemFactory;
import com.mibelor.maid.main.MainActivity;
import com.mibelor.maid.main.SpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AddAppTest {

    /** A package installed on the device with its APK file (a zip without native code) and a launcher activity. */
    public static void install(Application app, String pkg, String label) throws Exception {
        File apk = new File(app.getFilesDir(), pkg + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.closeEntry();
        }
        TestSupport.install(app, pkg, apk, label, "1.0");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static View rowOf(ListView list, String label) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.add_game_tv);
            if (label.equals(String.valueOf(name.getText()))) {
                return list.getChildAt(i).findViewById(R.id.game_item_ll);
            }
        }
        return null;
    }

    /** From the main screen's add button, chooses the app labelled label; back on the main screen after. */
    public static void addFromMain(ActivityController<MainActivity> main, String label) throws Exception {
        main.get().getMainFragment().getView().findViewById(R.id.m_add).performClick();
        Intent started;
        do { // skips the start of a clone added before, which the engine may start meanwhile
            started = shadowOf(main.get()).getNextStartedActivity();
        } while (started != null && !AddGameActivity.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull(started);
        main.pause().stop();
        AddGameActivity add = Robolectric.buildActivity(AddGameActivity.class, started).setup().get();
        ListView list = add.findViewById(R.id.add_game_lv);
        assertTrue(TestSupport.waitFor(() -> rowOf(list, label) != null));
        rowOf(list, label).performClick();
        assertTrue(TestSupport.waitFor(add::isFinishing));
        idle();
        main.restart().resume();
        idle();
    }

    @Test
    public void addButtonToCloneInTheGrid() throws Exception {
        TestSupport.device();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        install(app, "com.example.chat", "Chat");
        install(app, "com.example.game", "Game");
        SpUtil.putBoolean(app, "app_info", "new_ui", true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();

        addFromMain(main, "Game");
        assertTrue(TestSupport.waitFor(() -> VirtualAppManager.getInstance().getClonedPackages(app, 0).contains("com.example.game")));
        assertNotNull(InitialData.getInstance(app).getAppInfo(-1, 0, "com.example.game"));
        // Another app joins the main list (space 0) too.
        addFromMain(main, "Chat");
        assertTrue(TestSupport.waitFor(() -> VirtualAppManager.getInstance().getClonedPackages(app, 0).contains("com.example.chat")));
        // The add screen lists only apps not yet added; an app already listed that is added again
        // (the add screen's broadcast) goes into the next space, and the grid shows that space.
        GameInfo game = new GameInfo();
        game.packageName = "com.example.game";
        app.sendBroadcast(new Intent(app.getPackageName() + CommonParams.ACTION_GAME_ADDED)
                .putExtra("type", CommonParams.TYPE_NORMAL).putExtra("game", AppItemFactory.serialize(game)));
        assertTrue(TestSupport.waitFor(() -> VirtualAppManager.getInstance().getClonedPackages(app, 1).contains("com.example.game")));
        idle();
        AppLoadCallback grid = main.get().getMainFragment().getView().findViewById(R.id.layout_container);
        assertTrue(TestSupport.waitFor(() -> grid.getGridView(0) != null));
        assertEquals("1", String.valueOf(grid.getGridView(0).getTag()));
        assertEquals("com.example.game", grid.getGridView(0).getList().get(0).getAppPackageName());
    }
}
