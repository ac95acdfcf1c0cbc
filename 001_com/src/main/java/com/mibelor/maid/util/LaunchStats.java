package com.mibelor.maid.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LaunchStats {
    private static final String SP_NAME = "launch_stats";

    public static void record(Context context, String pkg, int uid) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String key = pkg + "_" + uid;
        sp.edit().putInt("count_" + key, sp.getInt("count_" + key, 0) + 1)
                .putLong("last_" + key, System.currentTimeMillis()).apply();
    }
}
