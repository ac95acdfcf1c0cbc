package com.mibelor.maid.main;

import android.content.Context;

public class UrlUtil {

    /** The address a request to url goes to (CommonData already names the configured host). */
    public static String getUrl(Context context, String url) {
        return url;
    }
}
