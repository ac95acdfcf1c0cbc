package com.mibelor.maid.main;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdFlowManager {
    private static final String TAG = "AdFlowManager";
    private static final AdFlowManager INSTANCE = new AdFlowManager();

    public interface Listener {
        void onComplete();
    }

    public interface FlowTask {
        void execute();
    }

    private final List<Listener> listeners = new ArrayList<>();
    private boolean splashing;
    private boolean splashShowing;
    private FlowTask pendingTask;

    public static AdFlowManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(Listener listener) {
        listeners.add(listener);
    }

    public synchronized void setSplashing(boolean splashing) {
        this.splashing = splashing;
    }

    public synchronized boolean isSplashing() {
        return splashing;
    }

    public void setSplashShowing(boolean showing) {
        List<Listener> done = null;
        synchronized (this) {
            boolean wasShowing = splashShowing;
            splashShowing = showing;
            if (wasShowing && !showing) {
                done = new ArrayList<>(listeners);
                listeners.clear();
            }
        }
        if (done != null) {
            for (Listener listener : done) {
                listener.onComplete();
            }
        }
    }

    public synchronized FlowTask getPendingTask() {
        return pendingTask;
    }

    public synchronized void setPendingTask(FlowTask task) {
        pendingTask = task;
    }

    public void onAdHandle(Context context, int code, Map<String, Object> info, int position, boolean interstitial) {
        Log.d(TAG, "onAdHandle: code=" + code + ", position=" + position + ", interstitial=" + interstitial + ", info=" + info);
    }
}
