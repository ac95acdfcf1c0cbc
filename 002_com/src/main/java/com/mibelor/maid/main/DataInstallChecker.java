package com.mibelor.maid.main;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.util.LogUtil;

import java.io.File;

public class DataInstallChecker {
    private static final String TAG = "DataInstallChecker";

    public interface DataInstallCallback {
        void onResult(int result);
    }

    // 1：已安装到分身空间，或安装包仍在可继续安装；0：安装数据缺失
    public static void checkInstallResult(Context context, AppInfo info, DataInstallCallback callback) {
        boolean installed = InstallEnvChecker.checkInstalled(context, info.getAppPackageName(), info.getUid());
        String path = info.getPath();
        boolean apkExists = !TextUtils.isEmpty(path) && new File(path).exists();
        LogUtil.d(TAG, "checkInstallResult: " + info.getAppPackageName() + ", installed = " + installed + ", apkExists = " + apkExists);
        callback.onResult(installed || apkExists ? 1 : 0);
    }
}
