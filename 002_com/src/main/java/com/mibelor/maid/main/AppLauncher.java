package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galtenor.kxqp.util.LogUtil;
import com.mibelor.maid.ShortcutActivity;

public class AppLauncher {
    private static final String TAG = "AppLauncher";

    // 记录分身应用的启动（时间、次数、是否来自桌面快捷方式）
    public static void launch(Context context, AppInfo info, boolean fromShortcut) {
        String key = info.getAppPackageName() + "_" + info.getUid();
        SharedPreferences sp = context.getSharedPreferences("app_launch_record", Context.MODE_PRIVATE);
        sp.edit()
                .putLong(key + "_time", System.currentTimeMillis())
                .putInt(key + "_count", sp.getInt(key + "_count", 0) + 1)
                .putBoolean(key + "_shortcut", fromShortcut)
                .apply();
        LogUtil.d(TAG, "launch: " + key + ", fromShortcut = " + fromShortcut);
    }

    /** Starts the clone of info from a grid: through ShortcutActivity, the app's launch path (the desktop shortcut's too). */
    public static void open(Context context, AppInfo info) {
        Intent intent = new Intent(context, ShortcutActivity.class);
        intent.putExtra("from", "main");
        intent.putExtra("gameid", info.getGameId());
        intent.putExtra("gamelib", info.getAppPackageName());
        intent.putExtra("user", info.getUid());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
