package com.mibelor.maid;

import android.content.Context;
import android.util.Log;

import com.mibelor.maid.main.SpUtil;

/** Launch side of the clone engine, on top of VirtualAppManager. */
public class PluginEngine {
    private static final String TAG = "PluginEngine";
    private static final PluginEngine INSTANCE = new PluginEngine();

    /** Set when the next start must rebuild the clone from its APK first. */
    public boolean needReinstall;

    public static PluginEngine getInstance() {
        return INSTANCE;
    }

    public boolean startAppWithPlugin(Context context, String apkPath, String pkg, int uid, boolean withPlugin) {
        if (needReinstall) {
            boolean rebuilt = new VirtualAppManager.Builder().setApkPath(apkPath).setUid(uid).setMulti(true)
                    .setInstall(true).build(context);
            Log.d(TAG, "startAppWithPlugin: reinstall " + pkg + ", " + uid + " = " + rebuilt);
            if (rebuilt) {
                needReinstall = false;
            }
        }
        return VirtualAppManager.getInstance().startAppWithCheck(context, apkPath, pkg, uid, withPlugin, false);
    }

    public boolean isProcessRunning(Context context, String pkg, int uid) {
        return VirtualAppManager.getInstance().isProcessRunning(context, pkg, uid);
    }

    public void stopApp(Context context, String pkg, int uid) {
        VirtualAppManager.getInstance().stopApp(pkg, uid);
    }

    /** Stores the CPU and memory limits of the clone pkg in space uid ("process_limits"). */
    public void setProcessLimits(Context context, String pkg, int uid, boolean enabled, double cpu, double memory) {
        String key = pkg + "_" + uid;
        SpUtil.putBoolean(context, "process_limits", key + "_enabled", enabled);
        SpUtil.putString(context, "process_limits", key + "_cpu", String.valueOf(cpu));
        SpUtil.putString(context, "process_limits", key + "_memory", String.valueOf(memory));
    }
}
