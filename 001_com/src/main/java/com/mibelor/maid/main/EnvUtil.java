package com.mibelor.maid.main;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class EnvUtil {

    public static Context getContext() {
        return AppContext.getContext();
    }

    public static boolean isDebug(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
