package com.mibelor.maid.main;

import android.content.Context;

public class InstallResultReporter {
    private static final String SP_NAME = "install_result";

    private static void send(Context context, String name, String extra) {
        EventTracker tracker = EventTracker.getInstance().newEvent().setName(name);
        if (extra != null) {
            tracker.setExtra(extra);
        }
        tracker.build().report(context);
    }

    public static void report(Context context) {
        send(context, "install_report", null);
    }

    public static void report(Context context, String pkg, int uid) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong("reported_" + pkg + "_" + uid, System.currentTimeMillis()).apply();
        send(context, "install_report_app", pkg + "/" + uid);
    }

    /** Reports that the add of pkg started from source (3 the list, 6 the install tracker). */
    public static void report(String pkg, Context context, int source) {
        send(context, "install_source", pkg + "/" + source);
    }

    public static void markNotRemind(Context context, String pkg, int uid) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("not_remind_" + pkg + "_" + uid, true).apply();
    }

    public static void reportAddFinished(Context context) {
        send(context, "add_finished", null);
    }

    public static void reportIconOnly(Context context, String pkg, int uid, String path, boolean success) {
        send(context, "add_icon_only", pkg + "/" + uid + "/" + path + "/" + success);
    }

    public static void reportIconOnlyResult(Context context, String pkg, int uid, String path, boolean success) {
        send(context, "add_icon_only_result", pkg + "/" + uid + "/" + success);
    }

    public static void reportInstall(Context context, String pkg, int uid, String path, boolean success) {
        send(context, "add_install", pkg + "/" + uid + "/" + path + "/" + success);
    }

    public static void reportSkip(Context context) {
        send(context, "guide_skip", null);
    }

    public static void reportBack(Context context) {
        send(context, "guide_back", null);
    }

    public static void reportShow(Context context) {
        send(context, "guide_show", null);
    }

    public static void reportEmptyImport(Context context) {
        send(context, "guide_empty_import", null);
    }

    public static void reportLeftClick(Context context, String pkg, int position) {
        send(context, "speed_mode_left", pkg + "/" + position);
    }

    public static void reportRightClick(Context context, String pkg, int position) {
        send(context, "speed_mode_right", pkg + "/" + position);
    }

    public static void reportShown(Context context, String pkg, int position) {
        send(context, "speed_mode_shown", pkg + "/" + position);
    }
}
