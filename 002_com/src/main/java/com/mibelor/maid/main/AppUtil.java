package com.mibelor.maid.main;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.WebView;

public class AppUtil {
    private static final String TAG = "AppUtil";

    public static boolean mainProcess;
    private static Context appContext;

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isInitAllowed() {
        return appContext != null && appContext.getSharedPreferences("user_phone_info", Context.MODE_PRIVATE)
                .getLong("agree_privacy_time", 0) > 0;
    }

    public static boolean canUseExternalStorage(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static String getAbTestType(int displayStyle) {
        if (displayStyle < 0) {
            return "";
        }
        return (displayStyle % 2 == 0 ? "A" : "B") + displayStyle;
    }

    public static boolean needPreloadGuide(Context context) {
        return !context.getSharedPreferences("hello", Context.MODE_PRIVATE).getBoolean("guide_viewed", false);
    }

    public static void setWebViewDataDirectorySuffix(String processName) {
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                WebView.setDataDirectorySuffix(processName.replace(':', '_'));
            } catch (IllegalStateException e) {
                Log.d(TAG, "setWebViewDataDirectorySuffix: " + e.getMessage());
            }
        }
    }

    public static void prepareNewInstallReport(Context context) {
        SharedPreferences sp = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        if (sp.getLong("first_install_report_time", 0) == 0) {
            sp.edit().putLong("first_install_report_time", System.currentTimeMillis()).apply();
        }
    }

    public static boolean isBannerEnabled(Context context) {
        return context.getSharedPreferences("ad_switch", Context.MODE_PRIVATE).getBoolean("banner_enabled", true);
    }

    public static boolean isCpuAdEnabled(Context context) {
        return context.getSharedPreferences("ad_switch", Context.MODE_PRIVATE).getBoolean("cpu_enabled", true);
    }

    public static void prepareShare(Context context) {
        context.getSharedPreferences("ad_switch", Context.MODE_PRIVATE).edit()
                .putLong("share_prepared_time", System.currentTimeMillis()).apply();
    }

    public static int getApkVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
