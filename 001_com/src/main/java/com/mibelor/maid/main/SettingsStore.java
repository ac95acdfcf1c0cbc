package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
    private static final String FILE = "settings_store";
    private static final String KEY_DOUBLE_APP_COUNT = "double_app_count";

    private SharedPreferences prefs;

    public void init(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
        }
    }

    public int getCount(String gameId) {
        return prefs.getInt(gameId + "_count", 0);
    }

    public void setCount(String gameId, int count) {
        prefs.edit().putInt(gameId + "_count", count).apply();
    }

    public int getCount(String gameId, int type) {
        return prefs.getInt(gameId + "_" + type, 0);
    }

    public void setCount(String gameId, int type, int count) {
        prefs.edit().putInt(gameId + "_" + type, count).apply();
    }

    public int getDoubleAppCount() {
        return prefs.getInt(KEY_DOUBLE_APP_COUNT, 0);
    }

    public void setDoubleAppCount(int count) {
        prefs.edit().putInt(KEY_DOUBLE_APP_COUNT, count).apply();
    }
}
