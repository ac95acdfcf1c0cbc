package com.mibelor.maid.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

public class AbiUtil {

    public static boolean isSupport64Bit(Context context) {
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    public static boolean isPackage64Bit(Context context, String pkg) {
        return isArm64App(context, pkg, null);
    }

    public static String getInnerApkPath(Context context, String pkg) {
        return DownloadHelper.getInnerApkPath(context, pkg);
    }

    public static int getLocalAbi(String pkg, Context context) {
        String apkPath = getInstalledPath(context, pkg);
        if (apkPath == null) {
            return 0;
        }
        return DownloadHelper.checkIsOnlyArm32(context, pkg, apkPath) ? 32 : 64;
    }

    public static boolean isArm64App(Context context, String pkg, String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            apkPath = getInstalledPath(context, pkg);
        }
        if (apkPath == null) {
            return false;
        }
        return !DownloadHelper.checkIsOnlyArm32(context, pkg, apkPath);
    }

    private static String getInstalledPath(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
