package com.mibelor.maid.main;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.maid.PackageUtils;

public class PackageHelper {

    /** True when pkg is installed on the device itself. */
    public static boolean isAppInstalled(Context context, String pkg) {
        return PackageUtils.isInstalled(context, pkg);
    }

    public static boolean isSelfPackage(Context context, String pkg) {
        return TextUtils.equals(context.getPackageName(), pkg);
    }
}
