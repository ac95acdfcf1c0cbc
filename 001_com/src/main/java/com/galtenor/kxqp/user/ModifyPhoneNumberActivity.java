package com.galtenor.kxqp.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.util.CommonData;
import com.mibelor.maid.R;
import com.mibelor.maid.main.CryptoUtil;
import com.mibelor.maid.main.HttpClient;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPhoneNumberActivity extends Activity {
    private static final String TAG = "ModifyPhoneNumberActivity";

    private String phone;
    private String email;
    private EditText newPhoneEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = getIntent().getStringExtra("phone");
        email = getIntent().getStringExtra("email");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView phoneView = new TextView(this);
        phoneView.setText(phone);
        root.addView(phoneView);
        newPhoneEdit = new EditText(this);
        newPhoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        root.addView(newPhoneEdit);
        Button submit = new Button(this);
        submit.setText(R.string.dialog_sure);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        root.addView(submit);
        setContentView(root);
    }

    private void submit() {
        final String newPhone = newPhoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newPhone) || newPhone.equals(phone)) {
            ToastUtil.show(this, R.string.user_input_legal_phone_number);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phone == null ? "" : phone);
            json.put("newPhone", newPhone);
            json.put("email", email == null ? "" : email);
        } catch (JSONException e) {
            Logger.e(TAG, "submit: " + e);
            return;
        }
        HttpClient.getInstance().post(CommonData.BOUND_PHONE_URL, CryptoUtil.encode(json.toString()), new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                int flag = 0;
                try {
                    flag = new JSONObject(response).optInt("flag");
                } catch (JSONException e) {
                    Logger.e(TAG, "onSuccess: " + e);
                }
                if (flag == 1) {
                    getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE).edit()
                            .putString(CommonData.USER_PHONENUMBER, newPhone).apply();
                    finish();
                } else {
                    ToastUtil.show(ModifyPhoneNumberActivity.this, R.string.server_exception);
                }
            }

            @Override
            public void onFailed(String message) {
                ToastUtil.show(ModifyPhoneNumberActivity.this, R.string.network_unavailable);
            }
        });
    }
}
