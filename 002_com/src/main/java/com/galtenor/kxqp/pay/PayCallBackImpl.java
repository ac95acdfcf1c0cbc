package com.galtenor.kxqp.pay;

public abstract class PayCallBackImpl implements PayCallBack {

    public abstract void onPayFinish(int payType, String code, Object data, String payId);
}
