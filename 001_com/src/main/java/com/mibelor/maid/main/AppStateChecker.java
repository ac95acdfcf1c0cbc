package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;

public class AppStateChecker {
    private static final AppStateChecker INSTANCE = new AppStateChecker();

    public static AppStateChecker getInstance() {
        return INSTANCE;
    }

    public boolean shouldShowLaunchWindow(Context context, AppInfo info) {
        SharedPreferences prefs = context.getSharedPreferences("launch_window", Context.MODE_PRIVATE);
        String key = info.getAppPackageName() + "_" + info.getUid();
        if (prefs.getBoolean(key, false)) {
            return false;
        }
        prefs.edit().putBoolean(key, true).apply();
        return true;
    }
}
