package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.util.CommonData;

public class RidProvider {

    private static final RidProvider INSTANCE = new RidProvider();

    public static RidProvider getInstance() {
        return INSTANCE;
    }

    private SharedPreferences userPrefs(Context context) {
        return context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE);
    }

    public String getRid(Context context) {
        return String.valueOf(getInt(userPrefs(context), CommonData.USER_ID));
    }

    public boolean isLoggedIn(Context context) {
        return getBoolean(userPrefs(context), CommonData.USER_STATUS);
    }

    public int getVipStatus(Context context) {
        return getInt(userPrefs(context), CommonData.USER_VIP);
    }

    public void setVipStatus(Context context, int vipStatus) {
        putInt(userPrefs(context), CommonData.USER_VIP, vipStatus);
    }

    public String getString(SharedPreferences prefs, String key) {
        return prefs.getString(key, "");
    }

    public String getValue(SharedPreferences prefs, String key) {
        return getString(prefs, key);
    }

    public int getInt(SharedPreferences prefs, String key) {
        return prefs.getInt(key, 0);
    }

    public boolean getBoolean(SharedPreferences prefs, String key) {
        return prefs.getBoolean(key, false);
    }

    public boolean readBoolean(SharedPreferences prefs, String key) {
        return getBoolean(prefs, key);
    }

    public void putString(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void putInt(SharedPreferences prefs, String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public void putBoolean(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public void putBooleanValue(SharedPreferences prefs, String key, boolean value) {
        putBoolean(prefs, key, value);
    }
}
