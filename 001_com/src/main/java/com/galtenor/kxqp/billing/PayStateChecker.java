package com.galtenor.kxqp.billing;

import android.content.Context;
import android.content.SharedPreferences;

public class PayStateChecker {
    // 0：尚未检查；1：处于免费期；2：不在免费期
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_FREE = 1;
    public static final int STATE_NOT_FREE = 2;

    private static volatile PayStateChecker instance;

    private final SharedPreferences prefs;

    private PayStateChecker(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("pay_state", Context.MODE_PRIVATE);
    }

    public static PayStateChecker getInstance(Context context) {
        if (instance == null) {
            synchronized (PayStateChecker.class) {
                if (instance == null) {
                    instance = new PayStateChecker(context);
                }
            }
        }
        return instance;
    }

    public int getPayState() {
        return prefs.getInt("state", STATE_UNKNOWN);
    }

    public void setPayState(int state) {
        prefs.edit().putInt("state", state).apply();
    }

    public boolean checkState(int state) {
        return state == STATE_FREE;
    }
}
