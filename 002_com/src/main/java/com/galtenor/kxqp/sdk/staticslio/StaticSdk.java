package com.galtenor.kxqp.sdk.staticslio;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Statistics SDK entry: keeps the product, provider authority, channel and first-start flag it was started with.
 */
public class StaticSdk {
    private static StaticSdk instance;

    private final Context context;
    private String productName;
    private String authority;
    private String channel;
    private int firstStart;
    private boolean initialized;

    private StaticSdk(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized StaticSdk getInstance(Context context) {
        if (instance == null) {
            instance = new StaticSdk(context);
        }
        return instance;
    }

    public synchronized void init(String productName, String authority, String channel, int firstStart) {
        this.productName = productName;
        this.authority = authority;
        this.channel = channel;
        this.firstStart = firstStart;
        this.initialized = true;
        SharedPreferences prefs = context.getSharedPreferences("staticslio", Context.MODE_PRIVATE);
        prefs.edit()
                .putString("product", productName)
                .putString("authority", authority)
                .putString("channel", channel)
                .putInt("first_start", firstStart)
                .putLong("init_time", System.currentTimeMillis())
                .apply();
    }

    public boolean isInitialized() {
        return initialized;
    }
}
