package com.galtenor.kxqp.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageViewUtil {

    public static void setDrawable(ImageView imageView, Drawable drawable, String tag) {
        LogUtil.info("ImageViewUtil", "setDrawable: " + tag);
        imageView.setImageDrawable(drawable);
    }
}
