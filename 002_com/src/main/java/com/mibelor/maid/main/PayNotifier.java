package com.mibelor.maid.main;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

public class PayNotifier {
    private static final String SP_NAME = "pay_notifier";
    private static final int NOTIFICATION_ID = 1001;
    private static final PayNotifier INSTANCE = new PayNotifier();

    public static PayNotifier getInstance() {
        return INSTANCE;
    }

    // 记录支付提醒通知被打开
    public void show(Context context, int type) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putInt("shown_" + type, sp.getInt("shown_" + type, 0) + 1).apply();
    }

    // 支付完成后清除提醒
    public void clear(Context context) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().clear().apply();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(NOTIFICATION_ID);
        }
    }

    // 记录进入支付页的时间，用于之后检查未完成的支付
    public static void scheduleCheck(Context context) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong("check_time", System.currentTimeMillis()).apply();
    }
}
