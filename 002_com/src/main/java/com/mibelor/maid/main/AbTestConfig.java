package com.mibelor.maid.main;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AbTestConfig {

    public static final String[][] TYPE_PAIRS = {{"5", "A"}, {"7", "B"}, {"9", "C"}};
    public static final String[][] AB_TEST_DEFAULT = {{"5", "A"}};
    public static final String[][][] AB_TEST_GROUPS = {
            AB_TEST_DEFAULT,
            {{"5", "A"}, {"7", "B"}},
            {{"5", "A"}, {"9", "C"}},
            TYPE_PAIRS
    };

    public static Context getAppContext() {
        return AppUtil.getAppContext();
    }

    public static String getAbTestType(int displayStyle) {
        for (String[] pair : TYPE_PAIRS) {
            if (pair[0].equals(String.valueOf(displayStyle))) {
                return pair[1];
            }
        }
        return "";
    }

    public static int getDisplayStyle(Context context) {
        return context.getSharedPreferences("global_config", Context.MODE_PRIVATE).getInt("defDisplayStyle", -1);
    }

    /** Screen width class: 0 below 360 dp, 1 below 600 dp, 2 from 600 dp. */
    public static int getWidthLevel(Context context) {
        int widthDp = context.getResources().getConfiguration().screenWidthDp;
        return widthDp < 360 ? 0 : widthDp < 600 ? 1 : 2;
    }

    public static boolean shouldSkipGuide(Context context) {
        return context.getSharedPreferences("hello", Context.MODE_PRIVATE).getBoolean("guide_viewed", false);
    }

    public static boolean skipNavPage(Context context) {
        return shouldSkipGuide(context);
    }

    public static boolean isTestConfigEnabled(Context context) {
        return DebugHelper.isDebugMode(context);
    }

    private static boolean serverFlag(String key) {
        Context context = getAppContext();
        return context != null && context.getSharedPreferences("global_config_from_server", Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }

    public static boolean isRefuseConfirmEnabled() {
        return serverFlag("refuse_confirm");
    }

    public static boolean isPrivacyRetryEnabled() {
        return serverFlag("privacy_retry");
    }

    public static String getAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get("BI_APP_ID") != null) {
                return String.valueOf(meta.get("BI_APP_ID"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d("AbTestConfig", "getAppId: " + e.getMessage());
        }
        return context.getPackageName();
    }
}
