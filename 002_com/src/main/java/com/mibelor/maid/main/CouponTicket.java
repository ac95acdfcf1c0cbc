package com.mibelor.maid.main;

import android.content.Context;
import android.text.TextUtils;

public class CouponTicket {
    private String couponId;
    private String ticketId;

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public static boolean isPromotionCoupon(String couponId) {
        Context context = AppUtil.getAppContext();
        if (context == null || TextUtils.isEmpty(couponId)) {
            return false;
        }
        int promotionId = SpManager.getInt(context, "random_coupon", "coupon_id", 0);
        return promotionId != 0 && TextUtils.equals(couponId, String.valueOf(promotionId));
    }
}
