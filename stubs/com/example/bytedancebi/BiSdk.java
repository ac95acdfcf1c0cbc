// Stand-in for com.example.bytedancebi.BiSdk (private analytics SDK): keeps the configuration it is given, called members only.
package com.example.bytedancebi;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class BiSdk {
    static Context appContext;
    static BiConfig config;

    public static void init(Context context, BiConfig biConfig, Activity activity) {
        appContext = context.getApplicationContext();
        config = biConfig;
        BiHelper.refreshSsid();
        Log.d("BiSdk", "init: " + biConfig);
    }
}
