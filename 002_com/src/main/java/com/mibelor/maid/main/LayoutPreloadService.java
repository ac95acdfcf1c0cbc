package com.mibelor.maid.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.InflateException;
import android.view.LayoutInflater;

import com.mibelor.maid.R;
import com.galtenor.kxqp.util.LogUtil;

public class LayoutPreloadService extends Service {
    private static final String TAG = "LayoutPreloadService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "action.inflate.main.layout".equals(intent.getAction())) {
            // 提前加载主界面布局，预热资源与类
            try {
                LayoutInflater.from(this).inflate(R.layout.aj5, null);
            } catch (InflateException e) {
                LogUtil.e(TAG, "preload main layout: " + e.getMessage());
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
