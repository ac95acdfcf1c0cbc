package com.mibelor.maid.main;

import android.content.Context;

public class StatsReporter {

    /** Reports event eventId under key with its values, for pkg when given. */
    public static void report(Context context, String eventId, String pkg, String key, String value1,
                              String value2, String extra) {
        EventTracker.getInstance().newEvent().setName(eventId + "_" + key).setExtra(pkg)
                .setData(value1 + "," + value2 + (extra == null ? "" : "," + extra))
                .build().report(context);
    }
}
