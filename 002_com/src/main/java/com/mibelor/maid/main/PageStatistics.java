package com.mibelor.maid.main;

import android.content.Context;
import android.os.SystemClock;
import android.util.SparseArray;

/** Time spent on each page, added up in "page_stat" as "page_<id>" (milliseconds). */
public class PageStatistics {
    private static final SparseArray<Long> resumedAt = new SparseArray<>();

    public static synchronized void onResume(int page) {
        resumedAt.put(page, SystemClock.elapsedRealtime());
    }

    public static synchronized void onPause(Context context, int page) {
        Long start = resumedAt.get(page);
        if (start == null) {
            return;
        }
        resumedAt.remove(page);
        long spent = SystemClock.elapsedRealtime() - start;
        android.content.SharedPreferences sp = context.getSharedPreferences("page_stat", Context.MODE_PRIVATE);
        sp.edit().putLong("page_" + page, sp.getLong("page_" + page, 0L) + spent).apply();
    }
}
