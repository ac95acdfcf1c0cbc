package com.galtenor.kxqp;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

public class ProcessUtil {

    public static String getCurrentProcessName() {
        return Application.getProcessName();
    }

    public static String getProcessName() {
        return getCurrentProcessName();
    }

    public static boolean isMainProcess(Context context) {
        return TextUtils.equals(getCurrentProcessName(), context.getPackageName());
    }

    public static boolean canWriteLocally(Context context) {
        return isMainProcess(context);
    }
}
