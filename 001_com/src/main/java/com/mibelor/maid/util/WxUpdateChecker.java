package com.mibelor.maid.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class WxUpdateChecker {
    private static final String WX_PKG = "com.tencent.mm";

    // 判断 apkPath 处的微信安装包是否不低于本机安装的微信版本
    public static boolean isLatest(Context context, String templatePkg, String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return true;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, 0);
        if (archive == null) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(WX_PKG, 0);
            Logger.debug("WxUpdateChecker", "isLatest: " + templatePkg + ", " + archive.versionCode + ", " + installed.versionCode);
            return archive.versionCode >= installed.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
