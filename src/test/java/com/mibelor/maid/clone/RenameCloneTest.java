package com.mibelor.maid.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mibelor.maid.R;
import com.mibelor.maid.main.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RenameCloneTest {

    private static MainActivity mainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return main;
    }

    /** The names shown: the space-1 grid's items, then the main grid's. */
    private static String names(MainActivity main) {
        StringBuilder shown = new StringBuilder();
        ViewGroup spaces = main.findViewById(R.id.layout_container);
        for (int i = 0; i < spaces.getChildCount(); i++) {
            ViewGroup grid = (ViewGroup) spaces.getChildAt(i);
            for (int j = 0; j < grid.getChildCount(); j++) {
                shown.append(((TextView) grid.getChildAt(j)).getText()).append(';');
            }
        }
        GridView useApps = main.findViewById(R.id.gv_useapp);
        shown.append("main:").append(useApps.getAdapter() == null ? 0 : useApps.getAdapter().getCount());
        return shown.toString();
    }

    @Test
    public void theLongPressMenuRenamesAClone() throws Exception {
        Application app = CloneLaunchTest.cloneInSpaceOne();
        MainActivity main = mainScreen();
        String before = names(main);
        ViewGroup spaces = main.findViewById(R.id.layout_container);
        assertTrue(((ViewGroup) spaces.getChildAt(0)).getChildAt(0).performLongClick());
        CloneLaunchTest.idle();
        CloneLaunchTest.tapMenuItem(app, R.string.pop_custom_icon);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.pop_name_edit)).setText("My Game");
        edit.findViewById(R.id.pop_sure_but).performClick();
        CloneLaunchTest.idle();

        String renamed = before.replaceFirst("^[^;]*;", "MyGame;");
        assertEquals(renamed, names(main));
        assertEquals(renamed, names(mainScreen()));
    }
}
