package com.galtenor.kxqp.util;

import android.content.Context;

import com.mibelor.maid.main.RecommendListUtil;

/**
 * Settings of the process the main page runs in: its ABI, and the hot-package list it loads from
 * the server once the page is up.
 */
public class ProcessConfig {
    private static final ProcessConfig INSTANCE = new ProcessConfig();

    private volatile boolean is64Bit;

    public static ProcessConfig getInstance() {
        return INSTANCE;
    }

    public void setIs64Bit(boolean is64Bit) {
        this.is64Bit = is64Bit;
    }

    public void load(Context context) {
        LogUtil.d("ProcessConfig", "load: is64Bit = " + is64Bit);
        RecommendListUtil.getInstance().fetchHotPackages(context);
    }
}
