package com.mibelor.maid.main.pay;

import android.content.Context;
import android.os.Build;

public class DeviceUtil {

    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE
                + ", API " + Build.VERSION.SDK_INT + ")";
    }
}
