package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class FileHelper {
    private static final String TAG = "FileHelper";

    public static String getAppListRoot(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }

    public static void extractAppList(final String apkPath, String dirPath, final String entryName, final long offset,
                                      Context context, int retry, boolean async, final String outputPath,
                                      final long length) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                File out = new File(outputPath);
                File tmp = new File(outputPath + ".tmp");
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (RandomAccessFile in = new RandomAccessFile(apkPath, "r");
                     OutputStream os = new FileOutputStream(tmp)) {
                    in.seek(offset);
                    byte[] buffer = new byte[8192];
                    long remaining = length;
                    while (remaining > 0) {
                        int read = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                        if (read < 0) {
                            break;
                        }
                        os.write(buffer, 0, read);
                        remaining -= read;
                    }
                } catch (IOException e) {
                    Logger.d(TAG, "extractAppList " + entryName + " failed: " + e.getMessage());
                    tmp.delete();
                    return;
                }
                out.delete();
                boolean ok = tmp.renameTo(out);
                Logger.d(TAG, "extractAppList " + entryName + " -> " + outputPath + ", ok = " + ok);
            }
        };
        if (async) {
            ThreadUtil.runInBackground(task);
        } else {
            task.run();
        }
    }

    public static boolean applyModel(Context context, boolean forAllApps, String model) {
        SharedPreferences prefs = context.getSharedPreferences("about_fake_device", Context.MODE_PRIVATE);
        return prefs.edit()
                .putString("fake_model", model)
                .putBoolean("fake_model_all", forAllApps)
                .commit();
    }
}
