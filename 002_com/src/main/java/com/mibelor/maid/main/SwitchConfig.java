package com.mibelor.maid.main;

import android.content.Context;

public class SwitchConfig {
    private static final String SP_NAME = "switch_config";
    private static final String KEY_APP_UPDATE = "app_update_switch";

    /** Whether the "update app" entry of the app popup is switched on (on unless the config turned it off). */
    public static boolean isAppUpdateEnabled(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(KEY_APP_UPDATE, true);
    }
}
