package com.mibelor.maid.util;

import android.content.Context;
import android.os.Build;

import com.mibelor.maid.GameResManager;

public class StorageUtil {

    public static boolean isArm64Enabled(Context context) {
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    public static String getImportDir(Context context, String gameLib) {
        return getImportRoot(context) + gameLib + "/";
    }

    public static String getFfhImportDir(Context context, String gameLib, String ffhPkg) {
        return getImportRoot(context) + ffhPkg + "/" + gameLib + "/";
    }

    private static String getImportRoot(Context context) {
        GameResManager manager = GameResManager.getInstance();
        manager.init(context);
        return manager.getRootPath() + "import/";
    }
}
