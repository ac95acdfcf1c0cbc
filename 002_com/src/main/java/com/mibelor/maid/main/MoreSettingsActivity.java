package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.mibelor.maid.R;

public class MoreSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 后台常驻服务开关，MainActivity 绑定服务前读取
        final SharedPreferences settings = getSharedPreferences("gameCenter_setting",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        setContentView(R.layout.activity_more_settings);
        CheckBox bgRunning = findViewById(R.id.cb_bg_running);
        bgRunning.setChecked(settings.getBoolean("bg_running", true));
        bgRunning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.edit().putBoolean("bg_running", isChecked).apply();
            }
        });
    }
}
