package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibelor.maid.main.EventTracker;

public class LaunchReporter {
    private static final String TAG = "LaunchReporter";

    public static void reportLaunch(Context context) {
        SharedPreferences sp = context.getSharedPreferences("launch_report", Context.MODE_PRIVATE);
        int count = sp.getInt("launch_count", 0) + 1;
        sp.edit().putInt("launch_count", count).putLong("last_launch_time", System.currentTimeMillis()).apply();
        LogUtil.d(TAG, "reportLaunch: " + count);
        EventTracker.getInstance()
                .newEvent()
                .setDescription("启动")
                .setCount(1)
                .build()
                .send(context);
    }
}
