package com.galtenor.kxqp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibelor.maid.main.Logger;

/**
 * Work done once a little after the main process started: counts the starts and remembers the last one.
 */
public class StartupTask {

    public static void run(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("hello", Context.MODE_MULTI_PROCESS);
        int count = prefs.getInt("start_count", 0) + 1;
        prefs.edit()
                .putInt("start_count", count)
                .putLong("last_start_time", System.currentTimeMillis())
                .apply();
        Logger.d("StartupTask", "run: start_count=" + count);
    }
}
