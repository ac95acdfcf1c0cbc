package com.galtenor.kxqp.repository;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.LayoutInflater;

import com.mibelor.maid.R;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.ThreadUtil;

/**
 * Background work of the olle process: inflates the main layout once so that its classes and resources are warm.
 */
public class WorkService extends Service {
    public static final String ACTION_INFLATE_MAIN_LAYOUT = "action.inflate.main.layout";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && ACTION_INFLATE_MAIN_LAYOUT.equals(intent.getAction())) {
            ThreadUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        LayoutInflater.from(WorkService.this).inflate(R.layout.ly_mainactivity, null);
                    } catch (Exception e) {
                        Logger.e("WorkService", "inflate main layout: " + e);
                    }
                    stopSelf(startId);
                }
            });
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }
}
