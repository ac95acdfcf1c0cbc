package com.mibelor.maid.abi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

public class AssistantGuideActivity extends Activity {

    // 32 位助手安装引导页
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView root = new ScrollView(this);
        TextView guide = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        guide.setPadding(padding, padding, padding, padding);
        int id = getResources().getIdentifier("assistant_guide", "string", getPackageName());
        if (id != 0) {
            guide.setText(id);
        }
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(guide);
        setContentView(root);
    }
}
