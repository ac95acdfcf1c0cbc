package com.mibelor.maid.net;

/**
 * The address a request goes to. The CommonData fields already hold the host in use (the one the
 * domain switch selected), so a request goes to the field's value as it is.
 */
public class UrlHelper {

    public static String getRealUrl(String url) {
        return url;
    }

    public static String buildUrl(String url) {
        return getRealUrl(url);
    }

    public static String getBaseUrl(String url) {
        return getRealUrl(url);
    }
}
