package com.mibelor.maid.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class MessageUtils {
    public static final int DEFAULT_DURATION = Toast.LENGTH_SHORT;

    public static void show(final Context context, final int resId, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, resId, duration).show();
            }
        });
    }
}
