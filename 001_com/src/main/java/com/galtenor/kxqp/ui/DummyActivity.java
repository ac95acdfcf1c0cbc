package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mibelor.maid.PlatSdk;

public class DummyActivity extends Activity {

    // Android Q 以上已运行的应用经此重新启动，不再走 Q 检查
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int uid = intent.getIntExtra("uid", 0);
        String pkg = intent.getStringExtra("pkgName");
        String apkPath = intent.getStringExtra("apkPath");
        boolean ignoreLimit = intent.getBooleanExtra("ignoreLimit", false);
        PlatSdk.getInstance().startAppNew(this, apkPath, pkg, uid, false, ignoreLimit, false);
        finish();
    }
}
