package com.galtenor.kxqp.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.mibelor.maid.main.ResourceUtil;

/**
 * Looks resources up by name; null when the app has no resource of that name.
 */
public class ResourceUtil2 {

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static View getLayout(Context context, String name) {
        int id = getIdentifier(context, name, "layout");
        return id == 0 ? null : LayoutInflater.from(context).inflate(id, null);
    }

    public static Drawable getDrawable(Context context, String name) {
        int id = getIdentifier(context, name, "drawable");
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }

    /** The drawable of the current theme ("name_theme") when the theme has one, else the plain one. */
    public static Drawable getThemeDrawable(Context context, String name) {
        String theme = ResourceUtil.getThemeName();
        if (!TextUtils.isEmpty(theme)) {
            Drawable themed = getDrawable(context, name + "_" + theme);
            if (themed != null) {
                return themed;
            }
        }
        return getDrawable(context, name);
    }
}
