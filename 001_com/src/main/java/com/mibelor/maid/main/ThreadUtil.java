package com.mibelor.maid.main;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService workerPool = Executors.newCachedThreadPool();
    private static final ExecutorService ioPool = Executors.newFixedThreadPool(4);
    private static final ExecutorService singleThread = Executors.newSingleThreadExecutor();

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void runInBackground(Runnable runnable) {
        workerPool.execute(runnable);
    }

    public static void runOnWorker(Runnable runnable) {
        workerPool.execute(runnable);
    }

    public static void runOnBackground(Runnable runnable) {
        workerPool.execute(runnable);
    }

    public static void runAsync(Runnable runnable) {
        workerPool.execute(runnable);
    }

    public static void execute(Runnable runnable) {
        workerPool.execute(runnable);
    }

    public static void executeInBackground(Runnable runnable) {
        workerPool.execute(runnable);
    }

    public static void runOnIo(Runnable runnable) {
        ioPool.execute(runnable);
    }

    public static void runOnIoThread(Runnable runnable) {
        ioPool.execute(runnable);
    }

    public static void runOnSingle(Runnable runnable) {
        singleThread.execute(runnable);
    }

    public static void runOnSingleThread(Runnable runnable) {
        singleThread.execute(runnable);
    }
}
