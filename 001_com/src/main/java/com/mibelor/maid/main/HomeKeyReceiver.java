/*
 * Reacts to close-system-dialogs broadcasts whose "reason" extra marks a home-key or recent-apps
 * press. It sets a shared flag, sends package-scoped broadcasts (the refresh one only while
 * refreshing is enabled), stores an "isHome" marker in preferences, and then runs the optional
 * callback. Other actions and reasons are ignored.
 */
package com.mibelor.maid.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mibelor.maid.AnimationFlags;

public class HomeKeyReceiver extends BroadcastReceiver {
    /**
     * 存储参数的键
     */
    private String reasonKey = "reason";

    /**
     * HOME键值
     */
    private String homeKeyValue = "homekey";

    /**
     * RECENT键值
     */
    private String recentAppsValue = "recentapps";

    /**
     * Optional hook set through setCallback; it runs last, after the flag, broadcasts and
     * preference write, and is skipped when null.
     */
    private Runnable callback;

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra(reasonKey);
            // TextUtils.equals treats a missing extra as null, so a broadcast without a reason
            // matches neither value and does nothing.
            if (TextUtils.equals(reason, homeKeyValue) ||
                    TextUtils.equals(reason, recentAppsValue)) {
                //刷新界面
                AnimationFlags.homeKeyPressed = true;
                if (context != null && AnimationFlags.refreshEnabled) {
                    context.sendBroadcast(new Intent(context.getPackageName() + ".homekey.stream.refresh"));
                }
                context.sendBroadcast(new Intent(context.getPackageName() + ".homekey.pressed"));
                context.getSharedPreferences("permissionSp", Context.MODE_PRIVATE).edit().putBoolean("isHome", true).apply();
                if (callback != null) {
                    callback.run();
                }
            }
        }
    }
}
