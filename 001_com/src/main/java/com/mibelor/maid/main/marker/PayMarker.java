package com.mibelor.maid.main.marker;

import android.content.Context;

public class PayMarker {
    private static final String SP_NAME = "pay_marker";

    // 记录用户已选择支付方式，发起了支付
    public static void mark(Context context, boolean started) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("pay_started", started)
                .putLong("pay_time", System.currentTimeMillis())
                .apply();
    }
}
