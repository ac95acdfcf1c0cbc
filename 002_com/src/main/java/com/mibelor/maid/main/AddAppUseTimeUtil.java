/*
 * Keeps the most recent app launch (package, uid, inner flag and start time) in static fields
 * shared by every caller. setLaunchApp fills these fields, and getLaunchApp reads them back as a
 * map. recordLaunchSuccess takes that map, clears the fields and sends a launch-path event on a
 * worker thread. recordFirstLaunchUseTime uses the start time to send the seconds since launch, at
 * most once while its stored flag stays set.
 */
package com.mibelor.maid.main;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 玩家游戏使用时长及激活路径统计逻辑
 *
 */
public class AddAppUseTimeUtil {

    public static final String TAG = "AddAppUseTimeUtil";
    private static String launchPkg;
    private static int launchUid;
    private static int launchInner;

    private static boolean reported, resumed, launchRecorded;
    public static boolean debugEnabled, dialogShowing;
    private static long lastPauseTime;
    /**
     * Epoch milliseconds of the last setLaunchApp call with a non-empty package. It stays 0 until
     * such a call, and the shown code never resets it.
     */
    private static long launchTime;
    public static Dialog dialog;

    public static void setReported(boolean reported) {
        AddAppUseTimeUtil.reported = reported;
    }

    /**
     * Returns 0 when no launch has been recorded. The abs keeps the result non-negative even if
     * the wall clock is now earlier than launchTime.
     */
    public static long getElapsedTime() {
        if (launchTime > 0) {
            return Math.abs(System.currentTimeMillis() - launchTime);
        }
        return 0;
    }

    /**
     * 统计首次启动应用的使用时长（秒，不足一秒按一秒计），只上报一次
     * @param context 上下文
     */
    public static void recordFirstLaunchUseTime(final Context context) {
        // Clears reported on every call, whether or not an event is sent below.
        setReported(false);
        // The flag defaults to false when absent, so the first call with a recorded launch
        // reports.
        boolean needReport = !SpUtil.getBoolean(
                  context,
                  "app_use_time_file",
                 "app_use_first_launch_app", false);
        final long elapsedTime = getElapsedTime();

        if (needReport && elapsedTime > 0) {
              final long finalElapsedRoundSecond;
              // Example conversions: 400 ms gives 1, 1499 ms rounds to 1, 1500 ms rounds to 2, and
              // 2600 ms rounds to 3.
              if (elapsedTime < 1000) {
                  finalElapsedRoundSecond = 1;
              } else {
                  finalElapsedRoundSecond = Math.round(elapsedTime * 1d / 1000);
              }

              // The flag is stored before the event is built, so every later call skips reporting.
              SpUtil.putBoolean(
                  context,
                  "app_use_time_file",
                  "app_use_first_launch_app",
                  true);

              EventBuilder.getInstance().newEvent()
                      .setName("首次启动应用的使用时长")
                      .setEventId(29000)
                      .setValue(finalElapsedRoundSecond)
                      .send(context);
        }
    }

    /**
     * 激活路径统计逻辑：记录玩家启动应用成功的路径信息
     *
     * @param context 上下文，为null时直接返回
     * @param from 为1时按启动成功上报，否则按onResume上报
     */
    public static void recordLaunchSuccess(final Context context, final int from) {
        Log.d(TAG, "launchAppSuccess: " + context + ", " + from);
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();

        // The trial grant needs three things: ApkInfo reports a new user, the installed version
        // equals the current one, and first_start_app_by_new_user is still true (absent counts as
        // true).
        boolean newVersionUser = com.galtenor.kxqp.info.ApkInfo.isNewUser(appContext);
        if (newVersionUser) {
            boolean newAppUser =
                    com.galtenor.kxqp.common.VersionUtil.getInstalledVersion(appContext) == com.galtenor.kxqp.common.VersionUtil.getCurrentVersion(appContext);
            if (newAppUser) {
                // Flipping the flag to false lets this branch grant the trial only once while the
                // stored value stays false.
                if (SpUtil.getBoolean(
                        appContext,
                        "user_phone_info",
                        "first_start_app_by_new_user",
                        true)) {
                    //结束新用户首次启动app阶段
                    SpUtil.putBoolean(
                            appContext,
                            "user_phone_info",
                            "first_start_app_by_new_user",
                            false);

                    //激活路径：给新用户试用VIP
                    SpUtil.putBoolean(
                            appContext,
                            "user_phone_info",
                            "give_trial_vip",
                            true);
                }
            }
        }

        //标记启动应用成功(新老用户都需要执行)
        SpUtil.putBoolean(
                appContext,
                "user_phone_info",
                "launch_app_success",
                true);


        // The map is taken on the calling thread before the fields are cleared. The worker
        // therefore reports this launch even if setLaunchApp runs again, and a second call finds
        // no map and sends nothing. Clearing leaves launchTime unchanged.
        final Map<String, Object> map = getLaunchApp();
            setLaunchApp((String)null, 0);
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "launchAppSuccess: map = " + map);
                    // The map is null when the package is empty or the uid is negative, and then
                    // no event is sent.
                    if (map != null) {
                        try {
                            String launchPkg = (String) map.get("pkg");
                            int launchUid = (Integer) map.get("uid");
                            int launchInner = (Integer) map.get("inner");

                            int result = AbiUtil.getLocalAbi(launchPkg, appContext);
                            // The key joins uid and package; uid 0 with package "a.b" reads
                            // "add_path_only_icon_0_a.b".
                            Boolean onlyIcon = SpUtil.getBoolean(appContext,
                                    "statistic",
                                    "add_path_only_icon" + "_" + launchUid + "_" + launchPkg,
                                    false);
                            // When from is 1, the event is named as a launch success with id
                            // 109000. Any other value uses the onResume name and id 39000.
                            String eventName = from == 1 ? "激活路径统计-启动应用成功"
                                                      :"激活路径统计-启动应用成功onResume";

                            EventBuilder.getInstance().newEvent()
                                      .setName(eventName)
                                      .setEventId(from == 1 ? 109000 : 39000)
                                      .setExtra(PathRecorder.buildPathIntKey(appContext, launchPkg, launchUid))
                                      .setParams(EventParamsBuilder.getInstance().newParams()
                                              .put("pkg", launchPkg)
                                              .put("uid", launchUid + "")
                                              .put("onlyIcon", onlyIcon)
                                              .put("localAbi", result + "")
                                              .put("inner", Integer.valueOf(launchInner))
                                              .put("path", Integer.valueOf(PathRecorder.getInstance(appContext).getPath(launchUid, launchPkg)))
                                              .build())
                                      .send(appContext);

                            // If the reporter cannot report now, it is marked pending instead.
                            if (LaunchResultReporter.canReport(appContext)) {
                                LaunchResultReporter.report(appContext);
                            } else {
                                LaunchResultReporter.setPending(appContext, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

    /**
     * Same as the three-argument form, with inner set to 0.
     */
    public static void setLaunchApp(String launchPkg, int launchUid) {
        setLaunchApp(launchPkg, launchUid, 0);
    }

    public static void setLaunchApp(String launchPkg, int launchUid, int launchInner) {
        Log.d(TAG, "setLaunchApp: " + launchPkg + ", " + launchUid + ", " + launchInner);
        AddAppUseTimeUtil.launchPkg = launchPkg;
        AddAppUseTimeUtil.launchUid = launchUid;
        AddAppUseTimeUtil.launchInner = launchInner;
        // Only a non-empty package restarts the timer, so clearing with null keeps the previous
        // launch time.
        if (!TextUtils.isEmpty(launchPkg)) {
            launchTime = System.currentTimeMillis();
        }
    }

    public static Map<String, Object> getLaunchApp() {
        Log.d(TAG, "getLaunchApp: ");
        // Uid 0 is accepted, and only negative uids are rejected.
        if (!TextUtils.isEmpty(launchPkg) && launchUid >= 0) {
            Map<String, Object> map = new HashMap<>();
            map.put("pkg", launchPkg);
            map.put("uid", launchUid);
            map.put("inner", launchInner);
            return map;
        } else {
            return null;
        }
    }
}
