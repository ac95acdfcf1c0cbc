package com.mibelor.maid;

import android.content.Context;
import android.net.ConnectivityManager;

import com.mibelor.maid.main.ContextProvider;

public class AppState {

    // 流量节省模式未开启时视为不受限
    public static boolean isUnrestricted() {
        Context context = ContextProvider.getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && !cm.isActiveNetworkMetered()
                || cm != null && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED;
    }
}
