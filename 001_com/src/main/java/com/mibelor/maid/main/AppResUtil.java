package com.mibelor.maid.main;

import android.content.Context;
import android.util.DisplayMetrics;

import com.mibelor.maid.main.resource.ResourceHelper;

// By-name lookups of strings, colours and drawables come from ResourceHelper.
public class AppResUtil extends ResourceHelper {

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getDimenId(Context context, String name) {
        return getIdentifier(context, name, "dimen");
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDisplaySize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }
}
