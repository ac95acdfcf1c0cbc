package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseLongArray;

/**
 * Measures how long each page stays in front: the time from onResume to onPause is added to the
 * page's stored total.
 */
public class PageTracker {
    private static final String TAG = "PageTracker";
    private static final SparseLongArray resumeTimes = new SparseLongArray();

    public static synchronized void onResume(int page) {
        resumeTimes.put(page, System.currentTimeMillis());
    }

    public static synchronized void onPause(Context context, int page) {
        long start = resumeTimes.get(page, -1);
        if (start < 0) {
            return;
        }
        resumeTimes.delete(page);
        long duration = System.currentTimeMillis() - start;
        SharedPreferences prefs = context.getSharedPreferences("page_tracker", Context.MODE_PRIVATE);
        String key = "page_" + page + "_duration";
        prefs.edit().putLong(key, prefs.getLong(key, 0) + duration).apply();
        Log.d(TAG, "onPause: page = " + page + ", duration = " + duration);
    }
}
