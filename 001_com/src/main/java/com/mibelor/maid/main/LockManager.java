package com.mibelor.maid.main;

import android.content.Context;

import com.mibelor.maid.ApkUtils;

public class LockManager {
    private static final String TAG = "LockManager";
    private static LockManager instance;

    private final Context context;
    private volatile boolean bound;

    private LockManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LockManager getInstance(Context context) {
        if (instance == null) {
            instance = new LockManager(context);
        }
        return instance;
    }

    public boolean isBound() {
        return bound;
    }

    public void bind() {
        bound = ApkUtils.supportsArm64();
        Logger.debug(TAG, "bind: " + bound);
    }
}
