package com.mibelor.maid;

import android.content.Context;

import com.mibelor.maid.main.DeviceCheckUtil;

public class ApkUtils {

    public static boolean isSupportedDevice(Context context) {
        return DeviceCheckUtil.isSupportedDevice(context);
    }
}
