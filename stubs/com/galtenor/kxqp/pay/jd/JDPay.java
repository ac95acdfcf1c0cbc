package com.galtenor.kxqp.pay.jd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.BillingStandIn;
import com.galtenor.kxqp.pay.PayCallBack;

import java.util.Map;

/** Stand-in for the JD Pay pay plug-in jar: answers unpaid (result "fail", code 2), see {@link BillingStandIn}. */
public class JDPay implements BasePay {
    private static JDPay instance;

    public static synchronized JDPay getInstance(Context context) {
        if (instance == null) {
            instance = new JDPay();
        }
        return instance;
    }

    @Override
    public int pay(Activity activity, Map<String, Object> params, PayCallBack callBack) {
        return BillingStandIn.answer(3, params, callBack, "success", "fail", 0, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
