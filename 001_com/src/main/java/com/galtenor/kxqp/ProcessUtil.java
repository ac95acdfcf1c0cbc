package com.galtenor.kxqp;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

public class ProcessUtil {

    /** The ","-separated names of value as a list; empty for an empty value. */
    public static java.util.List<String> splitToList(String value) {
        java.util.List<String> list = new java.util.LinkedList<>();
        if (!TextUtils.isEmpty(value)) {
            for (String item : value.split(",")) {
                if (!TextUtils.isEmpty(item.trim())) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }

    public static String joinToString(java.util.List<String> list) {
        return list == null ? "" : TextUtils.join(",", list);
    }

    public static String[] toStringArray(java.util.List<String> list) {
        return list.toArray(new String[0]);
    }

    /** The names trimmed, without empty ones and repeats, in their order. */
    public static java.util.List<String> normalizeList(java.util.List<String> list) {
        java.util.List<String> result = new java.util.LinkedList<>();
        for (String item : list) {
            if (item != null && !TextUtils.isEmpty(item.trim()) && !result.contains(item.trim())) {
                result.add(item.trim());
            }
        }
        return result;
    }

    /** The names without the system's own packages ("android", "com.android.*"). */
    public static java.util.List<String> filterList(java.util.List<String> list) {
        java.util.List<String> result = new java.util.LinkedList<>();
        for (String item : list) {
            if (!"android".equals(item) && !item.startsWith("com.android.")) {
                result.add(item);
            }
        }
        return result;
    }

    /** The names in alphabetical order, so equal sets give equal lists. */
    public static java.util.List<String> sortList(java.util.List<String> list) {
        java.util.List<String> result = new java.util.ArrayList<>(list);
        java.util.Collections.sort(result);
        return result;
    }

    public static String getCurrentProcessName() {
        return Application.getProcessName();
    }

    public static String getProcessName() {
        return getCurrentProcessName();
    }

    public static boolean isMainProcess(Context context) {
        return TextUtils.equals(getCurrentProcessName(), context.getPackageName());
    }

    public static boolean canWriteLocally(Context context) {
        return isMainProcess(context);
    }
}
