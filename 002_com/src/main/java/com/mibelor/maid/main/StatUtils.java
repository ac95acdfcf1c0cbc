package com.mibelor.maid.main;

import android.content.Context;

public class StatUtils {
    private static final StatUtils INSTANCE = new StatUtils();

    public static StatUtils getInstance() {
        return INSTANCE;
    }

    // 信息流条目点击统计，position 从 1 开始
    public static void reportItemClick(Context context, int type, int position) {
        EventTracker.getInstance().newEvent().setName("stream_item_click").setType(type)
                .setPosition(position).build().send(context);
    }
}
