package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;

public class LazySignHelper {
    private static final String SP_FILE = "lazy_sign";
    private static final String KEY_PUSH_CHANGE_TIME = "push_change_time";

    // 记录签到推送的起始时间，force 为 false 时只在尚未记录时写入
    public static void initPushTime(Context context, boolean force) {
        long value = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE).getLong(KEY_PUSH_CHANGE_TIME, 0L);
        if (force || value == 0L) {
            SpManager.putLong(context, SP_FILE, KEY_PUSH_CHANGE_TIME, System.currentTimeMillis());
        }
    }

    // 签到配置更新后通知界面刷新
    public static void refresh(Context context) {
        Intent intent = new Intent(context.getPackageName() + ".action.lazy_sign.refresh");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
