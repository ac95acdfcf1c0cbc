package com.mibelor.maid.stat.check;

import android.content.Context;
import android.content.SharedPreferences;

public class StatCodeChecker {
    private final SharedPreferences prefs;

    private StatCodeChecker(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static StatCodeChecker getChecker(Context context, String name) {
        if (context == null) {
            return null;
        }
        return new StatCodeChecker(context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    // 统计码是否已经写入
    public boolean check() {
        return !prefs.getAll().isEmpty();
    }
}
