package com.galtenor.kxqp.common;

import android.content.Context;

import com.galtenor.kxqp.info.ApkInfo;

public class VersionUtil {

    public static int getFirstApkVersion(Context context) {
        return ApkInfo.getFirstApkVersion(context);
    }

    public static int getInstalledVersion(Context context) {
        return ApkInfo.getFirstApkVersion(context);
    }

    public static int getCurrentVersion(Context context) {
        return ApkInfo.getApkVersion(context);
    }
}
