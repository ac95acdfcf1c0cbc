package com.mibelor.maid.main;

import android.content.Context;

public class SpManager extends PrefsUtil {

    public static void putBoolean(Context context, String spFileName, String key, boolean value) {
        putBoolean2(context, spFileName, key, value);
    }

    public static void putInt(Context context, String spFileName, String key, int value) {
        putIntCommit(context, spFileName, key, value, true);
    }

    public static void putString(Context context, String spFileName, String key, String value) {
        putStringCommit(context, spFileName, key, value, true);
    }

    public static void putLong(Context context, String spFileName, String key, long value) {
        putLong2(context, spFileName, key, value);
    }

    public static void putFloat(Context context, String spFileName, String key, float value) {
        putFloat2(context, spFileName, key, value);
    }

    public static void remove(Context context, String spFileName, String key) {
        removeKey(context, spFileName, key);
    }
}
