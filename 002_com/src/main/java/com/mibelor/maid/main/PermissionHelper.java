package com.mibelor.maid.main;

import android.app.Activity;
import android.content.Context;

import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.PermissionBase;
import com.galtenor.kxqp.util.PermissionRequest;

public class PermissionHelper {
    private static final String TAG = "PermissionHelper";
    private static final String PERMISSION_INSTALLED_APPS = "com.android.permission.GET_INSTALLED_APPS";
    private static final int REQUEST_CODE_INSTALLED_APPS = 1101;
    private static final String SP_FILE = "permission_state";
    private static final String KEY_INSTALLED_APPS_DENIED = "installed_apps_denied";

    public static PermissionRequest.Callback sPendingCallback;

    // 申请读取应用列表权限（仅系统定义了该权限时需要申请）
    public static void requestInstalledAppListPermission(Context context, PermissionRequest.Callback callback) {
        if (PermissionBase.hasAppInstalledListPermission(context)) {
            callback.onGranted();
            return;
        }
        if (SpUtil.getBoolean(context, SP_FILE, KEY_INSTALLED_APPS_DENIED, false) || !(context instanceof Activity)) {
            callback.onDenied();
            return;
        }
        LogUtil.d(TAG, "requestInstalledAppListPermission");
        sPendingCallback = callback;
        ((Activity) context).requestPermissions(new String[]{PERMISSION_INSTALLED_APPS}, REQUEST_CODE_INSTALLED_APPS);
    }

    public static void handlePermissionResult(Context context, String[] permissions, int[] grantResults, int requestCode) {
        if (requestCode != REQUEST_CODE_INSTALLED_APPS) {
            return;
        }
        LogUtil.d(TAG, "handlePermissionResult: installed apps permission denied");
        SpUtil.putBoolean(context, SP_FILE, KEY_INSTALLED_APPS_DENIED, true);
    }
}
