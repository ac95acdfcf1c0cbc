package com.galtenor.kxqp.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.mibelor.maid.main.PrefsHelper;

public class HaveNewVersionReceiver extends BroadcastReceiver {
    private static final String TAG = "HaveNewVersionReceiver";
    public static final String ACTION = "HaveNewVersion";

    public HaveNewVersionReceiver(Context context) {
        IntentFilter filter = new IntentFilter(ACTION);
        context.getApplicationContext().registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION.equals(intent.getAction())) {
            return;
        }
        Log.d(TAG, "onReceive: from = " + intent.getStringExtra("from")
                + ", showDialog = " + intent.getStringExtra("showDialog"));
        PrefsHelper.getInstance(context).putBoolean("isNewVersion", true);
    }

    public void release(Context context) {
        context.getApplicationContext().unregisterReceiver(this);
    }
}
