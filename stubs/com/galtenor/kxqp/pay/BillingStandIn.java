package com.galtenor.kxqp.pay;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the billing services behind the payment plug-ins (Alipay, WeChat Pay, JD Pay, UnionPay), which
 * the app loads as jars: no payment is ever taken here. Every pay request answers unpaid through the plug-in's
 * callback, as the real services do when the payment fails. Only test code may set a {@link Cashier} that pays.
 */
public final class BillingStandIn {
    /** Decides whether a pay request is paid; set only by tests. */
    public interface Cashier {
        boolean pays(int payType, Map<String, Object> params);
    }

    /** null: every request is refused (unpaid). */
    public static volatile Cashier cashier;

    private BillingStandIn() {
    }

    static boolean pays(int payType, Map<String, Object> params) {
        Cashier c = cashier;
        return c != null && c.pays(payType, params);
    }

    /** Answers the way the plug-in reports: result text and data for PayCallBackImpl, a code for PayCallBack. */
    public static int answer(int payType, Map<String, Object> params, PayCallBack callBack, String paidText, String unpaidText,
            int paidCode, int unpaidCode) {
        boolean paid = pays(payType, params);
        String payId = params == null ? null : String.valueOf(params.get("payId"));
        if (callBack instanceof PayCallBackImpl) {
            String text = paid ? paidText : unpaidText;
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", text);
            result.put("payType", String.valueOf(payType));
            if (paid) {
                String data = "flag=" + params.get("flag") + "&money=" + params.get("money");
                result.put("data", data);
                result.put("sign", Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            }
            ((PayCallBackImpl) callBack).onPayFinish(payType, text, result, payId);
        } else if (callBack != null) {
            callBack.onPayFinish(payType, paid ? paidCode : unpaidCode, payId);
        }
        return 0;
    }
}
