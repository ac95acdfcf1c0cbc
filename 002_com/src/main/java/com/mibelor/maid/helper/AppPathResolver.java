package com.mibelor.maid.helper;

import android.content.Context;

import java.io.File;

public class AppPathResolver {

    /** Deletes what the download directory ("packages/downloadDir") still holds for pkg. */
    public static void clearDownloadCache(Context context, String pkg) {
        File[] files = new File(context.getApplicationInfo().dataDir, "packages/downloadDir").listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(pkg)) {
                file.delete();
            }
        }
    }
}
