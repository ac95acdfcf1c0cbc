package com.mibelor.maid.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SpM {

    public static void putBoolean(Context context, String spFileName, String key, boolean value) {
        context.getSharedPreferences(spFileName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static void putLong(Context context, String spFileName, String key, long value, boolean commit) {
        SharedPreferences.Editor editor = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE).edit()
                .putLong(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
