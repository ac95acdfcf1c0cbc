package com.mibelor.maid.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.mibelor.maid.R;
import com.mibelor.maid.TestSupport;
import com.mibelor.maid.main.NoticeStore;
import com.mibelor.maid.main.NotifyManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotifySwitchTest {

    /** Opens the screen and returns its one clone row once listed. */
    private static ListView open() throws Exception {
        NotifyManageActivity screen = Robolectric.buildActivity(NotifyManageActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.app_listview_app);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String header(ListView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.lock_game_item_header)).getText().toString();
    }

    @Test
    public void aCloneNotificationSwitchIsKeptAfterReopening() throws Exception {
        Application app = CloneLaunchTest.cloneInSpaceOne();
        ListView list = open();
        assertEquals(app.getString(R.string.noticefication_center_no_stop) + "(1)", header(list));

        list.getChildAt(0).findViewById(R.id.lock_rl_list_item).performClick();
        Dialog[] ask = new Dialog[1];
        assertTrue(TestSupport.waitFor(() -> (ask[0] = ShadowDialog.getLatestDialog()) != null && ask[0].isShowing()));
        ask[0].findViewById(R.id.tv_right).performClick();

        ListView again = open();
        assertEquals(app.getString(R.string.noticefication_center_is_stop) + "(1)", header(again));

        again.getChildAt(0).findViewById(R.id.lock_rl_list_item).performClick();
        assertTrue(TestSupport.waitFor(() -> NoticeStore.getInstance().getPrefs(app).getString("no_notice_app_package", "").isEmpty()));
        assertEquals(app.getString(R.string.noticefication_center_no_stop) + "(1)", header(open()));
    }
}
