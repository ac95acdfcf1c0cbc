package com.mibelor.maid.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ComponentResolver {

    private static final String[][] PERMISSION_PAGES = {
            {"huawei_", "com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"},
            {"honor_", "com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"},
            {"xiaomi_", "com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity"},
            {"oppo_", "com.coloros.safecenter", "com.coloros.safecenter.permission.PermissionManagerActivity"},
            {"vivo_", "com.iqoo.secure", "com.iqoo.secure.safeguard.PurviewTabActivity"},
            {"meizu_", "com.meizu.safe", "com.meizu.safe.security.AppSecActivity"},
    };

    public static ComponentInfo resolveComponent(String deviceInfo) {
        if (deviceInfo == null) {
            return null;
        }
        for (String[] page : PERMISSION_PAGES) {
            if (deviceInfo.startsWith(page[0])) {
                return new ComponentInfo(page[1], page[2]);
            }
        }
        return null;
    }

    public static boolean isComponentExist(Context context, String packageName, String className) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
