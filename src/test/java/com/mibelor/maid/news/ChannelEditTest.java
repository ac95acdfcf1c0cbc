package com.mibelor.maid.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.maid.R;
import com.mibelor.maid.TestSupport;
import com.mibelor.maid.main.ChannelEditActivity;
import com.mibelor.maid.main.StreamAdFragment;
import com.mibelor.maid.pay.ChannelSQLHelper;

import java.util.ArrayList;
import java.util.List;

import localserver.NewsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChannelEditTest {

    @Test
    public void removedMovedAndAddedChannelsAreKept() throws Exception {
        TestSupport.device();
        NewsService.clear();
        NewsService.addChannel(21, "Tech");
        NewsService.addChannel(22, "Sport");
        NewsService.addChannel(23, "Music");
        StreamAdFragment stream = new StreamAdFragment();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = controller.get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, stream).commitNow();
        View root = host.findViewById(android.R.id.content);
        stream.changeTitleButtonStatus(false);
        assertTrue(TestSupport.waitFor(() -> StreamTest.shown(root, "Music") != null));

        root.findViewById(R.id.iv_add).performClick();
        Intent edit = shadowOf(host).getNextStartedActivity();
        assertEquals(ChannelEditActivity.class.getName(), edit.getComponent().getClassName());
        ChannelEditActivity editor = Robolectric.buildActivity(ChannelEditActivity.class, edit).setup().get();
        ListView list = (ListView) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);

        longPress(list, 1, 1);                 // remove Sport: Tech, Music, + Sport
        longPress(list, 1, 0);                 // Music to the front: Music, Tech, + Sport
        shadowOf(list).performItemClick(2);    // add Sport back: Music, Tech, Sport
        assertEquals(List.of("Music", "Tech", "Sport"), stored(editor));

        editor.finish();
        controller.pause().resume();           // back on the stream, its tabs follow the edits
        ViewGroup tabs = (ViewGroup) ((ViewGroup) root.findViewById(R.id.jrttTabView)).getChildAt(0);
        assertEquals("Music", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(3, tabs.getChildCount());
    }

    private static void longPress(ListView list, int position, int choice) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(menu.getListView()).performItemClick(choice);
    }

    private static List<String> stored(android.content.Context context) {
        List<String> names = new ArrayList<>();
        Cursor cursor = new ChannelSQLHelper(context).getReadableDatabase()
                .rawQuery("select name from channel where selected = 1 order by orderId", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }
}
