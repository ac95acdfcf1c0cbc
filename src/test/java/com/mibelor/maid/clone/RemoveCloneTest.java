package com.mibelor.maid.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.maid.R;
import com.mibelor.maid.TestSupport;
import com.mibelor.maid.VirtualAppManager;
import com.mibelor.maid.main.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RemoveCloneTest {

    /** Long-presses the clone in the space-1 grid and picks the menu's delete item; returns the question asked. */
    private static Dialog askToDelete(Application app, ViewGroup spaces) throws Exception {
        assertTrue(((ViewGroup) spaces.getChildAt(0)).getChildAt(0).performLongClick());
        CloneLaunchTest.idle();

        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView menu = popup.getContentView().findViewById(R.id.recycle_view);
        View delete = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView item = menu.getChildAt(i).findViewById(R.id.item_pop_repair_tv);
            if (app.getString(R.string.pop_delete_app).equals(item.getText().toString())) {
                delete = menu.getChildAt(i);
            }
        }
        delete.performClick();
        assertFalse(popup.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static ViewGroup mainScreenSpaces() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return main.findViewById(R.id.layout_container);
    }

    @Test
    public void theLongPressMenuRemovesAClone() throws Exception {
        Application app = CloneLaunchTest.cloneInSpaceOne();
        ViewGroup spaces = mainScreenSpaces();
        Dialog ask = askToDelete(app, spaces);
        assertEquals(app.getString(R.string.dele), ((TextView) ask.findViewById(R.id.tv_left)).getText().toString());
        ask.findViewById(R.id.tv_left).performClick();

        assertTrue(TestSupport.waitFor(() -> VirtualAppManager.getInstance().getClonedPackages(app, 1).isEmpty()));
        assertTrue(TestSupport.waitFor(() -> spaces.getChildCount() == 0));
    }

    @Test
    public void declinedRemovalKeepsTheClone() throws Exception {
        Application app = CloneLaunchTest.cloneInSpaceOne();
        ViewGroup spaces = mainScreenSpaces();
        askToDelete(app, spaces).findViewById(R.id.tv_right).performClick();
        CloneLaunchTest.idle();
        assertEquals(1, ((ViewGroup) spaces.getChildAt(0)).getChildCount());
        assertEquals("com.example.game", VirtualAppManager.getInstance().getClonedPackages(app, 1).get(0));
    }
}
