package com.mibelor.maid.main;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class DialogSizeUtil {

    public static boolean isLandscape;
    public static boolean hasCustomMenuButton;

    public static void init(Context context) {
        isLandscape = getOrientation(context.getResources().getConfiguration()) == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getOrientation(Configuration configuration) {
        return configuration.orientation;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getLeftWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels / 2, DimenUtil.dpToPx(context, 360f));
    }

    public static int getDialogWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(Math.min(dm.widthPixels, dm.heightPixels) * 85 / 100, DimenUtil.dpToPx(context, 360f));
    }
}
