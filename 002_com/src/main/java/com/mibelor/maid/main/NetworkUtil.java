package com.mibelor.maid.main;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galtenor.kxqp.pay.VipManager;
import com.mibelor.maid.R;
import com.mibelor.maid.pay.PayUtil;

public class NetworkUtil {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private static boolean isConnectedType(Context context, int type) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == type;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context, boolean showToast) {
        boolean available = isNetworkAvailable(context);
        if (!available && showToast) {
            ToastUtil.show(context, R.string.network_unavailable);
        }
        return available;
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context, boolean showToast) {
        return isNetworkAvailable(context, showToast);
    }

    public static boolean checkNetwork(Context context, boolean showToast) {
        return isNetworkAvailable(context, showToast);
    }

    public static boolean isNetAvailable(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isOffline(Context context) {
        return !isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        return isConnectedType(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileConnected(Context context) {
        return isConnectedType(context, ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isRestricted(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    public static boolean isFlowLimited(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && isNetworkAvailable(context) && cm.isActiveNetworkMetered();
    }

    public static boolean isLimitedNetwork(Context context) {
        return isFlowLimited(context);
    }

    public static boolean isOverseas(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getNetworkCountryIso();
        return !TextUtils.isEmpty(iso) && !"cn".equalsIgnoreCase(iso);
    }

    public static boolean isOverseasNetwork(Context context) {
        return isOverseas(context);
    }

    public static boolean isPad(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isVip(Context context) {
        return VipManager.isVip(context);
    }

    public static boolean isSuperVip(Context context) {
        return VipManager.isLifetimeVip(context);
    }

    public static boolean isAvailable(Context context) {
        return VipManager.hasVipAccess(context, false, true);
    }

    public static boolean isAvailable(Context context, boolean allowFreeVip) {
        return VipManager.hasVipAccess(context, allowFreeVip, true);
    }

    public static int getVipType(Context context) {
        return VipManager.getVipValueOrMinusOne(context);
    }

    public static int getVipValue(Context context, boolean forcedQuery) {
        return VipManager.queryVipStatus(context, forcedQuery);
    }

    public static boolean hasRemainingTime(Context context, boolean force) {
        return PayUtil.checkFreePay(context, force);
    }

    public static boolean isAdRemoved(Context context) {
        return PayUtil.isPay(context);
    }

    public static boolean isNoAdUser(Context context) {
        return SpUtil.getLong(context, "alipay", "no_ad_trial_endTime", 0L) > System.currentTimeMillis();
    }

    public static boolean shouldShowService(Context context, boolean defValue) {
        return SpUtil.getBoolean(context, "customer_service_info", "customer_service_switch", defValue);
    }

    public static void syncUserInfo() {
        VipManager.clearVipCache();
    }
}
