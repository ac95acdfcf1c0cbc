package com.mibelor.maid.common.url;

import java.util.Map;

/**
 * Appends already-encoded query parameters to a URL.
 */
public class UrlBuilder {

    public static String build(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        char sep = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(sep).append(e.getKey()).append('=').append(e.getValue());
            sep = '&';
        }
        return sb.toString();
    }
}
