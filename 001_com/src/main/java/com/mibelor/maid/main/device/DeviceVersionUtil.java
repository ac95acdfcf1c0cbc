package com.mibelor.maid.main.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class DeviceVersionUtil {

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static int metaInt(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? 0 : info.metaData.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getMainVersion(Context context) {
        return getVersionCode(context);
    }

    public static int getCompVersion(Context context) {
        return metaInt(context, "CompVersion");
    }

    public static int getOtaVersion(Context context) {
        return metaInt(context, "OtaVersion");
    }

    public static int getChannel(Context context) {
        return metaInt(context, "ChId");
    }

    public static int getSubChannel(Context context) {
        return metaInt(context, "SubChId");
    }

    public static int getMainChannelId(Context context) {
        return getChannel(context);
    }

    public static int getSubChannelId(Context context) {
        return getSubChannel(context);
    }

    public static int getDeviceCode(Context context) {
        return getChannel(context);
    }

    public static int getDeviceSubCode(Context context) {
        return getSubChannel(context);
    }

    public static int getOsVersionCode(Context context) {
        return getMainVersion(context);
    }

    public static int getOsSdk(Context context) {
        return Build.VERSION.SDK_INT;
    }
}
