package com.mibelor.maid.main;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mibelor.maid.pay.BasePromptRouter;

/**
 * Notifications of the apps in the spaces are posted by this app, so their delivery depends on
 * this app's notification setting. Each launch records that setting; the notification guide
 * records when it was shown.
 */
public class NotificationSettingsHelper {
    private static final String TAG = "NotificationSettings";
    private static final String PREFS = "check_notification_permission";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean notificationsEnabled(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return nm == null || nm.areNotificationsEnabled();
    }

    public static void onLaunch(Context context, String pkg) {
        onMultiLaunch(context, pkg, 0);
    }

    public static void onMultiLaunch(Context context, String pkg, int uid) {
        boolean enabled = notificationsEnabled(context);
        prefs(context).edit()
                .putBoolean("notification_enabled", enabled)
                .putString("last_launch_pkg", pkg)
                .putInt("last_launch_uid", uid)
                .putLong("last_launch_time", System.currentTimeMillis())
                .apply();
        Log.d(TAG, "launch " + pkg + " in " + uid + ", notifications enabled = " + enabled);
    }

    /** Models with a notification-permission screen the guide can lead to. */
    public static boolean isSupportedModel(String model) {
        BasePromptRouter router = BasePromptRouter.forModel(model);
        return router != null && router.getComponent(1) != null;
    }

    public static void recordShown(Context context, boolean isEngine) {
        prefs(context).edit()
                .putLong(isEngine ? "guide_shown_time_engine" : "guide_shown_time", System.currentTimeMillis())
                .apply();
    }
}
