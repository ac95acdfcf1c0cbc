package com.galtenor.kxqp.pay.jdpay;

public class BaitiaoResult {
    private int couponId;

    public BaitiaoResult(int couponId) {
        this.couponId = couponId;
    }

    public int getCouponId() {
        return couponId;
    }
}
