package com.galtenor.kxqp.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static ExecutorService workerPool;
    private static ExecutorService ioPool;
    private static ExecutorService serialExecutor;
    private static ExecutorService idleExecutor;

    private static synchronized ExecutorService worker() {
        if (workerPool == null || workerPool.isShutdown()) {
            workerPool = Executors.newCachedThreadPool();
        }
        return workerPool;
    }

    private static synchronized ExecutorService io() {
        if (ioPool == null || ioPool.isShutdown()) {
            ioPool = Executors.newFixedThreadPool(4);
        }
        return ioPool;
    }

    private static synchronized ExecutorService serial() {
        if (serialExecutor == null || serialExecutor.isShutdown()) {
            serialExecutor = Executors.newSingleThreadExecutor();
        }
        return serialExecutor;
    }

    private static synchronized ExecutorService idle() {
        if (idleExecutor == null || idleExecutor.isShutdown()) {
            idleExecutor = Executors.newSingleThreadExecutor(runnable -> new Thread(() -> {
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
                runnable.run();
            }, "ThreadUtil-idle"));
        }
        return idleExecutor;
    }

    public static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnMain(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        runOnMain(runnable);
    }

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void execute(Runnable runnable) {
        worker().execute(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        worker().execute(runnable);
    }

    public static void runOnBackground(Runnable runnable) {
        worker().execute(runnable);
    }

    public static void runAsync(Runnable runnable) {
        worker().execute(runnable);
    }

    public static void runOnWorker(Runnable runnable) {
        worker().execute(runnable);
    }

    public static void runOnWorker(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(() -> worker().execute(runnable), delayMillis);
    }

    public static void runOnWorkThread(Runnable runnable) {
        worker().execute(runnable);
    }

    public static void runOnWorkerThread(Runnable runnable) {
        worker().execute(runnable);
    }

    /** In order, one at a time: ShortcutActivity's resume pass reads what its create pass wrote on this pool. */
    public static void runOnPool(Runnable runnable) {
        serial().execute(runnable);
    }

    public static void runOnImmediate(Runnable runnable) {
        worker().execute(runnable);
    }

    public static void runOnIo(Runnable runnable) {
        io().execute(runnable);
    }

    public static void runOnSerial(Runnable runnable) {
        serial().execute(runnable);
    }

    public static void runInSingleThread(Runnable runnable) {
        serial().execute(runnable);
    }

    public static void runOnSingleThread(Runnable runnable) {
        serial().execute(runnable);
    }

    public static void runOnIdle(Runnable runnable) {
        idle().execute(runnable);
    }

    public static void removeTasks(String tag) {
        mainHandler.removeCallbacksAndMessages(tag);
    }

    public static void removeThread(String tag) {
        mainHandler.removeCallbacksAndMessages(tag);
    }

    public static synchronized void release() {
        if (idleExecutor != null) {
            idleExecutor.shutdown();
            idleExecutor = null;
        }
    }

    public static synchronized void shutdown() {
        for (ExecutorService service : new ExecutorService[]{workerPool, ioPool, serialExecutor, idleExecutor}) {
            if (service != null) {
                service.shutdown();
            }
        }
        workerPool = null;
        ioPool = null;
        serialExecutor = null;
        idleExecutor = null;
    }
}
