package com.mibelor.maid.main;

import android.content.Context;
import android.content.pm.PackageManager;

public class ContextHolder {

    public static Context getContext() {
        return AppUtil.getAppContext();
    }

    public static long getInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return System.currentTimeMillis();
        }
    }
}
