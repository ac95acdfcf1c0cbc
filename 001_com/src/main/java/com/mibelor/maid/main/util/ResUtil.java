package com.mibelor.maid.main.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

// 按资源名称查找资源
public class ResUtil {

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        int id = getId(context, name, "string");
        return id == 0 ? "" : context.getString(id);
    }

    public static View getLayout(Context context, String name) {
        int id = getId(context, name, "layout");
        return id == 0 ? null : LayoutInflater.from(context).inflate(id, null);
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }
}
