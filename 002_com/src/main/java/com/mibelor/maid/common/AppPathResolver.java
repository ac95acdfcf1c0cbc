package com.mibelor.maid.common;

import android.content.Context;

import java.io.File;

/** Where APKs for the clone engine live under this app's files dir ("packages/..."). */
public class AppPathResolver {

    /** Per-space directory of the 64-bit APKs, ending in "/". */
    public static String getApkDir(Context context, String pkg, int uid) {
        File dir = new File(context.getFilesDir(), "packages/apk64/" + uid);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    private static File getDownloadDir(Context context) {
        return new File(context.getFilesDir(), "packages/downloadDir");
    }

    /** Deletes what the download of pkg left behind in the download directory. */
    public static void clearDownloadCache(Context context, String pkg) {
        File[] files = getDownloadDir(context).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.getName().startsWith(pkg)) {
                f.delete();
            }
        }
    }
}
