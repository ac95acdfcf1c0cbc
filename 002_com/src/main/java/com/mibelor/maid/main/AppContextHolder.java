package com.mibelor.maid.main;

import android.content.Context;

public class AppContextHolder {

    public static Context getContext() {
        return AppUtil.getAppContext();
    }
}
