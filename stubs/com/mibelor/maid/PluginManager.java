// Stand-in for the clone engine's plugin manager (a host program, not rebuilt): plugin paths and the versions of loaded jars.
package com.mibelor.maid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class PluginManager {
    private static final String PREFS_NAME = "plugin_jar_versions";

    private static PluginManager instance;
    private Context context;

    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    public void init(Context context) {
        if (this.context == null && context != null) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }
    }

    public static void attach(Context context) {
        getInstance().init(context);
    }

    public static String getResRootDir(Context context) {
        GameResManager manager = GameResManager.getInstance();
        manager.init(context);
        return manager.getRootPath();
    }

    public String getSavePath(String gameLib) {
        GameResManager manager = GameResManager.getInstance();
        manager.init(context);
        return manager.getAppPath(gameLib);
    }

    public String getJarVersion(String identifying) {
        return prefs(context).getString(identifying, "0");
    }

    public static void updateJarVersion(Context context, String version, String identifying) {
        prefs(context).edit().putString(identifying, version).commit();
    }

    public static int getLoadedJarVersion(Context context, String identifying) {
        return Integer.parseInt(prefs(context).getString(identifying, "0"));
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        return PackageUtils.drawableToBitmap(drawable);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
