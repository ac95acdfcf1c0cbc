package com.mibelor.maid.config;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class AppConfig {
    public static final String[] DEFAULT_KEYWORDS = new String[0];

    public static final String[] DEFAULT_BLACK_LIST = new String[]{"com.mibelor.maid"};

    public static final String[] NEED_GMS_PACKAGES = new String[0];

    public static final List<String> repairWhitelist = Collections.emptyList();

    public static boolean isRestrictedMode(Context context) {
        return context.getSharedPreferences("global_config_from_server", Context.MODE_PRIVATE)
                .getBoolean("restricted_mode", false);
    }
}
