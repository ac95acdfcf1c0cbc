package com.mibelor.maid;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class AppRunner {
    private static final String TAG = "AppRunner";
    private static AppRunner instance;

    private final Set<String> running = new HashSet<>();

    private AppRunner() {
    }

    public static synchronized AppRunner getInstance() {
        if (instance == null) {
            instance = new AppRunner();
        }
        return instance;
    }

    public boolean launchApp(Context context, String path, String pkg, int uid, boolean forbidVpn) {
        Log.d(TAG, "launchApp pkg=" + pkg + ", uid=" + uid + ", path=" + path + ", forbidVpn=" + forbidVpn);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            Log.w(TAG, "launchApp: no launch intent for " + pkg);
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("user", uid);
        context.startActivity(intent);
        synchronized (running) {
            running.add(pkg + ":" + uid);
        }
        return true;
    }

    public boolean launchArm64App(Context context, String path, String pkg, int uid) {
        return launchApp(context, path, pkg, uid, false);
    }

    public boolean isAppRunning(Context context, String pkg, int uid) {
        synchronized (running) {
            // Launched here, and not exited or killed since: the system still lists its process.
            return running.contains(pkg + ":" + uid) && PlatSdk.getInstance().isProcessRunning(context, pkg, uid);
        }
    }
}
