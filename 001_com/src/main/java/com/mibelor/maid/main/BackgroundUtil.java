package com.mibelor.maid.main;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.galtenor.kxqp.util.resource.ViewResourceUtil;

public class BackgroundUtil {

    public static void setBackground(TextView view, Drawable drawable, String name) {
        ViewResourceUtil.setBackground(view, drawable, name);
    }
}
