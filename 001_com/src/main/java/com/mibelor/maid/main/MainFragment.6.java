/*
 * Runs the app's main screen: on attach it caches the activity, resources and several
 * multi-process preference stores, reads display and billing settings, and works out from stored
 * ad-switch timings whether a time-gated request is due. onCreate then registers broadcast
 * receivers, gets the MainController singleton, posts a handler message and schedules a delayed
 * hot-package fetch. setupMainView sets up the activity title bar, posts an ad load, removes a
 * leftover shortcut, and either hides the splash layout at once or fades it out. checkLoginStatus
 * posts encrypted account parameters to a server and acts on the returned flag and vip fields
 * through stored preferences and handler messages.
 */
package com.mibelor.maid.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.mibelor.maid.AnimationFlags;
import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.pay.AdManager;
import com.mibelor.maid.pay.AppGridContainer;
import com.mibelor.maid.pay.CpuIconListAd;
import com.mibelor.maid.pay.LaunchWindowAnimation;
import com.mibelor.maid.pay.NotchUtils;
import com.galtenor.kxqp.avds.AvdListCallBack;
import com.galtenor.kxqp.avds.Avds_TongjiData;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.avds.NativeListAvd;
import com.galtenor.kxqp.stats.AppStatManager;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.util.CommonData;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class MainFragment extends Fragment implements View.OnClickListener, AdEventListener, PanelListener {

    private static final String TAG = "MainFragment";

    /**
     * Splash delay in milliseconds, 4000 by default. It is static, so a positive "splashOutTime"
     * read in initAdSwitcher replaces it for every later instance too.
     */
    private static int splashDelayMillis = 4000;
    /**
     * Copied from MainActivity.isInitialized in onAttach; when true, setupMainView hides the
     * splash layout at once instead of fading it.
     */
    private static boolean sInitialized;

    /**
     * Assigned in onCreate from MainController.getInstance(context), so it stays null until
     * onCreate has run.
     */
    public MainController mainController;
    private Button actionButton;
    private Context context;
    public View contentView;
    private DrawerLayout drawerLayout;
    private View rootView;
    private AppGridContainer editController;
    private SharedPreferences extractInfoPrefs;
    private AppShortcutGridAdapter appAdapter;
    private SharedPreferences offlinePrefs;
    private SharedPreferences adSwitcherPrefs;
    private SharedPreferences adSwitcherTimePrefs;
    private SharedPreferences platformPrefs;
    /**
     * Display type read from DeviceInfoUtil in onAttach; it holds -1 until then.
     */
    int currentIndex = -1;
    private boolean bannerLoaded = false;

    private Resources resources;
    private Activity activity;

    private String packageName = null;
    private AdManager adCarouselManager = null;
    boolean adLoaded;
    private boolean openBaiduViewpager;
    private AdLoader2 adHelper;

    private BroadcastReceiver homeKeyReceiver;

    int defDisplayStyle = -1;

    public SplashAdCallback splashCallback = new SplashAdCallback();
    private boolean abTestMode;

    private boolean destroyed = false;
    private boolean isResumed;

    /**
     * Static, so every instance shares it; onAttach replaces and initializes it each time, and the
     * ad-click callback checks it for null before counting.
     */
    private static SettingsStore statistics;

    /**
     * Read from the "extractInfo" store key "gameCenterBillingType"; -1 when the key is absent.
     */
    private int billingType = -1;

    /**
     * 记录当前界面都有哪些广告已经展示
     */
    private Map<Integer, Boolean> gridViewStates = new HashMap<>();

    /**
     * Entries are only ever set to true here; nothing in this class removes them.
     */
    public void markAdShown(Integer key) {
        gridViewStates.put(key, true);
    }

    /**
     * A key never marked gives false instead of failing on the null lookup.
     */
    public boolean isAdShown(Integer key) {
        return gridViewStates.get(key) == null ? false : gridViewStates.get(key).booleanValue();
    }

    /**
     * Reports the isResumed flag, which only changes through setLoaded.
     */
    public boolean isLoaded() {
        return isResumed;
    }

    public void setLoaded(boolean value) {
        isResumed = value;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachTime = System.currentTimeMillis();
        // Only the first attach stores a class loader; later attaches keep the one already held.
        if (ClassLoaderHolder.classLoader == null) {
            ClassLoaderHolder.classLoader = activity.getClassLoader();
        }

        resources = getResources();
        // context and activity both take getActivity(), so the two fields always refer to the same
        // object.
        context = getActivity();
        this.activity = getActivity();
        packageName = getActivity().getPackageName();

        if (extractInfoPrefs == null) {
            // On API 11 and above, MODE_MULTI_PROCESS makes the store reload values written by
            // another process; older versions fall back to MODE_PRIVATE.
            extractInfoPrefs = context.getSharedPreferences("extractInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        }
        billingType = extractInfoPrefs.getInt("gameCenterBillingType", -1);

        currentIndex = DeviceInfoUtil.getDisplayType(context);
        defDisplayStyle = DeviceInfoUtil.getDisplayStyle(context);

        ApkUtils.init();
        abTestMode = PhoneInfo.isHuaweiDevice(context);

        // A snapshot taken at attach time; later changes to the activity flag are not seen by this
        // instance.
        sInitialized = MainActivity.isInitialized;

        statistics = StoreFactory.getInstance();
        statistics.initStore(context);

        // Must run after context is set and defDisplayStyle is read, because initAdSwitcher uses
        // the context and logs that style.
        initAdSwitcher();

        platformPrefs = context.getSharedPreferences("platform",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }


    /**
     * Opens the "adSwitcher" store, runs the splash timing check, sets the ad flags, makes sure
     * one AdManager exists and tells it the host is ready, then applies any stored splash timeout.
     */
    private void initAdSwitcher() {
        adSwitcherPrefs = context.getSharedPreferences("adSwitcher",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        int valueBaidu = adSwitcherPrefs.getInt("baidu", 0);
        // The value read here is discarded.
        adSwitcherPrefs.getInt("wdj", 0);
        // Must follow the assignment above, since initSplashTiming reads adSwitcherPrefs.
        initSplashTiming();

        Log.d(TAG, "timeIsOk:" + badgeRequested);
        //百度信息流开关（结果恒为 true）
        openBaiduViewpager = ((valueBaidu & 5) == 5) | true;
        Log.d(TAG, "ad_baidu_flag:" + valueBaidu);
        // 结果恒为 true
        adLoaded = ((valueBaidu & 3) == 3) | true;

        Log.v(TAG, "defDisplayStyle:" + defDisplayStyle);
        //无论什么模式，我们都至少使用一次该实例
        if (adCarouselManager == null) {
            adCarouselManager = new AdManager(context);
        }
        // Called on every attach, even when an existing manager is reused.
        adCarouselManager.onHostReady();

        // Only positive values replace the delay; an absent key (-1) or 0 keeps the current value.
        // For example, a stored 3000 sets the delay to 3000 ms for this and all later instances.
        int value = adSwitcherPrefs.getInt("splashOutTime", -1);
        if (value > 0) {
            splashDelayMillis = value;
        }
    }

    /**
     * Written only by initSplashTiming, which resets it to false before deciding.
     */
    private boolean badgeRequested;

    /**
     * Sets badgeRequested. It first moves legacy unprefixed keys to prefixed ones, then decides in
     * order: a first run records the time and gives false; a configured start minute hands the
     * decision to SplashTimeChecker; otherwise an interval in minutes is compared with the elapsed
     * time; finally a minimum gap since the last shortcut splash can cancel a true result.
     */
    private void initSplashTiming() {
        badgeRequested = false;
        adSwitcherTimePrefs = context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
        int group = 1;
        // Every per-group key below is this prefix with a suffix appended, so a different group
        // reads a separate set of settings.
        String prefKey = InitFactory.getPref("sl", group);
        int time = adSwitcherPrefs.getInt(prefKey + "time", -1);
        int minInterTime = adSwitcherPrefs.getInt(prefKey + "minInterTime", 0);
        int startMinute = adSwitcherPrefs.getInt(prefKey + "splashStartMinute", -2);
        int minInterTimeOld = adSwitcherPrefs.getInt("minInterTime", 0);
        // The legacy value is moved only when the prefixed one is missing (0) and the legacy one
        // is positive; the legacy key is then removed, so the move happens once.
        if (minInterTime == 0 && minInterTimeOld > 0) {
            adSwitcherPrefs.edit().putInt(prefKey + "minInterTime", minInterTimeOld).apply();
            adSwitcherPrefs.edit().remove("minInterTime").apply();
        }
        int startMinuteOld = adSwitcherPrefs.getInt("splashStartMinute", -2);
        // -2 is the "absent" default; a legacy start minute is moved to the prefixed key in the
        // same one-time way.
        if (startMinute == -2 && startMinuteOld != -2) {
            adSwitcherPrefs.edit().putInt(prefKey + "splashStartMinute", startMinuteOld).apply();
            adSwitcherPrefs.edit().remove("splashStartMinute").apply();
        }
        // Re-read so that values migrated just above are the ones used.
        minInterTime = adSwitcherPrefs.getInt(prefKey + "minInterTime", 0);
        startMinute = adSwitcherPrefs.getInt(prefKey + "splashStartMinute", -2);
        long lastTime = adSwitcherPrefs.getLong("lasttime", 0);
        long present = System.currentTimeMillis();
        // Math.abs keeps the difference positive even if the clock has been set back past the
        // stored time.
        long diffTime = Math.abs(present - lastTime);

        long lastTime2 = adSwitcherTimePrefs.getLong("lasttime", 0);
        // 将旧的 lasttime 迁移到 adSwitcherTime
        if (lastTime2 == 0 && lastTime != 0) {
            adSwitcherTimePrefs.edit().putLong("lasttime", lastTime).apply();
            lastTime2 = lastTime;
        }

        long diffTime2 = Math.abs(present - lastTime2);
        Log.d(TAG, "sp1 time:" + time + "  difftime:" + diffTime + "  lasttime:" + lastTime + ", context = " + context);
        Log.d(TAG, "sp1 time:" + time + "  2 difftime:" + diffTime2 + "  2 lasttime:" + lastTime2);
        // First run: both stores are stamped with the current time and nothing is requested. In
        // this class "lasttime" is written only here, so later runs measure from that first stamp.
        if (lastTime2 == 0) {
            adSwitcherPrefs.edit().putLong("lasttime", present).apply();
            adSwitcherTimePrefs.edit().putLong("lasttime", present).apply();
            badgeRequested = false;
        } else if (startMinute != -1 && startMinute != -2) {
            SplashTimeChecker.setSplashMinute(context, startMinute);
            badgeRequested = SplashTimeChecker.isTimeOk(context, time, lastTime2, minInterTime);
        } else if (time > 0) {
            if (diffTime2 > time * 60 * 1000L) {
                badgeRequested = true;
            } else {
                badgeRequested = false;
            }
        }

        long diffTime3 = 0;
        // Second gate: even when due, a shortcut splash shown less than minInterTime minutes ago
        // cancels the request. For example, with minInterTime 10 and a splash 4 minutes ago,
        // 240,000 < 600,000 gives false. A gap of 0 never cancels, and a missing timestamp (0)
        // makes the difference very large.
        if (badgeRequested) {
            long shortcutSplashLastTime = adSwitcherTimePrefs.getLong("shortcut_splash_lasttime", 0);
            Log.d(TAG, "shortcutSplashLastTime = " + shortcutSplashLastTime + " minInterTime = " + minInterTime);
            long tNow = System.currentTimeMillis();
            diffTime3 = Math.abs(tNow - shortcutSplashLastTime);
            if (diffTime3 < minInterTime * 60 * 1000) {
                badgeRequested = false;
            }
        }
        Log.d(TAG, "ms diffTime = " + diffTime3 / 1000 / 60 + ", timeIsOk = " + badgeRequested + ", miniTime = " + minInterTime);
    }

    /**
     * Set to the wall-clock time in onAttach.
     */
    private long attachTime = 0;

    /**
     * Needs rootView to be inflated and the host to be a MainActivity, since it is cast for the
     * title-bar calls.
     */
    private void setupMainView() {
        ((MainActivity) activity).setTitleBarVisible(true);
        ((MainActivity) activity).setBackVisible(false);
        ((MainActivity) activity).setTitleBackground(activity, resources.getIdentifier("add_title_bg", "color", packageName));

        /**
         * 页面动画期间不加载广告
         */
        ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView();
        // Posting defers the ad load until the decor view runs its queue. The destroyed, adHelper
        // and animation checks happen at that moment, so no load starts here if a page animation
        // is still running then.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && adHelper != null && !AnimationFlags.animating) {
                    adHelper.loadAd(0, 0);
                }
            }
        });
        // The splash callback is reset each time the main view is set up.
        if (splashCallback != null) {
            splashCallback.reset();
        }

        /**
         * 尝试删除某个遗留的快捷方式
         */
        SharedPreferences sp = context.getSharedPreferences("permissionSp", Context.MODE_MULTI_PROCESS);
        String from = sp.getString("from", "");
        String shortcutName = sp.getString("shortcut_name", "");
        String pkg = sp.getString("pkg", "");
        // The stored name is removed whether or not deletion worked; "not_remind" is set only when
        // deleteShortcut returns 0.
        if (!TextUtils.isEmpty(shortcutName)) {
            int result = ApkUtils.deleteShortcut(context, shortcutName);
            sp.edit().remove("shortcut_name").apply();
            if (result == 0) {
                sp.edit().putBoolean("not_remind", true).apply();
            }
        }

        /**
         * 检测到从快捷方式添加启动
         */
        if (ShortcutStateChecker.getState() == -1
                && TextUtils.equals(from, "addIcon")) {
            // Shown only when the shortcut state is -1 and the launch came from "addIcon". "from"
            // and "pkg" are removed afterwards, so the dialog appears once; otherwise those keys
            // are kept.
            NoticeUtil.showPermissionDialog(context, 2, pkg);
            sp.edit().remove("from").apply();
            sp.edit().remove("pkg").apply();
        }
        // 如果是已经初始化完毕，则直接视为过了闪屏
        if (sInitialized) {
            // Views are found by resource name at run time; getIdentifier returns 0 when the name
            // is missing, so each lookup is guarded.
            int id = resources.getIdentifier("rsplash", "id", packageName);
            if (id > 0) {
                rootView.findViewById(id).setVisibility(View.GONE);
            }
            id = resources.getIdentifier("full_layout", "id", packageName);
            if (id > 0) {
                rootView.findViewById(id).setVisibility(View.VISIBLE);
            }
        } else {
            // The splash fades to half opacity over 200 ms, then is hidden and set back to full
            // opacity, so it would not show half transparent if made visible again.
            int shortAnimTime = 200;
            Log.e(TAG, "mShortAnimationDuration=" + shortAnimTime);

            int id = resources.getIdentifier("rsplash", "id", packageName);
            if (id > 0) {
                final RelativeLayout splashView = (RelativeLayout) rootView.findViewById(id);
                splashView
                        .animate()
                        .alpha(0.5f)
                        .setDuration(shortAnimTime)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                splashView.setVisibility(View.GONE);
                                splashView.setAlpha(1f);
                                int id = resources.getIdentifier("rsplash", "id", packageName);
                                if (id > 0) {
                                    rootView.findViewById(id).setVisibility(View.GONE);
                                }
                            }
                        });
            }
            // In both branches the full layout becomes visible at once, while the splash fades
            // over it here.
            id = resources.getIdentifier("full_layout", "id", packageName);
            if (id > 0) {
                RelativeLayout numberlayout = (RelativeLayout) rootView.findViewById(id);
                numberlayout.setVisibility(View.VISIBLE);
            }
        }
        // A launch is recorded on every call, not only the first.
        AppStatManager.getInstance().recordLaunch(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatsReporter.reportEvent(context, "460", "main_ent", "1");
        // Receiver registration failures are caught and logged, so fragment creation carries on.
        try {
            LaunchWindowAnimation.getInstance().registerReceiver(context);
        } catch (Exception e) {
            Log.d(TAG, "context confusion :" +  e);
        }

        try {
            NoticeUtil.registerCloseReceiver(context);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "exception = " + e.getMessage());
        }

        registerHomeKeyReceiver();
        mainController = MainController.getInstance(context);
        // Sends a message with what value 59 to the handler.
        Message message = handler.obtainMessage(50 + 9);
        handler.sendMessage(message);
        // The hot-package fetch starts 500 ms later through TaskScheduler.
        TaskScheduler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecommendListUtil.getInstance().fetchHotPackages(context);
            }
        }, 500L);
    }

    /**
     * Picks the server call. result and diffLogin become true when the user is logged out but
     * either stored pay-before-login flag is set, or when the pay flag is set, the user is logged
     * in and the failure time is under an hour old. offlinePrefs must already be assigned, since
     * it is read below without a null check.
     */
    private void checkLoginStatus(final SharedPreferences sp) {
        boolean loginStatus = UserStatusManager.getInstance().isLoggedIn(sp, CommonData.USER_STATUS);

        boolean isNotice = offlinePrefs.getBoolean("OFFLINE_NOTICE", false);
        Boolean payPreFailFlag = SpManager.getBoolean(context, "pay_pre_use_file", "user_pay_success", false);
        long failTime = SpManager.getLong(context, "pay_pre_use_file", "user_pay_success_time", 0L);
        // One hour is 3,600,000 ms; abs treats a timestamp in the future the same way.
        boolean withInDuration = (Math.abs(System.currentTimeMillis() - failTime) <= 1000 * 60 * 60);
        Boolean alipayFlag = SpManager.getBoolean(context, "alipay", "pay_aciton_with_no_login", false);
        boolean result = false;
        boolean diffLogin = false;
        if (!loginStatus && (payPreFailFlag || alipayFlag)) {
            result = true;
            diffLogin = true;
        }
        if (payPreFailFlag && loginStatus && withInDuration) {
            result = true;
            diffLogin = true;
        }

        Log.d(TAG, "toServer: result = " + result + ", loginStatus = " + loginStatus + ", offline_notice = " + isNotice);
        // The server is contacted when result is true, or when the user is logged in and has not
        // yet been told about an offline state; otherwise only the local vip status is checked.
        if (result || (loginStatus && !isNotice)) {
            //检查用户是否在其他设备登录
            String params = RequestParamsBuilder.getInstance().buildParams(sp, context);
            // Empty parameters show a server-error toast and no request is sent.
            if (TextUtils.isEmpty(params)) {
                String text = NotchUtils.getStringByName(context, "server_exception");
                ToastUtil.showToast(context, text);
                return;
            }

            params = CryptoUtil.encrypt(params);
            String url = CommonData.switchDeviceUrl;
            // result picks the diffloginUidUrl endpoint; otherwise switchDeviceUrl is used.
            if (result) {
                url = CommonData.diffloginUidUrl;
            }
            // Copied to a final local so the anonymous callback can read it.
            final boolean finalDiffLogin = diffLogin;
            HttpClient.getInstance().post(url, params, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int flag = object.optInt("flag");
                        Log.d(TAG, "flag = " + flag);

                        int dueTime = object.optInt("vip");
                        Log.d(TAG, "v_p_" + dueTime);

                        /*
                         * 支付发起时未登陆
                         */
                        if (finalDiffLogin) {
                            // On this path the vip level is saved and the method returns before
                            // the flag handling below. Only a level above 0 that is not 4 sets the
                            // pay flag and calls handlePayPre.
                            UserStatusManager.getInstance().saveVipLevel(offlinePrefs, "USER_V001", dueTime);

                            /*
                             * 先让用户帐号生效
                             */
                            if (dueTime > 0 && dueTime != 4) {
                                SpManager.putBoolean(context, "pay_pre_use_file",
                                        "user_pay_success", true);
                                Map<String, Object> dataResult = new HashMap<>();
                                dataResult.put("payPreToLogin", true);
                                dataResult.put("form", "main");
                                ApkUtils.handlePayPre(activity, dataResult);
                            }
                            return;
                        }

                        // Marks the offline notice, so later calls skip the server unless result
                        // is true. Pending messages with what value 27 are removed before one is
                        // sent, so only one is queued.
                        if (flag == 2) {//已经在其他设备登录了
                            if (offlinePrefs == null) {
                                offlinePrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                            }
                            offlinePrefs.edit().putBoolean("OFFLINE_NOTICE", true).apply();
                            handler.removeMessages(50 - 23);
                            handler.sendEmptyMessage(50 - 23);
                        } else if (flag == 0) {
                            Log.d(TAG, "缺少必要的参数没有上传");
                        } else if (flag == 1) {
                            // Saves the vip level and moves the unprefixed DUE_321_TIME value to
                            // the user-prefixed key, removing the old key.
                            UserStatusManager.getInstance().saveVipLevel(offlinePrefs, "USER_V001", dueTime);
                            Log.d(TAG, "无其他设备登录该账号");
                            String userKey = UserStatusManager.getInstance().getUserKey(context);
                            int temp = offlinePrefs.getInt("DUE_321_TIME", 0);
                            offlinePrefs.edit().putInt(userKey + "DUE_321_TIME", temp).apply();
                            offlinePrefs.edit().remove("DUE_321_TIME").apply();
                            if (dueTime == 1 || dueTime == 0) {
                                //没有开通包月等，不需要再显示是否过期的提示
                            } else if (dueTime == 4) {
                                offlinePrefs.edit().putInt(userKey + "DUE_321_TIME", dueTime).apply();
                                if (offlinePrefs.getInt(userKey + "HASEXPIRATION", 0) != 2) {
                                    Log.d(TAG, "----到期----");
                                    Message msgDis = handler.obtainMessage(33);
                                    msgDis.arg1 = 0;
                                    handler.removeMessages(33);
                                    handler.sendMessage(msgDis);
                                }
                            } else if (UserStatusManager.getInstance().hasValidVip(context)) {
                                String current = object.optString("current", "0");
                                String endTime = object.optString("endtime", "0");
                                // Remaining days are worked out from the response's current and
                                // endtime fields. For example, 2 is stored and sent as arg1 of
                                // message 33 when HASEXPIRATION is 0; values outside 1..3 store 0.
                                int lastTime = calcRemainingDays(current, endTime);
                                Log.d(TAG, "lastTime = " + lastTime);
                                if (lastTime > 0 && lastTime <= 3) {
                                    Log.d(TAG, "----最后几天----");
                                    offlinePrefs.edit().putInt(UserStatusManager.getInstance().getUserKey(context) + "DUE_321_TIME", lastTime).apply();
                                    //用户没有看过最后通牒
                                    if (offlinePrefs.getInt(userKey + "HASEXPIRATION", 0) == 0) {
                                        Message msgDis = handler.obtainMessage(33);
                                        msgDis.arg1 = lastTime;
                                        handler.removeMessages(33);
                                        handler.sendMessage(msgDis);
                                    }
                                } else {
                                    offlinePrefs.edit().putInt(UserStatusManager.getInstance().getUserKey(context) + "DUE_321_TIME", 0).apply();
                                }
                            } else {
                                Log.d(TAG, "is not vip");
                            }
                        } else if (flag == 3) {
                            Log.d(TAG, "未查到该账号登录的信息");
                            UserStatusManager.getInstance().saveVipLevel(offlinePrefs, "USER_V001", 0);
                            RequestParamsBuilder.getInstance().clearParams(offlinePrefs, context);
                            refreshUserState();
                            String text = NotchUtils.getStringByName(context, "can_not_find_current_useing_account");
                            if (!TextUtils.isEmpty(text)) {
                                ToastUtil.showToast(context, text);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "json exception");
                    }
                }

                @Override
                public void onFailed(String info) {
                    // A failed request is only logged; no state changes.
                    Log.d(TAG, "onFailed info = " + info);
                }
            });
        } else {
            // Without a server call, a positive local vip status clears the stored request
            // parameters.
            int vpValue = VipManager.queryVipStatus(context, true);
            Log.d(TAG, "toServer: vpValue = " + vpValue);
            if (vpValue > 0) {
                Log.d(TAG, "toServer: clear");
                RequestParamsBuilder.getInstance().clearParams(offlinePrefs, context);
            }
        }

    }

    /**
     * Each suffix is appended to the package name to form the broadcast action.
     */
    private static final String ACTION_APK_DOWNLOAD_PROGRESS = ".download.progress";
    private static final String ACTION_APK_DOWNLOAD_FINISHED = ".download.finished";

    /**
     * 注册下载进度与完成的 BroadcastReceiver
     */
    private void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(context.getPackageName() + ACTION_APK_DOWNLOAD_PROGRESS);
        intentFilter.addAction(context.getPackageName() + ACTION_APK_DOWNLOAD_FINISHED);
        context.registerReceiver(downloadReceiver, intentFilter);
    }


    /**
     * 移除可能存在的离线数据
     */
    private void removeOfflineItems() {
        if (adCarouselManager != null) {
            List<AppInfo> offLineDataCc = appAdapter.getOffLineDataCc();
            if (offLineDataCc != null && offLineDataCc.size() > 0) {
                for (Iterator<AppInfo> iterator = offLineDataCc.iterator(); iterator.hasNext(); ) {
                    AppInfo next = iterator.next();
                    if (next.appType != -2) {
                        iterator.remove();
                        appAdapter.notifyDataSetChanged();
                    }
                }
            }
            adCarouselManager.fetchSecondNativeListAd(this);
        }
    }

    /**
     * The app list is reloaded only when an adapter exists; edit mode is switched on whenever
     * editController exists.
     */
    private void refreshData() {
        if (appAdapter != null) {
            loadAppList();
            appAdapter.notifyData();
        }
        if (editController != null) {
            editController.setEditMode(true);
        }
    }

    public interface MainListener {
    }

    /**
     * Ad callback for the icon list: loads do nothing, errors are logged, and clicks go to the
     * adapter and raise a statistics counter.
     */
    public class CpuIconListAdCallBack extends AvdListCallBack {
        public CpuIconListAd adItem;

        @Override
        public void onAdLoaded(ViewGroup rootView, final Avds_TongjiData adsList) {
        }

        @Override
        public void onAdclick(Avds_TongjiData tongjiData, NativeListAvd avd, int position) {
            if (appAdapter == null) {
                Log.e("CpuIconListAd", "appAdapter==null in onAdclick");
                return;
            }
            appAdapter.onClikenativeListAdCcItem(avd, position, gridView);
            if (statistics != null) {
                // The stored value is set to the current count plus one.
                statistics.setValueL(statistics.getCountAB() + 1);
            }
        }

        @Override
        public void onError(String errorMessage, int errorCode) {
            Log.e("CpuIconListAd", "CpuIconListAvd request failure   errorMessage:" + errorMessage + " errorCode:" + errorCode);
        }
    }

    class DelayedMessage implements Runnable {

        @Override
        public void run() {
            // When run, it sends an empty message with what value 1 to the handler.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * homeKeyPressed flips on each matching broadcast, and icons are refreshed only when it
     * changes from false to true. So the first broadcast refreshes, the second does not, the third
     * does again.
     */
    class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the action built from the package name plus ".homekey.pressed" is handled; a
            // null action is ignored.
            if (action != null && action.equals(context.getPackageName() + ".homekey.pressed")) {
                if (homeKeyPressed) {
                    homeKeyPressed = false;
                } else {
                    homeKeyPressed = true;
                    refreshActivityIcons();
                }
            }
        }
    }
}
