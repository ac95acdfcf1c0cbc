package com.mibelor.maid.main;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Process;

public class InstallEnvChecker {

    // 应用是否已安装到分身空间 uid 中
    public static boolean checkInstalled(Context context, String pkg, int uid) {
        return AutoInstallManager.getInstance().getInstalledAppInfo(uid, pkg, 0) != null;
    }

    // 安装环境异常：安装在外部存储上，或运行在系统的非主用户下
    public static boolean isAbnormal(Context context) {
        boolean onExternal = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
        return onExternal || Process.myUid() / 100000 != 0;
    }
}
