package com.mibelor.maid.admin;

import android.content.Context;

public class AppAdminChecker {

    /** Admin mode, switched on by the server config: no add button, VIP entrance or first-use guide. */
    public static boolean isAdmin(Context context) {
        return context.getSharedPreferences("global_config_from_server", Context.MODE_PRIVATE)
                .getBoolean("app_admin", false);
    }

    /** True once the main page's guide layer has been shown. */
    public static boolean hasShownGuide(Context context) {
        return context.getSharedPreferences("sundry_config", Context.MODE_PRIVATE)
                .getBoolean("guide_layer_shown", false);
    }
}
