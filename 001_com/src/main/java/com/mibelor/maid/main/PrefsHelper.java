package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.info.ApkInfo;

/**
 * The app's general key-value settings, and the version records kept in the "hello" preferences.
 */
public class PrefsHelper {
    private static final String FILE = "app_settings";
    private static PrefsHelper instance;

    private final SharedPreferences prefs;

    private PrefsHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized PrefsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsHelper(context);
        }
        return instance;
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    /** Records a new user's first version, as the guide runs for the first time. */
    public static void initPrefs(Context context, SharedPreferences helloPrefs) {
        helloPrefs.edit().putInt("new_user_version", ApkInfo.getNewUserVersion(context)).commit();
    }

    /** Moves the stored current version to "lastApkVersion" when the app has been upgraded. */
    public static void update(Context context, SharedPreferences helloPrefs) {
        int versionCode = ApkInfo.getApkVersion(context);
        int stored = helloPrefs.getInt("currentApkVersion", 0);
        if (stored < versionCode) {
            SharedPreferences.Editor editor = helloPrefs.edit().putInt("currentApkVersion", versionCode);
            if (stored > 0) {
                editor.putInt("lastApkVersion", stored);
            }
            editor.apply();
        }
    }
}
