package com.galtenor.kxqp.customer;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.util.CommonData;
import com.mibelor.maid.R;
import com.mibelor.maid.main.CustomerConsultUtil;

public class CustomerConsultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView title = new TextView(this);
        title.setText(R.string.consult_customer_service);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        Button chatButton = new Button(this);
        chatButton.setText(R.string.consult_customer_service);
        chatButton.setOnClickListener(v ->
                CustomerConsultUtil.dealChatUrl(this, CommonData.CUSTOMER_CONSULT));
        root.addView(chatButton);

        Button qqButton = new Button(this);
        qqButton.setText(R.string.qq_group);
        qqButton.setOnClickListener(v -> {
            CustomerConsultUtil.ensureQqInstalled(this);
            CustomerConsultUtil.joinQqLocal(this);
        });
        root.addView(qqButton);

        setContentView(root);
    }
}
