// Stand-in for com.android.download.FileDownloader (private download library): HttpURLConnection download to a file, called members only.
package com.android.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

    public interface Callback extends Downloader.Callback {
    }

    public static void download(Context context, final String url, final File file, final Downloader.Callback callback,
            boolean async) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                download(url, file, callback);
            }
        };
        if (async) {
            new Thread(task, "FileDownloader").start();
        } else {
            task.run();
        }
    }

    private static void download(String url, File file, Downloader.Callback callback) {
        callback.onStart();
        String error = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                error = "HTTP " + code;
            } else {
                long total = connection.getContentLengthLong();
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastProgress = -1;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            int progress = (int) (done * 100 / total);
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                callback.onProgress(progress);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            file.delete();
            error = String.valueOf(e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (error == null) {
            callback.onSuccess(file.getAbsolutePath());
        } else {
            callback.onFailed(error);
        }
    }
}
