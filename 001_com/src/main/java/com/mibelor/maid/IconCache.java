package com.mibelor.maid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import com.mibelor.maid.main.ApkDownloader;

public class IconCache {
    private static final IconCache INSTANCE = new IconCache();

    public static IconCache getInstance() {
        return INSTANCE;
    }

    /** Binds the application context the cache reads from. */
    public void initialize(Context context) {
        ApkUtils.getInstance().init(context);
    }

    public Context getContext() {
        return ApkUtils.getInstance().getContext();
    }

    public void refreshPlugin(String pkg) {
        GameResManager res = GameResManager.getInstance();
        res.init(getContext());
        res.refreshApp(pkg);
    }

    public String getPluginPath(String pkg) {
        return PackageUtils.getInstance().getPluginPath(pkg);
    }

    public String getSgid(Context context) {
        return ApkUtils.getInstance().getSgid(context);
    }

    public String getCqid(Context context) {
        return ApkUtils.getInstance().getCqid(context);
    }

    public String getUqid(Context context) {
        return ApkUtils.getInstance().getUqid(context);
    }

    public int getChannelId() {
        return ApkUtils.getInstance().getChannelId();
    }

    public int getSubChannelId() {
        return ApkUtils.getInstance().getSubChannelId();
    }

    public String getFileMd5(String path) {
        return ApkUtils.getInstance().getFileMd5(path);
    }

    public long getCompatInfo(String pkg) {
        return PackageUtils.getInstance().getInstallFlag(pkg);
    }

    public static String getVersionName(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context, String pkg) {
        return PackageUtils.getVersionCode(context, pkg);
    }

    public static int getApkVersion(Context context, String apkPath) {
        return PackageUtils.getApkVersionCode(context, apkPath);
    }

    public static String getAppLabel(Context context, String pkg) {
        return PackageUtils.getAppName(context, pkg);
    }

    public static String getDefaultApkPath(Context context, String pkg) {
        return ApkDownloader.getApkPath(context, pkg);
    }

    /** Whether the app's screens are in the foreground (one flag with PackageUtils). */
    public static void setForeground(boolean value) {
        PackageUtils.setForeground(value);
    }

    public static boolean isMainForeground() {
        return PackageUtils.isForeground();
    }

    /** Package of the process in the foreground, null when none is visible. */
    public static String getForegroundPackage(Context context) {
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        java.util.List<android.app.ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        for (android.app.ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && info.pkgList != null && info.pkgList.length > 0) {
                return info.pkgList[0];
            }
        }
        return null;
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.w("IconCache", "saveBitmap " + path + ": " + e);
        }
    }

    /** Opens QQ on the join page of the group with key; false when QQ is not there. */
    public static boolean joinQqGroup(Context context, String key) {
        android.content.Intent intent = new android.content.Intent();
        intent.setData(android.net.Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isLoaded() {
        return PackageUtils.isPluginLoaded();
    }

    public static java.util.ArrayList<String> getMultiAppNames(Context context, boolean refresh) {
        java.util.ArrayList<String> names = new java.util.ArrayList<>();
        String list = context.getSharedPreferences("hello", Context.MODE_PRIVATE).getString("multiAppList", "");
        for (String name : list.split(",")) {
            if (!name.trim().isEmpty()) {
                names.add(name.trim());
            }
        }
        return names;
    }

    public static boolean needPayPreLogin(Context context) {
        return com.mibelor.maid.main.PrefsUtil.getBoolean(context, "pay_pre_use_file", "pay_pre_use", false);
    }

    public void addApp(String pkg, String extPkg, int uid, Context context, boolean notify) {
        com.mibelor.maid.main.AutoInstallManager.getInstance().addApp(uid, pkg, getDefaultApkPath(context, pkg));
        Log.d("IconCache", "addApp " + pkg + " uid=" + uid + " ext=" + extPkg);
    }

    public static int getOriginVersion(Context context) {
        return com.galtenor.kxqp.info.ApkInfo.getFirstCompVersion(context);
    }
}
