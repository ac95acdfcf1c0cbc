package com.mibelor.maid.main;

import android.content.Context;

import java.io.File;

public class InnerApkHelper {

    public static String getApkPath(Context context, String pkg) {
        return DownloadHelper.getSdApkPath(context, pkg);
    }

    public static boolean isArm32And64(Context context, String pkg, String apkPath) {
        return AbiHelper.isArm32And64(context, pkg, apkPath);
    }

    public static String getInnerApkPath(Context context, String pkg) {
        return DownloadHelper.getInnerApkPath(context, pkg);
    }

    public static boolean hasSpecialDir(Context context, String pkg) {
        return new File(getInnerApkPath(context, pkg)).getParentFile().isDirectory();
    }
}
