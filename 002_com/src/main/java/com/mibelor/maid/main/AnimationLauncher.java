package com.mibelor.maid.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AnimationLauncher {
    private static final String SP_NAME = "lock_app";
    private static final String KEY_LOCKED = "lock_app_package";
    private static final AnimationLauncher INSTANCE = new AnimationLauncher();

    private Context context;

    public static AnimationLauncher getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean showAnimation(Context context, AppInfo info) {
        if (!(context instanceof Activity) || info == null) {
            return false;
        }
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        return true;
    }

    public String getLockKey(AppInfo info) {
        if (info == null || TextUtils.isEmpty(info.getAppPackageName())) {
            return null;
        }
        return info.getAppPackageName() + "_" + info.getUid();
    }

    public boolean needLockApp(Context context, AppInfo info) {
        String key = getLockKey(info);
        return key != null && readKeys(context).contains(key);
    }

    public void lockApp(Context context, AppInfo info) {
        String key = getLockKey(info);
        if (key == null) {
            return;
        }
        List<String> keys = readKeys(context);
        if (!keys.contains(key)) {
            keys.add(key);
            writeKeys(context, keys);
        }
    }

    public void unlockApp(Context context, AppInfo info) {
        removeLockKey(context, getLockKey(info));
    }

    public void removeLockKey(Context context, String key) {
        List<String> keys = readKeys(context);
        if (keys.remove(key)) {
            writeKeys(context, keys);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }

    private static List<String> readKeys(Context context) {
        List<String> keys = new ArrayList<>();
        for (String key : prefs(context).getString(KEY_LOCKED, "").split(",")) {
            if (key.length() > 0) {
                keys.add(key);
            }
        }
        return keys;
    }

    private static void writeKeys(Context context, List<String> keys) {
        prefs(context).edit().putString(KEY_LOCKED, TextUtils.join(",", keys)).apply();
    }
}
