package com.mibelor.maid.main;

import android.os.Build;

public class OsInfoUtil {

    public static String getOsName() {
        return Build.MANUFACTURER + " " + Build.DISPLAY;
    }
}
