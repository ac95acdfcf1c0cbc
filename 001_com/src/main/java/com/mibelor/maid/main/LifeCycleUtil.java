/*
 * Registers Activity lifecycle callbacks that report which activities start and stop to the
 * service component named in the intents, and measure how long each stays resumed. They also keep
 * a list of live activities for finishAll. Registration happens only when StatSwitch is enabled
 * and the given name equals the package name, alone or with a fixed suffix. On resume an idle
 * handler sends the start intent and records the time per activity class. On pause that time is
 * taken out of the shared map and a background task sends the stop intent and the resumed time in
 * seconds.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LifeCycleUtil {

    /**
     * Activities created and not yet destroyed, in creation order; set to null when the last one
     * goes and recreated on the next create.
     */
    private static List<Activity> activities = new LinkedList<>();

    /**
     * 注册生命周期回调
     *
     * @param application 应用程序
     * @param targetPackageName 目标包名
     */
    public static void registerLifecycle(final Application application, String targetPackageName) {
        if (!StatSwitch.isEnabled()) {
            return;
        }
        // For any other name the method returns without registering anything.
        if (isSamePackage(application, targetPackageName)
                || isSamePackageWithSuffix(application, targetPackageName)
        ) {

            //界面恢复时间
            final Map<String, Long> resumeTimes = new ConcurrentHashMap<>();
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    trackActivity(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    reportActivityStarted(application, activity, resumeTimes);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    reportActivityPaused(application, activity, resumeTimes);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    untrackActivity(activity);
                }
            });
        }
    }

    /**
     * 应用停止时长统计
     * @param context1 上下文
     * @param activity Activity
     * @param resumeTimes 开始时间
     */
    private static void reportActivityPaused(final Context context1, final Activity activity, final Map<String, Long> resumeTimes) {
        if (activity == null) {
            return;
        }
        // The start time is taken out here on the calling thread, before the background task runs,
        // so the task uses this pause's value and not one stored by a later resume.
        final Long pausedResumeTime = resumeTimes.remove(activity.getLocalClassName());
        try {
            ThreadUtil.runAsync(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction(context1.getPackageName() + ".action.remove.stop.activity");
                    intent.setComponent(new ComponentName(context1.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                    intent.putExtra("activity", activity.getClass().toString());
                    Log.d("LifeCycleUtil", "onActivityStopped: " + activity + "\t");
                    try {
                        context1.startService(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //=============下面是应用使用时长统计的代码===================
                    Long resumeTime = pausedResumeTime;
                    // No recorded start becomes 0, and the check below then reports no usage. This
                    // happens when the pause arrives before the resume's idle handler has stored
                    // a time.
                    resumeTime = resumeTime != null ? resumeTime : 0;
                    Log.d("LifeCycleUtil", "onActivityPaused: " + "resumeTime = " + resumeTime);
                    if (resumeTime > 0) {
                        // Milliseconds are rounded to whole seconds: 2600 ms gives 3, while
                        // anything under 500 ms gives 0 and nothing is sent.
                        long useTime = Math.round(1.0 * Math.abs(System.currentTimeMillis() - resumeTime) / 1000);
                        // The entry was consumed when the pause arrived, so a second pause without
                        // a new resume reports nothing.
                        if (useTime > 0) {
                            Intent intent2 = new Intent();
                            intent2.setAction(context1.getPackageName() + ".action.app_use_time");
                            intent2.putExtra("activityTime", useTime);
                            intent2.setComponent(new ComponentName(context1.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                            try {
                                context1.startService(intent2);
                            } catch (Exception e) {
                                Log.e("LifeCycleUtil", "onActivityPaused: exception = " + e.getMessage());
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.e("LifeCycleUtil", "onActivityPaused: " + e.getMessage());
        }
    }

    /**
     * 在线时长埋点
     * @param context1 上下文
     * @param activity Activity
     * @param resumeTimes 开始时间
     */
    private static void reportActivityStarted(final Context context1, final Activity activity, final Map<String, Long> resumeTimes) {
        if (activity == null) {
            return;
        }
        // The work waits until this thread's message queue is idle; returning false removes the
        // handler after one run.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                Intent intent = new Intent();
                intent.setAction(context1.getPackageName() + ".action.add.start.activity");
                intent.setComponent(new ComponentName(context1.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                intent.putExtra("activity", activity.getClass().toString());
                Log.d("LifeCycleUtil", "onActivityStarted: " + activity + "\t");
                try {
                    context1.startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //=======下面是应用使用时长统计的代码=========
                resumeTimes.put(activity.getLocalClassName(), System.currentTimeMillis());//界面显示时记录
                return false;
            }
        });
    }

    private static boolean isSamePackage(Context context, String targetPackageName) {
        // A null target never matches.
        return targetPackageName != null && targetPackageName.equals(context.getPackageName());
    }

    private static boolean isSamePackageWithSuffix(Context context, String targetPackageName) {
        StringBuffer sb = new StringBuffer();
        sb.append(":");
        sb.append("c").append("w").append("v");

        // Matches only the package name followed by the suffix built above.
        return targetPackageName != null && targetPackageName.equals(context.getPackageName() + sb.toString());
    }

    private static void trackActivity(Activity activity) {
        // The list is null after the last activity was destroyed, so it is recreated here.
        if (activities == null) {
            activities = new LinkedList<>();
        }
        // contains keeps the same activity from being listed twice.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    private static void untrackActivity(Activity activity) {
        if (activities == null) {
            return;
        }

        if (activities.contains(activity)) {
            activities.remove(activity);
        }
        // Setting the empty list to null makes finishAll return early until another activity is
        // created.
        if (activities.size() == 0) {
            activities = null;
        }
    }

    public static void finishAll() {
        if (activities == null)
            return;
        // Only asks each activity to finish; entries leave the list later through
        // onActivityDestroyed.
        for (Activity activity : activities) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

}
