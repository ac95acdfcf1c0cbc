package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.info.PhoneInfo;
import com.mibelor.maid.ApkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParamsBuilder {
    private static final String TAG = "RequestParamsBuilder";
    private static final RequestParamsBuilder INSTANCE = new RequestParamsBuilder();

    public static RequestParamsBuilder getInstance() {
        return INSTANCE;
    }

    public String build(Context context, String account, String password, int loginType) {
        try {
            JSONObject json = baseParams(context);
            json.put("userName", account);
            json.put("pwd", password);
            json.put("loginType", loginType);
            return json.toString();
        } catch (JSONException e) {
            Log.d(TAG, "build login params failed: " + e);
            return null;
        }
    }

    public String build(Context context, String account) {
        try {
            JSONObject json = baseParams(context);
            json.put("userName", account);
            return json.toString();
        } catch (JSONException e) {
            Log.d(TAG, "build account params failed: " + e);
            return null;
        }
    }

    public String buildParams(SharedPreferences prefs, Context context) {
        try {
            JSONObject json = baseParams(context);
            json.put("uid", prefs.getString("uid", ""));
            json.put("token", prefs.getString("token", ""));
            return json.toString();
        } catch (JSONException e) {
            Log.d(TAG, "build user params failed: " + e);
            return null;
        }
    }

    public void clearLocalUserInfo(SharedPreferences prefs, Context context) {
        prefs.edit().clear().commit();
    }

    private JSONObject baseParams(Context context) throws JSONException {
        ApkUtils apkUtils = ApkUtils.getInstance();
        JSONObject json = new JSONObject();
        json.put("chid", apkUtils.getChannelId());
        json.put("subchid", apkUtils.getSubChannelId());
        json.put("pkgName", context.getPackageName());
        json.put("aid", PhoneInfo.getAndroidId(context));
        json.put("andVer", PhoneInfo.getAndroidVersion());
        json.put("sdkVer", PhoneInfo.getSdkVersion());
        json.put("imei", PhoneInfo.getImei(context));
        json.put("model", PhoneInfo.getModel());
        json.put("vercode", ApkInfo.getVersionCode(context));
        json.put("vername", ApkInfo.getVersionName(context));
        return apkUtils.addCommonParams(context, json);
    }
}
