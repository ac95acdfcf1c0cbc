package com.galtenor.kxqp.user;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galtenor.kxqp.util.CommonData;
import com.mibelor.maid.R;
import com.mibelor.maid.main.CryptoUtil;
import com.mibelor.maid.main.HttpClient;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.RidProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCannelationAcountActivity extends Activity {
    private static final String TAG = "UserCannelationAcount";

    // 注销成功时返回 RESULT_OK，由调用方退出登录
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button confirm = new Button(this);
        confirm.setText(R.string.dialog_sure);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAccount();
            }
        });
        root.addView(confirm);
        setContentView(root);
    }

    private void cancelAccount() {
        SharedPreferences userPrefs = getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE);
        JSONObject json = new JSONObject();
        try {
            json.put("uid", RidProvider.getInstance().getString(userPrefs, CommonData.USER_ID));
        } catch (JSONException e) {
            Logger.e(TAG, "cancelAccount: " + e);
            return;
        }
        HttpClient.getInstance().post(CommonData.CANCELLATION_RUL, CryptoUtil.encode(json.toString()), new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                int flag = 0;
                try {
                    flag = new JSONObject(response).optInt("flag");
                } catch (JSONException e) {
                    Logger.e(TAG, "onSuccess: " + e);
                }
                if (flag == 1) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
