package com.mibelor.maid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.mibelor.maid.main.AutoInstallManager;
import com.mibelor.maid.main.Logger;

import java.util.HashSet;
import java.util.Set;

public class AppRunManager {
    private static final String TAG = "AppRunManager";
    private static final AppRunManager INSTANCE = new AppRunManager();

    private final Set<String> running = new HashSet<>();
    private Context appContext;

    public static AppRunManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isRunningForUid(String packageName, int uid) {
        // Started here, and not exited or killed since: the system still lists its process.
        return running.contains(packageName + "_" + uid) && PlatSdk.getInstance().isProcessRunning(appContext, packageName, uid);
    }

    // 把安装包登记到分身空间 uid 中
    public boolean makeAppCacheUid(Context context, String apkPath, boolean isRedirect, int uid) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info == null) {
            Logger.e(TAG, "makeAppCacheUid: not an apk " + apkPath);
            return false;
        }
        Logger.d(TAG, "makeAppCacheUid: " + info.packageName + ", " + uid + ", redirect = " + isRedirect);
        AutoInstallManager.getInstance().addApp(uid, info.packageName, apkPath);
        return true;
    }

    public void startAppForUid(Context context, String apkPath, String packageName, int uid) {
        AutoInstallManager manager = AutoInstallManager.getInstance();
        if (manager.getInstalledAppInfo(uid, packageName, 0) == null) {
            manager.addApp(uid, packageName, apkPath);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null) {
            Logger.e(TAG, "startAppForUid: no launch intent for " + packageName);
            return;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
        synchronized (this) {
            appContext = context.getApplicationContext();
            running.add(packageName + "_" + uid);
        }
    }
}
