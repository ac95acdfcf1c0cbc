package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AppUpdatePrefs {
    private static final String TAG = "AppUpdatePrefs";
    private static final String SP_NAME = "app_update_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean copyApk(Context context, String fromPath, String toPath, boolean overwrite) {
        File from = new File(fromPath);
        File to = new File(toPath);
        if (!from.isFile()) {
            Logger.d(TAG, "copyApk: source missing " + fromPath);
            return false;
        }
        if (to.exists() && !overwrite) {
            return false;
        }
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File tmp = new File(toPath + ".tmp");
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            Logger.d(TAG, "copyApk: " + fromPath + " -> " + toPath + " failed: " + e.getMessage());
            tmp.delete();
            return false;
        }
        to.delete();
        return tmp.renameTo(to);
    }

    public static void restoreApk(Context context, String pkg) {
        try {
            String sourceDir = context.getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
            boolean ok = copyApk(context, sourceDir, DownloadHelper.getInnerApkPath(context, pkg), true);
            Logger.d(TAG, "restoreApk: " + pkg + " from " + sourceDir + ", ok = " + ok);
            if (ok) {
                prefs(context).edit().remove("flag_" + pkg).apply();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d(TAG, "restoreApk: " + pkg + " not installed");
        }
    }

    public static void saveUpdatePath(Context context, String fromPath, String toPath, boolean needCopy) {
        prefs(context).edit()
                .putString("path_" + fromPath, toPath)
                .putBoolean("copy_" + fromPath, needCopy)
                .apply();
    }

    public static void saveUpdateFlag(Context context, String pkg, boolean needUpdate) {
        prefs(context).edit().putBoolean("flag_" + pkg, needUpdate).apply();
    }
}
