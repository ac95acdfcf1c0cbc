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

    /** Records that pkg was added to space uid along the current source (add path). */
    public void markAdded(int uid, String pkg) {
        prefs.edit().putInt(uid + "_" + pkg + "_path", source).apply();
    }

    /** The add path recorded for pkg in space uid, "" when none. */
    public String getPath(int uid, String pkg) {
        int path = prefs.getInt(uid + "_" + pkg + "_path", -1);
        return path < 0 ? "" : String.valueOf(path);
    }

    /** The event key of the add of pkg to space uid. */
    public static int getLabel(Context context, String pkg, int uid) {
        return (pkg + "_" + uid).hashCode();
    }
}
