package com.mibelor.maid.main;

import android.content.Context;

public class AppConfigHelper {
    private static final String SP_FILE = "global_config";
    private static final String KEY_LAUNCH_RECORD = "launchRecordEnabled";

    private static volatile boolean loaded = false;
    private static volatile boolean launchRecordEnabled = false;

    public static void setup(Context context) {
        launchRecordEnabled = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)
                .getBoolean(KEY_LAUNCH_RECORD, false);
        loaded = true;
    }

    public static boolean isLaunchRecordEnabled(Context context) {
        if (!loaded) {
            setup(context);
        }
        return launchRecordEnabled;
    }
}
