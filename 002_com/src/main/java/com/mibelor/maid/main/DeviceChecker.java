package com.mibelor.maid.main;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

public class DeviceChecker {
    public static final int STYLE_GRID = 0;
    public static final int STYLE_LIST = 1;
    public static final int STYLE_LARGE = 2;
    public static final int STYLE_CARD = 3;
    public static final int STYLE_COMPACT = 4;
    public static final int STYLE_SIMPLE = 5;

    private static final int GUIDE_STYLE = STYLE_GRID;

    public static boolean isListStyle() {
        return GUIDE_STYLE == STYLE_LIST;
    }

    public static boolean isLargeStyle() {
        return GUIDE_STYLE == STYLE_LARGE;
    }

    public static boolean isCardStyle() {
        return GUIDE_STYLE == STYLE_CARD;
    }

    public static boolean isCompactStyle() {
        return GUIDE_STYLE == STYLE_COMPACT;
    }

    public static boolean isSimpleStyle() {
        return GUIDE_STYLE == STYLE_SIMPLE;
    }

    public static boolean isDeviceSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isSupportedDevice() {
        return isDeviceSupported();
    }

    public static boolean isNightMode() {
        int mode = Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isSpecialDevice() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOldDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
