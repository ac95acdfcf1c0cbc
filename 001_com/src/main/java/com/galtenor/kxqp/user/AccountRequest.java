package com.galtenor.kxqp.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.util.CommonData;
import com.mibelor.maid.main.CryptoUtil;
import com.mibelor.maid.main.HttpClient;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.RidProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts an account request (the user's uid plus the given fields) and runs the next step when the server
 * answers flag 1.
 */
public class AccountRequest {
    private static final String TAG = "AccountRequest";

    public static void post(Context context, String url, JSONObject fields, final Runnable onSuccess) {
        SharedPreferences userPrefs = context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE);
        try {
            fields.put("uid", RidProvider.getInstance().getInt(userPrefs, CommonData.USER_ID));
        } catch (JSONException e) {
            Logger.e(TAG, "post: " + e);
            return;
        }
        HttpClient.getInstance().post(url, CryptoUtil.encode(fields.toString()), new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                int flag = 0;
                try {
                    flag = new JSONObject(response).optInt("flag");
                } catch (JSONException e) {
                    Logger.e(TAG, "onSuccess: " + e);
                }
                if (flag == 1) {
                    onSuccess.run();
                }
            }
        });
    }
}
