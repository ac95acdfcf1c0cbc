package com.mibelor.maid.main;

public class ComponentInitializer {
    private static final String TAG = "ComponentInitializer";

    private static final int STATE_NONE = 0;
    private static final int STATE_INITED = 1;
    private static final int STATE_LOADED = 2;
    private static final int STATE_STARTED = 3;

    private static int state = STATE_NONE;

    public static synchronized void init() {
        if (state < STATE_INITED) {
            state = STATE_INITED;
            Logger.d(TAG, "init");
        }
    }

    public static synchronized void load() {
        if (state == STATE_INITED) {
            state = STATE_LOADED;
            Logger.d(TAG, "load");
        }
    }

    public static synchronized void start() {
        if (state == STATE_LOADED) {
            state = STATE_STARTED;
            Logger.d(TAG, "start");
        }
    }
}
