package com.mibelor.maid.main;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.maid.VirtualAppManager;

import java.io.File;

public class PluginHelper {

    public static String getPluginName(String pkg, int uid) {
        Context context = AppUtil.getAppContext();
        if (VirtualAppManager.getInstance().getApkPath(context, pkg, uid) == null) {
            return null;
        }
        String[] names = new File(VirtualAppManager.getGamePluginDir(context, pkg, uid)).list();
        if (names == null || names.length == 0) {
            return null;
        }
        return TextUtils.join(",", names);
    }

    public static boolean isPluginEnabled(String pkg, int uid, String plugin) {
        Context context = AppUtil.getAppContext();
        return new File(VirtualAppManager.getGamePluginDir(context, pkg, uid), plugin).exists();
    }
}
