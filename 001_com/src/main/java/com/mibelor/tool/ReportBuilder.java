package com.mibelor.tool;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.mibelor.maid.main.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ANR watchdog: checks that the main thread keeps answering and uploads its stack to the report url when it
 * stays blocked.
 */
public class ReportBuilder {
    private static final String TAG = "ReportBuilder";
    private static final long TIMEOUT_MS = 5000;
    private static Thread watchdog;

    private final Context context;
    private String url;
    private boolean enabled;

    private ReportBuilder(Context context) {
        this.context = context;
    }

    public static ReportBuilder with(Context context) {
        return new ReportBuilder(context);
    }

    public ReportBuilder url(String url) {
        this.url = url;
        return this;
    }

    public ReportBuilder enable(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public void start() {
        if (!enabled || url == null) {
            return;
        }
        synchronized (ReportBuilder.class) {
            if (watchdog != null) {
                return;
            }
            watchdog = new Thread(new Runnable() {
                @Override
                public void run() {
                    watch();
                }
            }, "anr-watchdog");
            watchdog.setDaemon(true);
            watchdog.start();
        }
    }

    private void watch() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        boolean reported = false;
        while (true) {
            final boolean[] answered = {false};
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    answered[0] = true;
                }
            });
            try {
                Thread.sleep(TIMEOUT_MS);
            } catch (InterruptedException e) {
                return;
            }
            if (answered[0]) {
                reported = false;
            } else if (!reported) {
                reported = true;
                report(Looper.getMainLooper().getThread().getStackTrace());
            }
        }
    }

    private void report(StackTraceElement[] stack) {
        StringBuilder body = new StringBuilder();
        body.append("pkg=").append(context.getPackageName())
                .append("\nmodel=").append(Build.MODEL)
                .append("\nsdk=").append(Build.VERSION.SDK_INT)
                .append("\ntime=").append(System.currentTimeMillis())
                .append("\nmain thread blocked:\n");
        for (StackTraceElement element : stack) {
            body.append("    at ").append(element).append('\n');
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            Logger.d(TAG, "report: " + conn.getResponseCode());
        } catch (Exception e) {
            Logger.e(TAG, "report: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
