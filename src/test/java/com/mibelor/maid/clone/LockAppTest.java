package com.mibelor.maid.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListView;

import com.mibelor.maid.R;
import com.mibelor.maid.TestSupport;
import com.mibelor.maid.main.AnimationLauncher;
import com.mibelor.maid.main.AppInfo;
import com.mibelor.maid.main.LockAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LockAppTest {

    @Test
    public void tappingACloneRowTogglesItsLock() throws Exception {
        Application app = CloneLaunchTest.cloneInSpaceOne();
        LockAppActivity screen = Robolectric.buildActivity(LockAppActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.app_listview_app);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        AppInfo clone = new AppInfo("com.example.game", 1, null);

        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(AnimationLauncher.getInstance().needLockApp(app, clone));

        CloneLaunchTest.idle();
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(AnimationLauncher.getInstance().needLockApp(app, clone));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void theListComesBackOnceACloneIsAddedAfterTheEmptyState() throws Exception {
        TestSupport.device();
        ActivityController<LockAppActivity> open = Robolectric.buildActivity(LockAppActivity.class).setup();
        ListView list = open.get().findViewById(R.id.app_listview_app);
        View empty = open.get().findViewById(R.id.add_no_app_layout);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && empty.getVisibility() == View.VISIBLE));
        assertEquals(0, list.getAdapter().getCount());

        // A clone is added while the screen is in the background; coming back reloads the list.
        CloneLaunchTest.cloneInSpaceOne();
        open.pause().resume();
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 1));
        CloneLaunchTest.idle();
        assertEquals("the list is shown again", View.VISIBLE, list.getVisibility());
        assertEquals("the empty view is gone", View.GONE, empty.getVisibility());
    }
}
