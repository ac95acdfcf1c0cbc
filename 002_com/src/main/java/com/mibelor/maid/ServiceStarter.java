package com.mibelor.maid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

public class ServiceStarter {

    public static void startService(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (Exception e) {
            Log.e("ServiceStarter", "startService: " + intent + ", " + e.getMessage());
        }
    }

    public static void start(Context context, Intent intent) {
        startService(context, intent);
    }

    public static Map<String, Object> getBaseParams(Context context) {
        return CommonParams.getCommonParams(context);
    }

    public static JSONObject buildJson(Map<String, Object> params) {
        return new JSONObject(params);
    }

    public static JSONObject toJson(Map<String, Object> params) {
        return buildJson(params);
    }

    public static JSONObject toJsonObject(Map<String, Object> params) {
        return buildJson(params);
    }

    public static String getAppVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }
}
