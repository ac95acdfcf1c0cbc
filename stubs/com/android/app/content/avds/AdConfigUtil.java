// Stand-in for com.android.app.content.avds.AdConfigUtil (private ad aggregator SDK): called members only; no ad configuration is fetched.
package com.android.app.content.avds;

import android.content.Context;

import com.galtenor.kxqp.splash.bean.ParallelStrategyBean;

public class AdConfigUtil {
    private static final AdConfigUtil INSTANCE = new AdConfigUtil();

    public static AdConfigUtil getInstance() {
        return INSTANCE;
    }

    public void queryAdSwitcherNew(Context context) {
    }

    public ParallelStrategyBean getParallelStrategyBean(Context context) {
        return null;
    }
}
