package com.mibelor.maid.home.support;

import android.content.Context;

public class ResourceUtil {

    /** The id of the view named name in this app's resources, 0 when there is none. */
    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /** The id of the drawable named name in this app's resources, 0 when there is none. */
    public static int getDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getColor(Context context, String name) {
        return context.getResources().getColor(
                context.getResources().getIdentifier(name, "color", context.getPackageName()), context.getTheme());
    }
}
