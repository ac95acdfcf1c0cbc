package com.mibelor.maid.main;

import android.content.Context;

public class FeatureSwitch {
    private static int style = -1;

    public static void setStyle(int value) {
        style = value;
    }

    public static boolean isEnabledFor(int defaultStyle, int[] styles) {
        int current = style < 0 ? defaultStyle : style;
        for (int s : styles) {
            if (s == current) {
                return true;
            }
        }
        return false;
    }

    public static boolean isQqCheckEnabled(Context context) {
        return context.getSharedPreferences("function_switch", Context.MODE_PRIVATE).getBoolean("qq_check", false);
    }
}
