package com.mibelor.maid.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.Arrays;

public class LaunchHelper {
    private static volatile boolean dontCheck = false;

    // 本机安装的该应用是否为 64 位版本
    public static boolean isRalArm64(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg) || Build.SUPPORTED_64_BIT_ABIS.length == 0) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
            return info.nativeLibraryDir != null && info.nativeLibraryDir.endsWith("64");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 从最近任务重新进入时不再重复检查
    public static void checkLaunch(Activity activity) {
        Intent intent = activity.getIntent();
        dontCheck = intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
    }

    public static boolean isDontCheck() {
        return dontCheck;
    }

    public static void resetCheck() {
        dontCheck = false;
    }

    // 服务端下发的禁止以 32 位方式运行的应用（global_config 中逗号分隔）
    public static boolean isBlocked(String pkg) {
        Context context = AbTestConfig.getAppContext();
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        String blocked = context.getSharedPreferences("global_config", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)
                .getString("blocked_packages", "");
        return !TextUtils.isEmpty(blocked) && Arrays.asList(blocked.split(",")).contains(pkg);
    }
}
