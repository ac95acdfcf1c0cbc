package com.mibelor.maid.main;

import android.content.Context;

public class GuideReporter {

    /** Reports the packages added through the one-tap guide, as "a;b;". */
    public static void report(Context context, String pkgs) {
        EventTracker.getInstance().newEvent().setName("guide_add_apps").setData(pkgs).build().report(context);
    }
}
