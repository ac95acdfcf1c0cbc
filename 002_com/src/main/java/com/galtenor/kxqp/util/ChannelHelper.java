package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.info.DualaidApkInfoUser;

public class ChannelHelper {
    private static final ChannelHelper INSTANCE = new ChannelHelper();

    public static ChannelHelper getInstance() {
        return INSTANCE;
    }

    private SharedPreferences userPrefs(Context context) {
        return context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE);
    }

    private SharedPreferences statePrefs(Context context) {
        return context.getSharedPreferences("channel_helper", Context.MODE_PRIVATE);
    }

    public void put(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void put(SharedPreferences prefs, String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public void put(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public void saveInt(SharedPreferences prefs, String key, int value) {
        put(prefs, key, value);
    }

    public void writeInt(SharedPreferences prefs, String key, int value) {
        put(prefs, key, value);
    }

    public String getString(SharedPreferences prefs, String key) {
        return prefs.getString(key, "");
    }

    public int getInt(SharedPreferences prefs, String key) {
        return prefs.getInt(key, 0);
    }

    public int getInt(Context context, String key) {
        return getInt(userPrefs(context), key);
    }

    public boolean getBoolean(SharedPreferences prefs, String key) {
        return prefs.getBoolean(key, false);
    }

    public boolean readBoolean(SharedPreferences prefs, String key) {
        return getBoolean(prefs, key);
    }

    public boolean isUserStatusSet(SharedPreferences prefs, String key) {
        return getBoolean(prefs, key);
    }

    public boolean isLogin(Context context) {
        return getBoolean(userPrefs(context), CommonData.USER_STATUS);
    }

    public String getUserId(Context context) {
        return String.valueOf(getInt(userPrefs(context), CommonData.USER_ID));
    }

    public String getUserKey(Context context) {
        return getUserId(context);
    }

    public String getRid(Context context) {
        return getUserId(context);
    }

    public int getVipType(Context context) {
        return getInt(userPrefs(context), CommonData.USER_VIP);
    }

    public boolean isVip(Context context) {
        int vip = getVipType(context);
        return vip > 0 && vip != 4;
    }

    public boolean needBindPhone(Context context) {
        return isLogin(context);
    }

    public void setSwitchAccount(Context context, boolean value) {
        put(userPrefs(context), "SWITCH_ACCOUNT", value);
    }

    public String getChannel(Context context) {
        return String.valueOf(DualaidApkInfoUser.getApkMainCh(context));
    }

    public String getKeySuffix(Context context) {
        return getChannel(context);
    }

    public boolean isMaleChannel(Context context) {
        return DualaidApkInfoUser.getMetaDataInt(context, "MaleChannel") == 1;
    }

    public void setFreeState(Context context, boolean value) {
        put(statePrefs(context), "free_state" + getUserId(context), value);
    }

    public void setGuideShown(Context context, boolean value) {
        put(statePrefs(context), "guide_shown", value);
    }

    public int getMode(Context context) {
        return statePrefs(context).getInt("mode", -1);
    }

    public void setMode(Context context, int mode) {
        put(statePrefs(context), "mode", mode);
    }

    public int getChannelState(Context context) {
        return statePrefs(context).getInt("channel_state", -1);
    }

    public void setChannelState(Context context, int state) {
        put(statePrefs(context), "channel_state", state);
    }

    public boolean isChecked(Context context) {
        return getBoolean(statePrefs(context), "checked");
    }

    public void check(Context context) {
        put(statePrefs(context), "checked", true);
    }

    public boolean isEnabled(Context context) {
        return getBoolean(statePrefs(context), "locked");
    }

    public void setLocked(Context context, boolean locked) {
        put(statePrefs(context), "locked", locked);
    }
}
