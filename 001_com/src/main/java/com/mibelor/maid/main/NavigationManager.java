package com.mibelor.maid.main;

import android.app.Activity;
import android.content.Context;

public class NavigationManager {
    private static final NavigationManager INSTANCE = new NavigationManager();

    public static NavigationManager getInstance() {
        return INSTANCE;
    }

    /** Leaves the screen context shows; without animation when animate is false. */
    public void handleBack(Context context, boolean animate) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.finish();
            if (!animate) {
                activity.overridePendingTransition(0, 0);
            }
        }
    }
}
