package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class ShortcutStats {
    private static final String TAG = "ShortcutStats";
    private static final String FILE = "shortcut_stats";
    private static final Map<String, Integer> launchCounts = new HashMap<>();
    private static volatile boolean needRefresh;

    public static void setNeedRefresh(boolean refresh) {
        needRefresh = refresh;
    }

    public static void recordLaunch(String pkg, int uid, int type) {
        String key = pkg + "_" + uid + "_" + type;
        synchronized (launchCounts) {
            Integer count = launchCounts.get(key);
            launchCounts.put(key, count == null ? 1 : count + 1);
        }
        Logger.debug(TAG, "recordLaunch: pkg=" + pkg + ", uid=" + uid + ", type=" + type);
    }

    public static void reportResult(Context context, int result) {
        SharedPreferences prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        String key = "result_" + result;
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }
}
