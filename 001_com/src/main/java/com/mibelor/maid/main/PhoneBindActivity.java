package com.mibelor.maid.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galtenor.kxqp.user.AccountRequest;
import com.galtenor.kxqp.util.CommonData;
import com.mibelor.maid.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBindActivity extends Activity {
    private static final String TAG = "PhoneBindActivity";

    private EditText phoneEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        phoneEdit = new EditText(this);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        root.addView(phoneEdit);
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
        final String phone = phoneEdit.getText().toString().trim();
        if (phone.length() != 11 || !TextUtils.isDigitsOnly(phone)) {
            ToastUtil.show(this, R.string.user_input_legal_phone_number);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phone);
        } catch (JSONException e) {
            Logger.e(TAG, "submit: " + e);
            return;
        }
        AccountRequest.post(this, CommonData.BOUND_PHONE_URL, json, new Runnable() {
            @Override
            public void run() {
                SharedPreferences userPrefs = getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE);
                RidProvider.getInstance().putString(userPrefs, CommonData.USER_PHONENUMBER, phone);
                finish();
            }
        });
    }
}
