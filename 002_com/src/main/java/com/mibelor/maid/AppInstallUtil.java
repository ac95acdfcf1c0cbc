package com.mibelor.maid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mibelor.maid.main.AppInfo;
import com.mibelor.maid.main.HomeKeyWatcher;

import java.util.List;

public class AppInstallUtil {
    private static final String TAG = "AppInstallUtil";
    private static AppInstallUtil instance;

    public static synchronized AppInstallUtil getInstance() {
        if (instance == null) {
            instance = new AppInstallUtil();
        }
        return instance;
    }

    public static boolean isLoaded() {
        return PackageUtils.isPluginLoaded();
    }

    public static boolean isApkInstalled(String apkName, Context context) {
        String pkg = apkName.endsWith(".apk") ? apkName.substring(0, apkName.length() - 4) : apkName;
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void checkPermissions(List<AppInfo> apps, final Context context) {
        if (apps == null || apps.isEmpty()) {
            return;
        }
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        boolean supported = shortcutManager != null && shortcutManager.isRequestPinShortcutSupported();
        Log.d(TAG, "checkPermissions: apps = " + apps.size() + ", shortcut supported = " + supported);
        if (!supported) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    HomeKeyWatcher.showPermissionDialog(context, 0);
                }
            });
        }
    }
}
