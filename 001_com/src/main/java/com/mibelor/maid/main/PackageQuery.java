package com.mibelor.maid.main;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.mibelor.maid.PackageUtils;

import java.util.ArrayList;
import java.util.List;

public class PackageQuery {

    /** Packages named packName that the clone engine already holds in space userId. */
    public static List<String> queryPackages(Context context, String packName, int userId) {
        List<String> result = new ArrayList<>();
        if (AutoInstallManager.getInstance().getInstalledAppInfo(userId, packName, 0) != null) {
            result.add(packName);
        }
        return result;
    }

    public static boolean hasPhonePermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /** True once the clone engine that runs the apps is up in this process. */
    public static boolean isBaseAppReady(Context context) {
        return PackageUtils.isReady();
    }
}
