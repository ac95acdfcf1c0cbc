package com.mibelor.maid.main;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class LogHelper {

    private static final String TAG = "LogHelper";

    public static boolean enabled = false;

    private static LogHelper instance;

    private Context context;
    private Process logcatProcess;

    public static synchronized LogHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogHelper();
            instance.context = context;
        }
        return instance;
    }

    public static String getLogFilePath(Context context) {
        File dir = context.getExternalFilesDir("log");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "log");
        }
        dir.mkdirs();
        return new File(dir, context.getPackageName() + "_log.txt").getAbsolutePath();
    }

    public void init(Context context) {
        this.context = context;
    }

    public synchronized void start() {
        enabled = true;
        if (logcatProcess != null) {
            return;
        }
        String path = getLogFilePath(context);
        try {
            logcatProcess = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "-f", path});
        } catch (IOException e) {
            Log.e(TAG, "start logcat failed: " + e);
        }
    }

    public synchronized void stop() {
        enabled = false;
        if (logcatProcess != null) {
            logcatProcess.destroy();
            logcatProcess = null;
        }
    }
}
