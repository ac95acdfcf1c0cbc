package com.galtenor.kxqp.util;

public class DisplayStyleUtil {
    private static int displayStyle = -1;

    public static void setDisplayStyle(int style) {
        displayStyle = style;
    }
}
