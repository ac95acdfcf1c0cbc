package com.mibelor.maid.main;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.model.UsedStartAppConfigBean;
import com.google.gson.Gson;

/** The start-app tip config the server sent, and the tips already used, both kept as JSON in "start_app_config". */
public class StartAppConfigManager {
    private static final String TAG = "StartAppConfigManager";
    private static final String SP_NAME = "start_app_config";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_USED = "used";

    public static StartAppConfigBean getStartAppConfig(Context context) {
        String json = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_CONFIG, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, StartAppConfigBean.class);
        } catch (Exception e) {
            Log.e(TAG, "getStartAppConfig: " + e.getMessage());
            return null;
        }
    }

    public static UsedStartAppConfigBean getUsedStartAppConfig(Context context) {
        String json = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_USED, null);
        UsedStartAppConfigBean bean = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                bean = new Gson().fromJson(json, UsedStartAppConfigBean.class);
            } catch (Exception e) {
                Log.e(TAG, "getUsedStartAppConfig: " + e.getMessage());
            }
        }
        return bean != null ? bean : new UsedStartAppConfigBean();
    }

    public static void saveUsedStartAppConfig(Context context, UsedStartAppConfigBean bean) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_USED, new Gson().toJson(bean)).apply();
    }
}
