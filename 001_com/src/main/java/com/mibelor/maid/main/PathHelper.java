package com.mibelor.maid.main;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class PathHelper {
    private static final String TAG = "PathHelper";

    // 请求服务端配置的公共参数（JSON）
    public static String buildParams(Context context, String type) {
        JSONObject json = new JSONObject();
        try {
            json.put("pkg", context.getPackageName());
            json.put("type", type);
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                json.put("vercode", info.versionCode);
                json.put("vername", info.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.e(TAG, "buildParams: " + e);
            }
            json.put("api", Build.VERSION.SDK_INT);
            json.put("model", Build.MODEL);
            json.put("brand", Build.BRAND);
        } catch (JSONException e) {
            Logger.e(TAG, "buildParams: " + e);
        }
        return json.toString();
    }
}
