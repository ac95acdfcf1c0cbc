package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;

public class DataMigrator {
    private static final String SP_NAME = "obb_config";
    private static final String KEY_SWITCH = "install_switch";

    public static Boolean getSwitchState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (!prefs.contains(KEY_SWITCH)) {
            return null;
        }
        return prefs.getBoolean(KEY_SWITCH, true);
    }
}
