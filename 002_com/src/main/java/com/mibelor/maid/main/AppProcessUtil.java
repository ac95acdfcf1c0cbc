package com.mibelor.maid.main;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.mibelor.maid.VirtualAppManager;

public class AppProcessUtil {
    private static final String TAG = "AppProcessUtil";

    /** Stops the running clone of appInfo in its space; processName null means all its processes. */
    public static void stopApp(Context context, String processName, AppInfo appInfo) {
        Log.d(TAG, "stopApp: " + appInfo.getAppPackageName() + ", uid = " + appInfo.getUid() + ", process = " + processName);
        if (processName != null) {
            for (ActivityManager.RunningAppProcessInfo info : AppDataCache.getInstance().getRunningProcesses(appInfo.getUid())) {
                if (processName.equals(info.processName)) {
                    Process.killProcess(info.pid);
                }
            }
            return;
        }
        VirtualAppManager.getInstance().stopApp(appInfo.getAppPackageName(), appInfo.getUid());
    }
}
