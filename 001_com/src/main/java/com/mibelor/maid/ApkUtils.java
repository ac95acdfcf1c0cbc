package com.mibelor.maid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.info.PhoneInfo;
import com.mibelor.maid.ad.Md5Util;
import com.mibelor.maid.main.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import dalvik.system.DexClassLoader;

import com.mibelor.maid.main.DeviceCheckUtil;

public class ApkUtils {
    private static final String TAG = "ApkUtils";
    private static final ApkUtils INSTANCE = new ApkUtils();

    private Context context;
    private int mainCh;
    private int subCh;
    private int updateState;

    public static ApkUtils getInstance() {
        // PlatSdk.sdkInit hands the context in; until it has run, the application's own context serves.
        if (INSTANCE.context == null) {
            INSTANCE.context = com.mibelor.maid.main.ContextProvider.getContext();
        }
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public String getApkPath(String pkg) {
        return PackageUtils.getInstalledApkPath(context, pkg);
    }

    public String getSourceDir(String pkg) {
        return PackageUtils.getInstalledApkPath(context, pkg);
    }

    public boolean isSdcardAvailable(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public boolean hasExternalStorage(Context context) {
        return isSdcardAvailable(context) && Environment.getExternalStorageDirectory().canWrite();
    }

    public static long getAvailableSize(File dir) {
        return dir == null ? 0 : dir.getUsableSpace();
    }

    public static long getFreeSpace(File dir) {
        return dir == null ? 0 : dir.getFreeSpace();
    }

    public String getFileMd5(String path) {
        try {
            return Md5Util.getFileMd5(new File(path));
        } catch (IOException e) {
            Logger.e(TAG, "getFileMd5 " + path + ": " + e);
            return null;
        }
    }

    // 解出 apk 里的 so 到 libDir，再用 DexClassLoader 在 optDir 生成优化后的 dex
    public static void dexOpt(String apkPath, String optDir, String libDir) {
        try (ZipFile zip = new ZipFile(apkPath)) {
            String abi = null;
            for (String a : android.os.Build.SUPPORTED_ABIS) {
                Enumeration<? extends ZipEntry> all = zip.entries();
                while (abi == null && all.hasMoreElements()) {
                    if (all.nextElement().getName().startsWith("lib/" + a + "/")) {
                        abi = a;
                    }
                }
                if (abi != null) {
                    break;
                }
            }
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (entry.isDirectory() || !name.startsWith("lib/" + abi + "/") || !name.endsWith(".so")) {
                    continue;
                }
                File out = new File(libDir, name.substring(name.lastIndexOf('/') + 1));
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                }
            }
            new File(optDir).mkdirs();
            new DexClassLoader(apkPath, optDir, libDir, ApkUtils.class.getClassLoader());
        } catch (Exception e) {
            Logger.e(TAG, "dexOpt " + apkPath + ": " + e);
        }
    }

    private static JSONObject savedVersions(Context context) {
        String json = context.getSharedPreferences("app_launch_helper", Context.MODE_PRIVATE).getString("versions", "{}");
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public String getVersionByKey(String key) {
        return savedVersions(context).optString(key, "-1");
    }

    public String getVersion(String key) {
        return getVersionByKey(key);
    }

    public String getSign(Context context) {
        return PackageUtils.getSn(context, context.getPackageName());
    }

    public String getSgid(Context context) {
        return GameUtilBuild.getIntance().getInfoFromFile(context, "sgid");
    }

    public String getCqid(Context context) {
        String cqid = context.getSharedPreferences("hello", Context.MODE_PRIVATE).getString("statistics_cqid", "");
        if (cqid.isEmpty()) {
            cqid = GameUtilBuild.getIntance().getInfoFromFile(context, "cqid");
        }
        return cqid == null || cqid.isEmpty() ? null : cqid;
    }

    public String getUqid(Context context) {
        String uqid = GameUtilBuild.getIntance().getInfoFromFile(context, "uqid");
        return uqid == null || uqid.isEmpty() ? null : uqid;
    }

    public String getData() {
        return PhoneInfo.getDeviceId(context);
    }

    public int getChannelId() {
        return ApkInfo.getChannelId(context);
    }

    public int getSubChannelId() {
        return ApkInfo.getSubChannelId(context);
    }

    public int getOtaVersion() {
        return ApkInfo.getOtaVersion(context);
    }

    public static boolean isStatisticsEnabled() {
        return INSTANCE.context != null && GameUtilBuild.isUserAgree(INSTANCE.context);
    }

    public String getMemInfo() {
        return PhoneInfo.getMemorySize(true);
    }

    public JSONObject addCommonParams(Context context, JSONObject json) throws JSONException {
        json.put("sign", getSign(context));
        String cqid = getCqid(context);
        if (cqid != null) {
            json.put("cqid", cqid);
        }
        String uqid = getUqid(context);
        if (uqid != null) {
            json.put("uqid", uqid);
        }
        return json;
    }

    public void loadChannel(Context context) {
        mainCh = ApkInfo.getMainChannelId(context);
        subCh = ApkInfo.getSubChannelId(context);
    }

    public int getMainCh() {
        if (mainCh == 0) {
            loadChannel(context);
        }
        return mainCh;
    }

    public int getSubCh() {
        if (subCh == 0) {
            loadChannel(context);
        }
        return subCh;
    }

    public boolean isUpdateApplied(Context context) {
        return context.getSharedPreferences("platform", Context.MODE_PRIVATE).getBoolean("update_applied", false);
    }

    public void applyUpdate(Context context) {
        boolean saved = context.getSharedPreferences("platform", Context.MODE_PRIVATE).edit()
                .putBoolean("update_applied", true).commit();
        updateState = saved ? 1 : 0;
    }

    public int getUpdateState() {
        return updateState;
    }

    public static void putValue(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("platform", Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        return PackageUtils.drawableToBitmap(drawable);
    }

    public static BitmapDrawable toBitmapDrawable(Drawable drawable, Context context) {
        return PackageUtils.drawableToBitmapDrawable(drawable, context);
    }

    // 内置 apk 目录里还有其它 apk（拆分包）时，记录目录而不是单个文件
    public static boolean shouldUseParentDir(Context context, String apkPath) {
        File[] apks = new File(apkPath).getParentFile().listFiles((dir, name) -> name.endsWith(".apk"));
        return apks != null && apks.length > 1;
    }

    public static boolean isSupportedDevice(Context context) {
        return DeviceCheckUtil.isSupportedDevice(context);
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        return PackageUtils.isInstalled(context, pkg);
    }

    // 提交前读取渠道号，反馈参数要用
    public static void prepare() {
        if (INSTANCE.context != null) {
            INSTANCE.loadChannel(INSTANCE.context);
        }
    }

    public static void joinQqGroup(Context context, String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e(TAG, "joinQqGroup: " + e);
        }
    }

    // flag 只在多开引擎运行时生效
    public static boolean isFlagEnabled() {
        return PackageUtils.isPluginLoaded();
    }

    // 停止应用并重新读取它的 flag，下次启动按新 flag 运行
    public static void applyAppFlag(Context context, com.mibelor.maid.main.AppInfo app, boolean restart) {
        com.mibelor.maid.main.AppDataCache cache = com.mibelor.maid.main.AppDataCache.getInstance();
        cache.forceStopPackage(app.getUid(), app.getAppPackageName());
        cache.refreshAppFlag(app.getUid(), app.getAppPackageName());
        if (restart) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(app.getAppPackageName());
            if (intent != null) {
                cache.startActivity(app.getUid(), intent);
            }
        }
    }

    /** Icons of the cloned apps, keyed by package name + "_" + uid (one cache with PackageUtils). */
    public static androidx.collection.LruCache<String, Bitmap> getIconCache() {
        return PackageUtils.getIconCache();
    }

    /** Reloads the app list the main page reads after a clone was added or removed. */
    public static void updateAppCache(Context context) {
        com.galtenor.kxqp.repository.AppRepository.getInstance(context).refresh();
    }

    /** True when the APK at path carries the Tencent StubShell entry. */
    public static boolean isStubApk(String path) {
        android.content.pm.PackageInfo info = INSTANCE.context == null || path == null ? null
                : INSTANCE.context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info != null && info.applicationInfo != null && PlatSdk.isTxStubInfo(info.applicationInfo);
    }

    public static boolean supportsArm64() {
        return android.os.Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    public static boolean shouldShowSpeedMode(Context context, String pkg) {
        return com.mibelor.maid.main.SpeedModeUtil.checkSpeedModeRemind(context, pkg, -1);
    }

    /** True when the launcher has a pinned shortcut labelled name. */
    public static boolean hasShortcut(Context context, String name) {
        android.content.pm.ShortcutManager manager = context.getSystemService(android.content.pm.ShortcutManager.class);
        if (manager == null) {
            return false;
        }
        for (android.content.pm.ShortcutInfo info : manager.getPinnedShortcuts()) {
            if (info.getShortLabel() != null && name != null && name.contentEquals(info.getShortLabel())) {
                return true;
            }
        }
        return false;
    }

    /** The extension app that runs the clone of pkg in space uid: the stored one in "ext_app_info". */
    public static String getOriginExtPkg(Context context, String pkg, int uid) {
        return com.mibelor.maid.main.SpManager.getString(context, "ext_app_info", "pkg", "");
    }

    public static String getExtPkg(Context context, String pkg, int uid) {
        return getOriginExtPkg(context, pkg, uid);
    }

    public static boolean isMultiPkg(Context context, String pkg) {
        String extPkg = getOriginExtPkg(context, pkg, 0);
        return !extPkg.isEmpty() && extPkg.equals(pkg);
    }

    public static boolean isMultiApk(Context context, String apkPath) {
        android.content.pm.PackageInfo info = apkPath == null ? null
                : context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info != null && isMultiPkg(context, info.packageName);
    }

    public static int getMultiCount(Context context, String extPkg) {
        return com.mibelor.maid.main.SpManager.getInt(context, "ext_app_info", extPkg + "_multi_count", 0);
    }

    public static void setMultiCount(Context context, String extPkg, int count) {
        com.mibelor.maid.main.SpManager.putInt(context, "ext_app_info", extPkg + "_multi_count", count);
    }

    /** Hands intent to the extension app's provider, which runs method with it. */
    public static android.os.Bundle callProvider(Context context, String method, String extPkg, Intent intent) {
        android.os.Bundle extras = new android.os.Bundle();
        extras.putParcelable("intent", intent);
        return context.getContentResolver().call(Uri.parse("content://" + extPkg + ".provider"), method, null, extras);
    }

    public boolean canShowVipRights(Context context) {
        return !com.galtenor.kxqp.pay.VipManager.isVip(context);
    }

    public static void onPushClicked(Context context, String type, int id) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("read", 1);
        com.android.spush.PushDbHelper.getInstance(context).getWritableDatabase().update(
                com.android.spush.PushConstants.MESSAGE_TABLE, values, "type = ? AND index_ = ?",
                new String[]{type, String.valueOf(id)});
    }
}
