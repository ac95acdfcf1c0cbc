package com.mibelor.maid.main;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtil {
    private static final String TAG = "HttpUtil";
    private static final int DEFAULT_TIMEOUT = 10000;

    public static String get(String url) {
        return get(url, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
    }

    public static String get(String url, int readTimeout, int connectTimeout) {
        return request("GET", url, null, readTimeout, connectTimeout);
    }

    public static String post(String url, String body) {
        return request("POST", url, body, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
    }

    public static String postWithTimeout(String url, String body, int readTimeout, int connectTimeout) {
        return request("POST", url, body, readTimeout, connectTimeout);
    }

    private static String request(String method, String url, String body, int readTimeout, int connectTimeout) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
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
                Logger.d(TAG, method + " " + url + " http code " + code);
                return null;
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
        } catch (Exception e) {
            Logger.d(TAG, method + " " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
