package com.mibelor.maid.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.mibelor.maid.R;

public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView guideText = new TextView(this);
        guideText.setGravity(Gravity.CENTER);
        guideText.setText(R.string.hint_help);
        guideText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(guideText);
        getSharedPreferences("hello", Context.MODE_PRIVATE).edit().putBoolean("guide_shown", true).apply();
    }
}
