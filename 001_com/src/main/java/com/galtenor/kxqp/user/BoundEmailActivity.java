package com.galtenor.kxqp.user;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galtenor.kxqp.util.CommonData;
import com.mibelor.maid.R;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.RidProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class BoundEmailActivity extends Activity {
    private static final String TAG = "BoundEmailActivity";

    private EditText emailEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        emailEdit = new EditText(this);
        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        root.addView(emailEdit);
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
        final String email = emailEdit.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("email", email);
        } catch (JSONException e) {
            Logger.e(TAG, "submit: " + e);
            return;
        }
        AccountRequest.post(this, CommonData.BIND_EMAIL_PHONE_URL, json, new Runnable() {
            @Override
            public void run() {
                SharedPreferences userPrefs = getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE);
                RidProvider.getInstance().putString(userPrefs, CommonData.USER_EMAIL, email);
                finish();
            }
        });
    }
}
