package com.mibelor.maid.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mibelor.maid.ad.Md5Util;

import java.io.File;
import java.io.IOException;

public class AppStatusUtil {

    public static boolean isInstalled(Context context, String pkg, String md5) {
        String sourceDir;
        try {
            sourceDir = context.getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (TextUtils.isEmpty(md5)) {
            return true;
        }
        try {
            return md5.equalsIgnoreCase(Md5Util.getFileMd5(new File(sourceDir)));
        } catch (IOException e) {
            Logger.d("AppStatusUtil", "isInstalled " + pkg + ": " + e.getMessage());
            return false;
        }
    }
}
