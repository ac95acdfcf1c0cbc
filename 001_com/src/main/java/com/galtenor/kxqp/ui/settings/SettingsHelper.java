package com.galtenor.kxqp.ui.settings;

import android.content.Context;

public class SettingsHelper {
    private static final String SP_NAME = "settings_helper";

    public static boolean isStarted(Context context, String pkg) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean("started_" + pkg, false);
    }

    public static void setStarted(Context context, String pkg, boolean started) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean("started_" + pkg, started).apply();
    }
}
