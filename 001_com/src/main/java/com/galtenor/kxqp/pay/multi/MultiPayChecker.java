package com.galtenor.kxqp.pay.multi;

import android.content.Context;

public class MultiPayChecker {

    // 返回 true 表示该扩展包还需要付费（未记录到付费）
    public static boolean checkPaid(Context context, String extPkg) {
        return !context.getSharedPreferences("ext_app_info", Context.MODE_PRIVATE)
                .getBoolean("multi_paid_" + extPkg, false);
    }
}
