package com.mibelor.maid.main;

import android.content.Context;

public class AppContext {

    public static Context getContext() {
        return AppUtil.getAppContext();
    }
}
