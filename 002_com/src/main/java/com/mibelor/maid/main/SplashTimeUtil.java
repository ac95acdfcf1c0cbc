package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;

public class SplashTimeUtil {
    private static final String SP_FILE = "splash_start_minute";
    private static final long MINUTE = 60 * 1000L;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
    }

    // 记录开屏起始分钟规则；规则变化时从现在重新计时
    public static void checkStartMinute(Context context, int startMinute) {
        SharedPreferences sp = prefs(context);
        if (sp.getInt("start_minute", Integer.MIN_VALUE) != startMinute) {
            sp.edit()
                    .putInt("start_minute", startMinute)
                    .putLong("rule_time", System.currentTimeMillis())
                    .apply();
        }
    }

    // 规则生效满 startMinute 分钟，且距上次开屏超过 timeSp 分钟和 minInterTime 分钟
    public static boolean checkInterval(Context context, int timeSp, long lastTime, int minInterTime) {
        SharedPreferences sp = prefs(context);
        long now = System.currentTimeMillis();
        int startMinute = sp.getInt("start_minute", 0);
        long ruleTime = sp.getLong("rule_time", now);
        if (Math.abs(now - ruleTime) < startMinute * MINUTE) {
            return false;
        }
        long gap = Math.abs(now - lastTime);
        return timeSp > 0 && gap > timeSp * MINUTE && gap >= minInterTime * MINUTE;
    }
}
