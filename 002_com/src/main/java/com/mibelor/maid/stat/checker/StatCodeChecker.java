package com.mibelor.maid.stat.checker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class StatCodeChecker {
    private static final Map<String, StatCodeChecker> INSTANCES = new HashMap<>();

    private final SharedPreferences prefs;

    private StatCodeChecker(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static synchronized StatCodeChecker getInstance(Context context, String name) {
        StatCodeChecker checker = INSTANCES.get(name);
        if (checker == null) {
            checker = new StatCodeChecker(context.getApplicationContext(), name);
            INSTANCES.put(name, checker);
        }
        return checker;
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
