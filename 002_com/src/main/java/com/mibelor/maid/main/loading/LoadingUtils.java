package com.mibelor.maid.main.loading;

import android.content.Context;

public class LoadingUtils {

    public static void setLoading(Context context, boolean loading) {
        context.getSharedPreferences("alipay", Context.MODE_PRIVATE).edit().putBoolean("pay_loading", loading).apply();
    }
}
