package com.mibelor.maid;

import android.content.res.Resources;
import android.view.View;

public class BackgroundHelper {

    public static void setBackgroundDrawable(int resId, View view, Resources resources) {
        if (view != null && resId > 0) {
            view.setBackground(resources.getDrawable(resId));
        }
    }
}
