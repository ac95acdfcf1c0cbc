package com.mibelor.maid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class AccountUtils {
    private static final String EXT_APP_INFO = "ext_app_info";
    private static final String MULTI_USER_PREFIX = "multi_user_";

    public static int getMaxAccount(Context context) {
        return context.getSharedPreferences(EXT_APP_INFO, Context.MODE_PRIVATE).getInt("cnt", 10);
    }

    public static int getMaxExtAppNum(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(EXT_APP_INFO, Context.MODE_PRIVATE);
        int count = 0;
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(MULTI_USER_PREFIX) && entry.getValue() instanceof Integer
                    && (Integer) entry.getValue() > 0) {
                count++;
            }
        }
        return count;
    }

    public static void launchLogin(Activity activity, Map<String, Object> params) {
        PackageUtils.launchLoginPage(activity, params);
    }

    public static boolean shouldHideLocks(Context context) {
        return PackageUtils.isLockUnsupported(context);
    }
}
