package com.mibelor.maid.config;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.mibelor.maid.ad.VipChecker;

public class AppAdminChecker {

    /** True in the app's own main process, where the lists it manages are kept. */
    public static boolean isAdmin(Context context) {
        return TextUtils.equals(Application.getProcessName(), context.getPackageName());
    }

    /** VIP users get no recommended apps. */
    public static boolean isRecommendDisabled(Context context) {
        return VipChecker.isVip(context);
    }

    public static boolean is64BitDevice(Context context) {
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }
}
