package com.mibelor.maid.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mibelor.maid.R;
import com.mibelor.maid.TestSupport;
import com.mibelor.maid.main.InformActivity;
import com.mibelor.maid.main.MainActivity;
import com.mibelor.maid.main.SearchActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Types text into the search box, then clicks the search button (past its 300 ms double-click guard). */
    private static void search(SearchActivity s, String text) throws InterruptedException {
        ((EditText) s.findViewById(R.id.et_search_frame)).setText(text);
        Thread.sleep(310);
        s.findViewById(R.id.tv_search).performClick();
    }

    /** The hint rows the user sees; empty while the hint list is hidden. */
    private static List<String> hints(SearchActivity s) {
        List<String> shown = new ArrayList<>();
        if (s.findViewById(R.id.ll_listView).getVisibility() != View.VISIBLE) {
            return shown;
        }
        ListView list = s.findViewById(R.id.lv_search_hint);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(String.valueOf(((TextView) list.getChildAt(i).findViewById(R.id.content)).getText()));
        }
        return shown;
    }

    private static String nextSearchUrl(SearchActivity s) {
        Intent started = shadowOf(s).getNextStartedActivity();
        assertEquals(InformActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("click_url");
    }

    private static ActivityController<SearchActivity> openFromMain() throws Exception {
        TestSupport.device();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main.get().getMainFragment().getView().findViewById(R.id.m_search).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, started).setup();
    }

    @Test
    public void searchFromMainMatchesTypedPrefixAgainstHistory() throws Exception {
        SearchActivity s = openFromMain().get();
        search(s, "weather today");
        assertEquals("https://m.baidu.com/s?word=weather+today", nextSearchUrl(s));
        search(s, "news");
        nextSearchUrl(s);
        EditText box = s.findViewById(R.id.et_search_frame);
        box.setText("wea");
        assertEquals(List.of("weather today"), hints(s));
        // Choosing the hint searches for it again.
        ((ListView) s.findViewById(R.id.lv_search_hint)).getChildAt(0).findViewById(R.id.content).performClick();
        assertEquals("https://m.baidu.com/s?word=weather+today", nextSearchUrl(s));
    }

    @Test
    public void emptyQueryNoMatchAndKeptHistory() throws Exception {
        ActivityController<SearchActivity> first = openFromMain();
        SearchActivity s = first.get();
        search(s, "   ");
        assertEquals("搜索内容为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s).getNextStartedActivity());
        search(s, "maps");
        nextSearchUrl(s);
        ((EditText) s.findViewById(R.id.et_search_frame)).setText("zzz");
        assertEquals(List.of(), hints(s));
        // History is written when the screen stops and is listed again, newest first, on the next visit.
        search(s, "mail");
        first.pause().stop().destroy();
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.et_search_frame)).setText("ma");
        assertEquals(List.of("mail", "maps"), hints(again));
        ((EditText) again.findViewById(R.id.et_search_frame)).setText("");
        assertEquals(List.of("mail", "maps"), hints(again));
    }

    @Test
    public void searchWithSemicolonIsKeptAsOneHistoryEntry() throws Exception {
        ActivityController<SearchActivity> first = openFromMain();
        search(first.get(), "a;b");
        nextSearchUrl(first.get());
        first.pause().stop().destroy();
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.et_search_frame)).setText("");
        List<String> shown = hints(again);
        assertEquals("history rows " + shown, 1, shown.size());
    }
}
