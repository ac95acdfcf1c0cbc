package com.mibelor.maid.main.cleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.galtenor.kxqp.util.LogUtil;

import java.util.List;

public class ProcessCleaner {
    private static final String TAG = "ProcessCleaner";

    // 主界面退出后结束只在启动阶段使用的辅助进程
    public static void clean(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        String helperProcess = context.getPackageName() + ":dynamic_jar";
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (helperProcess.equals(info.processName) && info.pid != Process.myPid() && info.uid == Process.myUid()) {
                LogUtil.d(TAG, "clean: kill " + info.processName + " " + info.pid);
                Process.killProcess(info.pid);
            }
        }
    }
}
