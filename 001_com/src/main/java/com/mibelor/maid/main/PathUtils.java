package com.mibelor.maid.main;

import android.content.Context;

public class PathUtils {

    public static String getLibPath(Context context, String gameLib) {
        return PluginPathHelper.getPluginDir(context, gameLib);
    }

    public static String getPackageLibPath(Context context, String gameLib, String ffhPackage) {
        return PluginPathHelper.getFfhPluginDir(context, gameLib, ffhPackage);
    }
}
