package com.mibelor.maid.main;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImportHelper {
    private static final String TAG = "ImportHelper";

    public static boolean copyApk(Context context, String from, String to, boolean overwrite) {
        File src = new File(from);
        File dst = new File(to);
        if (!src.exists() || src.getAbsolutePath().equals(dst.getAbsolutePath())) {
            return false;
        }
        if (dst.exists() && !overwrite) {
            return false;
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File tmp = new File(to + ".tmp");
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            Logger.d(TAG, "copyApk " + from + " -> " + to + ": " + e.getMessage());
            tmp.delete();
            return false;
        }
        return tmp.renameTo(dst);
    }

    public static void setImported(Context context, String pkg, boolean imported) {
        context.getSharedPreferences("import_apk", Context.MODE_PRIVATE).edit().putBoolean(pkg, imported).apply();
    }
}
