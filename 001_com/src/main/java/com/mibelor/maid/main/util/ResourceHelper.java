package com.mibelor.maid.main.util;

import android.content.Context;

public class ResourceHelper {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
