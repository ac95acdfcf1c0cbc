package com.mibelor.maid.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class NavGuideActivity extends Activity {
    private static final String GUIDE_IMAGE = "https://oss.static.example/app_img/32/1601264913893635.png";

    private int defDisplayStyle = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defDisplayStyle = getIntent().getIntExtra("defDisplayStyle", -1);
        ImageView guideView = new ImageView(this);
        guideView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        guideView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(guideView);
        Glide.with(this).asDrawable().load(GUIDE_IMAGE).into(guideView);
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterMain();
            }
        });
    }

    private void enterMain() {
        getSharedPreferences("hello", Context.MODE_PRIVATE).edit().putBoolean("guide_viewed", true).apply();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("from", "hello");
        intent.putExtra("defDisplayStyle", defDisplayStyle);
        startActivity(intent);
        finish();
    }
}
