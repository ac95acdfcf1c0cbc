package com.galtenor.kxqp.state;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The VIP bought through a pay channel, as the pay plug-ins record it in "pay_channel_state"
 * ("jd_pay_vip", "wechat_pay_vip"); false while nothing was recorded.
 */
public class PayStateChecker {
    private static volatile PayStateChecker instance;

    private final SharedPreferences prefs;

    private PayStateChecker(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("pay_channel_state", Context.MODE_PRIVATE);
    }

    public static PayStateChecker getInstance(Context context) {
        if (instance == null) {
            synchronized (PayStateChecker.class) {
                if (instance == null) {
                    instance = new PayStateChecker(context);
                }
            }
        }
        return instance;
    }

    public boolean hasJdPayVip() {
        return prefs.getBoolean("jd_pay_vip", false);
    }

    public boolean hasWeChatPayVip() {
        return prefs.getBoolean("wechat_pay_vip", false);
    }
}
