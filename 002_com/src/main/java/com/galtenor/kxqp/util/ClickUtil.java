package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

public class ClickUtil {
    private static final String SP_NAME = "ad_click";

    // 按天统计广告点击次数
    public static void onAdClick(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String key = "count_" + DateFormat.format("yyyyMMdd", System.currentTimeMillis());
        sp.edit().putInt(key, sp.getInt(key, 0) + 1).apply();
    }
}
