package com.mibelor.maid.main;

/**
 * One-time setup of the native side on old systems.
 */
public class NativeLibInitializer {
    private static boolean initialized;

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        Logger.d("NativeLibInitializer", "init");
    }
}
