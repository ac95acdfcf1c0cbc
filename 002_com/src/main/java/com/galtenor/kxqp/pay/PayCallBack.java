package com.galtenor.kxqp.pay;

public interface PayCallBack {
    void onPayFinish(int payType, int code, String payId);
}
