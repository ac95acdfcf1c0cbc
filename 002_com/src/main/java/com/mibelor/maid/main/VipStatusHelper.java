package com.mibelor.maid.main;

import android.content.Context;

import com.galtenor.kxqp.pay.VipManager;

public class VipStatusHelper {
    private static volatile VipStatusHelper instance;

    private final Context context;

    private VipStatusHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static VipStatusHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (VipStatusHelper.class) {
                if (instance == null) {
                    instance = new VipStatusHelper(context);
                }
            }
        }
        return instance;
    }

    // 没有任何会员状态（含免费试用）时才可以免费试用
    public boolean canFreeTrial() {
        return VipManager.getVipStatus(context) == 0;
    }
}
