package com.galtenor.kxqp.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.mibelor.maid.main.ApkInstaller;
import com.mibelor.maid.main.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloader {
    private static final String TAG = "ApkDownloader";
    private static final String CHANNEL_ID = "apk_download";
    private static final int NOTIFICATION_ID = 2001;

    public interface DownloadListener {
        void onComplete();
    }

    private String size;
    private DownloadListener listener;

    public static File getDownloadDir(Context context) {
        File dir = new File(context.getFilesDir(), "download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    // 下载安装包，进度通过 .download.progress 广播，完成时发 .download.finished
    public void download(final Context context, final String url) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String fileName = Uri.parse(url).getLastPathSegment();
                if (fileName == null || !fileName.endsWith(".apk")) {
                    fileName = appContext.getPackageName() + ".apk";
                }
                File target = new File(getDownloadDir(appContext), fileName);
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(30000);
                    long total = conn.getContentLength();
                    long done = 0;
                    int lastProgress = -1;
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            done += len;
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            if (progress != lastProgress && progress < 100) {
                                lastProgress = progress;
                                sendBroadcast(appContext, ".download.progress", fileName, url, progress);
                            }
                        }
                    }
                    sendBroadcast(appContext, ".download.progress", fileName, url, 100);
                    sendBroadcast(appContext, ".download.finished", fileName, url, 100);
                    if (listener != null) {
                        listener.onComplete();
                    }
                } catch (Exception e) {
                    Logger.d(TAG, "download " + url + " size " + size + " failed: " + e.getMessage());
                    target.delete();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    private static void sendBroadcast(Context context, String action, String fileName, String url, int progress) {
        Intent intent = new Intent(context.getPackageName() + action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("filename", fileName);
        intent.putExtra("pkg", context.getPackageName());
        intent.putExtra("urlpath", url);
        intent.putExtra("progress", progress);
        context.sendBroadcast(intent);
    }

    public void updateProgress(Context context, int progress) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setProgress(100, progress, false)
                .setOngoing(progress < 100);
        if (progress >= 100) {
            nm.cancel(NOTIFICATION_ID);
        } else {
            nm.notify(NOTIFICATION_ID, builder.build());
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
