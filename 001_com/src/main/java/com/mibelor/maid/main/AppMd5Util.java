package com.mibelor.maid.main;

import android.content.Context;

import com.mibelor.maid.ad.Md5Util;

import java.io.File;
import java.io.IOException;

public class AppMd5Util {

    public static String getAppMd5(Context context, String pkg) {
        File apk = new File(DownloadHelper.getInnerApkPath(context, pkg));
        if (!apk.isFile()) {
            return "";
        }
        try {
            return Md5Util.getFileMd5(apk);
        } catch (IOException e) {
            Logger.d("AppMd5Util", "getAppMd5 " + pkg + ": " + e.getMessage());
            return "";
        }
    }
}
