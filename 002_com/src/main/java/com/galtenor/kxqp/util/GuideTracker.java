package com.galtenor.kxqp.util;

import android.content.Context;

import com.mibelor.maid.main.EventTracker;

public class GuideTracker {
    private static final String TAG = "GuideTracker";
    private static final GuideTracker INSTANCE = new GuideTracker();

    public static GuideTracker getInstance() {
        return INSTANCE;
    }

    public void onGuideNotViewed(Context context) {
        LogUtil.d(TAG, "onGuideNotViewed");
        EventTracker.getInstance()
                .newEvent()
                .setDescription("引导页未查看")
                .setCount(1)
                .build()
                .send(context);
    }
}
