package com.galtenor.kxqp.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galtenor.kxqp.util.CommonData;
import com.mibelor.maid.R;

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
        AccountRequest.post(this, CommonData.CANCELLATION_RUL, new JSONObject(), new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
