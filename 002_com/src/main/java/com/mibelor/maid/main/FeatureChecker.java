package com.mibelor.maid.main;

import android.content.Context;

import com.mibelor.maid.pay.PayUtil;

public class FeatureChecker {

    public static boolean isRecommendEnabled(Context context) {
        return context.getSharedPreferences("global_config_from_server", Context.MODE_PRIVATE)
                .getBoolean("recommend_switch", true);
    }

    public static boolean isPayEnabled(Context context) {
        return PayUtil.isPayEnabled(context);
    }

    public static boolean isNewVersion() {
        Context context = AppUtil.getAppContext();
        return context != null && context.getSharedPreferences("platform", Context.MODE_PRIVATE)
                .getInt("new_main_version", -1) > 0;
    }

    public static boolean isAliPayAvailable(Context context) {
        try {
            Class.forName("com.alipay.sdk.app.PayTask", false, context.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
