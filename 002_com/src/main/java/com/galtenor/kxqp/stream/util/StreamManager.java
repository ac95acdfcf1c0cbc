package com.galtenor.kxqp.stream.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Schedules the news stream's delayed work on the main thread.
 */
public class StreamManager {
    private static StreamManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized StreamManager getInstance() {
        if (instance == null) {
            instance = new StreamManager();
        }
        return instance;
    }

    /** Drops every pending delayed stream message. */
    public void removeDelayedMsg() {
        handler.removeCallbacksAndMessages(null);
    }
}
