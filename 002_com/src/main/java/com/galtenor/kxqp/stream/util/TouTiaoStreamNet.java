package com.galtenor.kxqp.stream.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TouTiaoStreamNet {
    private static TouTiaoStreamNet instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface NetCallBack {
        void onSuccess(String response);

        void onFailed(String errorMsg);
    }

    private TouTiaoStreamNet(Context context) {
    }

    public static synchronized TouTiaoStreamNet getInstance(Context context) {
        if (instance == null) {
            instance = new TouTiaoStreamNet(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void post(final String url, final String content, final NetCallBack callBack) {
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(content.getBytes(StandardCharsets.UTF_8));
                    }
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        deliverFailed(callBack, "http " + code);
                        return;
                    }
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] data = new byte[4096];
                        int n;
                        while ((n = in.read(data)) > 0) {
                            buffer.write(data, 0, n);
                        }
                    }
                    final String response = buffer.toString("UTF-8");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(response);
                        }
                    });
                } catch (Exception e) {
                    deliverFailed(callBack, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private void deliverFailed(final NetCallBack callBack, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailed(message);
            }
        });
    }

    public synchronized void destroy() {
        executor.shutdownNow();
    }
}
