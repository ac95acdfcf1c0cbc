package com.mibelor.maid;

import android.content.Context;

public class AppChecker {

    /** True when pkg is installed on the device. */
    public static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getApplicationInfo(pkg, 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isReady(Context context) {
        return context != null && PackageUtils.isReady();
    }
}
