package com.mibelor.maid.main;

import android.content.Context;
import android.os.Build;

public class DeviceCheckUtil {

    // 分身引擎只支持 ARM 架构的设备
    public static boolean isSupportedDevice(Context context) {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("arm")) {
                return true;
            }
        }
        return false;
    }
}
