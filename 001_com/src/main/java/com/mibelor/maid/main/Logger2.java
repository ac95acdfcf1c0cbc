package com.mibelor.maid.main;

import android.content.Context;
import android.text.TextUtils;

public class Logger2 {

    public static boolean isLoggable() {
        return Logger.enabled;
    }

    public static void log(String tag, String msg) {
        Logger.log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static boolean isProxyEnabled(Context context) {
        return !TextUtils.isEmpty(android.net.Proxy.getDefaultHost()) || !TextUtils.isEmpty(getProxyHost(context));
    }

    public static int getProxyType(Context context) {
        if (!TextUtils.isEmpty(android.net.Proxy.getDefaultHost())) {
            return 2;
        }
        if (!TextUtils.isEmpty(getProxyHost(context))) {
            return 3;
        }
        return 1;
    }

    public static String getProxyHost(Context context) {
        return System.getProperty("http.proxyHost");
    }

    public static int getProxyPort(Context context) {
        try {
            return Integer.parseInt(System.getProperty("http.proxyPort", "80"));
        } catch (NumberFormatException e) {
            return 80;
        }
    }
}
