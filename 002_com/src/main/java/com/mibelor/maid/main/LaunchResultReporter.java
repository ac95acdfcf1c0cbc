package com.mibelor.maid.main;

import android.content.Context;

import com.galtenor.kxqp.GameUtilBuild;

public class LaunchResultReporter {
    private static final String SP_NAME = "launch_result";

    public static boolean canReport(Context context) {
        return GameUtilBuild.isUserAgree(context);
    }

    public static void report(Context context) {
        setPending(context, false);
        EventTracker.getInstance().newEvent().setName("launch_result").build().report(context);
    }

    public static void setPending(Context context, boolean pending) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean("pending", pending).apply();
    }
}
