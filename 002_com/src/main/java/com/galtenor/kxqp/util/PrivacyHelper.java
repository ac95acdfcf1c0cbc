package com.galtenor.kxqp.util;

import android.content.Context;

public class PrivacyHelper {
    private static final PrivacyHelper INSTANCE = new PrivacyHelper();

    private volatile boolean agreedCache = false;

    public static PrivacyHelper getInstance() {
        return INSTANCE;
    }

    // 用户是否已同意隐私协议；同意后缓存结果直到 release
    public static boolean isAgreed(Context context) {
        if (INSTANCE.agreedCache) {
            return true;
        }
        boolean agreed = PrivacyDialogHelper.isPrivacyAgreed(context);
        INSTANCE.agreedCache = agreed;
        return agreed;
    }

    public void release() {
        agreedCache = false;
    }
}
