package com.mibelor.maid.main;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class DisplayUtil {

    public static int getDensityScale(Context context) {
        return (int) context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int getGroup(Context context) {
        return AbTestUtil.getBranch(context);
    }

    public static String getGroupName(int group) {
        return AbTestUtil.getBranchName(group);
    }

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static boolean isFullScreen(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        int flags = ((Activity) context).getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }
}
