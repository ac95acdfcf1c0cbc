// Stand-in for com.android.helper.PackageHelper (private helper library): package lookups that answer null for an unknown package; called members only.
package com.android.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PackageHelper {

    public static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        return getApplicationInfo(context, packageName, false);
    }

    public static ApplicationInfo getApplicationInfo(Context context, String packageName, boolean includeUninstalled) {
        int flags = includeUninstalled ? PackageManager.MATCH_UNINSTALLED_PACKAGES : 0;
        try {
            return context.getPackageManager().getApplicationInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
