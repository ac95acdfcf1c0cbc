package com.galtenor.kxqp.util;

import android.content.Context;

import com.mibelor.maid.main.SpUtil;

public class PrivacyAgreeHelper {
    private static final String TAG = "PrivacyAgreeHelper";

    public static void onAgreed(Context context) {
        long now = System.currentTimeMillis();
        LogUtil.d(TAG, "onAgreed: " + now);
        SpUtil.putLong(context, "user_phone_info", "agree_privacy_time", now);
    }
}
