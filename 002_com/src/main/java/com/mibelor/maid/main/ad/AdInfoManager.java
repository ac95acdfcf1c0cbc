package com.mibelor.maid.main.ad;

import android.content.Context;

public class AdInfoManager {
    private static final AdInfoManager INSTANCE = new AdInfoManager();

    public static AdInfoManager getInstance() {
        return INSTANCE;
    }

    // 是否隐藏免费试用入口
    public void setFreeTrialHidden(Context context, boolean hidden) {
        context.getSharedPreferences("ad_info", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("free_trial_hidden", hidden)
                .apply();
    }
}
