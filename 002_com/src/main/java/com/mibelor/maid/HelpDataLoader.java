package com.mibelor.maid;

import android.content.Context;

import com.mibelor.maid.main.EventTracker;

public class HelpDataLoader {

    /** Reports an event of the given type (1: shown) for a recommended app on the main page. */
    public static void handleRecommend(Context context, int type, RecommendItem item) {
        EventTracker.getInstance().newEvent().setName("recommend_item").setType(type)
                .setExtra(item.packageName).build().report(context);
    }
}
