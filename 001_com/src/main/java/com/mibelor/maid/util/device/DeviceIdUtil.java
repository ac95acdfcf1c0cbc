package com.mibelor.maid.util.device;

import android.os.Build;

public class DeviceIdUtil {
    public static boolean debugMode;
    public static boolean testMode;

    public static String getBrand() {
        return Build.BRAND;
    }
}
