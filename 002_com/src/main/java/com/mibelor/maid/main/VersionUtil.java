package com.mibelor.maid.main;

import android.content.Context;

/** Variant switches of this build, from the server config ("global_config_from_server"), and the screen mode. */
public class VersionUtil {
    private static final String SP_NAME = "global_config_from_server";

    /** Tablet-sized screens (smallest width 600dp and up). */
    public static boolean isLargeScreenMode(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isFreeVersion(Context context) {
        return SpUtil.getBoolean(context, SP_NAME, "free_version", false);
    }

    /** The guide pre-checks one recommended app instead of three. */
    public static boolean isSingleRecommend(Context context) {
        return SpUtil.getBoolean(context, SP_NAME, "single_recommend", false);
    }

    /** The guide shows the server's tips under the first apps. */
    public static boolean isTipEnabled(Context context) {
        return SpUtil.getBoolean(context, SP_NAME, "guide_tip", false);
    }
}
