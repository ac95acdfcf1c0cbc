package com.mibelor.maid.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class ArmUtil {

    public static boolean isOnlyArm32(Context context, String pkg, String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            try {
                apkPath = context.getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return DownloadHelper.checkIsOnlyArm32(context, pkg, apkPath);
    }
}
