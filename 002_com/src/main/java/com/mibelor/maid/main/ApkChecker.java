package com.mibelor.maid.main;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.io.File;

public class ApkChecker {

    /** True when apkPath holds an APK of pkg, so the clone has to be built from it. */
    public static boolean needMakeApp(Context context, String pkg, String apkPath) {
        if (TextUtils.isEmpty(apkPath) || !new File(apkPath).isFile()) {
            return false;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info != null && TextUtils.equals(info.packageName, pkg);
    }
}
