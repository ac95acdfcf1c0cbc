package com.mibelor.maid.main.util;

import android.content.Context;
import android.os.Build;

public class DeviceVersionUtil {

    public static int getChannel(Context context) {
        return com.mibelor.maid.main.device.DeviceVersionUtil.getChannel(context);
    }

    public static int getSubChannel(Context context) {
        return com.mibelor.maid.main.device.DeviceVersionUtil.getSubChannel(context);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }
}
