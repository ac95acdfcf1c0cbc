package com.mibelor.maid.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.user.ModifyPhoneNumberActivity;
import com.galtenor.kxqp.util.CommonData;
import com.mibelor.maid.R;

public class PhoneBoundActivity extends Activity {

    private TextView phoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        phoneText = new TextView(this);
        root.addView(phoneText);
        Button modify = new Button(this);
        modify.setText(R.string.dialog_sure);
        modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences userPrefs = getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE);
                Intent intent = new Intent(PhoneBoundActivity.this, ModifyPhoneNumberActivity.class);
                intent.putExtra("phone", RidProvider.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER));
                intent.putExtra("email", RidProvider.getInstance().getString(userPrefs, CommonData.USER_EMAIL));
                startActivity(intent);
            }
        });
        root.addView(modify);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences userPrefs = getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE);
        String phone = RidProvider.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER);
        if (phone != null && phone.length() == 11) {
            phone = phone.substring(0, 3) + "****" + phone.substring(7);
        }
        phoneText.setText(phone);
    }
}
