package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActivityTracker {

    public interface LifecycleCallback {
        void onActivityCreated(Activity activity);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivityDestroyed(Activity activity);
    }

    private static final List<WeakReference<Activity>> ACTIVITIES = new ArrayList<>();
    private static final Map<String, LifecycleCallback> CALLBACKS = new HashMap<>();
    private static WeakReference<Activity> resumed;
    private static boolean initialized;

    public static synchronized void init(Application application, Object config) {
        if (initialized) {
            return;
        }
        initialized = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (ActivityTracker.class) {
                    ACTIVITIES.add(new WeakReference<>(activity));
                }
                LifecycleCallback cb = callback(activity);
                if (cb != null) {
                    cb.onActivityCreated(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                LifecycleCallback cb = callback(activity);
                if (cb != null) {
                    cb.onActivityStarted(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                LifecycleCallback cb = callback(activity);
                if (cb != null) {
                    cb.onActivityResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                LifecycleCallback cb = callback(activity);
                if (cb != null) {
                    cb.onActivityPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                LifecycleCallback cb = callback(activity);
                if (cb != null) {
                    cb.onActivityStopped(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (ActivityTracker.class) {
                    for (Iterator<WeakReference<Activity>> it = ACTIVITIES.iterator(); it.hasNext(); ) {
                        Activity a = it.next().get();
                        if (a == null || a == activity) {
                            it.remove();
                        }
                    }
                }
                LifecycleCallback cb = callback(activity);
                if (cb != null) {
                    cb.onActivityDestroyed(activity);
                }
            }
        });
    }

    private static synchronized LifecycleCallback callback(Activity activity) {
        return CALLBACKS.get(activity.getClass().getName());
    }

    public static synchronized void register(String activityClassName, LifecycleCallback callback) {
        CALLBACKS.put(activityClassName, callback);
    }

    public static synchronized List<Activity> getActivities() {
        List<Activity> list = new ArrayList<>();
        for (WeakReference<Activity> ref : ACTIVITIES) {
            Activity a = ref.get();
            if (a != null) {
                list.add(a);
            }
        }
        return list;
    }

    public static synchronized void onResumed(Activity activity) {
        resumed = new WeakReference<>(activity);
    }

    public static synchronized void onPaused() {
        resumed = null;
    }
}
