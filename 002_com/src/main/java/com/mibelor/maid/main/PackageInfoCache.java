package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galtenor.kxqp.util.PermissionBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cache of the device's installed packages, read once and kept until cleared.
 */
public class PackageInfoCache {
    public static final String[] SEARCH_WORDS = new String[0];

    private static final String PREFS = "app_list_cache";
    private static final Map<String, PackageInfo> packageInfos = new HashMap<>();
    private static List<ApplicationInfo> installedApps;
    private static Context appContext;

    private static void attach(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** Whether the installed-app list may be read; asks for it when request is set. */
    public static boolean checkReadPermission(Context context, boolean request, PermissionCallback callback) {
        if (PermissionBase.hasAppInstalledListPermission(context)) {
            return true;
        }
        if (request) {
            PermissionUtil.requestInstalledAppListPermission(context, callback);
        }
        return false;
    }

    /** Whether an app list from an earlier scan is stored. */
    public static boolean hasAppListCache(Context context) {
        String stored = context.getSharedPreferences("user_phone_info", Context.MODE_PRIVATE)
                .getString("phone_installed_package", "");
        return !TextUtils.isEmpty(stored);
    }

    public static String getFileName(Context context, String suffix) {
        return context.getPackageName() + suffix;
    }

    public static String getPendingPackage(Context context) {
        return prefs(context).getString("pending_pkg", "");
    }

    public static void clearPendingPackage(Context context) {
        prefs(context).edit().remove("pending_pkg").apply();
    }

    public static synchronized PackageInfo getPackageInfo(String pkg) {
        PackageInfo info = packageInfos.get(pkg);
        if (info == null && appContext != null) {
            try {
                info = appContext.getPackageManager().getPackageInfo(pkg, 0);
                packageInfos.put(pkg, info);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return info;
    }

    /** Installed apps as cached by the last scan (scanning now if nothing is cached). */
    public static synchronized List<ApplicationInfo> getInstalledApps(Context context) {
        attach(context);
        if (installedApps == null) {
            installedApps = new ArrayList<>();
            for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
                if (info.applicationInfo != null) {
                    packageInfos.put(info.packageName, info);
                    installedApps.add(info.applicationInfo);
                }
            }
        }
        return installedApps;
    }

    /** Package names of the last app-list load, as SearchGameListUtil stored them ("phone_installed_package"). */
    public static List<String> getInstalledPackageNames(Context context) {
        attach(context);
        List<String> names = new ArrayList<>();
        String stored = context.getSharedPreferences("user_phone_info", Context.MODE_PRIVATE)
                .getString("phone_installed_package", "");
        for (String name : stored.split(";")) {
            if (!TextUtils.isEmpty(name)) {
                names.add(name);
            }
        }
        return names;
    }

    /** System apps (not updated by the user), this app itself and apps with no launcher entry. */
    public static boolean isFilteredApp(ApplicationInfo info) {
        boolean system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
        if (system) {
            return true;
        }
        if (appContext == null) {
            return false;
        }
        return TextUtils.equals(info.packageName, appContext.getPackageName())
                || appContext.getPackageManager().getLaunchIntentForPackage(info.packageName) == null;
    }

    public static synchronized void clearCache() {
        packageInfos.clear();
        installedApps = null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
