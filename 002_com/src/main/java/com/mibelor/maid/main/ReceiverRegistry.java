package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mibelor.maid.LocaleChangeReceiver;

public class ReceiverRegistry {
    private static boolean registered = false;

    public static synchronized void registerReceiver(Context context) {
        if (registered) {
            return;
        }
        registered = true;
        context.registerReceiver(new LocaleChangeReceiver(), new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
    }
}
