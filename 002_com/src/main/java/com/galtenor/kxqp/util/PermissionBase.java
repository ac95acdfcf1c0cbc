package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionBase {
    private static final String PERMISSION_INSTALLED_APPS = "com.android.permission.GET_INSTALLED_APPS";

    // 系统定义了读取应用列表权限时需已授予；未定义该权限的系统视为已允许
    public static boolean hasAppInstalledListPermission(Context context) {
        try {
            context.getPackageManager().getPermissionInfo(PERMISSION_INSTALLED_APPS, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
        return context.checkSelfPermission(PERMISSION_INSTALLED_APPS) == PackageManager.PERMISSION_GRANTED;
    }
}
