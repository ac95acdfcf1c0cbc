// Stand-in for com.github.nativehandler.NativeCrashHandler (not on Maven Central; native library): called members only.
package com.github.nativehandler;

import android.content.Context;
import android.util.Log;

public class NativeCrashHandler {
    private static final String TAG = "NativeCrashHandler";
    private static NativeCrashHandler instance;
    private Context context;

    public static synchronized NativeCrashHandler getInstance() {
        if (instance == null) {
            instance = new NativeCrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Log.i(TAG, "native crash handler registered for " + this.context.getPackageName());
    }
}
