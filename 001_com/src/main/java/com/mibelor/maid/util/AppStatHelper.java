package com.mibelor.maid.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppStatHelper {
    private static final String SP_NAME = "app_install_stat";

    public static void onInstallStart(Context context, String pkg, int uid) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong("start_" + pkg + "_" + uid, System.currentTimeMillis()).apply();
    }

    // 记录安装耗时
    public static void onInstallEnd(Context context, String pkg, int uid) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String key = pkg + "_" + uid;
        long start = sp.getLong("start_" + key, 0L);
        long cost = start > 0 ? System.currentTimeMillis() - start : 0L;
        sp.edit().remove("start_" + key).putLong("cost_" + key, cost).apply();
    }
}
