package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.pm.PackageManager;

// 公众号页面：用 url 打开公众号文章
public class OfficalAccountManagerActivity extends PayWebViewActivity {

    // 微信的版本号，未安装时返回 -1
    public static int checkWechat(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.tencent.mm", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    @Override
    protected String getUrlKey() {
        return "url";
    }
}
