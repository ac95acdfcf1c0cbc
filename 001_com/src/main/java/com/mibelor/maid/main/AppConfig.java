package com.mibelor.maid.main;

import android.content.Context;

public class AppConfig {

    public static boolean isVipStatusSyncEnabled(Context context) {
        return context.getSharedPreferences("global_config_from_server", Context.MODE_PRIVATE)
                .getBoolean("vip_status_sync", true);
    }
}
