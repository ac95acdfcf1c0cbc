package com.mibelor.maid.main;

import android.content.Context;

public class ContextProvider {

    public static Context getContext() {
        return AppUtil.getAppContext();
    }
}
