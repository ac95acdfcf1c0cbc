/*
 * Answers VIP questions from an integer status that RidProvider reads and writes, with a
 * one-second cache held in two static fields. queryVipStatus is the only read path, and
 * getVipStatus uses it with the cache allowed. setVipStatus writes the status and clears the cache
 * so the next read sees the change. The checks treat 4 as a free trial, 5 as JD, 6 as WeChat and 7
 * as lifetime, and 1–3 count in hasVipAccessDetailed. A free-trial flag stored under
 * "v_p_temp"/"vip_status" moves from 1 to 2 in strict checks.
 */
package com.galtenor.kxqp.pay;

import android.content.Context;

import com.mibelor.maid.main.AppContext;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.RidProvider;
import com.mibelor.maid.pay.PayUtil;
import com.galtenor.kxqp.state.PayStateChecker;

/**
 * VIP 状态管理类
 */
public class VipManager {
    /**
     * Shared by every caller with no locking. lastQueryTime 0 marks the cache as stale.
     */
    private static int cachedVipValue;
    private static long lastQueryTime;

    /**
     * 判断VIP状态值是否为7（终身VIP）
     */
    public static boolean isLifetimeVip(Context context) {
        int vipStatus = getVipStatus(context);
        boolean vip = vipStatus == 7;
        return vip;
    }

    /**
     * 判断是否是会员
     */
    public static boolean isVip(Context context) {
        return hasVipStatus(context, false);
    }

    /**
     * 判断是否有会员状态
     * 排除免费试玩会员
     */
    public static boolean hasVipStatus(Context context, boolean useCache) {
        if (context == null) {
            context = AppContext.getContext();
        }
        // The boolean goes in as forcedQuery, so true bypasses the one-second cache.
        int vipStatus = queryVipStatus(context, useCache);
        // Status 0, a negative value or 4 gives false.
        return vipStatus > 0 && vipStatus != 4;
    }

    public static void setVipStatus(Context context, int vipStatus) {
        if (context == null) {
            context = AppContext.getContext();
        }
        RidProvider.getInstance().setVipStatus(context, vipStatus);
        clearVipCache();

        //状态为免费试玩会员时，删除保存的pkg数据
        if (vipStatus == 4) {
            String modulHotStart = "ext_app_info";
            String keyPkgs = "pkg";
            PrefsUtil.removeKey(context, modulHotStart, keyPkgs);
        }
    }

    /**
     * 获取VIP状态
     */
    public static int getVipStatus(Context context) {
        return queryVipStatus(context, false);
    }

    public static int queryVipStatus(Context context, boolean forcedQuery) {
        if (context == null) {
            context = AppContext.getContext();
        }
        long currentTime = System.currentTimeMillis();
        // Math.abs also treats a stored time up to one second in the future as fresh. For example,
        // last 10_000 and now 10_600 give 600 < 1000, so the cached value is returned without
        // asking RidProvider.
        if (!forcedQuery && Math.abs(currentTime - lastQueryTime) < 1000) {
            Logger.debug("VipManager", "getVipValue: " + cachedVipValue);
            //少于1000毫秒则不重新获取
            return cachedVipValue;
        }

        lastQueryTime = currentTime;
        cachedVipValue = RidProvider.getInstance().getVipStatus(context);
        Logger.debug("VipManager", "value = " + cachedVipValue);

        //4-免费试玩会员不进行保存
        if (cachedVipValue != 4) {
            saveLastVipType(context, cachedVipValue);
        }
        return cachedVipValue;
    }

    public static void clearVipCache() {
        lastQueryTime = 0;
    }

    /**
     * 刷新VIP状态，始终返回true
     */
    public static boolean refreshVip(Context context, boolean force) {
        // The access result is discarded. force becomes allowFreeVip and autoRefresh is true, so
        // hasVipAccessDetailed runs in strict mode with lifetime status counting.
        hasVipAccess(context, force, true);
        return true;
    }

    // ------------------------------------- 以下为各种VIP判断方式
    public static boolean hasVipAccess(Context context, boolean allowFreeVip, boolean autoRefresh) {
        return hasVipAccessDetailed(context, allowFreeVip, autoRefresh, true);
    }

    /**
     * 检查用户首次进入过期免费VIP
     *
     * @return true: 首次进入过期免费VIP | false：其他
     */
    public static boolean checkFirstEnterFreePay(Context context) {
        Logger.debug("VipManager", "checkIsFirstEnterInDueFreePay: ");
        // 读取缓存的状态
        int dueVipStatus = PrefsUtil.getInt(context, "v_p_temp", "vip_status", 0);

        boolean vipFreePayed = refreshVipForced(context);
        boolean isDueFreePay = vipFreePayed ? dueVipStatus == 1 : dueVipStatus == 2;

        Logger.debug("VipManager", "checkIsFirstEnterInDueFreePay: result = " + isDueFreePay);
        return isDueFreePay;
    }

    /**
     * 判断是否有vip，都要考虑免费试玩的情况
     * strictMode 是否校验过期VIP 2的影响, true-校验， false-不校验
     */
    public static boolean hasVipAccessDetailed(Context context, boolean allowFreeVip, boolean throwEx, boolean strictMode) {
        if (context == null) {
            context = AppContext.getContext();
        }
        //1)检查免费VIP试玩标识位
        if (allowFreeVip) {
            if (PayUtil.checkFreePay(context, false, strictMode)) {
                return true;
            } else if (strictMode) {
                //非严格校验时不会更新freevip的标识
                int freeVipStatusFlag = PrefsUtil.getInt(context, "v_p_temp", "vip_status", 0);
                // Only runs when the free-pay check fails in strict mode; a flag of 1 becomes 2
                // and any other value is left unchanged.
                if (freeVipStatusFlag == 1) {
                    PrefsUtil.putInt2(context, "v_p_temp", "vip_status", 2);
                }
            }
        }

        //2)用户VIP状态检查
        int vipStatus = getVipStatus(context);
        if (vipStatus == 1 ||
                vipStatus == 2 ||
                vipStatus == 3) {
            return true;
        }

        //3)检查是否是微信VIP
        if (isWeChatVip(context)) {
            return true;
        }

        //4)是否是终身VIP
        return throwEx && isLifetimeVip(context);
    }

    /**
     * 强制刷新VIP状态
     */
    public static boolean refreshVipForced(Context context) {
        return refreshVip(context, true);
    }

    /**
     * 判断用户是否是京东支付的vip
     */
    public static boolean isJdVip(Context context) {
        return isJdPayVip(context, true);
    }

    public static boolean isJdPayVip(Context context, boolean strictMode) {
        if (context == null) {
            context = AppContext.getContext();
        }
        // Without strict mode the PayStateChecker is skipped and only status 5 counts.
        if (strictMode) {
            PayStateChecker checker = PayStateChecker.getInstance(context);
            if (checker.hasJdPayVip()) {
                return true;
            }
        }
        return getVipStatus(context) == 5;
    }

    /**
     * 判断用户是否是微信支付的vip
     */
    public static boolean isWeChatVip(Context context) {
        return isWeChatPayVip(context, true);
    }

    public static boolean isWeChatPayVip(Context context, boolean strictMode) {
        if (strictMode) {
            PayStateChecker checker = PayStateChecker.getInstance(context);
            if (checker.hasWeChatPayVip()) {
                return true;
            }
        }
        return getVipStatus(context) == 6;
    }

    public static void saveLastVipType(Context context, int vipStatus) {
        PrefsUtil.putInt2(context, "v_p_temp", "v_p_last_type", vipStatus);
    }

    public static int getVipValueOrMinusOne(Context context) {
        // Forced read first. refreshVip always returns true, so this value is what the method
        // returns.
        int value = queryVipStatus(context, true);
        return refreshVip(context, false) ? value
                : (!PayUtil.checkFreePay(context, true) ? value : -1);
    }


    public static boolean hasAnyVip(Context context) {
        // refreshVip always returns true, so the || short-circuits and the other two checks are
        // not called.
        return refreshVip(context, true) ||
                PayUtil.isPayedUser(context) || isWeChatVip(context);
    }

    /**
     * 记录本次购买的来源（订单类型）
     */
    public static void setPayFrom(Context context, int from) {
        PrefsUtil.putInt2(context, "pay_path_sp_file", "pay_from", from);
    }
}
