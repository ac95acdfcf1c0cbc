package com.mibelor.maid.main;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class AppStatUtils {
    private static final Map<Integer, Long> resumeTimes = new HashMap<>();

    public static synchronized void startResume(int page) {
        resumeTimes.put(page, SystemClock.elapsedRealtime());
    }

    public static synchronized void stopResume(Context context, int page) {
        Long start = resumeTimes.remove(page);
        if (start == null) {
            return;
        }
        long seconds = (SystemClock.elapsedRealtime() - start) / 1000;
        EventTracker.getInstance().newEvent().setName("page_stay").setIndex(page).setValue(seconds).send(context);
    }
}
