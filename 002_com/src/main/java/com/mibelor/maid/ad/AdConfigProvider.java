package com.mibelor.maid.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;


public class AdConfigProvider {
    private static final String TAG = "AdConfigProvider";
    private static final long DEFAULT_QUERY_INTERVAL = 15 * 60;

    public long lastQueryTime = -1;
    public long lastPauseTime = -1;

    public void refresh(Context context) {
        lastQueryTime = System.currentTimeMillis();
        Log.d(TAG, "refresh: interval = " + getQueryInterval(context));
    }

    /** Seconds between ad pulls, as stored by the ad switcher config. */
    public long getQueryInterval(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        return prefs.getLong("rePullAdTime", DEFAULT_QUERY_INTERVAL);
    }

    /** Ad SDKs are not hosted here: no parallel ad controller is ever filled. */
    public AdController getController(Context context, int adType) {
        Log.d(TAG, "getController: adType = " + adType + ": no ad");
        return null;
    }

    public void destroy() {
        lastQueryTime = -1;
        lastPauseTime = -1;
    }
}
