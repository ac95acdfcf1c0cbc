package com.mibelor.maid.statistic;

import android.content.Context;

import com.mibelor.maid.main.EventTracker;

public class StatisticUtil {

    public static void reportStartAssistantPermission(Context context, String pkg, String appName) {
        EventTracker.getInstance().newEvent()
                .setDescription("启动辅助包权限提示")
                .setExtra(pkg + "," + appName)
                .build()
                .report(context);
    }

    public static void reportAssistantDownloaded(Context context) {
        EventTracker.getInstance().newEvent()
                .setDescription("辅助包下载完成")
                .build()
                .report(context);
    }
}
