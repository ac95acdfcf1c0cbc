package com.galtenor.kxqp.util.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewResourceUtil {

    // 资源中存在同名 drawable 时优先使用，否则使用传入的 drawable
    public static void setBackground(View view, Drawable drawable, String name) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        view.setBackground(id != 0 ? context.getDrawable(id) : drawable);
    }
}
