package com.mibelor.maid.util;

import android.content.Context;

public class ProcessHelper {
    private static final ProcessHelper INSTANCE = new ProcessHelper();

    private Context appContext;

    public static ProcessHelper getInstance() {
        return INSTANCE;
    }

    public void prepare(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
            Logger.debug("ProcessHelper", "prepare: " + appContext.getPackageName());
        }
    }
}
