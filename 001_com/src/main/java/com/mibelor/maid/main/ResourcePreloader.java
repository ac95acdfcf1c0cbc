package com.mibelor.maid.main;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;

/**
 * Warms up resources used by the first screens, off the main thread.
 */
public class ResourcePreloader {

    public static void preload(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = context.getApplicationInfo();
        info.loadIcon(pm);
        info.loadLabel(pm);
    }

    public static void preloadMore(Context context) {
        LayoutInflater.from(context);
        context.getResources().getDisplayMetrics();
    }
}
