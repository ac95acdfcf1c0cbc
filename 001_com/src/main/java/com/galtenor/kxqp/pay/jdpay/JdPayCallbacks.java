package com.galtenor.kxqp.pay.jdpay;

public class JdPayCallbacks {

    public interface BaitiaoCallback {
        void onResult(BaitiaoResult result);
    }
}
