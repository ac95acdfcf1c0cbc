package com.mibelor.maid.main.resource;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Resources looked up by name; "", 0 or null when the app has none of that name.
 */
public class ResourceHelper {

    protected static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        int id = getIdentifier(context, name, "string");
        return id == 0 ? "" : context.getString(id);
    }

    public static int getColor(Context context, String name) {
        int id = getIdentifier(context, name, "color");
        return id == 0 ? 0 : context.getResources().getColor(id, context.getTheme());
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getViewId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static View getLayoutView(Context context, String name) {
        int id = getIdentifier(context, name, "layout");
        return id == 0 ? null : LayoutInflater.from(context).inflate(id, null);
    }
}
