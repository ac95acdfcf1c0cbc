package com.mibelor.maid.main.state;

import android.content.Context;

public class PayStateUtil {
    private static final String SP_FILE = "pay_state";

    public static void setPaying(Context context, boolean paying) {
        context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE).edit().putBoolean("paying", paying).apply();
    }
}
