package com.mibelor.maid.main;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DownloadHelper {
    private static final String TAG = "DownloadHelper";
    private static final long OUTDATED_MILLIS = 7L * 24 * 60 * 60 * 1000;
    private static final DownloadHelper downloader = new DownloadHelper();

    public interface DownloadCallback {
        void onSuccess();

        void onFailed(String errorInfo);
    }

    private int progress;

    public static DownloadHelper getDownloader() {
        return downloader;
    }

    public static String getApkDir(Context context) {
        File dir = new File(context.getFilesDir(), "apk");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getInnerApkPath(Context context, String pkg) {
        return getApkDir(context) + File.separator + pkg + ".apk";
    }

    public static String getApkPath(Context context, String pkg) {
        return getInnerApkPath(context, pkg);
    }

    public static String getSdApkPath(Context context, String pkg) {
        File base = context.getExternalFilesDir("apk");
        if (base == null) {
            base = new File(context.getFilesDir(), "sd_apk");
        }
        return new File(base, pkg + ".apk").getAbsolutePath();
    }

    public static String getSdCopyPath(Context context, String pkg) {
        return getInnerApkPath(context, pkg);
    }

    public static AbiPkgBean getArmBean(Context context, String pkg) {
        return AbiPkgManager.getAbiPkgBean(context, pkg);
    }

    public static boolean isApkOutdated(Context context, String pkg, long downloadTime) {
        return System.currentTimeMillis() - downloadTime > OUTDATED_MILLIS;
    }

    private static int[] nativeAbis(String apkPath) {
        int[] abis = new int[2];
        if (TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
            return null;
        }
        try (ZipFile zip = new ZipFile(apkPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith("lib/arm64-v8a/")) {
                    abis[1] = 1;
                } else if (name.startsWith("lib/armeabi")) {
                    abis[0] = 1;
                }
            }
        } catch (IOException e) {
            Logger.d(TAG, "nativeAbis " + apkPath + ": " + e.getMessage());
            return null;
        }
        return abis;
    }

    public static boolean isArmSupported(Context context, String pkg, String apkPath) {
        int[] abis = nativeAbis(apkPath);
        return abis != null && (abis[0] == 1 || abis[1] == 0);
    }

    public static boolean isArmMatched(Context context, String pkg, String apkPath) {
        return isArmSupported(context, pkg, apkPath);
    }

    public static boolean checkIsOnlyArm32(Context context, String pkg, String apkPath) {
        int[] abis = nativeAbis(apkPath);
        return abis != null && abis[0] == 1 && abis[1] == 0;
    }

    public static boolean checkApkMatch(Context context, String pkg, String apkPath) {
        int[] abis = nativeAbis(apkPath);
        if (abis == null) {
            return false;
        }
        if (AbiChecker.checkIsAbi64()) {
            return abis[1] == 1 || abis[0] == 0;
        }
        return abis[0] == 1 || abis[1] == 0;
    }

    public static boolean checkInstalledAbi(Context context, String pkg) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
            return checkApkMatch(context, pkg, info.sourceDir);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void download(final Context context, final AbiPkgBean bean, boolean showNotify, boolean wifiOnly,
                         final DownloadCallback callback) {
        if (wifiOnly && !NetworkUtil.isWifiConnected(context)) {
            callback.onFailed("not on wifi");
            return;
        }
        final com.galtenor.kxqp.utils.ApkDownloader notifier = showNotify ? new com.galtenor.kxqp.utils.ApkDownloader() : null;
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                String path = getInnerApkPath(context, bean.getPkgName());
                File tmp = new File(path + ".download");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(bean.getUrl()).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    long total = connection.getContentLength();
                    long done = 0;
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            done += len;
                            if (total > 0) {
                                int now = (int) (done * 100 / total);
                                if (notifier != null && now != progress) {
                                    notifier.updateProgress(context, now);
                                }
                                progress = now;
                            }
                        }
                    } finally {
                        connection.disconnect();
                        if (notifier != null) {
                            notifier.updateProgress(context, 100);
                        }
                    }
                    if (!tmp.renameTo(new File(path))) {
                        throw new IOException("rename failed: " + path);
                    }
                    progress = 100;
                    callback.onSuccess();
                } catch (IOException e) {
                    tmp.delete();
                    Logger.d(TAG, "download " + bean + ": " + e.getMessage());
                    callback.onFailed(e.getMessage());
                }
            }
        });
    }

    public void updateProgress(Context context, int progress) {
        this.progress = progress;
    }

    public boolean installApk(Context context, String apkPath) {
        File file = new File(apkPath);
        if (!file.exists()) {
            return false;
        }
        ApkInstaller.install(context, file);
        return true;
    }
}
