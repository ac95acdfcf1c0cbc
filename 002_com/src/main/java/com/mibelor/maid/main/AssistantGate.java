package com.mibelor.maid.main;

import android.app.Activity;

public class AssistantGate {

    /** True while the activity can still take UI work: present, not finishing and not destroyed. */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
