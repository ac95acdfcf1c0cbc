package com.galtenor.kxqp.stream.impl;

import android.util.Log;
import android.view.View;

public class StreamAd {
    private static final String TAG = "StreamAd";

    public int plat;

    public void expouseView(View view, int position) {
        Log.d(TAG, "expouseView: plat=" + plat + ", position=" + position);
    }

    public void clickView(View view, int position) {
        Log.d(TAG, "clickView: plat=" + plat + ", position=" + position);
    }
}
