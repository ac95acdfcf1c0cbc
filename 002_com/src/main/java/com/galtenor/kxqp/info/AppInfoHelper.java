package com.galtenor.kxqp.info;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

public class AppInfoHelper {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getAid(Context context) {
        return getAndroidId(context);
    }

    public static String getPhoneAid(Context context) {
        return getAndroidId(context);
    }

    private static String getImei(Context context, int slot) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getImei(slot);
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImei(Context context) {
        return getImei(context, 0);
    }

    public static List<String> getImeiList(Context context) {
        List<String> list = new ArrayList<>();
        for (int slot = 0; slot < 2; slot++) {
            String imei = getImei(context, slot);
            if (!TextUtils.isEmpty(imei) && !list.contains(imei)) {
                list.add(imei);
            }
        }
        return list;
    }

    public static String getCpuInfo() {
        return Build.HARDWARE + " " + Build.SUPPORTED_ABIS[0] + " x" + Runtime.getRuntime().availableProcessors();
    }

    public static String getScreenInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static boolean isLowMemoryDevice(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean hasNetwork(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkReady(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isImageLoadAllowed(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isAdShown(Context context) {
        return context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE).getBoolean("ad_shown", false);
    }

    public static boolean needWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
