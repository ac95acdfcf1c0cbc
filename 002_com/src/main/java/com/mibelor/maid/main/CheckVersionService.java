package com.mibelor.maid.main;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.galtenor.kxqp.util.LogUtil;

public class CheckVersionService extends Service {
    private static final String TAG = "CheckVersionService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String action = intent != null ? intent.getAction() : null;
        LogUtil.d(TAG, "onStartCommand: " + action);
        if ((getPackageName() + ".action_check_new_version").equals(action)
                || (getPackageName() + ".action_main_process_check_version").equals(action)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    checkNewVersion();
                    stopSelf(startId);
                }
            }).start();
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private void checkNewVersion() {
        AppUpdateChecker checker = AppUpdateChecker.getInstance(getApplicationContext());
        boolean hasNewVersion = checker.checkUpdate(getApplicationContext(), false);
        LogUtil.d(TAG, "checkNewVersion: " + hasNewVersion);
        getSharedPreferences("process_check_version", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)
                .edit()
                .putBoolean("hasNewVersion_" + checker.getVersionCode(), hasNewVersion)
                .apply();
    }
}
