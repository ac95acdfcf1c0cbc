package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;

public class AdConfigUtil {
    private static final String SP_NAME = "adSwitcher";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static int getStyle(Context context) {
        return prefs(context).getInt("style", 0);
    }

    public static boolean isAdEnabled(Context context) {
        return prefs(context).getBoolean("ad_enable", true);
    }

    public static String getMarket(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }
}
