package com.mibelor.maid.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JarLoader {
    private static final String TAG = "JarLoader";

    public static boolean prepare(Context context, String identifying, File dir, String assetFileName) {
        File target = new File(dir, assetFileName);
        if (target.exists()) {
            return true;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try (InputStream in = context.getAssets().open(assetFileName);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            Logger.debug(TAG, "prepare " + identifying + " failed: " + e);
            target.delete();
            return false;
        }
    }
}
