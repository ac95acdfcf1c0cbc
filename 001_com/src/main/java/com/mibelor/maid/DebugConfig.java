package com.mibelor.maid;

import android.content.Context;
import android.content.SharedPreferences;

public class DebugConfig {
    private static DebugConfig instance;

    private final SharedPreferences prefs;

    private DebugConfig(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("debug_config", Context.MODE_PRIVATE);
    }

    public static synchronized DebugConfig getInstance(Context context) {
        if (instance == null) {
            instance = new DebugConfig(context);
        }
        return instance;
    }

    public boolean getDebugMode() {
        return prefs.getBoolean("debug_mode", false);
    }
}
