package com.galtenor.kxqp.pay;

import android.content.Context;

import com.mibelor.maid.pay.PayUtil;

public class PayConfig {
    private static final String SP_NAME = "alipay";

    public static boolean isTrialVip(Context context) {
        return VipManager.getVipStatus(context) == 4;
    }

    public static void setVipLevel(Context context, int level) {
        VipManager.setVipStatus(context, level);
    }

    public static boolean isFreeTrialHidden(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean("free_trial_hidden", false);
    }

    public static boolean hasPaidBefore(Context context, boolean force) {
        return PayUtil.isPay(context, force);
    }
}
