package com.mibelor.maid.ad;

import android.content.Context;
import android.text.TextUtils;

public class VipChecker {

    public static boolean isVip(Context context) {
        return com.mibelor.maid.main.ad.VipChecker.isVip(context);
    }

    /** True when the app belongs to the VIP-only package ffhPkg and the user is not VIP, so it may not start. */
    public static boolean checkBelongFfh(Context context, String ffhPkg) {
        return !TextUtils.isEmpty(ffhPkg) && !isVip(context);
    }
}
