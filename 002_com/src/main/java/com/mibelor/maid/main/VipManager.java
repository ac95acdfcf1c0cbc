package com.mibelor.maid.main;

import android.content.Context;

/**
 * Per-context view of the VIP state kept by {@link com.galtenor.kxqp.pay.VipManager}.
 */
public class VipManager {
    private final Context context;

    private VipManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static VipManager getInstance(Context context) {
        return new VipManager(context);
    }

    public int getStatus() {
        return com.galtenor.kxqp.pay.VipManager.getVipStatus(context);
    }

    public boolean isVip() {
        return com.galtenor.kxqp.pay.VipManager.isVip(context);
    }
}
