package com.mibelor.maid.ad;

import android.content.Context;

public class PackageUtil {

    /** The path of this app's own APK. */
    public static String getApkPath(Context context) {
        return context.getApplicationInfo().sourceDir;
    }
}
