package com.galtenor.kxqp.util;

import android.content.Context;

import com.mibelor.maid.main.SpUtil;

public class ReportChecker {

    /** True once the report of the given type has been done ("app_info", "ks_report_do_" + type). */
    public static boolean check(Context context, int type) {
        return SpUtil.getBoolean(context, "app_info", "ks_report_do_" + type, false);
    }
}
