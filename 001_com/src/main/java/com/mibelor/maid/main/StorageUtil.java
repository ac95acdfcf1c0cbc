package com.mibelor.maid.main;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class StorageUtil {

    public static boolean canUseExternalStorage(Context context) {
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
