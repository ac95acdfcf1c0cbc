package com.mibelor.maid.home.support;

import android.content.Context;

import com.mibelor.maid.pay.PayUtil;

public class FeatureChecker {
    private static final String SERVER_CONFIG = "global_config_from_server";

    public static boolean isPayFeatureOn(Context context) {
        return PayUtil.isPayEnabled(context);
    }

    public static boolean isCodeFeatureOn(Context context) {
        return context.getSharedPreferences(SERVER_CONFIG, Context.MODE_PRIVATE).getBoolean("code_switch", false);
    }

    public static boolean isGameFeatureOn(Context context) {
        return context.getSharedPreferences(SERVER_CONFIG, Context.MODE_PRIVATE).getBoolean("game_switch", false);
    }
}
