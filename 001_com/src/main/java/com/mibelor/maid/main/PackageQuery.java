package com.mibelor.maid.main;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.mibelor.maid.PackageUtils;

public class PackageQuery {

    public static boolean hasPhonePermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /** True once the clone engine that runs the apps is up in this process. */
    public static boolean isBaseAppReady(Context context) {
        return PackageUtils.isReady();
    }
}
