package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

// 广告打赏页：激励视频由广告插件提供，没有可播的广告时直接关闭
public class AdAwardActivity extends Activity {
    private static final String TAG = "AdAwardActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: no reward ad");
        finish();
    }
}
