package com.mibelor.maid.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.mibelor.maid.R;
import com.mibelor.maid.VirtualAppManager;
import com.mibelor.maid.main.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    @Test
    public void aDesktopShortcutFromTheLongPressMenuStartsItsClone() throws Exception {
        MainActivity main = CloneLaunchTest.mainWithClones("Game").get();
        Application app = RuntimeEnvironment.getApplication();

        // The long-press menu's "add to desktop" item, then its dialog, as the user does.
        assertTrue(CloneLaunchTest.mainGridItem(main, "Game").performLongClick());
        CloneLaunchTest.idle();
        CloneLaunchTest.tapMenuItem(app, R.string.pop_add_icon);
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_sure_but).performClick();
        CloneLaunchTest.idle();

        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        Intent shortcut = pinned.get(0).getIntent();
        assertEquals("com.example.game", shortcut.getStringExtra("gamelib"));
        assertEquals(0, shortcut.getIntExtra("user", -1));

        // The launcher starts the shortcut: ShortcutActivity starts that clone through the engine.
        assertEquals("com.example.game", CloneLaunchTest.startThrough(shortcut).getComponent().getPackageName());
        assertTrue(VirtualAppManager.getInstance().isAppRunningInUid("com.example.game", 0));
    }
}
