package com.mibelor.maid.main;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DebugHelper {

    public static boolean isDebugMode(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
