package com.mibelor.maid;

import android.app.Application;

public class AppConfig {
    private static final AppConfig CONFIG = new AppConfig();

    public static AppConfig getConfig() {
        return CONFIG;
    }

    public static String getProcessName() {
        return Application.getProcessName();
    }

    public static String getVersionType() {
        return getProcessName();
    }

    public static String getConfigInfo() {
        return "process=" + getProcessName();
    }
}
