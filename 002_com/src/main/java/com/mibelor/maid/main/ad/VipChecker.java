package com.mibelor.maid.main.ad;

import android.content.Context;

import com.galtenor.kxqp.pay.VipManager;
import com.mibelor.maid.main.SpUtil;
import com.mibelor.maid.pay.PayUtil;

public class VipChecker {

    public static String userId;

    public static boolean isVip(Context context) {
        return VipManager.isVip(context);
    }

    public static boolean isSuperVip(Context context) {
        return VipManager.isLifetimeVip(context);
    }

    public static boolean isTrialVip(Context context) {
        return VipManager.getVipStatus(context) == 4;
    }

    public static boolean isVipActive(Context context) {
        return VipManager.hasVipAccess(context, false, true);
    }

    public static boolean isVipValid(Context context) {
        return VipManager.hasVipAccess(context, true, true);
    }

    public static boolean hasPrivilege(Context context) {
        return isVip(context) || isPaid(context);
    }

    public static boolean isPaid(Context context) {
        return PayUtil.isPay(context);
    }

    public static boolean isPayUser(Context context) {
        return PayUtil.isPay(context);
    }

    public static boolean isAdFree(Context context) {
        return isVip(context) || isPaid(context);
    }

    /** The main screen's add button is wired only in the new UI, so it is the default. */
    public static boolean isNewUi(Context context) {
        return SpUtil.getBoolean(context, "app_info", "new_ui", true);
    }

    public static boolean checkFreePay(Context context, boolean force) {
        return PayUtil.checkFreePay(context, force);
    }

    public static boolean checkLockSupport(Context context) {
        return isVip(context);
    }

    public static boolean checkLockEnabled(Context context) {
        return SpUtil.getBoolean(context, "lock_screen_setting", "lock_enabled", false);
    }

    public static boolean canUseLock(Context context) {
        return PayUtil.checkFreePay(context, false);
    }

    public static String decrypt(String content, String key, String charset) {
        return PayUtil.xorDecode(content, key, charset);
    }

    public static void reset(Context context) {
        VipManager.clearVipCache();
    }
}
