package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.util.CommonData;

public class PrivilegeManager {
    private static final String KEY_VIP_FLAG = "USER_VIP_FLAG";
    private static final PrivilegeManager INSTANCE = new PrivilegeManager();

    public static PrivilegeManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences userPrefs(Context context) {
        return context.getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE);
    }

    public String getRid(Context context) {
        return RidProvider.getInstance().getRid(context);
    }

    public boolean isLoggedIn(Context context) {
        return RidProvider.getInstance().isLoggedIn(context);
    }

    public String getUserId(Context context) {
        return String.valueOf(userPrefs(context).getInt(CommonData.USER_ID, 0));
    }

    public int getVipLevel(Context context) {
        return VipManager.getVipStatus(context);
    }

    public void setVipLevel(Context context, int level) {
        VipManager.setVipStatus(context, level);
    }

    public void saveVipLevel(SharedPreferences prefs, String key, int level) {
        prefs.edit().putInt(key, level).commit();
        VipManager.clearVipCache();
    }

    public void setVipFlag(Context context, boolean vip) {
        userPrefs(context).edit().putBoolean(KEY_VIP_FLAG, vip).commit();
    }

    public boolean readBoolean(SharedPreferences prefs, String key) {
        return prefs.getBoolean(key, false);
    }

    public String readString(SharedPreferences prefs, String key) {
        return prefs.getString(key, "");
    }

    public int readInt(SharedPreferences prefs, String key) {
        return prefs.getInt(key, 0);
    }
}
