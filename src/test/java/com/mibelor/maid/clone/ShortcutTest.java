package com.mibelor.maid.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import com.galtenor.kxqp.ui.InitialData;
import com.mibelor.maid.R;
import com.mibelor.maid.ShortcutActivity;
import com.mibelor.maid.TestSupport;
import com.mibelor.maid.ad.ResultCallback;
import com.mibelor.maid.main.AppInfo;
import com.mibelor.maid.main.CustomPopupWindow;
import com.mibelor.maid.main.MainActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    @Test
    public void aDesktopShortcutOpensTheSameClone() throws Exception {
        Application app = CloneLaunchTest.cloneInSpaceOne();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppInfo clone = InitialData.getInstance(app).getAppList(-1, 1).get(0);

        // The long-press menu's "add to desktop" dialog: confirm it as the user does.
        int[] added = new int[1];
        new CustomPopupWindow().showShortcutDialog(clone, main, new ResultCallback() {
            @Override
            public void onIconEdited(int type) {
            }

            @Override
            public void onShortcutAdded(int type) {
                added[0] = type;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_sure_but).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, added[0]);
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        Intent shortcut = pinned.get(0).getIntent();
        assertEquals(ShortcutActivity.class.getName(), shortcut.getComponent().getClassName());
        assertEquals("com.example.game", shortcut.getStringExtra("gamelib"));
        assertEquals(1, shortcut.getIntExtra("user", 0));

        // The launcher starts the shortcut: ShortcutActivity launches that clone.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        Robolectric.buildActivity(ShortcutActivity.class, shortcut).setup();
        Intent[] launched = new Intent[1];
        assertTrue(TestSupport.waitFor(() -> (launched[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals("com.example.game", launched[0].getComponent().getPackageName());
    }
}
