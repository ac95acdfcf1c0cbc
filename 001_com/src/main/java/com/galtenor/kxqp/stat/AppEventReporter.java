package com.galtenor.kxqp.stat;

import android.content.Context;

import com.mibelor.maid.main.EventTracker;

public class AppEventReporter {

    public static void reportStart(Context context, int uid, String pkg, String apkPath, int source) {
        EventTracker.getInstance().newEvent().setName("app_start").setData(pkg).setIndex(uid)
                .setExtra(apkPath).setSourceId(source).build().send(context);
    }

    public static void reportStartFail(Context context, String apkPath, int uid, String pkg, int result, boolean installed) {
        EventTracker.getInstance().newEvent().setName("app_start_fail").setData(pkg).setIndex(uid)
                .setExtra(apkPath).setCode(result).setValue(installed ? 1 : 0).build().send(context);
    }

    public static void reportInstallStart(Context context, String pkg, int uid, String apkPath) {
        EventTracker.getInstance().newEvent().setName("app_install_start").setData(pkg).setIndex(uid)
                .setExtra(apkPath).build().send(context);
    }

    public static void reportInstallSuccess(Context context, String pkg, int uid, boolean iconOnly, String apkPath) {
        EventTracker.getInstance().newEvent().setName("app_install_success").setData(pkg).setIndex(uid)
                .setExtra(apkPath).setValue(iconOnly ? 1 : 0).build().send(context);
    }

    public static void reportInstallFail(Context context, String pkg, int uid, boolean iconOnly, String apkPath, int result) {
        EventTracker.getInstance().newEvent().setName("app_install_fail").setData(pkg).setIndex(uid)
                .setExtra(apkPath).setValue(iconOnly ? 1 : 0).setCode(result).build().send(context);
    }
}
