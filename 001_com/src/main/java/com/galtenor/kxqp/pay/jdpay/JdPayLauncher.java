package com.galtenor.kxqp.pay.jdpay;

import android.app.Activity;
import android.util.Log;

import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayCallBackImpl;
import com.galtenor.kxqp.pay.PayType;

import java.util.HashMap;
import java.util.Map;

public class JdPayLauncher {
    private static final String TAG = "JdPayLauncher";

    // 白条券由京东支付插件查询；插件未加载时没有可用的券
    public static void queryBaitiaoCoupon(Activity activity, String money, JdPayCallbacks.BaitiaoCallback callback) {
        Log.d(TAG, "queryBaitiaoCoupon: money = " + money);
        callback.onResult(null);
    }

    public static BasePay startPay(Activity activity, String flag, String money, int paySdkType, int couponId,
            PayCallBackImpl callBack) {
        BasePay pay = PayType.getPayByType(activity, PayType.JD);
        if (pay == null) {
            Log.d(TAG, "startPay: jd pay not loaded");
            callBack.onPayFinish(PayType.JD, "fail", null, flag);
            return null;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("flag", flag);
        params.put("money", money);
        params.put("paySdkType", paySdkType);
        params.put("couponId", couponId);
        pay.pay(activity, params, callBack);
        return pay;
    }
}
