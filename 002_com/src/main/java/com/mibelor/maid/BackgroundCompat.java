package com.mibelor.maid;

import android.graphics.drawable.Drawable;
import android.view.View;

public class BackgroundCompat {

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
