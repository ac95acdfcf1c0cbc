package com.mibelor.maid.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.util.encrypt.AES;
import com.mibelor.maid.R;
import com.galtenor.kxqp.model.GetObbListResponse;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.GsonUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.RequestParamsUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that decides whether to show the install-permission dialog before launching an app. It
 * keeps the package list fetched from the server in memory and also in the "obb_config"
 * preferences.
 */
public class InstallCheckDispatcher {

    private final static String SP_NAME = "obb_config";
    private static final String KEY_START_NO_LONGER_REMIND_PREFIX = "start_no_longer_remind_";
    private static final String KEY_GET_INTERVAL = "get_interval";      //默认1小时获取一次
    private static final String KEY_GET_LAST_TIME = "get_last_time";
    private static final String KEY_MODE = "mode";

    private static final String KEY_WHITE_LIST = "white_list";
    private static final String KEY_BLACK_LIST = "black_list";
    private List<String> whiteList = new ArrayList<>();
    private List<String> blackList = new ArrayList<>();
    private Integer mode;

    private static InstallCheckDispatcher sInstance;


    private InstallCheckDispatcher() {

    }

    public static synchronized InstallCheckDispatcher getInstance() {
        if (sInstance == null) {
            sInstance = new InstallCheckDispatcher();
        }
        return sInstance;
    }


    /**
     * 获取Obb配置信息
     *
     */
    public void fetchObbListIfDue(Context context) {
        Log.d("ObbUtil", "getObbList: ");
        long interval = SpUtil.getLong(context, SP_NAME, KEY_GET_INTERVAL, TimeUnit.HOURS.toSeconds(1));
        // A negative stored interval falls back to one hour. Zero is kept, so every later call
        // fetches.
        if (interval < 0) {
            interval = TimeUnit.HOURS.toSeconds(1);
        }
        long lastTime = SpUtil.getLong(context, SP_NAME, KEY_GET_LAST_TIME, 0L);
        // The interval is stored in seconds and the last time in milliseconds. With 3600 s, a call
        // 3,000,000 ms after the last fetch returns early. A call at 3,700,000 ms fetches.
        // Math.abs means a clock set back by more than the interval also triggers a fetch. The
        // stored default of 0 makes the first call fetch.
        if (Math.abs(System.currentTimeMillis() - lastTime) <= TimeUnit.SECONDS.toMillis(interval)) {
            return;
        }
        ThreadUtil.runInBackground(() -> requestObbList(context));
    }

    private void requestObbList(Context context) {
        JSONObject object = RequestParamsUtil.getCommonParams(context);
        List<String> list = RecommendListUtil.getInstance().getLocalInstalledList(context);
        try {
            object.put("user_native_list", new JSONArray(list));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String content = object.toString();
        LogUtil.debug("ObbUtil", "getObbList: content = " + content);
        try {
            content = AES.encryptToBase64(content);
            LogUtil.debug("ObbUtil", "getObbList encrypt: content = " + content);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LogUtil.info("ObbUtil", "getObbList: url = " + CommonData.GET_OBB_LIST);
        HttpClient.getInstance().post(CommonData.GET_OBB_LIST, content, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.info("ObbUtil", "getObbList onSuccess: response = " + response);
                // The time is recorded on any successful HTTP reply, before parsing. An
                // undecryptable reply or a code other than 1 still postpones the next fetch by a
                // full interval.
                SpUtil.putLong2(context, SP_NAME, KEY_GET_LAST_TIME, System.currentTimeMillis());
                ResponseData<GetObbListResponse> responseData = parseConfig(response);
                LogUtil.debug("ObbUtil", "getObbList parseConfig: response = " + responseData);
                if (responseData != null && responseData.code == 1 && responseData.data != null) {
                    SpUtil.putInt3(context, SP_NAME, KEY_GET_INTERVAL, responseData.data.rate);
                    // An empty or missing server list leaves the stored mode and both lists
                    // unchanged.
                    if (responseData.data.list != null && !responseData.data.list.isEmpty()) {
                        List<String> showList = new ArrayList<>();
                        // With obbCheck == 1, the result is the locally found native packages that
                        // the server did not return. Otherwise the server list is used as is.
                        if (responseData.data.obbCheck == 1) {
                            for (String s : list) {
                                if (!responseData.data.list.contains(s)) {
                                    showList.add(s);
                                }
                            }
                        } else {
                            showList = responseData.data.list;
                        }
                        mode = responseData.data.obbType;
                        SpUtil.putInt3(context, SP_NAME, KEY_MODE, responseData.data.obbType);
                        JSONArray jsonArray = new JSONArray(showList);
                        // Only the list for the received mode is replaced. obbType 0 writes the
                        // white list and any other value writes the black list. The other list
                        // keeps its previous content.
                        if (responseData.data.obbType == 0) {
                            whiteList = showList;
                            SpUtil.putString3(context, SP_NAME, KEY_WHITE_LIST, jsonArray.toString());
                        } else {
                            blackList = showList;
                            SpUtil.putString3(context, SP_NAME, KEY_BLACK_LIST, jsonArray.toString());
                        }
                    }
                }
            }

            @Override
            public void onFailed(String info) {
                LogUtil.info("ObbUtil", "getObbList onFailed: info = " + info);
            }
        });
    }

    /**
     * 刷新配置
     */
    public void refreshObbConfig(Context context) {
        ensureObbReady(context);
    }

    /**
     * 检查obb是否运行安装
     */
    public void ensureObbReady(Context context) {
        // A fetch is attempted only when the check applies and either the system permission or the
        // switch is off.
        if (isObbCheckNeeded(context) && (!canInstallPackages(context) || !isSwitchEnabled(context))) {
            fetchObbListIfDue(context);
        }
    }


    public Boolean isSwitchEnabled(Context context) {
        Boolean switchState = DataMigrator.getSwitchState(context);
        // A missing switch state counts as enabled.
        return switchState == null ? true : switchState;
    }

    public boolean canInstallPackages(Context context) {
        // Before Android 8.0 there is no per-app unknown-sources permission, so installing is
        // treated as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getPackageManager().canRequestPackageInstalls();
        } else {
            return true;
        }
    }

    public boolean isInstallAllowedFor(Context context, AppInfo appItem) {
        // Apps inside the assistant, or not installed on the device, are governed by the switch.
        // Installed apps are governed by the system permission.
        if (appItem.isInAssistant() || !PackageHelper.isAppInstalled(context, appItem.getAppPackageName())) {
            return isSwitchEnabled(context);
        } else {
            return canInstallPackages(context);
        }
    }

    public boolean isPackageAllowed(Context context, String pkgName) {
        // With nothing stored, mode defaults to 1. Mode 0 returns true for packages absent from
        // the white list. Mode 1 returns true only for packages in the black list. Any other mode
        // returns true. A false result makes showObbDialog continue without a dialog.
        if (mode == null) {
            mode = SpUtil.getInt(context, SP_NAME, KEY_MODE, 1);
        }
        if (mode == 0) {
            whiteList = getWhiteList(context);
            return !whiteList.contains(pkgName);
        } else if (mode == 1){
            blackList = getBlackList(context);
            return blackList.contains(pkgName);
        }
        return true;
    }

    public List<String> getWhiteList(Context context) {
        // When the field is empty, the persisted JSON is parsed on every call. A failed parse
        // yields an immutable empty list.
        if (whiteList.isEmpty()) {
            String string = SpUtil.getString(context, SP_NAME, KEY_WHITE_LIST, "");
            if (!TextUtils.isEmpty(string)) {
                List<String> list = (List<String>) GsonUtil.fromJson(string, new TypeToken<List<String>>() {
                }.getType());
                return list == null ? Collections.emptyList() : list;
            }
        }
        return whiteList;
    }

    public List<String> getBlackList(Context context) {
        if (blackList.isEmpty()) {
            String string = SpUtil.getString(context, SP_NAME, KEY_BLACK_LIST, "");
            if (!TextUtils.isEmpty(string)) {
                List<String> list = (List<String>) GsonUtil.fromJson(string, new TypeToken<List<String>>() {
                }.getType());
                return list == null ? Collections.emptyList() : list;
            }
        }
        return blackList;
    }

    /**
     * 显示安装提醒dialog
     *
     * @param appItem  主要为了获取app的packageName
     * @param callback 安装提醒dialog的回调
     */
    public void showObbDialog(Context context, final AppInfo appItem, final ContinueCallback callback) {
        showObbDialog(context, appItem, callback, null);
    }

    public void showObbDialog(Context context, final AppInfo appItem, final ContinueCallback callback, final ShowCallback showCallback) {
        final String pkgName = appItem.getAppPackageName();
        // Each early exit calls onContinue once and shows no dialog. Once the dialog is shown,
        // only the left button calls onContinue. The right button and cancel do not.
        if (!isPackageAllowed(context, pkgName)) {
            callback.onContinue();
            return;
        }
        if (SpUtil.getBoolean(context, SP_NAME, KEY_START_NO_LONGER_REMIND_PREFIX + pkgName, false)) {
            callback.onContinue();
            return;
        }
        if (!isObbCheckNeeded(context)) {
            callback.onContinue();
            return;
        }
        if (isInstallAllowedFor(context, appItem)) {
            callback.onContinue();
            return;
        }
        // A one-element array lets the listeners change the checkbox state. It is persisted only
        // when a button is clicked, not when the dialog is cancelled.
        final boolean[] remindFlag = {false};
        Dialog dialog = new DialogBuilder.Builder()
                .setTitle(context.getString(R.string.hint))
                .setMessage(String.format(context.getString(R.string.dialog_obb_content), context.getString(R.string.app_name)))
                .setLeftText(context.getString(R.string.dialog_obb_cancel))
                .setRightText(context.getString(R.string.dialog_obb_open))
                .setClickListener(new DialogBuilder.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        InstallCheckDispatcher.this.dismissDialog2(dialog);
                        callback.onContinue();
                        if (remindFlag[0]) {
                            SpUtil.putBoolean3(context, SP_NAME, KEY_START_NO_LONGER_REMIND_PREFIX + pkgName, true);
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        InstallCheckDispatcher.this.dismissDialog2(dialog);
                        InstallCheckDispatcher.this.jumpToSysSetting(context, pkgName);
                        if (remindFlag[0]) {
                            SpUtil.putBoolean3(context, SP_NAME, KEY_START_NO_LONGER_REMIND_PREFIX + pkgName, true);
                        }
                    }
                })
                .setCancelListener(() -> runShowCallback(showCallback))
                .setCheckBoxShown(true)
                .setCheckListener(checked -> setBooleanAt(remindFlag, checked))
                .show(context);
        this.showDialog2(dialog);
    }

    private static void runShowCallback(ShowCallback showCallback) {
        if (showCallback != null) {
            showCallback.onShow();
        }
    }

    private static void setBooleanAt(boolean[] remindFlag, boolean checked) {
        remindFlag[0] = checked;
    }

    /**
     * 获取的obb下载配置
     */
    private ResponseData<GetObbListResponse> parseConfig(String response) {
        // Returns null when the response is null, cannot be decrypted, or cannot be parsed.
        ResponseData<GetObbListResponse> responseData = null;
        try {
            response = response.trim();
            String content = AES.decryptFromBase64(response);
            LogUtil.info("ObbUtil", "getObbList parseResponse content = " + content);
            responseData = (ResponseData<GetObbListResponse>) GsonUtil.fromJson(content, new TypeToken<ResponseData<GetObbListResponse>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return responseData;
    }

    private void jumpToSysSetting(Context context, String pkgName) {
        Uri uri;
        // Opens the unknown-sources settings for this app when pkgName is its own package,
        // otherwise for the assistant package.
        if (PackageHelper.isSelfPackage(context, pkgName)) {
            uri = Uri.parse("package:" + context.getPackageName());
        } else {
            uri = Uri.parse("package:" + AssistantUtil.getAssistantPkgName(context));
        }
        Log.d("ObbUtil", "jumpToSysSetting: " + uri.toString());
        // This page exists from API 26. It is reached only after isObbCheckNeeded passed, which
        // requires API 29 or later.
        Intent localIntent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", uri);
        // Needed because the context may not be an Activity.
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(localIntent);
    }

    public void showDialog2(Dialog dialog) {
        // Exceptions from showing or dismissing, such as a window that is already gone, are logged
        // and swallowed.
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception s) {
            Log.e("ObbUtil", "showDialog()", s);
        }
    }

    public void dismissDialog2(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("ObbUtil", "dismissDialog()", e);
        }
    }

    /**
     * 检查是否需要显示安装权限提示
     */
    public boolean isObbCheckNeeded(Context context) {
        // The check applies on Android 11 and later. On Android 10 it applies only when the target
        // SDK is at least 29.
        return isAndroidROrLater() || targetsQOrLater(context);
    }

    public boolean isAndroidROrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public boolean targetsQOrLater(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), 0);
                // If this package's info is null, the assistant package's target SDK is used
                // instead. A package that is not found yields false.
                if (info != null) {
                    return info.targetSdkVersion >= Build.VERSION_CODES.Q;
                } else {
                    info = context.getPackageManager()
                            .getApplicationInfo(AssistantUtil.getAssistantPkgName(context), 0);
                    if (info != null) {
                        return info.targetSdkVersion >= Build.VERSION_CODES.Q;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public interface ContinueCallback {
        void onContinue();
    }

    public interface ShowCallback {
        void onShow();
    }
}
