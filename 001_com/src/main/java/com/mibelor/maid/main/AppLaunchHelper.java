package com.mibelor.maid.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppLaunchHelper {
    private static final String TAG = "AppLaunchHelper";
    private static final String SP_NAME = "app_launch_helper";

    public static final String[] packageNames = {
            "com.tencent.mm", "com.tencent.mobileqq", "com.eg.android.AlipayGphone", "com.taobao.taobao",
            "com.sina.weibo", "com.ss.android.ugc.aweme", "com.smile.gifmaker", "com.tencent.tmgp.sgame",
            "com.tencent.tmgp.pubgmhd", "com.netease.cloudmusic", "com.xunmeng.pinduoduo", "com.jingdong.app.mall"
    };

    private static Context appContext;

    public static void init(Activity activity) {
        appContext = activity.getApplicationContext();
    }

    public static Boolean checkFlag(Activity activity, boolean request, Runnable callback) {
        return checkPermission(activity, request, callback);
    }

    public static boolean checkPermission(Context context, boolean request, Runnable callback) {
        boolean granted = getInstalledApps(context).size() > 0;
        if (!granted && request && context instanceof Activity) {
            openPermissionSettings(context);
        }
        if (granted && callback != null) {
            callback.run();
        }
        return granted;
    }

    public static void launchApp(Activity activity) {
        openPermissionSettings(activity);
    }

    public static void openPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static String getManufacturer(Context context) {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
    }

    public static List<ApplicationInfo> getInstalledApplications(Context context) {
        return context.getPackageManager().getInstalledApplications(0);
    }

    public static List<ApplicationInfo> getInstalledApps(Context context) {
        List<ApplicationInfo> result = new ArrayList<>();
        for (ApplicationInfo info : getInstalledApplications(context)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !info.packageName.equals(context.getPackageName())) {
                result.add(info);
            }
        }
        return result;
    }

    public static List<ApplicationInfo> getLaunchableApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> result = new ArrayList<>();
        for (ApplicationInfo info : getInstalledApps(context)) {
            if (pm.getLaunchIntentForPackage(info.packageName) != null) {
                result.add(info);
            }
        }
        return result;
    }

    public static void putBoolean(Context context, String name, String key, boolean value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static void saveVersions(Context context, JSONObject versions) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString("versions", versions.toString()).apply();
    }

    public static void syncConfigFile(Context context, String path) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putLong("config_sync_" + path, System.currentTimeMillis()).apply();
        Intent intent = new Intent(context.getPackageName() + ".action.config.sync");
        intent.setPackage(context.getPackageName());
        intent.putExtra("path", path);
        context.sendBroadcast(intent);
        Logger.d(TAG, "syncConfigFile " + path);
    }
}
