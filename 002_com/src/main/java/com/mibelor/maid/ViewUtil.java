package com.mibelor.maid;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

public class ViewUtil {

    public static void setBackgroundDrawable(int resId, View view, Context context) {
        setBackgroundDrawable(resId, view, context.getResources());
    }

    public static void setBackgroundDrawable(int resId, View view, Resources resources) {
        if (view == null || resId == 0) {
            return;
        }
        view.setBackground(resources.getDrawable(resId, null));
    }
}
