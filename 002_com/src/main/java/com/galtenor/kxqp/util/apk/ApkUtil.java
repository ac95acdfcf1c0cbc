package com.galtenor.kxqp.util.apk;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkUtil {

    public static int getApkVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
