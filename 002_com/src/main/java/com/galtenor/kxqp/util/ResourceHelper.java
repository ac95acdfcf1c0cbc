package com.galtenor.kxqp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Resources looked up by name in this app's package; 0, "" or null when there is none of that name.
 */
public class ResourceHelper {

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static String getString(Context context, String name) {
        int id = getIdentifier(context, name, "string");
        return id == 0 ? "" : context.getString(id);
    }

    public static View getLayout(Context context, String name) {
        int id = getIdentifier(context, name, "layout");
        return id == 0 ? null : LayoutInflater.from(context).inflate(id, null);
    }
}
