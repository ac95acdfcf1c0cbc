package com.mibelor.maid.net;

import com.mibelor.maid.main.util.UrlEncodeUtil;

import java.util.Map;

/**
 * The address a request goes to. The CommonData fields already hold the host in use (the one the
 * domain switch selected), so a request goes to the field's value as it is.
 */
public class UrlHelper {

    public static String appendParams(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(sep).append(UrlEncodeUtil.encode(entry.getKey()))
                    .append('=').append(UrlEncodeUtil.encode(entry.getValue()));
            sep = '&';
        }
        return sb.toString();
    }

    public static String getRealUrl(String url) {
        return url;
    }

    public static String buildUrl(String url) {
        return getRealUrl(url);
    }

    /** The address with its query part begun, so that callers append their parameters with "&". */
    public static String getBaseUrl(String url) {
        String real = getRealUrl(url);
        return real.indexOf('?') < 0 ? real + "?" : real;
    }
}
