package com.mibelor.maid.main;

import android.content.Context;

public class DimenUtil {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
