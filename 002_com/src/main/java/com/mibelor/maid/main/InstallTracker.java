package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class InstallTracker {

    private static volatile InstallTracker instance;
    private static int source;
    private static String pendingPackage = "";

    private final SharedPreferences prefs;

    private InstallTracker(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("install_tracker", Context.MODE_PRIVATE);
    }

    public static InstallTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (InstallTracker.class) {
                if (instance == null) {
                    instance = new InstallTracker(context);
                }
            }
        }
        return instance;
    }

    public static boolean isActive() {
        return !TextUtils.isEmpty(pendingPackage);
    }

    public static void setSource(int value) {
        source = value;
    }

    public static void setPackageName(String pkg) {
        pendingPackage = pkg;
    }

    public static String getPendingPackage() {
        return pendingPackage;
    }

    public static void setPendingPackage(String pkg) {
        pendingPackage = pkg;
    }

    public void saveUid(int uid, String pkg) {
        prefs.edit().putInt(pkg + "_uid", uid).putInt(pkg + "_source", source).apply();
    }

    public void record(int position, String pkg) {
        prefs.edit().putInt(pkg + "_position", position).apply();
    }
}
