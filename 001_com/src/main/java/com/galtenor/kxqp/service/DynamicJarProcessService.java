package com.galtenor.kxqp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mibelor.maid.main.UpdateChecker;

public class DynamicJarProcessService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String action = intent != null ? intent.getAction() : null;
        if ((getPackageName() + ".action_check_new_version").equals(action)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UpdateChecker.getInstance(DynamicJarProcessService.this).checkUpdate(DynamicJarProcessService.this, true);
                    stopSelf(startId);
                }
            }).start();
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }
}
