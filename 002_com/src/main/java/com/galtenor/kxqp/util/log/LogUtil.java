package com.galtenor.kxqp.util.log;

import android.util.Log;

public class LogUtil {
    public static boolean enabled = true;

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
