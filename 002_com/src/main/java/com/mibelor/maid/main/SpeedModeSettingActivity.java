package com.mibelor.maid.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * The speed-mode setting: one switch, kept in the "settings" preferences.
 */
public class SpeedModeSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
        Switch speedMode = new Switch(this);
        speedMode.setText(getString(com.mibelor.maid.R.string.speed_mode));
        speedMode.setChecked(prefs.getBoolean("speed_mode", false));
        speedMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("speed_mode", isChecked).apply();
            }
        });
        setContentView(speedMode);
    }
}
