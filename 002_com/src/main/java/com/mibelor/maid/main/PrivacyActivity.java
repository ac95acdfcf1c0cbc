package com.mibelor.maid.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelor.maid.R;
import com.galtenor.kxqp.util.PrivacyDialogHelper;

public class PrivacyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(R.string.privacy_setting);
        root.addView(titleView);
        final Button withdrawButton = new Button(this);
        withdrawButton.setText(R.string.privacy_withdraw);
        withdrawButton.setEnabled(PrivacyDialogHelper.isPrivacyAgreed(this));
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 撤回隐私协议同意，下次启动重新询问
                SpUtil.putBoolean(PrivacyActivity.this, "user_phone_info", "user_agree_privacy", false);
                withdrawButton.setEnabled(false);
            }
        });
        root.addView(withdrawButton);
        setContentView(root);
    }
}
