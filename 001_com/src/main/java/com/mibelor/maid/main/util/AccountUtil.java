package com.mibelor.maid.main.util;

import android.content.Context;

import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.pay.PayUtil;

public class AccountUtil {
    public static String rid;

    // 登录成功后清除未登录时记录的支付状态
    public static void clearPayRecord(Context context) {
        PrefsUtil.putBoolean2(context, "pay_pre_use_file", "user_pay_success", false);
        PrefsUtil.removeKey(context, "pay_pre_use_file", "user_pay_success_time");
    }

    public static String xorDecode(String content, String key, String charset) {
        return PayUtil.xorDecode(content, key, charset);
    }
}
