package com.mibelor.maid.main;

import android.app.AlertDialog;
import android.content.Context;

public class AppInfoHelper {

    public static void showAppInfoDialog(Context context, AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        String message = "pkg: " + appInfo.getAppPackageName() + "\n"
                + "name: " + appInfo.getAppName() + "\n"
                + "uid: " + appInfo.getUid() + "\n"
                + "path: " + appInfo.getPath() + "\n"
                + "arm64: " + appInfo.isArm64() + "\n"
                + "assistant: " + appInfo.isInAssistant();
        new AlertDialog.Builder(context)
                .setTitle(appInfo.getAppName())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static boolean isDebugMode(Context context) {
        return DebugHelper.isDebugMode(context);
    }
}
