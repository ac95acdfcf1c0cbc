package com.galtenor.kxqp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.mibelor.maid.ServiceStarter;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.HttpUtil;
import com.mibelor.maid.main.Logger;

import java.util.Map;

import org.json.JSONObject;

public class IntentLauncher {
    private static final String TAG = "IntentLauncher";

    public static String convertKey(String key) {
        return key;
    }

    public static int parseInt(String value, int defValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static String getStoragePath(Context context, long requiredSize) {
        return VersionManager.getInstance().getStoragePath(requiredSize);
    }

    public static String getStorageDir(Context context) {
        return VersionManager.getInstance().getCachePath();
    }

    public static String getRootPath(Context context) {
        return VersionManager.getInstance().resolveRootPath(context, false);
    }

    public static void startService(Context context, Intent intent) {
        ServiceStarter.startService(context, intent);
    }

    public static void prepareData(Context context) {
        ServiceStarter.ensureStarted(context);
    }

    // 把键值交给后台服务保存
    public static void sendValues(Context context, Map<?, ?> values) {
        Intent intent = new Intent(context.getPackageName() + ".action.write.info");
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            intent.putExtra(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        intent.setComponent(new ComponentName(context, SmtServService.class));
        startService(context, intent);
    }

    public static JSONObject getBaseParams(Context context) {
        return ServiceStarter.toJson(ServiceStarter.getBaseParams(context));
    }

    public static String buildUploadInfo(Context context) {
        return ServiceStarter.toJson(ServiceStarter.getBaseParams(context)).toString();
    }

    // post 时把 url 的查询串作为请求体发送
    public static String request(String url, boolean post, int readTimeout, int connectTimeout) {
        Logger.d(TAG, "request " + url + ", post = " + post);
        if (!post) {
            return HttpUtil.get(url, readTimeout, connectTimeout);
        }
        int index = url.indexOf('?');
        String base = index < 0 ? url : url.substring(0, index);
        String body = index < 0 ? "" : url.substring(index + 1);
        return HttpUtil.postWithTimeout(base, body, readTimeout, connectTimeout);
    }
}
