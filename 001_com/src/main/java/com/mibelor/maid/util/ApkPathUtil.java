package com.mibelor.maid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mibelor.maid.main.AppDataCache;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkPathUtil {
    private static final String TAG = "ApkPathUtil";
    private static final String SP_NAME = "apk_path_info";

    private static boolean dontCheck;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getThirdLibDir(Context context, String pkg) {
        String dir = context.getApplicationInfo().dataDir + File.separator + "game_res" + File.separator + "3rd" + File.separator;
        return pkg == null ? dir : dir + pkg + File.separator;
    }

    public static String getApkPath(Context context, String pkg) {
        return getThirdLibDir(context, pkg) + "base.apk";
    }

    public static String getUpdateApkPath(Context context, String pkg) {
        return getThirdLibDir(context, pkg) + "update.apk";
    }

    public static String getNewApkPath(Context context, String pkg) {
        return getThirdLibDir(context, pkg) + "copy_" + System.currentTimeMillis() + ".apk";
    }

    public static String getCopyApkPath(Context context, String pkg) {
        return prefs(context).getString("copy_path_" + pkg, getThirdLibDir(context, pkg) + "copy.apk");
    }

    public static void setCopyApkPath(Context context, String pkg, String path) {
        prefs(context).edit().putString("copy_path_" + pkg, path).apply();
    }

    // 记录使用拷贝安装包安装的空间（按位）
    public static int getApkUid(Context context, String pkg) {
        return prefs(context).getInt("apk_uid_" + pkg, 0);
    }

    public static void setApkUid(Context context, String pkg, int uid, int apkUid) {
        prefs(context).edit().putInt("apk_uid_" + pkg, apkUid | (1 << uid)).apply();
    }

    public static void setApkVersion(Context context, String pkg, int uid, int version) {
        prefs(context).edit().putInt("apk_version_" + pkg + "_" + uid, version).apply();
    }

    public static boolean isBuiltIn(Context context, String pkg) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 应用集成了微信登录（含 wxapi.WXEntryActivity）时需要注册登录界面事件
    public static boolean needWxLogin(Context context, String pkg, int uid) {
        if (TextUtils.isEmpty(pkg) || TextUtils.equals(pkg, "com.tencent.mm")) {
            return false;
        }
        ApplicationInfo info = AppDataCache.getInstance().getApplicationInfo(uid, pkg, 0);
        if (info == null || TextUtils.isEmpty(info.sourceDir)) {
            return false;
        }
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(info.sourceDir, PackageManager.GET_ACTIVITIES);
        if (packageInfo == null || packageInfo.activities == null) {
            return false;
        }
        for (ActivityInfo activity : packageInfo.activities) {
            if (activity.name != null && activity.name.endsWith(".wxapi.WXEntryActivity")) {
                return true;
            }
        }
        return false;
    }

    // 只含 64 位 so 的安装包
    public static boolean is64BitApk(Context context, String pkg, String apkPath) {
        int abi = readAbi(apkPath);
        Logger.debug(TAG, "is64BitApk: " + pkg + ", " + abi);
        return abi == 2;
    }

    // 安装包含有 arm 32 位或 64 位 so
    public static boolean isArm32Or64(Context context, String pkg, String apkPath) {
        return readAbi(apkPath) > 0;
    }

    // 安装包同时含有 arm 32 位和 64 位 so
    public static boolean isArm32And64(Context context, String pkg, String apkPath) {
        return readAbi(apkPath) == 3;
    }

    /**
     * @return 0 无 arm so，1 只含 32 位，2 只含 64 位，3 两者都含
     */
    private static int readAbi(String apkPath) {
        if (TextUtils.isEmpty(apkPath) || !new File(apkPath).isFile()) {
            return 0;
        }
        boolean has32 = false;
        boolean has64 = false;
        try (ZipFile zip = new ZipFile(apkPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith("lib/armeabi")) {
                    has32 = true;
                } else if (name.startsWith("lib/arm64-v8a")) {
                    has64 = true;
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, "readAbi: " + apkPath + ", " + e.getMessage());
            return 0;
        }
        return (has32 ? 1 : 0) | (has64 ? 2 : 0);
    }

    public static boolean isDontCheck() {
        return dontCheck;
    }

    public static void setDontCheck(boolean check) {
        dontCheck = check;
    }
}
