package com.mibelor.maid.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class AbiPkgManager {
    private static final String SP_NAME = "abi_config";
    private static final String KEY_PREFIX = "abi_pkg_";

    public interface DownloadCallback {
        void onSuccess();

        void onFailed(String errorInfo);
    }

    public static AbiPkgBean getAbiPkgBean(Context context, String pkg) {
        String json = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_PREFIX + pkg, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            AbiPkgBean bean = new AbiPkgBean();
            bean.setPkgName(pkg);
            bean.setVersionCode(object.optInt("versionCode"));
            bean.setMd5(object.optString("md5"));
            bean.setUrl(object.optString("url"));
            return bean;
        } catch (JSONException e) {
            Logger.d("AbiPkgManager", "getAbiPkgBean " + pkg + ": " + e.getMessage());
            return null;
        }
    }

    public static boolean isArm64(Context context, String pkg) {
        return AbiChecker.checkIsAbi64() && getAbiPkgBean(context, pkg) != null;
    }

    public static String getLocalApkPath(Context context, String pkg) {
        return DownloadHelper.getInnerApkPath(context, pkg);
    }

    public static String getInstalledApkPath(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean hasOuterApk(Context context, String pkg, String outerApkPath) {
        return !TextUtils.isEmpty(outerApkPath) && new File(outerApkPath).exists()
                && !outerApkPath.equals(getLocalApkPath(context, pkg));
    }

    public static void downloadAndInstall(final Context context, final AbiPkgBean bean, boolean showNotify,
                                          final AppInfo appInfo, boolean wifiOnly, final DownloadCallback callback) {
        DownloadHelper.getDownloader().download(context, bean, showNotify, wifiOnly, new DownloadHelper.DownloadCallback() {
            @Override
            public void onSuccess() {
                AutoInstallManager.getInstance().addApp(appInfo.getUid(), bean.getPkgName(),
                        getLocalApkPath(context, bean.getPkgName()));
                callback.onSuccess();
            }

            @Override
            public void onFailed(String errorInfo) {
                callback.onFailed(errorInfo);
            }
        });
    }
}
