package com.mibelor.maid.main;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

public class ApkInstaller {
    private static final String TAG = "ApkInstaller";

    public static void download(Context context, String url) {
        downloadApk(context, url, true);
    }

    public static long downloadApk(Context context, String url, boolean showNotify) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || !name.endsWith(".apk")) {
            name = context.getPackageName() + ".apk";
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(showNotify
                ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                : DownloadManager.Request.VISIBILITY_HIDDEN);
        long id = dm.enqueue(request);
        context.getSharedPreferences("apk_installer", Context.MODE_PRIVATE).edit()
                .putLong("download_id", id).putString("download_url", url).apply();
        Log.d(TAG, "downloadApk " + url + " id = " + id);
        return id;
    }

    public static void install(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static boolean install(Context context, String pkg, boolean fromSystem) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
            return install(context, pkg, info.sourceDir);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "install " + pkg + ": not installed on the device");
            return false;
        }
    }

    public static boolean install(Context context, String pkg, String apkPath) {
        if (apkPath == null || !new File(apkPath).exists()) {
            return false;
        }
        AutoInstallManager manager = AutoInstallManager.getInstance();
        List<Integer> users = manager.getUserIds();
        boolean installed = false;
        for (Integer uid : users) {
            if (manager.getApplicationInfo(uid, pkg, 0) != null) {
                manager.addApp(uid, pkg, apkPath);
                installed = true;
            }
        }
        if (!installed) {
            manager.addApp(0, pkg, apkPath);
        }
        return true;
    }

    public static Dialog createUpdateDialog(Context context, Bundle bundle, DialogUtil.DialogClickListener listener) {
        String verName = bundle.getString("verName", "");
        String content = bundle.getString("content", "");
        float size = bundle.getFloat("size", 0);
        StringBuilder message = new StringBuilder();
        message.append(verName);
        if (size > 0) {
            message.append(" (").append(size).append(")");
        }
        if (content.length() > 0) {
            message.append("\n").append(content);
        }
        boolean forced = "3".equals(bundle.getString("showDialog"));
        return DialogUtil.createDialog(context, true, message.toString(), false,
                forced ? "Exit" : "Later", "Update", listener);
    }
}
