package com.mibelor.maid.main.support;

import android.content.Context;

import com.galtenor.kxqp.pay.VipManager;

public class VipStatusManager {
    private static final VipStatusManager INSTANCE = new VipStatusManager();

    public static VipStatusManager getInstance() {
        return INSTANCE;
    }

    public void setFreeTrialFlag(Context context, boolean used) {
        context.getSharedPreferences("alipay", Context.MODE_PRIVATE).edit().putBoolean("free_trial_flag", used).apply();
    }

    public boolean isTrialActive(Context context) {
        return VipManager.getVipStatus(context) == 4;
    }

    // 从服务器查询会员状态，有结果时 count 为 1
    public PayResult queryPayStatus(Context context) {
        int type = VipManager.queryVipStatus(context, true);
        return new PayResult(type, type > 0 ? 1 : 0);
    }
}
