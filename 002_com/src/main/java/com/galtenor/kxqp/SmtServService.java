package com.galtenor.kxqp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.galtenor.kxqp.util.LogUtil;
import com.mibelor.maid.main.SpJsonSaver;
import com.mibelor.maid.main.UploadService;

import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

public class SmtServService extends Service {
    private static final String TAG = "SmtServService";
    public static final String ACTION_UPLOAD = "com.galtenor.kxqp.action.upload";
    private static final String PREFS = "smt_service";

    private final IBinder binder = new Binder();
    private final Set<String> startedActivities = new LinkedHashSet<>();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handleIntent(intent);
        }
        return START_NOT_STICKY;
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            action = "";
        }
        String pkg = getPackageName();
        LogUtil.d(TAG, "handleIntent: action = " + action);
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (action.equals(ACTION_UPLOAD)) {
            // The app's uploader posts the statistics; the senders' extras go along.
            startService(new Intent(intent).setClass(this, UploadService.class));
        } else if (action.equals(pkg + ".action.write.info")) {
            int type = intent.getIntExtra("type", 0);
            String info = intent.getStringExtra("info");
            if (type == 5) {
                SpJsonSaver.saveJsonToSp(this, info);
            } else {
                prefs.edit().putString("info_" + type, describe(intent.getExtras())).apply();
            }
        } else if (action.equals(pkg + ".action.add.start.activity")) {
            startedActivities.add(intent.getStringExtra("activity"));
        } else if (action.equals(pkg + ".action.remove.stop.activity")) {
            startedActivities.remove(intent.getStringExtra("activity"));
        } else if (action.equals(pkg + ".action.app_use_time")) {
            long total = prefs.getLong("app_use_time", 0L) + intent.getLongExtra("activityTime", 0L);
            prefs.edit().putLong("app_use_time", total).apply();
        } else {
            prefs.edit().putString("last_" + action, describe(intent.getExtras())).apply();
        }
    }

    private static String describe(Bundle extras) {
        JSONObject json = new JSONObject();
        if (extras != null) {
            for (String key : extras.keySet()) {
                try {
                    json.put(key, String.valueOf(extras.get(key)));
                } catch (Exception ignored) {
                }
            }
        }
        return json.toString();
    }
}
