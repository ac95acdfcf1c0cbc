package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

public class ResourceUtil {

    private static String themeName = "";

    public static String getThemeName() {
        return themeName;
    }

    private static int lookup(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return lookup(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return lookup(context, name, "color");
    }

    public static Drawable getDrawable(Context context, String name) {
        int id = getDrawableId(context, name);
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }

    public static Drawable getBackground(Context context, String name) {
        int id = getDrawableId(context, name);
        if (id == 0) {
            id = getColorId(context, name);
        }
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }

    public static int getColor(Context context, String name) {
        int id = getColorId(context, name);
        return id == 0 ? 0 : context.getResources().getColor(id, context.getTheme());
    }

    public static View inflateLayout(Context context, String name) {
        return LayoutInflater.from(context).inflate(lookup(context, name, "layout"), null);
    }
}
