package com.mibelor.maid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.util.encrypt.AES;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.model.AssistantInfoBean;
import com.galtenor.kxqp.util.CommonData;
import com.google.gson.Gson;
import com.mibelor.maid.main.AbiChecker;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

    public static String getAppVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /** Tells the app's background service that pkg has just been added. */
    public static void startForPackage(Context context, String pkg) {
        Intent intent = new Intent(context, SmtServService.class);
        intent.setAction(context.getPackageName() + ".action.app.added");
        intent.putExtra("pkg", pkg);
        startService(context, intent);
    }

    /** Starts the app's background service if it is not running yet. */
    public static void ensureStarted(Context context) {
        startService(context, new Intent(context, SmtServService.class));
    }

    /** Fetches the assistant package info from the server into AbiChecker; true when it arrived. */
    public static boolean pullAssistantInfo(Context context) {
        HttpURLConnection conn = null;
        try {
            String body = toJson(getBaseParams(context)).toString();
            conn = (HttpURLConnection) new URL(CommonData.ServerHost2Url + "assistant_info.php").openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(AES.encryptToBase64(body).getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            String response;
            try (InputStream in = conn.getInputStream()) {
                response = new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8);
            }
            AssistantInfoBean bean = new Gson().fromJson(AES.decryptFromBase64(response.trim()), AssistantInfoBean.class);
            if (bean == null || bean.getData() == null) {
                return false;
            }
            AbiChecker.sAssistantInfoBean = bean;
            return true;
        } catch (Exception e) {
            Log.e("ServiceStarter", "pullAssistantInfo: " + e.getMessage());
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
