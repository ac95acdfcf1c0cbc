package com.mibelor.maid.main;

import android.content.Context;

/** The debug-log switch, kept in "log_config" so it survives restarts. */
public class LogController {
    private static final String SP_NAME = "log_config";
    private static final String KEY_ENABLED = "enabled";
    private static volatile LogController instance;
    public static volatile boolean enabled;

    private final Context context;

    private LogController(Context context) {
        this.context = context.getApplicationContext();
        enabled = this.context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false);
    }

    public static synchronized LogController getInstance(Context context) {
        if (instance == null) {
            instance = new LogController(context);
        }
        return instance;
    }

    public void enable(Context context) {
        enabled = true;
        this.context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, true).apply();
    }

    public void disable() {
        enabled = false;
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, false).apply();
    }

    /** Applies the switch to the app's logger. */
    public void refresh() {
        Logger.enabled = enabled;
    }
}
