package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {

    private static SharedPreferences sp(Context context, String spFileName) {
        return context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String spFileName, String key, boolean defValue) {
        return sp(context, spFileName).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String spFileName, String key, int defValue) {
        return sp(context, spFileName).getInt(key, defValue);
    }

    public static long getLong(Context context, String spFileName, String key, long defValue) {
        return sp(context, spFileName).getLong(key, defValue);
    }

    public static String getString(Context context, String spFileName, String key, String defValue) {
        return sp(context, spFileName).getString(key, defValue);
    }

    public static boolean get(Context context, String spFileName, String key, boolean defValue) {
        return getBoolean(context, spFileName, key, defValue);
    }

    public static int get(Context context, String spFileName, String key, int defValue) {
        return getInt(context, spFileName, key, defValue);
    }

    public static long get(Context context, String spFileName, String key, long defValue) {
        return getLong(context, spFileName, key, defValue);
    }

    public static String get(Context context, String spFileName, String key, String defValue) {
        return getString(context, spFileName, key, defValue);
    }

    public static void put(Context context, String spFileName, String key, boolean value) {
        putBoolean(context, spFileName, key, value);
    }

    public static void put(Context context, String spFileName, String key, int value) {
        putInt(context, spFileName, key, value);
    }

    public static void put(Context context, String spFileName, String key, long value) {
        putLong(context, spFileName, key, value);
    }

    public static void put(Context context, String spFileName, String key, String value) {
        putString(context, spFileName, key, value);
    }

    public static void putBoolean(Context context, String spFileName, String key, boolean value) {
        sp(context, spFileName).edit().putBoolean(key, value).apply();
    }

    public static void putBoolean3(Context context, String spFileName, String key, boolean value) {
        sp(context, spFileName).edit().putBoolean(key, value).commit();
    }

    public static void putInt(Context context, String spFileName, String key, int value) {
        sp(context, spFileName).edit().putInt(key, value).apply();
    }

    public static void putInt3(Context context, String spFileName, String key, int value) {
        sp(context, spFileName).edit().putInt(key, value).commit();
    }

    public static void putLong(Context context, String spFileName, String key, long value) {
        sp(context, spFileName).edit().putLong(key, value).apply();
    }

    public static void putLong2(Context context, String spFileName, String key, long value) {
        sp(context, spFileName).edit().putLong(key, value).commit();
    }

    public static void putString(Context context, String spFileName, String key, String value) {
        sp(context, spFileName).edit().putString(key, value).apply();
    }

    public static void putString3(Context context, String spFileName, String key, String value) {
        sp(context, spFileName).edit().putString(key, value).commit();
    }

    public static void remove(Context context, String spFileName, String key) {
        sp(context, spFileName).edit().remove(key).apply();
    }

    public static void removeKey(Context context, String spFileName, String key) {
        sp(context, spFileName).edit().remove(key).commit();
    }
}
