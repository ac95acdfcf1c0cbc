package com.mibelor.maid.main;

import android.content.Context;

public class PluginPathHelper {

    // 插件解压目录：<dataDir>/gameplugins/<gameLib>
    public static String getPluginDir(Context context, String gameLib) {
        return context.getApplicationInfo().dataDir + "/gameplugins/" + gameLib;
    }

    // 归属于某个分身包的插件目录：<dataDir>/gameplugins/<ffhPkg>/<gameLib>
    public static String getFfhPluginDir(Context context, String gameLib, String ffhPkg) {
        return context.getApplicationInfo().dataDir + "/gameplugins/" + ffhPkg + "/" + gameLib;
    }
}
