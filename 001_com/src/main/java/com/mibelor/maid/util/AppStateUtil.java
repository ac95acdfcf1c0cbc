package com.mibelor.maid.util;

import android.content.Context;

public class AppStateUtil {
    private static final String SP_NAME = "app_state";

    private static final int STATE_NONE = 0;
    private static final int STATE_STARTING = 1;
    private static final int STATE_START_FAILED = 2;
    private static final int STATE_INSTALLING = 3;
    private static final int STATE_INSTALL_FAILED = 4;

    private static void setState(Context context, String pkg, int state) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(pkg, state).apply();
    }

    public static void markStarting(Context context, String pkg) {
        setState(context, pkg, STATE_STARTING);
    }

    public static void markStartFailed(Context context, boolean failed, String tag, String pkg) {
        Logger.debug(tag, "markStartFailed: " + pkg + ", " + failed);
        setState(context, pkg, failed ? STATE_START_FAILED : STATE_NONE);
    }

    public static void markInstalling(Context context, String pkg) {
        setState(context, pkg, STATE_INSTALLING);
    }

    public static void markInstallResult(Context context, String pkg, boolean failed) {
        setState(context, pkg, failed ? STATE_INSTALL_FAILED : STATE_NONE);
    }
}
