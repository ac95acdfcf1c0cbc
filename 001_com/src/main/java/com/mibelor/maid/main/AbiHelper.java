package com.mibelor.maid.main;

import android.content.Context;

import com.mibelor.maid.util.ApkPathUtil;

import java.io.File;

public class AbiHelper {
    public static boolean isArm32And64(Context context, String pkg, String apkPath) {
        return ApkPathUtil.isArm32And64(context, pkg, apkPath);
    }

    public static String getInnerApkPath(Context context, String pkg) {
        return DownloadHelper.getInnerApkPath(context, pkg);
    }

    public static boolean fileExists(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }

    public static boolean shouldUseInnerApk(Context context, String pkg) {
        return !DownloadHelper.checkInstalledAbi(context, pkg);
    }
}
