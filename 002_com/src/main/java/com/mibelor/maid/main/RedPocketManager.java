package com.mibelor.maid.main;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

/** The red-pocket ad of the content pages; the ad SDK is not in this build, so no ad fills and no view is made. */
public class RedPocketManager {
    private static final String TAG = "RedPocketManager";

    public RedPocketView redPocketView;

    public interface RedPocketView {
        void resume();

        void pause();

        void destroy();

        void release(Context context);
    }

    /** Asks for the red-pocket ad of page type; no ad fills. */
    public void requestRedPocket(Context context, int type) {
        Log.d(TAG, "requestRedPocket: type = " + type + ", no ad");
    }

    /** Shows the cached red-pocket ad of page type through handler; with no ad cached, nothing is shown. */
    public void requestRedPocket(Context context, Handler handler, int type) {
        String cached = context.getSharedPreferences("adSwitcher", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getString("redPocket2", "");
        Log.d(TAG, "requestRedPocket: type = " + type + ", cached = " + !TextUtils.isEmpty(cached) + ", no ad");
    }
}
