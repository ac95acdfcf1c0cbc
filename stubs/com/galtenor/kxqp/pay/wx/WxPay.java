package com.galtenor.kxqp.pay.wx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.BillingStandIn;
import com.galtenor.kxqp.pay.PayCallBack;

import java.util.Map;

/** Stand-in for the WeChat Pay pay plug-in jar: answers unpaid (result "fail", code 2), see {@link BillingStandIn}. */
public class WxPay implements BasePay {
    private static WxPay instance;

    public static synchronized WxPay getInstance(Context context) {
        if (instance == null) {
            instance = new WxPay();
        }
        return instance;
    }

    @Override
    public int pay(Activity activity, Map<String, Object> params, PayCallBack callBack) {
        return BillingStandIn.answer(2, params, callBack, "success", "fail", 0, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
