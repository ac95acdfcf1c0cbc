package com.mibelor.maid.main;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;

public class ApkDownloader {
    private static final ApkDownloader downloader = new ApkDownloader();

    public interface ApkDownloadCallback {
        void onSuccess();

        void onFailed(String info);
    }

    public interface DownloadListener {
        void onComplete();
    }

    private String size;
    private DownloadListener listener;

    public static ApkDownloader getDownloader() {
        return downloader;
    }

    public static String getDownloadDir(Context context) {
        return DownloadHelper.getApkDir(context);
    }

    public static String getDataApkPath(Context context, String pkg) {
        return DownloadHelper.getInnerApkPath(context, pkg);
    }

    public static String getApkPath(Context context, String pkg) {
        return DownloadHelper.getInnerApkPath(context, pkg);
    }

    public static String getSdApkPath(Context context, String pkg) {
        return DownloadHelper.getSdApkPath(context, pkg);
    }

    public static String getSdCardCopyPath(Context context, String pkg) {
        return DownloadHelper.getSdCopyPath(context, pkg);
    }

    public static boolean checkIsOnlyArm32(Context context, String pkg, String apkPath) {
        return DownloadHelper.checkIsOnlyArm32(context, pkg, apkPath);
    }

    public static boolean checkArmCompat(Context context, String pkg, long downloadTime) {
        return DownloadHelper.isApkOutdated(context, pkg, downloadTime);
    }

    public static boolean isInstalledInSystem(Context context, String pkg) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
            return new File(info.sourceDir).exists();
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isApp64Bit(Context context, String pkg) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
            return !DownloadHelper.checkIsOnlyArm32(context, pkg, info.sourceDir);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWx64(Context context) {
        return isApp64Bit(context, "com.tencent.mm");
    }

    public static ApkInfo getApkInfo(Context context, String pkg) {
        if (AbiPkgManager.getAbiPkgBean(context, pkg) == null) {
            return null;
        }
        ApkInfo info = new ApkInfo();
        info.setPackageName(pkg);
        return info;
    }

    public void download(Context context, ApkInfo bean, boolean showNotify, boolean wifiOnly,
                         final ApkDownloadCallback callback) {
        AbiPkgBean abiPkgBean = AbiPkgManager.getAbiPkgBean(context, bean.getPackageName());
        if (abiPkgBean == null) {
            callback.onFailed("no package info for " + bean.getPackageName());
            return;
        }
        DownloadHelper.getDownloader().download(context, abiPkgBean, showNotify, wifiOnly, new DownloadHelper.DownloadCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailed(String errorInfo) {
                callback.onFailed(errorInfo);
            }
        });
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void download(Context context, String url) {
        Logger.d("ApkDownloader", "download " + url + ", size = " + size);
        ApkInstaller.downloadApk(context, url, true);
    }

    public void updateProgress(Context context, int progress) {
        if (progress == 100 && listener != null) {
            listener.onComplete();
        }
    }

    public boolean install(Context context, String apkPath) {
        File file = new File(apkPath);
        if (!file.exists()) {
            return false;
        }
        ApkInstaller.install(context, file);
        return true;
    }
}
