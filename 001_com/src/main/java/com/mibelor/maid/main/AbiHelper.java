package com.mibelor.maid.main;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AbiHelper {
    private static final String TAG = "AbiHelper";

    public static boolean isArm32And64(Context context, String pkg, String apkPath) {
        if (TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
            return false;
        }
        boolean has32 = false;
        boolean has64 = false;
        try (ZipFile zip = new ZipFile(apkPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith("lib/arm64-v8a/")) {
                    has64 = true;
                } else if (name.startsWith("lib/armeabi")) {
                    has32 = true;
                }
            }
        } catch (IOException e) {
            Logger.d(TAG, "isArm32And64 " + apkPath + ": " + e.getMessage());
            return false;
        }
        return has32 && has64;
    }

    public static String getInnerApkPath(Context context, String pkg) {
        return DownloadHelper.getInnerApkPath(context, pkg);
    }

    public static boolean fileExists(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }

    public static boolean shouldUseInnerApk(Context context, String pkg) {
        return !DownloadHelper.checkInstalledAbi(context, pkg);
    }
}
