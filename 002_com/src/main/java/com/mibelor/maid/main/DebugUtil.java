package com.mibelor.maid.main;

import android.content.Context;

public class DebugUtil {

    public static boolean isDebugMode(Context context) {
        return DebugHelper.isDebugMode(context);
    }
}
