package com.mibelor.maid.util;

public class UrlHelper {

    public static String getRealUrl(String url) {
        return com.mibelor.maid.net.UrlHelper.getRealUrl(url);
    }
}
