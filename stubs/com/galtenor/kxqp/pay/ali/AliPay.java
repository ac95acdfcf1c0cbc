package com.galtenor.kxqp.pay.ali;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.BillingStandIn;
import com.galtenor.kxqp.pay.PayCallBack;

import java.util.Map;

/** Stand-in for the Alipay pay plug-in jar: answers unpaid (resultStatus 4000, order payment failed), see {@link BillingStandIn}. */
public class AliPay implements BasePay {
    private static AliPay instance;

    public static synchronized AliPay getInstance(Context context) {
        if (instance == null) {
            instance = new AliPay();
        }
        return instance;
    }

    @Override
    public int pay(Activity activity, Map<String, Object> params, PayCallBack callBack) {
        return BillingStandIn.answer(1, params, callBack, "9000", "4000", 0, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
