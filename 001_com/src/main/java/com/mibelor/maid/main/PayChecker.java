package com.mibelor.maid.main;

import android.content.Context;

public class PayChecker {

    public static boolean isNewPayEnabled(Context context) {
        return PrefsUtil.getBoolean(context, "hf_pay_switch", "new_pay_switch", false);
    }
}
