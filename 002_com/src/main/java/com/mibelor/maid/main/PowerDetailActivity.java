package com.mibelor.maid.main;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.ScrollView;
import android.widget.TextView;

public class PowerDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView root = new ScrollView(this);
        TextView detail = new TextView(this);
        detail.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        detail.setPadding(padding, padding, padding, padding);
        int id = getResources().getIdentifier("vip_power_detail", "string", getPackageName());
        if (id != 0) {
            detail.setText(id);
        }
        root.addView(detail);
        setContentView(root);
    }
}
