package com.mibelor.maid.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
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
}
