package com.galtenor.kxqp.utils;

import android.content.Context;

/**
 * SharedPreferences access by file name.
 */
public class PrefsUtil {

    public static void putString(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_MULTI_PROCESS).edit().putString(key, value).commit();
    }
}
