package com.mibelor.maid.main;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.util.CommonData;

import org.json.JSONObject;

public class IdentifyCodeRequester {
    private static final String TAG = "IdentifyCodeRequester";
    private static final IdentifyCodeRequester INSTANCE = new IdentifyCodeRequester();

    public interface SmsCodeCallback {
        void onSuccess(String response);

        void onFailed(String message);
    }

    public static IdentifyCodeRequester getInstance() {
        return INSTANCE;
    }

    public boolean checkPassword(String password) {
        return !TextUtils.isEmpty(password) && password.length() >= 6 && password.length() <= 20;
    }

    public void requestSmsCode(String phone, int type, SmsCodeCallback callback, Context context) {
        requestCode(phone, type, callback, context);
    }

    public void requestCode(String phone, int type, final SmsCodeCallback callback, Context context) {
        String body;
        try {
            JSONObject json = new JSONObject();
            json.put("phone", phone);
            json.put("type", type);
            json.put("pkg", context.getPackageName());
            body = CryptoUtil.encrypt(json.toString());
        } catch (Exception e) {
            callback.onFailed(String.valueOf(e.getMessage()));
            return;
        }
        Logger.d(TAG, "requestCode type = " + type);
        HttpClient.getInstance().post(CommonData.INDENTIFY_URL, body, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailed(String message) {
                callback.onFailed(message);
            }
        });
    }
}
