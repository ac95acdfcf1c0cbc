package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelor.maid.R;
import com.galtenor.kxqp.util.ChannelHelper;

public class AccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView userView = new TextView(this);
        userView.setText(ChannelHelper.getInstance().getUserId(this));
        root.addView(userView);
        Button logoutButton = new Button(this);
        logoutButton.setText(R.string.user_logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences userPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                UserUtil.getInstance().clearLocalUserInfo(userPrefs, AccountActivity.this);
                finish();
            }
        });
        root.addView(logoutButton);
        setContentView(root);
    }
}
