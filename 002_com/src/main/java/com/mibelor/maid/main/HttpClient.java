package com.mibelor.maid.main;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient {
    private static final String TAG = "HttpClient";
    private static final int TIMEOUT = 15 * 1000;
    private static final HttpClient INSTANCE = new HttpClient();

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface HttpCallback {
        void onSuccess(String response);

        default void onFailed(String message) {
            onFailure(message);
        }

        default void onFailure(String message) {
        }
    }

    public interface Callback extends HttpCallback {
    }

    public interface ResponseCallback extends HttpCallback {
    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void post(String url, String body, HttpCallback callback) {
        enqueue("POST", url, body, callback);
    }

    public void postRequest(String url, String body, HttpCallback callback) {
        enqueue("POST", url, body, callback);
    }

    public void get(String url, HttpCallback callback) {
        enqueue("GET", url, null, callback);
    }

    public void request(String url, HttpCallback callback) {
        enqueue("GET", url, null, callback);
    }

    private void enqueue(final String method, final String url, final String body, final HttpCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String response = null;
                String error = null;
                try {
                    response = execute(method, url, body);
                } catch (Exception e) {
                    Log.d(TAG, method + " " + url + " failed: " + e);
                    error = String.valueOf(e.getMessage());
                }
                if (callback == null) {
                    return;
                }
                final String result = response;
                final String message = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (message == null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailed(message);
                        }
                    }
                });
            }
        });
    }

    private String execute(String method, String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream os = conn.getOutputStream();
                os.write(bytes);
                os.close();
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("http code " + code);
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            is.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
