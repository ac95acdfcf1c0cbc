package com.mibelor.maid.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.maid.TestSupport;
import com.mibelor.maid.main.InformActivity;
import com.mibelor.maid.main.StreamAdFragment;

import localserver.NewsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamTest {

    @Test
    public void streamListsTheServersNewsOfTheChosenChannelAndOpensAnArticle() throws Exception {
        TestSupport.device();
        NewsService.clear();
        NewsService.addChannel(11, "Tech");
        NewsService.addChannel(12, "Sport");
        NewsService.addNews(11, "Robots learn to cook", "Daily");
        StreamAdFragment stream = new StreamAdFragment();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, stream).commitNow();
        View root = host.findViewById(android.R.id.content);
        stream.changeTitleButtonStatus(false); // the main screen's stream panel shows the channel tabs

        assertTrue(TestSupport.waitFor(() -> shown(root, "Robots learn to cook") != null));

        // A tap on the item opens its article (the link the server gave it) in the app's web screen.
        View item = shown(root, "Robots learn to cook");
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        Intent article = shadowOf(host).getNextStartedActivity();
        assertEquals(InformActivity.class.getName(), article.getComponent().getClassName());
        String link = article.getStringExtra("detail_url");
        assertTrue(link, link.startsWith(System.getProperty("maid.server") + "article.php?group_id="));
        InformActivity screen = Robolectric.buildActivity(InformActivity.class, article).setup().get();
        WebView page = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(link, shadowOf(page).getLastLoadedUrl());

        shown(root, "Sport").performClick();
        assertTrue(TestSupport.waitFor(() -> shown(root, host.getString(com.mibelor.maid.R.string.stream_empty)) != null));
    }

    /** The view on screen whose text is text, or null. */
    static View shown(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
