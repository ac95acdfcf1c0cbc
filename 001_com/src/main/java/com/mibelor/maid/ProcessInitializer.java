package com.mibelor.maid;

import android.app.Application;

import com.mibelor.maid.main.Logger;

/**
 * Per-process initialization of the clone platform; runs once for each process.
 */
public class ProcessInitializer {
    private static ProcessInitializer instance;

    private Application application;
    private boolean initialized;

    public static synchronized ProcessInitializer getInstance() {
        if (instance == null) {
            instance = new ProcessInitializer();
        }
        return instance;
    }

    public synchronized void initProcess(Application application) {
        if (initialized) {
            return;
        }
        this.application = application;
        initialized = true;
        Logger.d("ProcessInitializer", "initProcess: " + application.getPackageName());
    }
}
