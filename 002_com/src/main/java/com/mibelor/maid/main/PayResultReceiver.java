package com.mibelor.maid.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PayResultReceiver extends BroadcastReceiver {
    private static final String TAG = "PayResultReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: action=" + intent.getAction() + ", type=" + intent.getIntExtra("type", -1)
                + ", result=" + intent.getIntExtra("result", -1));
    }
}
