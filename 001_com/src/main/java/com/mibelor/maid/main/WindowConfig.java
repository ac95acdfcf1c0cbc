package com.mibelor.maid.main;

import android.content.Context;

public class WindowConfig {
    private static final String SP_NAME = "window_config";

    // 非 0 时评分弹窗以悬浮窗方式显示
    public static int getAlertMode(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt("alert_mode", 0);
    }

    public static int getAlertState(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt("alert_state", -1);
    }
}
