package com.mibelor.maid.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mibelor.maid.pay.NotchUtils;
import com.mibelor.maid.pay.PayUtil;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.util.CommonData;

import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity {
    private static final String TAG = "ForgetPasswordActivity";

    private EditText phoneInput;
    private EditText codeInput;
    private EditText pwdInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = DisplayUtil.dip2px(this, 16);
        root.setPadding(pad, pad, pad, pad);

        phoneInput = new EditText(this);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        CharSequence phone = getIntent().getCharSequenceExtra("phone_number");
        if (phone != null) {
            phoneInput.setText(phone);
        }
        phoneInput.setEnabled(getIntent().getBooleanExtra("editable", true));
        root.addView(phoneInput);

        codeInput = new EditText(this);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setHint(NotchUtils.getString(this, "user_input_indentify_code"));
        root.addView(codeInput);

        Button codeButton = new Button(this);
        codeButton.setText(NotchUtils.getString(this, "user_indentify_code_login"));
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });
        root.addView(codeButton);

        pwdInput = new EditText(this);
        pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdInput.setHint(NotchUtils.getString(this, "please_set_password"));
        root.addView(pwdInput);

        Button submitButton = new Button(this);
        submitButton.setText(NotchUtils.getString(this, "setting_pwd"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPwd();
            }
        });
        root.addView(submitButton);
        setContentView(root);
    }

    private String getPhone() {
        return phoneInput.getText().toString().trim();
    }

    private void toast(String name) {
        ToastUtil.showToast(this, NotchUtils.getString(this, name));
    }

    private void requestCode() {
        String phone = getPhone();
        if (phone.length() != 11) {
            toast("user_input_legal_phone_number");
            return;
        }
        if (!PhoneInfo.isNetworkAvailable(this)) {
            toast("network_unavailable");
            return;
        }
        IdentifyCodeRequester.getInstance().requestCode(phone, 2, new IdentifyCodeRequester.SmsCodeCallback() {
            @Override
            public void onSuccess(String response) {
                String status = null;
                try {
                    String data = PayUtil.xorDecode(response, CommonData.AESKey, "utf-8");
                    JSONObject json = new JSONObject(data);
                    status = json.optString("status") + json.optString("flag", "0");
                } catch (Exception e) {
                    Log.d(TAG, "code response: " + e.getMessage());
                }
                toast(TextUtils.equals(status, "10") ? "user_get_code_has_send" : "user_get_indentify_code_failed");
            }

            @Override
            public void onFailed(String message) {
                Log.d(TAG, "requestCode failed: " + message);
                toast("user_get_indentify_code_failed");
            }
        }, this);
    }

    private void resetPwd() {
        String phone = getPhone();
        String code = codeInput.getText().toString().trim();
        final String pwd = pwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            toast("user_input_indentify_code");
            return;
        }
        if (!IdentifyCodeRequester.getInstance().checkPassword(pwd)) {
            toast("user_pwd_be_error");
            return;
        }
        if (!PhoneInfo.isNetworkAvailable(this)) {
            toast("network_unavailable");
            return;
        }
        String body;
        try {
            JSONObject json = new JSONObject();
            json.put("phoneNum", phone);
            json.put("code", code);
            json.put("pwd", pwd);
            json.put("pkgName", getPackageName());
            body = CryptoUtil.encrypt(json.toString());
        } catch (Exception e) {
            Log.d(TAG, "resetPwd: " + e.getMessage());
            return;
        }
        HttpClient.getInstance().post(CommonData.GETBACKPWD_URL, body, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                handleResetResponse(response);
            }

            @Override
            public void onFailed(String message) {
                Log.d(TAG, "resetPwd failed: " + message);
                toast("server_exception");
            }
        });
    }

    private void handleResetResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (!TextUtils.equals(json.optString("status"), "1")) {
                toast("server_exception");
                return;
            }
            String flag = json.optString("flag");
            if (TextUtils.equals(flag, "1")) {
                toast("user_pwd_success_reset");
                setResult(1);
                finish();
            } else if (TextUtils.equals(flag, "2")) {
                toast("user_phone_unbound");
            } else {
                toast("server_exception");
            }
        } catch (Exception e) {
            Log.d(TAG, "reset response: " + e.getMessage());
            toast("server_exception");
        }
    }
}
