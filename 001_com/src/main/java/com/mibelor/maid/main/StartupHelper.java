package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;

public class StartupHelper {

    // 首次启动时记录时间
    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        if (prefs.getLong("first_start_time", 0L) == 0L) {
            prefs.edit().putLong("first_start_time", System.currentTimeMillis()).apply();
        }
    }
}
