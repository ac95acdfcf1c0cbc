package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserTracker {
    private static final String TAG = "UserTracker";

    // 每天上报一次活跃用户
    public static void report(Context context) {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        SharedPreferences sp = context.getSharedPreferences("user_tracker", Context.MODE_PRIVATE);
        if (today.equals(sp.getString("last_report_day", null))) {
            return;
        }
        sp.edit().putString("last_report_day", today).apply();
        LogUtil.d(TAG, "report: " + today);
        EventTracker.getInstance()
                .newEvent()
                .setDescription("活跃用户")
                .setCount(1)
                .build()
                .send(context);
    }
}
