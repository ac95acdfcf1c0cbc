package com.galtenor.kxqp.utils;

import android.content.Context;

import com.mibelor.maid.main.Logger;

/**
 * Holds the state of the clone platform in the main process: the base context it was attached to and
 * whether it has been initialized.
 */
public class PlatformManager {
    private static PlatformManager instance;

    private Context baseContext;
    private Context appContext;
    private volatile boolean initialized;

    public static synchronized PlatformManager getInstance() {
        if (instance == null) {
            instance = new PlatformManager();
        }
        return instance;
    }

    public void attach(Context base) {
        baseContext = base;
        Logger.d("PlatformManager", "attach");
    }

    public synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        initialized = true;
        Logger.d("PlatformManager", "init");
    }

    public boolean isInitialized() {
        return initialized;
    }
}
