package com.mibelor.maid.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class RepairHelper {

    /**
     * Registers the clone of appInfo again in its space with apkPath, or with the APK the device has
     * installed for that package when apkPath is null.
     */
    public static void repair(Context context, String apkPath, AppInfo appInfo) {
        String pkg = appInfo.getAppPackageName();
        String path = apkPath;
        if (path == null) {
            try {
                path = context.getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("RepairHelper", "repair: " + pkg + " not installed");
                return;
            }
        }
        AutoInstallManager.getInstance().addApp(appInfo.getUid(), pkg, path);
        Log.d("RepairHelper", "repair: " + pkg + ", uid = " + appInfo.getUid() + ", path = " + path);
    }
}
