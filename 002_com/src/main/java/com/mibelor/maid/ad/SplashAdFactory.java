package com.mibelor.maid.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;

/**
 * Splash ads outside the main page: the factory of one splash slot, and whether its interval has
 * passed. The slot's settings live in "adSwitcher" under its pref key ("con" platform, "time"
 * minutes between splashes); the last show times in "adSwitcherTime".
 */
public class SplashAdFactory {
    private static final String TAG = "SplashAdFactory";

    public static int countdownSeconds = 5;

    private final Context context;
    private final int position;

    public SplashAdFactory(Context context, int position) {
        this.context = context;
        this.position = position;
    }

    /** The ad factory of the slot's platform; null when the slot has none configured. */
    public AvdsFactory createFactory(String prefKey) {
        SharedPreferences switchPrefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        int con = switchPrefs.getInt(prefKey + "con", -1);
        Log.d(TAG, "createFactory: " + prefKey + ", con = " + con + ", position = " + position);
        if (con < 0) {
            return null;
        }
        return InitFactory.initAdFactory(context, con);
    }

    private static String lastTimeKey(int position) {
        if (position == 2) {
            return "icon_lasttime";
        } else if (position == 3) {
            return "shortcut_lasttime";
        }
        return "lasttime";
    }

    /**
     * True when the slot's interval has passed since its last splash. The first check only
     * records the time, so a fresh install shows no splash.
     */
    public static boolean shouldShowSplash(int position, String prefKey, Context context) {
        SharedPreferences switchPrefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        SharedPreferences timePrefs = context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
        int minutes = switchPrefs.getInt(prefKey + "time", -1);
        String key = lastTimeKey(position);
        long now = System.currentTimeMillis();
        long last = timePrefs.getLong(key, 0);
        if (last == 0) {
            timePrefs.edit().putLong(key, now).apply();
            return false;
        }
        return minutes > 0 && Math.abs(now - last) > minutes * 60 * 1000L;
    }

    public static boolean isFeatureOn(int position, String prefKey, Context context) {
        return shouldShowSplash(position, prefKey, context);
    }
}
