package com.mibelor.maid.main;

import android.content.Context;

import com.galtenor.kxqp.pay.VipManager;

public class PayStatusManager {
    private static final String SP_FILE = "pay_path_sp_file";
    private static final PayStatusManager INSTANCE = new PayStatusManager();

    private static Context appContext;

    public static PayStatusManager getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public void setFrom(Context context, int from) {
        VipManager.setPayFrom(context, from);
    }

    public void setPushId(Context context, long pushId) {
        context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE).edit().putLong("push_id", pushId).apply();
    }
}
