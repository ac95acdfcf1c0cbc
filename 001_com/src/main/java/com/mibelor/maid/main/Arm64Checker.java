package com.mibelor.maid.main;

import android.app.ActivityManager;
import android.content.Context;

import com.mibelor.maid.AppRunner;

import java.util.Arrays;
import java.util.List;

public class Arm64Checker {

    public static boolean isAppRunning(LockManager lockManager, String pkg, int uid) {
        if (lockManager == null || !lockManager.isBound()) {
            return false;
        }
        Context context = AppUtil.getAppContext();
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pkgList != null && Arrays.asList(process.pkgList).contains(pkg)) {
                return AppRunner.getInstance().isAppRunning(context, pkg, uid);
            }
        }
        return false;
    }
}
