package com.mibelor.maid.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ResUtil {

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        int id = getIdentifier(context, name, "string");
        return id > 0 ? context.getString(id) : "";
    }

    public static View inflateLayout(Context context, String name) {
        int id = getIdentifier(context, name, "layout");
        return id > 0 ? LayoutInflater.from(context).inflate(id, null) : null;
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }
}
