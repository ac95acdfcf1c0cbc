/*
 * Opens one app copy from a home-screen shortcut. The copy is identified by the "gamelib", "user"
 * and "gameid" extras, and the screen takes it from lookup to launch. onCreate checks privacy
 * consent, a shortcut-update dialog and an optional SplashActivity detour, then realOnCreate
 * resolves the AppInfo on a pool thread and startBackgroundTasks queues services, statistics
 * checks and an idle setup pass. onResume runs update checks and then resumeRunnable, which either
 * hands off to an external package through callMultiAction or walks checkArm64AndLaunch,
 * afterCheckNotice, proceedWork, checkNeedInstall, startMultiApp and startApp. State is shared
 * through static fields and a main-looper handler whose messages chain plugin loading, animation
 * timeouts and delayed finishing; while launchingApp is true, finish() does nothing.
 */
package com.mibelor.maid;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.app.content.avds.InitFactory;
import com.android.util.encrypt.AES;
import com.mibelor.maid.stat.check.StatCodeChecker;
import com.mibelor.maid.main.AbiChecker;
import com.mibelor.maid.main.ActionConstants;
import com.mibelor.maid.main.AdFlowUtil;
import com.mibelor.maid.main.AnimationLauncher;
import com.mibelor.maid.main.AppAdapter;
import com.mibelor.maid.main.AppInfo;
import com.mibelor.maid.main.AppLauncher;
import com.mibelor.maid.main.AppStartupManager;
import com.mibelor.maid.main.AppUpdateChecker;
import com.mibelor.maid.main.AutoInstallManager;
import com.mibelor.maid.main.BackgroundStateChecker;
import com.mibelor.maid.main.DataInstallChecker;
import com.mibelor.maid.main.DownloadTaskInfo;
import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.main.FeatureChecker;
import com.mibelor.maid.main.VmFlagManager;
import com.mibelor.maid.main.FreeTrialManager;
import com.mibelor.maid.main.HttpClient;
import com.mibelor.maid.main.InstallEnvChecker;
import com.mibelor.maid.main.InstallFlowUtil;
import com.mibelor.maid.main.InstallResultReporter;
import com.mibelor.maid.main.LaunchHelper;
import com.mibelor.maid.main.LauncherHelper;
import com.mibelor.maid.main.LoginActivity;
import com.mibelor.maid.main.MainActivity;
import com.mibelor.maid.main.NetworkUtil;
import com.mibelor.maid.main.DialogBuilder;
import com.mibelor.maid.main.PermissionUtil;
import com.mibelor.maid.main.PreloadManager;
import com.mibelor.maid.main.RepairUtil;
import com.mibelor.maid.main.RunEnvChecker;
import com.mibelor.maid.main.SpUtil;
import com.mibelor.maid.main.SplashActivity;
import com.mibelor.maid.main.AssistantGate;
import com.mibelor.maid.main.ToastUtil;
import com.mibelor.maid.main.UserUtil;
import com.mibelor.maid.main.VipRightsProvider;
import com.mibelor.maid.main.VipStatusHelper;
import com.mibelor.maid.main.WindowHelper;
import com.mibelor.maid.ad.DownloadTaskManager;
import com.mibelor.maid.ad.InsertAdManager;
import com.mibelor.maid.ad.SplashAdFactory;
import com.mibelor.maid.ad.VipChecker;
import com.mibelor.maid.ad.VipDialog;
import com.mibelor.maid.main.ad.VipPayActivity;
import com.galtenor.kxqp.pay.VipManager;
import com.mibelor.maid.process.VmLoader;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.model.VipRightDialogInfo;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.RewardAdUtil;
import com.galtenor.kxqp.util.ChannelHelper;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.JsonParamsBuilder;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.PrivacyHelper;
import com.galtenor.kxqp.info.AppInfoHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutActivity extends Activity {
    private static final String TAG = "ShortCutActivity";
    /**
     * Process-wide flag shared by every instance. While it is true, finish() returns without
     * finishing, and onResume, onPause and onStop skip their work. callMultiAction sets it;
     * onStop, proceedWork, the repair callbacks and startLauncherActivity's caller paths rely on
     * it being cleared before they can close the screen.
     */
    private static boolean launchingApp = false;
    /**
     * Static, so onNewIntent overwriting these three changes what resumeRunnable, sendStatistics
     * and the MSG_IMPORT_LOGIN fallback look up; uid is 0 when the "user" extra is absent.
     */
    private static String gameId;
    private static String gameLib;
    private static int uid;
    /**
     * Result of LaunchHelper.isRalArm64 for gameLib; it decides whether the arm64 record is tried
     * first in the AppInfo lookups and feeds the needFoward argument of checkNeedInstall.
     */
    private static boolean ralArm64;
    /**
     * Set by initLimits: 0 when the external package is missing or not enabled, 1 when both hold.
     * launchAnimationForApp moves 1 to 2. Mode 1 removes the 200 ms launch delay in
     * checkNeedInstall; mode 2 stretches the repeat-tap finish to 3000 ms and stops resumeRunnable
     * from releasing the animation.
     */
    private static int assistantMode;
    public final boolean debugMode = false;
    /**
     * onStop only finishes the screen while this is true; its else branch sets it back to true.
     */
    boolean visible = true;
    AnimationDrawable loadingAnim;
    FrameLayout frameLayout;
    AppAdapter receiverHolder;
    /**
     * Keeps startMultiApp from queuing a second MSG_LOAD_PLT while one is pending; the load
     * runnable clears it even when loading throws.
     */
    private boolean loadingInProgress = false;
    private AppInfo appInfo;
    private SharedPreferences userPrefs;
    private Context context;
    private String splashLevel;
    private LauncherHelper launcherHelper;
    private boolean installedArm64;
    /**
     * Stamped once, on the first resumeRunnable pass of this instance; later passes measure repeat
     * taps against it.
     */
    private long resumeTime = 0;
    private Dialog exitDialog;
    /**
     * Set when the user cancels a forced update; the next onResume that sees the same forced
     * update finishes instead of asking again.
     */
    private boolean updateRefused;
    /**
     * Combined result of the splash and interstitial checks in onCreate, read again by
     * launchAnimationForApp and checkNeedInstall; when true, an already running app still goes
     * through the delayed MSG_START_MULTI_APP path.
     */
    private boolean timeIsOk;
    /**
     * Set after AppStartupManager.startApp has been called; the next onResume then finishes at
     * once instead of launching again.
     */
    private boolean appStarted;
    /**
     * Counts non-null StatCodeChecker checks made by MSG_STATISTICS_CODE_START; retries stop once
     * it reaches 5.
     */
    private int checkCount;
    /**
     * Guards sendStatistics against overlapping runs; the idle task resets it after the
     * VirtualAppManager build.
     */
    private boolean statsSent = false;
    /**
     * Only the latest hide task stays scheduled, because launchAnimationForApp removes the
     * previous one before replacing it.
     */
    private Runnable timeoutRunnable;
    private WindowHelper windowHelper;

    public static boolean getLaunchingApp() {
        return launchingApp;
    }

    public static void setLaunchingApp(boolean isLaunching) {
        launchingApp = isLaunching;
    }

    /**
     * Two display paths. When the DownloadTaskManager is enabled and timeIsOk is false,
     * AnimationLauncher gets the first chance, and the download-task view appears only if
     * showAnimation returns false; no timeout is armed on that path. Otherwise the view is shown
     * non-cancelable and without progress, and a hide task is armed on the handler.
     */
    private void launchAnimationForApp(AppInfo info) {
        Log.d(TAG, "launchAnimationForApp timeIsOk = " + timeIsOk);
        if (DownloadTaskManager.getInstance().isEnabled(context) && !timeIsOk) {
            if (!AnimationLauncher.getInstance().showAnimation(context, info)) {
                DownloadTaskManager.getInstance()
                        .setActive(true)
                        .setAppInfo(info)
                        .show(context, false);
            }
        } else {
            // Promotes mode 1 to 2 once the fixed view is shown, so later repeat taps wait 3000 ms
            // before finishing and resumeRunnable leaves the view in place.
            if (assistantMode == 1) {
                assistantMode = 2;
            }
            DownloadTaskManager.getInstance()
                    .setAppInfo(info)
                    .setActive(true)
                    .setCancelable(false)
                    .setShowProgress(false)
                    .show(context, false);
            // Removing the old task first means a second launch restarts the countdown instead of
            // leaving an earlier, shorter one to hide the new view.
            handler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    DownloadTaskManager.getInstance()
                            .setActive(false)
                            .hide();
                }
            };
            TimeUnit unit;
            long delay;
            // Whitelisted packages get MINUTES.toMillis(5) = 300000 ms; any other package gets
            // SECONDS.toMillis(100) = 100000 ms before the view is hidden.
            if (RepairUtil.isInWhitelist(info.getAppPackageName())) {
                unit = TimeUnit.MINUTES;
                delay = 5;
            } else {
                unit = TimeUnit.SECONDS;
                delay = 100;
            }
            handler.postDelayed(timeoutRunnable, unit.toMillis(delay));
        }
    }

    /**
     * Sends event 127 with number 1 from a worker thread. It runs once the StatCodeChecker check
     * passes, either straight from startBackgroundTasks or from the MSG_STATISTICS_CODE_START
     * retries.
     */
    private void reportStatistics() {
        ThreadUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                EventTracker.getInstance().newEvent()
                        .setEventId(127)
                        .setNumber(1)
                        .commit()
                        .send(context);
            }
        });
    }

    public Context getContext() {
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = ShortcutActivity.this;
        // Loaded this early so requestServerState and originalOnResume have preferences even
        // before the idle setup task reloads them.
        userPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        boolean userAgreed = PrivacyHelper.isAgreed(this);
        Log.d(TAG, "onCreate: userAgree = " + userAgreed);
        // Without consent, this package's launcher activity is opened and this screen finishes. If
        // the package has no launch intent, startLauncherActivity returns false and creation
        // continues as if consent were given.
        if (!userAgreed) {
            if (startLauncherActivity(this)) {
                return;
            }
        }
        // The layout must be in place before MSG_START_MULTI_APP looks up R.id.fram_layout.
        setContentView(R.layout.dc9);
        appStarted = false;
        PackageUtils.setFlag(context, false);
        // When a shortcut update is needed, the dialog is shown and onCreate returns before any
        // extras are read, so realOnCreate never runs for this instance, and onResume stops at its
        // dialogShowing gate while the feature is enabled.
        if (AdFlowUtil.isShortcutUpdateEnabled()
                && PackageUtils.needShortcutUpdate(context)) {
            Dialog dialog = new DialogBuilder.Builder()
                    .setMessage(getString(R.string.shortcut_update))
                    .setLeftHidden(true)
                    .setRightText(getString(R.string.i_got_it))
                    .setClickListener(new DialogBuilder.ClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {

                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                // Clearing the flag lets a later onResume pass its first gate; the
                                // setup skipped by the early return is not run afterwards.
                                dialogShowing = false;
                                Log.d(TAG, "onClickRight: setLauncherIcon = " + PackageUtils.getLauncherIconState(context));
                            }
                        }
                    })
                    .show(context);
            // dialogShowing is set and the dialog made non-cancelable only here, where the builder
            // returned a dialog that is not yet showing; the right button is then the way to close
            // it.
            if (dialog != null && !dialog.isShowing()) {
                dialogShowing = true;
                dialog.setCancelable(false);
                dialog.show();
            }
            return;
        }
        // Extras land in static fields, so they also replace the values any other live instance
        // was using.
        String from = getIntent().getStringExtra("from");
        gameId = getIntent().getStringExtra("gameid");
        gameLib = getIntent().getStringExtra("gamelib");
        uid = getIntent().getIntExtra("user", 0);
        Log.d(TAG, String.format("ShortCutActivity/onCreate:thread(%s) mGameId(%s) mGameLib(%s) mUser(%s) from(%s)",
                Thread.currentThread().getName(), gameId, gameLib, uid, from));
        boolean toSplashActivity = false;
        // Skipped when "from" is "SplashActivity". Otherwise the ad checks below run, and only on
        // low-memory devices, where they may hand the launch over to SplashActivity.
        if (!TextUtils.equals(from, "SplashActivity")) {
            // Splash level from the "sl" preference with default 3, passed to SplashAdFactory here
            // and refreshed again in onNewIntent.
            splashLevel = InitFactory.getPref("sl", 3);
            boolean isLowMemory = AppInfoHelper.isLowMemoryDevice(this);
            if (isLowMemory) {
                boolean inTime = InsertAdManager.getInstance().check(this, 3);
                timeIsOk = SplashAdFactory.shouldShowSplash(3, splashLevel, context);
                Log.d(TAG, "onCreate: insertTimeIsOk=" + inTime + ", " + timeIsOk);
                Intent intent = new Intent(ShortcutActivity.this, SplashActivity.class);
                // Either check can trigger the detour on its own. For example, with no splash due
                // but an interstitial ready and in time, toSplashActivity becomes true, timeIsOk
                // is overwritten with true, and the launch is forwarded with only
                // "interstitial_position" set.
                if (timeIsOk) {
                    intent.putExtra("position", 3);
                    toSplashActivity = true;
                }
                if (inTime && InsertAdManager.isInterstitialReady(this)) {
                    intent.putExtra("interstitial_position", 3);
                    toSplashActivity = true;
                }
                timeIsOk = toSplashActivity;
                if (timeIsOk) {
                    // The same three identifiers are forwarded, but "from" is not set here.
                    intent.putExtra("gamelib", gameLib);
                    intent.putExtra("user", uid);
                    intent.putExtra("gameid", gameId);
                    ShortcutActivity.this.startActivity(intent);
                    Log.d(TAG, "onCreate: start SplashActivity");
                    LogUtil.d(TAG, "finish 002");
                    finish();
                    return;
                }
            }
        }

        // A reporting failure is printed and ignored so the launch continues with the same gameLib
        // and uid.
        if (TextUtils.equals(from, ActionConstants.FROM_INSTALL_REPORT)) {
            String p = gameLib;
            int u = uid;
            try {
                InstallResultReporter.report(this, p, u);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // DownloadTaskManager is attached before realOnCreate because realOnCreate may call
        // prepare on it when the plugin is not loaded.
        launcherHelper = new LauncherHelper();
        DownloadTaskManager.getInstance().attach(context);
        realOnCreate(ShortcutActivity.this);
    }

    private boolean dialogShowing = false;

    /**
     * Uses PackageManager's launch intent for this package. Returns true only when one exists and
     * was started, in which case finish() is also requested; that request is still subject to the
     * launchingApp check in finish().
     */
    private boolean startLauncherActivity(Context ctx) {
        Log.d(TAG, "startLauncherActivity: ");
        PackageManager pm = getPackageManager();
        String pkg = ctx.getPackageName();
        Intent intent = pm.getLaunchIntentForPackage(pkg);
        if (intent != null) {
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }

    /**
     * When the plugin is not loaded, this marks ActionState.skipLaunch, prepares the download-task
     * view and initialises PackageUtils on the main thread. Then, in every case, it hops to the
     * main thread and from there to a pool thread to resolve appInfo.
     */
    private void realOnCreate(Context ctx) {
        Log.d(TAG, "realOnCreate: ");
        if (!PackageUtils.isPluginLoaded()) {
            ActionState.skipLaunch = true;
            ThreadUtil.runOnImmediate(new Runnable() {
                @Override
                public void run() {
                    DownloadTaskManager.getInstance().setAppInfo(appInfo)
                            .setActive(true)
                            .setCancelable(false)
                            .setShowProgress(false)
                            .prepare(context);
                }
            });
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    PackageUtils.getInstance().init(getContext());
                }
            });
        }
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The ABI check and AppInfo lookup run on the pool thread. startBackgroundTasks is
                // queued only after appInfo is assigned, so the idle setup it schedules sees the
                // resolved record.
                ThreadUtil.runOnPool(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "realOnCreate: context = " + ctx);
                        boolean inAbi = AbiChecker.checkAbiStatusCanUse(context, false);
                        Log.d(TAG, "realOnCreate: ");
                        // An unusable ABI opens MainActivity with no app extras and closes this
                        // screen.
                        if (!inAbi) {
                            startMainActivity(null);
                            LogUtil.d(TAG, "finish 003");
                            finish();
                            return;
                        }
                        ralArm64 = LaunchHelper.isRalArm64(ctx, gameLib);
                        CommonParams params = CommonParams.getInstance();
                        params.init(context);
                        Log.d(TAG, "run: mIsRalArm64 = " + ralArm64 + ",  gamelib = " + gameLib + ", gameId = " + gameId + ", uid = " + uid);
                        // For arm64 the arm64 record is tried first (last argument true). If it is
                        // missing, checkArm64Install is asked and, only when it returns true, the
                        // non-arm64 record is fetched. For example, with ralArm64 true, no arm64
                        // record and checkArm64Install false, appInfo stays null, and a later
                        // resumeRunnable pass can end in showRemovedAndFinish.
                        if (ralArm64) {
                            appInfo = params.getAppInfo(gameId, gameLib, uid, true);
                            Log.d(TAG, "run: mAppInfo = " + appInfo);
                            if (appInfo == null) {
                                installedArm64 = params.checkArm64Install(gameLib, -1, 0, uid, false);
                                Log.d(TAG, "run: toInStall64 = " + installedArm64);
                                if (installedArm64) {
                                    appInfo = params.getAppInfo(gameId, gameLib, uid, false);
                                }
                            }
                        } else {
                            Log.d(TAG, "run: parseExellianceAppInfo = ");
                            appInfo = params.getAppInfo(gameId, gameLib, uid, false);
                        }
                        // Copies the flag onto the record so code that later reads
                        // appInfo.isRalArm64 agrees with the static field.
                        if (appInfo != null) {
                            appInfo.setRalArm64(ralArm64);
                        }

                        Log.d(TAG, "run: mAppInfo = " + appInfo);
                        ThreadUtil.runOnImmediate(new Runnable() {
                            @Override
                            public void run() {
                                startBackgroundTasks(ctx);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Splits startup work across schedulers. A worker task delayed 1000 ms queues a serial job
     * that starts DownloadService and the back-up check service, pulls VM flags and checks for
     * updates. initSdk runs on the serial queue, a worker does the first statistics-code check,
     * and the idle task does the rest. WindowHelper and AppAdapter are created directly on the
     * calling thread.
     */
    private void startBackgroundTasks(Context ctx) {
        ThreadUtil.runOnWorker(new Runnable() {
                                   @Override
                                   public void run() {
                                       ThreadUtil.runOnSerial(new Runnable() {
                                           @Override
                                           public void run() {
                                               // Failing to start DownloadService is printed, and
                                               // the flag pull, back-up check service and update
                                               // check still run.
                                               try {
                                                   Intent downService = new Intent(ctx, DownloadService.class);
                                                   downService.setAction(ctx.getPackageName() + ".action.downloadcomp");
                                                   downService.setPackage(ctx.getPackageName());
                                                   startService(downService);
                                               } catch (Exception e) {
                                                   e.printStackTrace();
                                               }
                                               VmFlagManager.getInstance(context)
                                                       .pullFlagConfig();
                                               Intent service = new Intent(context, SmtServService.class);
                                               service.setAction(context.getPackageName() + ".action.check_back_up_app");
                                               ServiceStarter.start(context, service);

                                               AppUpdateChecker.getInstance(ctx)
                                                       .checkUpdate(ctx, false);
                                           }
                                       });
                                   }
                               }, 1000L
        );
        // The serial queue keeps this pull in sequence with the serial job from the delayed worker
        // above.
        ThreadUtil.runOnSerial(
                () -> initSdk(ctx)
        );
        ThreadUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                // If the checker exists and passes, the event is reported at once. Otherwise
                // MSG_STATISTICS_CODE_START is scheduled after 2000 ms and then retried every 1000
                // ms until a check passes or five counted checks fail.
                final StatCodeChecker checker = StatCodeChecker.getChecker(context, "com.mibelor.maid.vfd53ax20qzqc");
                if (checker != null) {
                    boolean result = checker.check();
                    if (result) {
                        reportStatistics();
                    } else {
                        handler.removeMessages(MSG_STATISTICS_CODE_START);
                        handler.sendEmptyMessageDelayed(MSG_STATISTICS_CODE_START, 2000);
                    }
                } else {
                    handler.removeMessages(MSG_STATISTICS_CODE_START);
                    handler.sendEmptyMessageDelayed(MSG_STATISTICS_CODE_START, 2000);
                }
            }
        });
        windowHelper = new WindowHelper(this);
        // onDestroy unregisters receiverHolder.receiver, and only when this object was created.
        receiverHolder = new AppAdapter(context);
        ThreadUtil.runOnIdle(new Runnable() {

                                 @Override
                                 public void run() {
                                     PackageUtils.getInstance()
                                             .attach(ShortcutActivity.this);
                                     // The rpid value is only logged.
                                     int rpid = PackageUtils.getInstance().getRpid();
                                     if (rpid <= 0) {
                                         Log.d(TAG, "onCreate: not exists rpid");
                                     }
                                     // Reset so the next resumeRunnable pass runs in full instead
                                     // of being treated as a repeat tap.
                                     firstResume = true;
                                     // assistantMode must be known before launch decisions, since
                                     // it changes delays and animation handling.
                                     initLimits();
                                     EventTracker.getInstance()
                                             .newEvent()
                                             .setName("创建桌面快捷方式成功")
                                             .setNumber(10000)
                                             .setParams(JsonParamsBuilder.getInstance().create()
                                                     .put("pkg", gameLib)
                                                     .put("uid", "" + uid)
                                                     .build())
                                             .submit(ctx);
                                     PackageUtils.getInstance()
                                             .bindActivity(ShortcutActivity.this);
                                     // appRuning1 is only logged. It is true when the plugin is
                                     // loaded, the app is not preloaded and its process is
                                     // running.
                                     boolean avaliable = PackageUtils.isPluginLoaded();
                                     boolean appRuning1 = false;
                                     if (appInfo != null) {
                                         if (avaliable) {
                                             String pkgName = appInfo.getAppPackageName();
                                             int pkguid = appInfo.getUid();
                                             appRuning1 = appInfo != null
                                                     && !PreloadManager.getInstance().checkPreload(ctx, appInfo)
                                                     && VirtualAppManager.getInstance().isProcessRunning(context, pkgName, pkguid);
                                         }
                                         FreeTrialManager.getInstance().checkFreeTimeout(ctx);
                                         if (appInfo != null) {
                                             Log.d(TAG, "arm64 = " + appInfo.isArm64() + ", running = " + appRuning1);
                                         }
                                     } else {
                                         Log.d(TAG, "mAppInfo is null");
                                     }
                                     // Reloads the preferences on this thread before the
                                     // online-state and offline-notice checks.
                                     userPrefs = ShortcutActivity.this.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                                     boolean isUserOnline = ChannelHelper.getInstance().isUserStatusSet(userPrefs, CommonData.USER_STATUS);
                                     boolean needRequest = NetworkUtil.isNetAvailable(context)
                                             && !userPrefs.getBoolean("OFFLINE_NOTICE", false);
                                     Log.d(TAG, "是否请求");
                                     // && binds tighter than ||, so either group triggers the
                                     // request. Example: online status set, network up, no
                                     // OFFLINE_NOTICE stored, uid 3, giving
                                     // requestServerState(false). Second example: pay-pre enabled,
                                     // not online, payment success stored, uid 3, giving
                                     // requestServerState(true). A null appInfo or uid 0 never
                                     // triggers a request.
                                     boolean canTryPay = PackageUtils.isPayPreEnabled(context);
                                     Boolean payPreSuccess = SpUtil.getBoolean(context, "pay_pre_use_file", "user_pay_success", false);
                                     boolean tryPayPre = canTryPay && !isUserOnline && payPreSuccess;
                                     if (tryPayPre && appInfo != null && appInfo.getUid() != 0
                                             || isUserOnline && needRequest
                                              && appInfo != null && appInfo.getUid() != 0) {
                                         Log.d(TAG, "请求");
                                         requestServerState(tryPayPre);
                                     }

                                     // For a non-zero uid that InstallEnvChecker reports as not
                                     // installed while offline, the VIP rights dialog is posted to
                                     // the main thread and the idle setup stops, skipping the
                                     // final PackageUtils attach.
                                     if (appInfo != null && appInfo.getUid() != 0) {
                                         boolean status = InstallEnvChecker.checkInstalled(ctx, appInfo.getAppPackageName(), appInfo.getUid());
                                         if (!status && !NetworkUtil.isOnline(context)) {
                                             handler.post(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     showVipRightsDialog(ctx, 137, isUserOnline);
                                                 }
                                             });
                                             return;
                                         }

                                         if (appInfo == null) {
                                             setLaunchingApp(false);
                                             LogUtil.d(TAG, "finish 005");
                                             finish();
                                             return;
                                         }
                                         String freeFirePackage = appInfo.getBelongFfhPkg();
                                         Log.d(TAG, "run: mAppInfo.getBelongFfhPkg()=" + freeFirePackage);
                                         // When checkBelongFfh returns true, setup stops here. The
                                         // VipDialog is shown only if payment is enabled and Wi-Fi
                                         // is connected; otherwise nothing is shown.
                                         if (VipChecker.checkBelongFfh(ctx, freeFirePackage)) {
                                             handler.post(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     if (FeatureChecker.isPayEnabled(ctx)
                                                             && NetworkUtil.isWifiConnected(ctx)) {
                                                         VipDialog dialog = new VipDialog();
                                                         dialog.show(ShortcutActivity.this);
                                                     }
                                                 }
                                             });
                                             return;
                                         }
                                     }
                                     // Reached only when neither early return above was taken; it
                                     // attaches the activity again after the checks.
                                     PackageUtils.getInstance().attach(ShortcutActivity.this);
                                 }
                             }
        );
    }

    /**
     * Catches Throwable, Errors included, so a failed update pull cannot escape the serial task.
     */
    private static void initSdk(Context ctx) {
        try {
            VmLoader.pullUpdateInfo(ctx);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Builds the user-info string, AES-encrypts it to Base64 and posts it. canPayPre selects
     * diffloginUidUrl, otherwise switchDeviceUrl is used. An empty user-info string sends nothing.
     */
    private void requestServerState(boolean canPayPre) {
        Log.d(TAG, "start server");
        String origin = UserUtil.getInstance().buildUserInfoString(userPrefs, context);
        if (TextUtils.isEmpty(origin)) {
            Log.d(TAG, "获取参数异常");
            return;
        }
        String params = AES.encryptToBase64(origin);
        String switchDeviceUrl = CommonData.switchDeviceUrl;
        final String fworld = canPayPre ? CommonData.diffloginUidUrl : switchDeviceUrl;
        HttpClient.getInstance().post(fworld, params, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultObj = new JSONObject(result);
                    int kerb = resultObj.optInt("flag");
                    Log.d(TAG, "flag = " + kerb);
                    int vip = resultObj.optInt("vip");
                    int svip = resultObj.optInt("svip");
                    Log.d(TAG, "v_p_" + vip + ", svip=" + svip);
                    // On the pay-pre URL only vip is stored as USER_V001, and the flag value is
                    // not acted on.
                    if (canPayPre) {
                        ChannelHelper.getInstance().saveInt(userPrefs, "USER_V001", vip);
                        return;
                    }

                    // Flag 2 stores OFFLINE_NOTICE. That makes needRequest false on later idle
                    // setups and lets resumeRunnable show the forced-offline dialog. optInt
                    // returns 0 for a missing flag, so a body without it is handled like flag 0,
                    // and values outside 0 to 3 change nothing.
                    if (kerb == 2) {
                        if (userPrefs == null) {
                            userPrefs = ShortcutActivity.this.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                        }
                        Log.d(TAG, "已下线，记录sp");
                        userPrefs.edit().putBoolean("OFFLINE_NOTICE", true).apply();
                    } else if (kerb == 0) {
                        Log.d(TAG, "缺少必要的参数没有上传");
                    } else if (kerb == 1) {
                        // Flag 1 stores vip as USER_V001 and svip as USER_V002, each 0 when absent
                        // from the body.
                        ChannelHelper.getInstance().saveInt(userPrefs, "USER_V001", vip);
                        ChannelHelper.getInstance().saveInt(userPrefs, "USER_V002", svip);
                        Log.d(TAG, "无其他设备登录该账号");
                    } else if (kerb == 3) {
                        Log.d(TAG, "clearLocalUserInfo3: ");
                        UserUtil.getInstance().clearLocalUserInfo(userPrefs, context);
                        String notice = context.getString(R.string.can_not_find_current_useing_account);
                        if (!TextUtils.isEmpty(notice)) {
                            ToastUtil.show(context, notice);
                        }
                        Log.d(TAG, "未查到该账号登录的信息");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "json exception");
                }
            }

            @Override
            public void onFailed(String info) {
                Log.d(TAG, "onFailed info = " + info);
            }
        });
    }

    /**
     * FeatureChecker.isNewVersion picks between the VIP rights dialog and the older free-timeout
     * dialog; the int argument is passed through unchanged.
     */
    private void showVipRightsDialog(Context ctx, int unused, boolean isFree) {
        if (FeatureChecker.isNewVersion()) {
            popVipRightsDialog(ctx, unused, isFree);
        } else {
            showFreeTimeoutDialog(ctx, unused, isFree);
        }
    }

    private void startLoginActivity(Context ctx) {
        Intent intent = new Intent(ctx, LoginActivity.class);
        ctx.startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Chooses the payment screen. It uses the NewPayVipActivity component named by string when
     * FeatureChecker.isAliPayAvailable returns true. Otherwise it opens MainActivity on tab_type 2
     * when AdFlowUtil.isPayInMainTab returns true, else VipPayActivity. NEW_TASK lets the start
     * work even when ctx is not an Activity.
     */
    private void openPayVip(Context ctx) {
        Intent intent = new Intent();
        if (FeatureChecker.isAliPayAvailable(ctx)) {
            intent.setComponent(new ComponentName(ctx, "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
        } else {
            if (AdFlowUtil.isPayInMainTab()) {
                intent.setClass(ctx, MainActivity.class);
                intent.putExtra("tab_type", 2);
            } else {
                intent.setClass(ctx, VipPayActivity.class);
            }
        }
        intent.putExtra("from", "shortcut");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /**
     * When isFree is true, the confirm text passed to the builder is null. The left click opens
     * login and the right click records event type 2 and opens payment. Showing records event type
     * 1, and any dismissal finishes this screen.
     */
    private void showFreeTimeoutDialog(final Context ctx, final int pageEntity, final boolean isFree) {
        String message = ctx.getString(R.string.free_timeout_dialog);
        String cancel = ctx.getString(R.string.add_dialog_sure);
        String confirm = isFree ? null : ctx.getString(R.string.add_dialog_login);
        Dialog dialog = DialogBuilder.showSimpleDialog(context, message,
                isFree, confirm, cancel, new DialogBuilder.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        startLoginActivity(ctx);
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        EventTracker.getInstance()
                                .newEvent().setName("快捷方式启动重复应用提示付费")
                                .setNumber(112000)
                                .setEventType(2)
                                .build()
                                .send(context);
                        openPayVip(ctx);
                    }
                });
        if (dialog == null) {
            return;
        }
        if (dialog != null) {
            // Returning false leaves every key, Back included, to the dialog's default handling.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent
                        event) {
                    return false;
                }
            });
        }
        // This dismiss happens before the dismiss listener is attached, so hiding a dialog the
        // builder already showed does not finish the screen before it is shown again.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog != null) {
            dialog.show();
            // 埋点
            EventTracker.getInstance()
                    .newEvent().setName("快捷方式启动重复应用提示付费")
                    .setNumber(112000)
                    .setEventType(1)
                    .build()
                    .send(context);
            // Covers button clicks as well, since both handlers dismiss the dialog; the finish is
            // still blocked while launchingApp is true.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LogUtil.d(TAG, "finish 009");
                    finish();
                }
            });
        }
    }

    /**
     * canFreeTrial is only logged, and the reward callback has no overrides. A VipDialog built
     * from VipRightsProvider data is shown only when NetworkUtil.isNetAvailable returns false;
     * with a network nothing appears.
     */
    private void popVipRightsDialog(final Context ctx, final int pageEntity, final boolean isFree) {
        VipStatusHelper helper = VipStatusHelper.getInstance(ctx);
        boolean isCanFreeTrial = helper.canFreeTrial();
        RewardAdUtil.RewardCallback rewardCallback = new RewardAdUtil.RewardCallback() {

        };
        Log.d(TAG, "popVipRightsDialogForShortcutForPackageMain: isCanFreeTrial = " + isCanFreeTrial);
        if (!NetworkUtil.isNetAvailable(ctx)) {
            VipRightsProvider.fetch(ctx, new VipRightsProvider.VipRightsCallback() {
                @Override
                public void onLoaded(VipRightDialogInfo model) {
                    VipDialog dialog = new VipDialog();
                    dialog.show(ctx, model, rewardCallback);
                }
            });
        }
    }

    /**
     * Cleared at the end of a full resumeRunnable pass; while false, a resume for the same gameid
     * counts as a repeat tap.
     */
    private boolean firstResume = true;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clears every pending delayed finish, timeout, launch and retry from the previous
        // shortcut so none of them acts on the new one.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Logged before setIntent, so this shows the "from" of the previous intent.
        Log.d(TAG, "onNewIntent: from = " + getIntent().getStringExtra("from"));
        setIntent(intent);
        splashLevel = InitFactory.getPref("sl", 3);
        gameId = intent.getStringExtra("gameid");
        gameLib = intent.getStringExtra("gamelib");
        uid = intent.getIntExtra("user", 0);
        ralArm64 = LaunchHelper.isRalArm64(context, gameLib);
        Log.d(TAG, "onNewIntent: " + gameLib + ", " + uid + ", " + gameId);
        // An intent without "gamelib" closes the screen and leaves the AppInfo lookup undone.
        if (TextUtils.isEmpty(gameLib)) {
            LogUtil.d(TAG, "finish 011");
            finish();
            return;
        }
        // Runs the same arm64-first lookup as realOnCreate, but on the calling thread, and resets
        // firstResume so the next resume is a full pass.
        firstResume = true;
        CommonParams params = CommonParams.getInstance();
        if (ralArm64) {
            appInfo = params.getAppInfo(gameId, gameLib, uid, true);
            if (appInfo == null) {
                installedArm64 = params.checkArm64Install(gameLib, -1, 0, uid, false);
                if (installedArm64) {
                    appInfo = params.getAppInfo(gameId, gameLib, uid, false);
                }
            }
        } else {
            appInfo = params.getAppInfo(gameId, gameLib, uid, false);
        }
        // A missing record toasts and finishes. A found one re-runs initLimits because the uid may
        // have changed.
        if (appInfo == null) {
            showRemovedAndFinish();
            return;
        } else {
            initLimits();
        }
        Log.d(TAG, "new gameLib = " + gameLib + ", mAppInfo = " + appInfo);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is read; an empty array does nothing.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        // A pending callback takes precedence over the request code. It fires once, with code 2
        // denials also forwarded to handlePermissionResult, and is then dropped.
        if (PermissionUtil.pendingCallback != null) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionUtil.pendingCallback.onPermissionGranted();
            } else {
                PermissionUtil.pendingCallback.onPermissionDenied();
                if (requestCode == 2) {
                    PermissionUtil.handlePermissionResult(context, permissions, grantResults, requestCode);
                }
            }
            PermissionUtil.pendingCallback = null;
        } else if (requestCode == 4) {
            SpUtil.putBoolean3(context, "permission_file", "check_once_permission_for_shortcut", true);
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                PermissionUtil.resultFlag = true;
            } else {
                if (PermissionUtil.savedState != null) {
                    VirtualAppManager instance = VirtualAppManager.getInstance();
                    String pkg = PermissionUtil.savedState.getString("pkg");
                    int uid = PermissionUtil.savedState.getInt("uid");
                    String apkPath = PermissionUtil.savedState.getString("apkPath");
                    boolean withPlugin = PermissionUtil.savedState.getBoolean("withPlugin");
                    boolean ignoreLimit = PermissionUtil.savedState.getBoolean("ignoreLimit");
                    instance.startAppWithCheck(context, apkPath, pkg, uid, withPlugin, ignoreLimit);
                    PermissionUtil.pendingPermission = pkg;
                    PermissionUtil.savedState = null;
                } else if (PermissionUtil.getPhoneStateDenied()) {
                    Log.d(TAG, "onRequestPermissionsResult: from inner Handle");
                    InstallFlowUtil.resumeHandleAfterPermission(this);
                }
            }
            PermissionUtil.resultFlag = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Gates in order: the shortcut-update dialog is up, a launch is in progress, there is no
        // gameLib, or the app was already started (which finishes). Only after all four does the
        // update check run.
        Log.d(TAG, "LifeCycleUtil onResume: " + gameLib + ", " + ShortcutActivity.getLaunchingApp() + ", " + this + ", " + dialogShowing + ", " + VirtualAppManager.getInstance().isLaunchPending() + ", " + appStarted);
        if (AdFlowUtil.isShortcutUpdateEnabled()) {
            if (dialogShowing) {
                return;
            }
        }
        if (ShortcutActivity.getLaunchingApp() || VirtualAppManager.getInstance().isLaunchPending()) {
            return;
        }
        if (TextUtils.isEmpty(gameLib)) {
            return;
        }
        if (appStarted) {
            finish();
            return;
        }
        checkUpdateOnResume();
    }

    /**
     * Returns without launching when the last background time is within 1000 ms of now in either
     * direction. For example, a diff of 400 ms stops here and a diff of 5000 ms continues.
     */
    private void checkUpdateOnResume() {
        LaunchHelper.checkLaunch(this);
        long lastBackgroundTime = BackgroundStateChecker.getInstance().getLastBackgroundTime();
        long diffTime = System.currentTimeMillis() - lastBackgroundTime;
        Log.d(TAG, "onResume: diffTime = " + diffTime);
        if (Math.abs(diffTime) < 1000L) {
            return;
        }
        AppUpdateChecker checker = AppUpdateChecker.getInstance(context);
        // 检查更新
        DownloadTaskInfo upl = checker.getUpdateInfo();
        Log.d(TAG, "onResume: upl = " + upl + ", targetUpdateUserClickRefuse = " + updateRefused);
        // All five must hold for the forced-update path: an update record, forced mode, a
        // non-empty URL, a newer version and a version not already checked.
        if (upl != null
                && checker.isForceUpdate(context)
                && !TextUtils.isEmpty(upl.getUrl())
                && checker.isNewVersion(upl.getUrl())
                && !checker.isSameCheckedVersion(context, upl.getCheckedVersion())) {
            // 用户已拒绝过更新，直接结束
            if (updateRefused) {
                LogUtil.d(TAG, "finish 012");
                finish();
                return;
            }
            // Confirming shows a loading toast and closes the screen. Cancelling continues the
            // normal resume and marks the refusal for later resumes.
            AppUpdateChecker.UpdateListener lis = new AppUpdateChecker.UpdateListener() {
                @Override
                public void onUpdateConfirmed() {
                    ToastUtil.show(context, R.string.dialog_loading);
                    LogUtil.d(TAG, "finish 013");
                    finish();
                }

                @Override
                public void onUpdateCanceled() {
                    originalOnResume();
                    updateRefused = true;
                }
            };
            checker.setListener(lis);
            checker.setKeepUpdate(true);
            checker.parseServerConfig(context, true);
        } else {
            // When the VM loader still needs installing and its activity is not finished, the
            // launcher activity takes over and the launch is not attempted.
            boolean needInstall = VmLoader.isNeedInstall(context);
            boolean activityFinished = VmLoader.isActivityFinished(context);
            if (needInstall && !activityFinished) {
                startLauncherActivity(context);
                return;
            }
            originalOnResume();
        }
    }

    /**
     * A pay-pre user who is not logged in, is on a network and has a recorded payment is sent to
     * the login page with payPreToLogin and form "main", and this screen finishes. Everyone else
     * goes on to resumeRunnable on a pool thread, reached through a main-thread hop.
     */
    private void originalOnResume() {
        Log.d(TAG, "OriginalOnResume: ");
        boolean userOnline = ChannelHelper.getInstance().isUserStatusSet(userPrefs, CommonData.USER_STATUS);
        if (PackageUtils.isPayPreEnabled(context) && !userOnline
                && NetworkUtil.checkNetwork(context, true)
                && SpUtil.getBoolean(context, "pay_pre_use_file", "user_pay_success", false)) {
            Map<String, Object> params = new HashMap<>();
            params.put("payPreToLogin", true);
            params.put("form", "main");
            PackageUtils.launchLoginPage(this, params);

            LogUtil.d(TAG, "finish 014");
            finish();
            return;
        }
        ThreadUtil.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        ThreadUtil.runOnPool(resumeRunnable);
                    }
                }
        );
    }

    /**
     * Runs on a pool thread. It first tries the external-package hand-off, then checks the ABI,
     * calls AppLauncher.launch, and handles the forced-offline, checkBelongFfh and
     * offline-not-installed cases. After that come the animation cleanup and repeat-tap guard, and
     * finally the launch chain or the removed notice is posted to the main thread.
     */
    Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            // When the game is ready and the package from getPkgNameForUid has a launch intent,
            // the launch goes through callMultiAction and the rest is skipped. Lookup errors are
            // printed and fall through to the ABI check.
            if (CommonParams.getInstance().isGameReady(context, gameLib, uid)) {
                String packageName = PackageUtils.getPkgNameForUid(context, gameLib, uid);
                if (!TextUtils.isEmpty(packageName)) {
                    try {
                        Intent launchIntent = context.getPackageManager()
                                .getLaunchIntentForPackage(packageName);
                        if (launchIntent != null) {
                            callMultiAction(context,
                                    PackageUtils.getApkPath(context, gameLib),
                                    gameLib, uid, packageName);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            boolean inAbi = AbiChecker.checkAbiStatusCanUse(context, false);
            Log.d(TAG, "mOnResumeRunnable checkAbiStatusCanUse: " + inAbi);
            if (!inAbi) {
                LogUtil.d(TAG, "finish 015");
                finish();
                return;
            }
            Log.d(TAG, " mOnResumeRunnable run: ");
            if (appInfo != null) {
                // Called before the offline and entitlement checks below, so it runs even when one
                // of them later returns.
                AppLauncher.launch(context.getApplicationContext(),
                        appInfo, true);
            }
            // 判断用户是否被顶下线的标志
            if (appInfo != null
                    && appInfo.getUid() != 0
                    && ChannelHelper.getInstance().isUserStatusSet(userPrefs, CommonData.USER_STATUS)
                    && userPrefs.getBoolean("OFFLINE_NOTICE", false)) {
                Log.d(TAG, "弹窗提示下线");
                Log.d(TAG, "clearLocalUserInfo4: ");
                UserUtil.getInstance().clearLocalUserInfo(userPrefs, context);
                // 弹窗是否重新登录账号
                final String forceOffLineText = context.getString(R.string.force_off_line);
                final String cancelText = context.getString(R.string.dialog_cancel);
                final String loginText = context.getString(R.string.user_login);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Dialog dialog = DialogBuilder.showSimpleDialog(context, forceOffLineText, false, cancelText, loginText, new DialogBuilder.ClickListener() {
                            @Override
                            public void onClickLeft(Dialog dialog) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                LogUtil.d(TAG, "finish 016");
                                finish();
                            }

                            @Override
                            public void onClickRight(Dialog dialog) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // 登录
                                Intent intent = new Intent(context, LoginActivity.class);
                                startActivity(intent);
                                String n = context.getString(R.string.login_over);
                                if (!TextUtils.isEmpty(n)) {
                                    ToastUtil.show(context, n);
                                } else {
                                    // Fallback text used when the string resource is empty.
                                    ToastUtil.show(context, "登录完成后请再次点击快捷图标启动双开应用");
                                }
                                LogUtil.d(TAG, "finish 017");
                                finish();
                            }
                        });
                        // Dismisses a dialog the builder already showed. It is reshown only while
                        // this activity is not finishing; the cast holds because context is this
                        // activity.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (dialog != null && !((Activity) (context)).isFinishing()) {
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                    }
                });
                Log.d(TAG, "show Offline return");
                return;
            }
            if (appInfo != null
                    && VipChecker.checkBelongFfh(context, appInfo.getBelongFfhPkg())) {
                return;
            }
            if (appInfo != null
                    && appInfo.getUid() != 0
                    && !InstallEnvChecker.checkInstalled(context, appInfo.getAppPackageName(), appInfo.getUid())
                    && !NetworkUtil.isOnline(context)) {

                return;
            }

            // In mode 2 the fixed download-task view set up by launchAnimationForApp is left
            // alone.
            if (loadingAnim != null && assistantMode != 2) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        releaseAnimationView();
                    }
                });

            }
            if (resumeTime == 0) {
                resumeTime = System.currentTimeMillis();
            }

            Log.d(TAG, "onResume 1 mGameLib = " + gameLib);
            String extraGameId = getIntent().getStringExtra("gameid");
            // Repeat-tap guard. firstResume becomes false at the end of a full pass and is reset
            // by onNewIntent and by the idle setup task. onNewIntent calls setIntent, so
            // getIntent() returns the latest intent: this compares its gameid
            // extra with the current static gameId. More than 1 s after the first resume the
            // activity finishes. Within 1 s a finish is scheduled instead, after 100 ms or 3000 ms
            // when assistantMode is 2, and only for apps not in the assistant.
            if (!firstResume && (extraGameId != null) && extraGameId.equals(gameId)) {
                // 重复点击同一应用，防止重复打开
                Log.d(TAG, "onResume finish ");
                // Example, mode not 2: resumeTime 10000 and a tap at 10600 gives 600, so a finish
                // is scheduled 100 ms later. A tap at 12500 gives 2500, so the screen finishes at
                // once.
                if (Math.abs(System.currentTimeMillis() - resumeTime) > 1000) {
                    LogUtil.d(TAG, "finish 018");
                    finish();
                } else {
                    // 用户快速连续点击图标
                    handler.removeMessages(MSG_FINISH_ACTIVITY);
                    LogUtil.d(TAG, "finish 101 " + (appInfo != null ? appInfo.isInAssistant() : null));
                    // The removeMessages above also cancels an earlier scheduled finish, so for
                    // apps in the assistant repeat taps leave the screen open.
                    if (appInfo != null && !appInfo.isInAssistant()) {
                        handler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY,
                                (assistantMode != 2) ? 100 : 3000);
                    }
                }
                return;
            }
            PackageUtils.getInstance().bindActivity(ShortcutActivity.this);
            CommonParams params = CommonParams.getInstance();
            params.init(ShortcutActivity.this.context);
            // Snapshots taken on the pool thread, so the posted launch uses this pass's values
            // even if onNewIntent replaces the static fields first.
            final String gameLibCopy = gameLib;
            final int uidCopy = uid;
            final AppInfo appInfoCopy = appInfo;
            Log.d(TAG, "run: appInfo = " + appInfoCopy);
            if (appInfoCopy != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkArm64AndLaunch(params, gameLibCopy, uidCopy, appInfoCopy);
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showRemovedAndFinish();
                    }
                });
            }
            // Only a full pass clears it; every early return above leaves firstResume as it was.
            firstResume = false;
            Log.d(TAG, "onResume 2");
        }
    };

    /**
     * rid starts as "1". A channel that is empty or "0" becomes "1" for VIP users. rid then takes
     * the channel unless the channel is "0" and the network is connected. Examples: channel "5"
     * gives rid "5"; channel "0" while connected keeps "1"; channel "0" while disconnected gives
     * "0"; an empty channel for a non-VIP user gives an empty rid.
     */
    public void callMultiAction(Context context, String path, final String pkg, int uid, String extPkg) {
        // Both flags are set before the external activity is started. From here finish() is
        // suppressed until onStop sees multiAppStarted and closes this screen. If startActivity
        // throws below, the exception is printed and both flags are cleared.
        ShortcutActivity.setLaunchingApp(true);
        multiAppStarted = true;
        LogUtil.d(TAG, "callMultiAction: extPkg=" + extPkg + "pkg = " + pkg + ", uid = " + uid);
        // The action is derived from extPkg, and setPackage limits resolution to that package.
        Intent srvIntent = new Intent(extPkg + ".act.action.ext");
        srvIntent.setPackage(extPkg);
        srvIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String channel = ChannelHelper.getInstance().getChannel(context);
        String rid = "1";
        if ((TextUtils.isEmpty(channel) || TextUtils.equals(channel, "0"))
                && VipManager.isVip(context)) {
            channel = "1";
        }
        if (!TextUtils.equals(channel, "0") || !NetworkUtil.isNetworkConnected(context, false)) {
            rid = channel;
        }
        LogUtil.d(TAG, "rid = " + rid + ", path = " + path + ", pkg = " + pkg + ", uid = " + uid);
        srvIntent.putExtra("pre_start", false);
        LogUtil.d(TAG, "callMultiAction: ..........");
        srvIntent.putExtra("dont_check", LaunchHelper.isDontCheck());
        srvIntent.putExtra("type", 2);
        srvIntent.putExtra("path", path);
        srvIntent.putExtra("spkg", context.getPackageName());
        srvIntent.putExtra("pkg", pkg);
        srvIntent.putExtra("uid", uid);
        srvIntent.putExtra("rid", rid);
        try {
            srvIntent.putExtra("aid", AppInfoHelper.getPhoneAid(context));
            LogUtil.d(TAG, "callMultiAction: srvIntent = " + srvIntent);
            context.startActivity(srvIntent);
        } catch (Exception e) {
            e.printStackTrace();
            multiAppStarted = false;
            ShortcutActivity.setLaunchingApp(false);
        }
    }

    /**
     * 提示该应用已被移除，并结束当前的页面
     */
    private void showRemovedAndFinish() {
        // A failure to show the toast is printed, and the screen still finishes.
        try {
            String textRemove = getResources().getString(R.string.already_removed);
            Toast.makeText(ShortcutActivity.this, textRemove, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "finish 019");
        finish();
    }

    private void checkArm64AndLaunch(final CommonParams params, final String gameLibName,
                                     final int gameUid, final AppInfo info) {
        Log.d(TAG, "afterCheckImportLogin: " + info);
        // Only non-arm64 records are checked against LaunchHelper.isBlocked. A true result shows a
        // toast with the app name and finishes.
        if (!info.isArm64()) {
            boolean canUse = LaunchHelper.isBlocked(gameLibName);
            Log.d(TAG, "afterCheckImportLogin:not can use result = " + canUse);
            if (canUse) {
                ToastUtil.show(context, String.format(context.getString(R.string.cry_cx_handle), context.getString(R.string.app_name)));
                LogUtil.d(TAG, "finish 020");
                finish();
                return;
            }
        }
        // When PermissionUtil's install-permission check returns true, it has taken over the flow:
        // its first listener continues with afterCheckNotice and its second finishes the screen.
        // On false, RunEnvChecker decides between the same two outcomes.
        boolean freeFirePlugin = PermissionUtil.checkFreeFireInstallPermission(context, info.getAppPackageName(),
                new DialogBuilder.CancelListener() {
                    @Override
                    public void onCanceled() {
                        afterCheckNotice(params, gameLibName, gameUid, info);
                    }
                }, new DialogBuilder.CancelListener() {
                    @Override
                    public void onCanceled() {
                        LogUtil.d(TAG, "finish 021");
                        finish();
                    }
                });
        if (freeFirePlugin) {
            return;
        }
        RunEnvChecker.check(context, info,
                () -> proceedToNotice(params, gameLibName, gameUid, info),
                () -> finishActivity());
    }

    private void proceedToNotice(CommonParams params, String gameLibName, int gameUid, AppInfo info) {
        afterCheckNotice(params, gameLibName, gameUid, info);
    }

    private void finishActivity() {
        LogUtil.d(TAG, "finish 022");
        finish();
    }

    private void afterCheckNotice(CommonParams params, String gameLibName, int gameUid, AppInfo info) {
        Log.d(TAG, "afterCheckNotice: " + gameLibName + ", " + gameUid);
        // Result 1 proceeds to proceedWork; any other result finishes the screen.
        DataInstallChecker.checkInstallResult(context, info, new DataInstallChecker.DataInstallCallback() {
            @Override
            public void onResult(int result) {
                Log.d(TAG, "afterCheckNotice onResult: " + result);
                if (result == 1) {
                    proceedWork(info, gameLibName, gameUid, params);
                } else {
                    LogUtil.d(TAG, "finish 023");
                    finish();
                }

            }
        });
    }

    /**
     * Does nothing when the record has no path. Otherwise it fills in a missing icon, cancels if a
     * hand-off is already in progress, and lets InstallFlowUtil.checkHandleSelf choose between
     * MainActivity and the install or launch path.
     */
    private void proceedWork(AppInfo appInfo, String gameLibName, int gameUid, CommonParams params) {
        String appPath = appInfo.getPath();
        Log.d(TAG, "afterCheckImportLogin: " + appPath);
        if (appPath != null) {
            boolean updatePath = false;
            Log.d(TAG, "afterCheckImportLogin: " + appPath + ", "
                    + PackageUtils.getInstance().getPluginPath(gameLibName) + ", updatePath = " + updatePath);
            appInfo.setPath(appPath);
            if (appInfo.getAppIcon() == null) {
                String appIcon = appInfo.getIconPath();
                // An icon path equal to this package name, case-insensitively, is not used as a
                // file or resource name, which leaves only the installed package's own icon.
                boolean iconContainsSelf = appIcon.equalsIgnoreCase(getPackageName());
                Bitmap bmp = null;
                String path = null;
                if (!iconContainsSelf) {
                    path = appIcon;
                }
                File iconFile = (path == null)?(null):(new File(path));
                // Icon sources in order: a decodable file at the path, a drawable resource whose
                // name is the path, and then the installed package's icon from PackageManager. A
                // failure at the last step is printed and leaves the icon unset.
                if (iconFile != null && iconFile.exists()) {
                    bmp = BitmapFactory.decodeFile(path);
                }
                if (bmp == null && path != null) {
                    int id = context.getResources().getIdentifier(path, "drawable", context.getPackageName());
                    if (id > 0) {
                        try {
                            bmp = PackageUtils.drawableToBitmap(context.getResources().getDrawable(id));
                        } catch (Exception ex) {
                            Log.d(TAG, "Resources Not Found");
                        }
                    }
                }
                if (bmp == null) {
                    try {
                        ApplicationInfo info = getPackageManager().getApplicationInfo(appInfo.getAppPackageName(), 0);
                        Drawable da = info.loadIcon(getPackageManager());
                        bmp = PackageUtils.drawableToBitmapDrawable(da, context).getBitmap();
                        appInfo.setIcon(bmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    appInfo.setIcon(bmp);
                }
            }
            Log.d(TAG, "afterCheckImportLogin: mIsRalArm64 = " + ralArm64 + ", " + appInfo.isArm64() + ", " + appInfo);
            Log.d(TAG, "afterCheckImportLogin: " + appInfo.isRalArm64() + ", " + appInfo);
            // The flag is cleared before finish() because finish() returns early while it is true.
            if (ShortcutActivity.getLaunchingApp()) {
                ShortcutActivity.setLaunchingApp(false);
                LogUtil.d(TAG, "finish 029");
                finish();
                return;
            }
            Log.d(TAG, "proceedWork: checkHandleSelf");
            InstallFlowUtil.checkHandleSelf(getContext(), appInfo.getAppPackageName(),
                    appInfo.getUid(), new InstallFlowUtil.InstallResultWithPkgListener() {
                        @Override
                        public void onResultWithPkg(int result, String pkg) {
                            Log.d(TAG, "handleUIWithPkg: " + result + ", " + pkg);
                            // Results 1001 and 1002 open MainActivity with this app's uid and
                            // package and close the screen; other results only reach the log in
                            // onResult.
                            if (result == 1002 || result == 1001) {
                                startMainActivity(appInfo);
                                LogUtil.d(TAG, "finish 030");
                                finish();
                            }
                        }

                        @Override
                        public void onResult(int result) {
                            Log.d(TAG, "handleUI: flag = " + result);
                        }
                    }, new InstallFlowUtil.SimpleAction() {
                        @Override
                        public void run2() {
                            Log.d(TAG, "handleLaunch: " + ShortcutActivity.getLaunchingApp());
                            // When the RepairUtil call returns true, the launch waits for
                            // onRepairSuccess; otherwise it continues at once with the same
                            // arguments.
                            if (RepairUtil.repairDouyinIfNeeded(context, appInfo, new RepairUtil.Callback() {
                                @Override
                                public void onRepairSuccess() {
                                    ShortcutActivity.setLaunchingApp(false);
                                    // needFoward is true when ralArm64 is set or assistantMode is
                                    // 1, which removes the 200 ms delay before
                                    // MSG_START_MULTI_APP.
                                    checkNeedInstall(appInfo, appPath, false, ralArm64 || assistantMode == 1);
                                }
                            })) {
                                return;
                            }
                            ShortcutActivity.setLaunchingApp(false);
                            checkNeedInstall(appInfo, appPath, false, ralArm64 || assistantMode == 1);
                        }
                    });
        }
    }

    /**
     * Without an AppInfo, a bare MainActivity is opened. With one, "from", "uid" and "pkgName" let
     * MainActivity pick the same app.
     */
    private void startMainActivity(AppInfo appInfo) {
        Log.d(TAG, "startMainActivity: " + appInfo);
        Intent intent = new Intent(context, MainActivity.class);
        if (appInfo != null) {
            intent.putExtra("from", "UIWrapperProvider");
            intent.putExtra("uid", appInfo.getUid());
            intent.putExtra("pkgName", appInfo.getAppPackageName());
        }
        startActivity(intent);
    }

    /**
     * Runs the process check on the idle thread. If the app is not running, or timeIsOk is set, a
     * 300000 ms or 100000 ms animation timeout is armed and MSG_START_MULTI_APP is posted after 0
     * ms or 200 ms. An app that is running with timeIsOk false starts directly from the idle
     * thread, with no animation or timeout.
     */
    private void checkNeedInstall(AppInfo appInfo, String apkPath, boolean fileExists, boolean needFoward) {
        Log.d(TAG, "aftercheckNeedInstall32Wx: " + appInfo);
        if (appInfo == null) {
            Log.e(TAG, "aftercheckNeedInstall32Wx: appInfo is null");
            return;
        }
        Log.d(TAG, "aftercheckNeedInstall32Wx: mIsRalArm64 = " + ralArm64 + ", " + appInfo.isArm64() + ", " + timeIsOk);
        ThreadUtil.runOnIdle(new Runnable() {
            @Override
            public void run() {
                final boolean running = VirtualAppManager.getInstance().isProcessRunning(context,
                        appInfo.getAppPackageName(), appInfo.getUid());
                boolean condition1 = !running || timeIsOk;
                Log.d(TAG, "aftercheckNeedInstall32Wx: condition1 = " + condition1);

                if (condition1) {
                    handler.removeMessages(MSG_ANIMATION_TIMEOUT);
                    TimeUnit unit;
                    long delay;
                    if (RepairUtil.isInWhitelist(appInfo.getAppPackageName())) {
                        unit = TimeUnit.MINUTES;
                        delay = 5;
                    } else {
                        unit = TimeUnit.SECONDS;
                        delay = 100;
                    }
                    handler.sendEmptyMessageDelayed(MSG_ANIMATION_TIMEOUT, unit.toMillis(delay));
                    handler.removeMessages(MSG_START_MULTI_APP);
                    Message message = handler.obtainMessage(MSG_START_MULTI_APP);
                    // Both callers in this class pass fileExists false, so a pending plugin load
                    // carries the AppInfo and continues with MSG_IMPORT_LOGIN rather than
                    // MSG_GET_APK_NAME.
                    message.obj = new Object[]{appInfo, fileExists, apkPath};
                    handler.sendMessageDelayed(message, needFoward ? 0 : 200);
                } else {
                    startMultiApp(appInfo, fileExists, apkPath);
                }
            }
        });
    }

    /**
     * Set with launchingApp in callMultiAction and cleared there only when the start throws;
     * onStop reads it to close this screen once the external app covers it.
     */
    boolean multiAppStarted = false;

    /**
     * A loaded plugin goes straight to the permission check. Otherwise one MSG_LOAD_PLT is queued
     * after 10 ms, carrying the apk path string when pluginAvailable is true, else the AppInfo;
     * calls made while a load is pending are dropped.
     */
    private void startMultiApp(AppInfo appInfo, boolean pluginAvailable, String pkg) {
        Log.d(TAG, "startMultiApp: mLoading = " + loadingInProgress + ", " + PackageUtils.isPluginLoaded() + ", " + appInfo);
        if (PackageUtils.isPluginLoaded()) {
            startWithPermissionCheck(appInfo);
        } else if (!loadingInProgress) {
            loadingInProgress = true;
            handler.removeMessages(MSG_LOAD_PLT);
            Message msg = handler.obtainMessage(MSG_LOAD_PLT);
            msg.obj = pluginAvailable ? pkg : appInfo;
            handler.sendMessageDelayed(msg, 10L);
        }
    }

    /**
     * The not-remind preference is read on the calling thread. The confirmation dialog is
     * requested only for apps in the assistant while that preference is false.
     */
    private void startWithPermissionCheck(final AppInfo appInfo) {
        boolean notRemind = SpUtil.getBoolean(context, "abi_config",
                "start_assistant_pkg_permission_not_remind", false);
        ThreadUtil.runOnImmediate(new Runnable() {
            @Override
            public void run() {
                startApp(appInfo, (appInfo.isInAssistant() && !notRemind));
            }
        });
    }

    /**
     * With a dialog: left closes the screen, and right stores the per-app not-remind mark, stores
     * the global one if the box was ticked, and retries without the dialog. Back key down also
     * finishes. Without a dialog the idle thread starts the app.
     */
    private void startApp(final AppInfo info, boolean showDialog) {
        Log.d(TAG, "startApp: " + info.isInAssistant());
        if (showDialog) {
            offlineDialog = AbiChecker.showDialogForStartAssistantPkg(context, info, new DialogBuilder.ClickListener() {
                @Override
                public void onClickLeft(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    finish();
                }

                @Override
                public void onClickRight(Dialog dialog) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    InstallResultReporter.markNotRemind(context, info.getAppPackageName(), info.getUid());
                    Log.d(TAG, "onClickRight: mStartAssistantPkgPermissionNotRemind=" + AbiChecker.mStartAssistantPkgPermissionNotRemind);
                    // The static checkbox state is set by the CheckedListener below, so the global
                    // preference is written only when the box was ticked before the right click.
                    if (AbiChecker.mStartAssistantPkgPermissionNotRemind) {
                        SpUtil.putBoolean3(context, "abi_config", "start_assistant_pkg_permission_not_remind", true);
                    }
                    startApp(info, false);
                }
            }, new DialogBuilder.CheckedListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    AbiChecker.mStartAssistantPkgPermissionNotRemind = isChecked;
                }
            });
            if (offlineDialog != null) {
                offlineDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                            Log.d(TAG, "onKey: finish");
                            finish();
                        }
                        return false;
                    }
                });
            }
        } else {
            if (context == null) {
                Log.e(TAG, "mContext==null");
                return;
            }
            ThreadUtil.runOnIdle(new Runnable() {
                @Override
                public void run() {
                    final Context ctx = context;
                    boolean canUseAssistant = AssistantGate.isActivityAlive(ShortcutActivity.this);
                    // Once this screen is finishing or gone nothing is started, and appStarted stays false.
                    if (canUseAssistant) {
                        Log.d(TAG, "mAdapter: startApp");
                        AppStartupManager appStartupManager = new AppStartupManager(ctx);
                        appStartupManager.startApp(info, true);
                        // After this, onResume finishes the screen instead of launching again.
                        appStarted = true;
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "LifeCycleUtil onPause " + ShortcutActivity.getLaunchingApp() + ", " + PackageUtils.isPluginLoaded() + ", " + (appInfo != null ? appInfo.isInAssistant() : null));
        super.onPause();
        // During a launch hand-off the screen keeps its state and schedules no finish.
        if (ShortcutActivity.getLaunchingApp()) {
            return;
        }
        LaunchHelper.resetCheck();
        // A finish is scheduled 2000 ms after pause. When the plugin is not loaded this happens in
        // every case; when it is loaded, only for a null record or an app in the assistant, and
        // non-assistant apps are left to onStop.
        if (PackageUtils.isPluginLoaded()) {
            if (appInfo == null || appInfo.isInAssistant()) {
                LogUtil.d(TAG, "finish 031 ");
                handler.removeMessages(MSG_FINISH_ACTIVITY);
                handler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, 2000L);
            }
        } else {
            handler.removeMessages(MSG_FINISH_ACTIVITY);
            handler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, 2000L);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "LifeCycleUtil onStart: ");
        if (ShortcutActivity.getLaunchingApp()) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "LifeCycleUtil onStop " + visible + ", " + ShortcutActivity.getLaunchingApp()
                + ", " + PackageUtils.isPluginLoaded() + ", " + multiAppStarted);
        // The flag is cleared before finish() because finish() would otherwise return early, and
        // the check below then sees it cleared.
        if (multiAppStarted) {
            ShortcutActivity.setLaunchingApp(false);
            finish();
        }

        if (ShortcutActivity.getLaunchingApp()) {
            return;
        }
        PackageUtils.clearActivity(this);
        // 离开后将弹出提示框关闭
        if (offlineDialog != null && offlineDialog.isShowing()) {
            offlineDialog.dismiss();
        }
        PrivacyHelper.getInstance().release();
        if (visible) {
            // With the plugin loaded, a non-assistant app releases the animation and finishes now,
            // while a null record or an assistant app finishes after 2000 ms. With the plugin not
            // loaded nothing happens here and onPause's scheduled finish applies.
            if (PackageUtils.isPluginLoaded()) {
                if (appInfo != null && !appInfo.isInAssistant()) {
                    releaseAnimationView();
                    LogUtil.d(TAG, "finish 033");
                    finish();
                } else {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            releaseAnimationView();
                            LogUtil.d(TAG, "finish 032");
                            finish();
                        }
                    }, 2000);
                }
            }
        } else {
            visible = true;
        }
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "LifeCycleUtil ondestroy");
        try {
            // Dialog and download-manager teardown errors are printed so the receiver
            // unregistering and handler cleanup below still run.
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            DownloadTaskManager.getInstance().hide();
            DownloadTaskManager.getInstance().detach(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (receiverHolder != null) {
            unregisterReceiver(receiverHolder.receiver);
        }
        AppUpdateChecker.getInstance(context).dismissDialog();
        // Drops every queued message and callback so no delayed finish, timeout or launch reaches
        // this destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        ThreadUtil.removeThread(TAG);
        ThreadUtil.release();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "LifeCycleUtil onBackPressed: ");

        if (!isFinishing()) {
            // Only on API level 24, the task is moved back and a finish is scheduled after 100 ms
            // before the default Back handling runs.
            if (Build.VERSION.SDK_INT == 24) {
                try {
                    moveTaskToBack(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.removeMessages(MSG_FINISH_ACTIVITY);
                LogUtil.d(TAG, "finish 102");
                handler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, 100);
            }
            super.onBackPressed();
        }
    }

    /**
     * Cancels the pending animation timeout, stops and drops the animation, and clears the frame
     * container that MSG_START_MULTI_APP looked up.
     */
    private void releaseAnimationView() {
        handler.removeMessages(MSG_ANIMATION_TIMEOUT);
        if (loadingAnim != null) {
            loadingAnim.stop();
            loadingAnim = null;
        }
        if (frameLayout != null) {
            frameLayout.removeAllViews();
        }
    }

    private static final int MSG_GET_APK_NAME = 1;
    private static final int MSG_START_MULTI_APP = 3;
    private static final int MSG_ANIMATION_TIMEOUT = 4;
    private static final int MSG_FINISH_ACTIVITY = 5;
    private static final int MSG_LOAD_PLT = 6;
    private static final int MSG_STATISTICS_CODE_START = 7;
    private static final int MSG_IMPORT_LOGIN = 2;
    private Dialog offlineDialog;
    /**
     * Bound to the main looper, so every case below runs on the main thread. Plugin launch chain:
     * MSG_START_MULTI_APP, MSG_LOAD_PLT, then MSG_GET_APK_NAME and sendStatistics, or
     * MSG_IMPORT_LOGIN directly, ending in startWithPermissionCheck.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage  msg = " + msg.what);
            switch (msg.what) {
                case MSG_GET_APK_NAME:
                    String filePath = (String) msg.obj;
                    if (filePath != null) {
                        sendStatistics(filePath);
                    }
                    break;
                case MSG_IMPORT_LOGIN:
                    // Uses the AppInfo in msg.obj when present; otherwise re-resolves it from the
                    // static fields.
                    AppInfo info = (msg.obj instanceof AppInfo) ? (AppInfo) msg.obj
                            : CommonParams.getInstance().getAppInfo(gameId, gameLib, uid, ralArm64);
                    if (info != null) {
                        startWithPermissionCheck(info);
                    }
                    break;
                case MSG_START_MULTI_APP:
                    // Needs the layout set in onCreate; releaseAnimationView later clears this
                    // container.
                    frameLayout = findViewById(R.id.fram_layout);
                    Object args = msg.obj;
                    Object[] params = null;
                    if (args != null && args instanceof Object[]) {
                        params = (Object[]) args;
                    }
                    // A message without an Object[] payload is ignored; the three slots are
                    // AppInfo, the exists Boolean and the apk path.
                    if (params == null || params.length == 0) {
                        return;
                    }

                    AppInfo info1 = (AppInfo) params[0];
                    boolean exists = (boolean) params[1];
                    String pkg1 = (String) params[2];
                    if (info1 != null) {
                        launchAnimationForApp(info1);
                        startMultiApp(info1, exists, pkg1);
                    }
                    break;
                case MSG_ANIMATION_TIMEOUT:
                    releaseAnimationView();
                    DownloadTaskManager.getInstance()
                            .setActive(false)
                            .hide();
                    break;
                case MSG_FINISH_ACTIVITY:
                    LogUtil.d(TAG, "finish 001");
                    finish();
                    break;
                // When the plugin is not loaded, AutoInstallManager is initialised through both
                // init overloads and the loaded flag is set, so later startMultiApp calls skip
                // loading. A String token continues with MSG_GET_APK_NAME; anything else,
                // including null, continues with MSG_IMPORT_LOGIN after 10 ms.
                case MSG_LOAD_PLT:
                    final Object token = msg.obj;
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                boolean isLoaded = PackageUtils.isPluginLoaded();
                                LogUtil.d(TAG, "MSG_LOAD_PLT = " + isLoaded);
                                if (!isLoaded) {
                                    AutoInstallManager manager = AutoInstallManager.getInstance();
                                    manager.init((Application) getApplicationContext(), (Application) getApplicationContext());
                                    manager.init((Application) getApplicationContext());
                                    PackageUtils.setPluginLoaded(true);
                                }
                                if (token != null && token instanceof String) {
                                    handler.removeMessages(MSG_GET_APK_NAME);
                                    Message pMessage = handler.obtainMessage(MSG_GET_APK_NAME);
                                    pMessage.obj = token;
                                    handler.sendMessage(pMessage);
                                } else {
                                    handler.removeMessages(MSG_IMPORT_LOGIN);
                                    Message lMessage = handler.obtainMessage(MSG_IMPORT_LOGIN);
                                    lMessage.obj = token;
                                    handler.sendMessageDelayed(lMessage, 10L);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Cleared after the try block, so a failed load still lets a later
                            // startMultiApp queue another attempt.
                            loadingInProgress = false;
                        }
                    });
                    break;
                case MSG_STATISTICS_CODE_START:
                    // Example: five failed checks raise checkCount to 5, and the sixth message
                    // stops. A null checker retries after 1000 ms without counting, and the first
                    // check in startBackgroundTasks is not counted either.
                    if (checkCount >= 5) {
                        handler.removeMessages(MSG_STATISTICS_CODE_START);
                        return;
                    }
                    final StatCodeChecker checker = StatCodeChecker.getChecker(context, "com.mibelor.maid.vfd53ax20qzqc");
                    if (checker == null) {
                        handler.removeMessages(MSG_STATISTICS_CODE_START);
                        handler.sendEmptyMessageDelayed(MSG_STATISTICS_CODE_START, 1000);
                        return;
                    }
                    boolean result = checker.check();
                    checkCount++;
                    LogUtil.d(TAG, "MSG_STATISTICS_CODE_START result = " + result + ", mCheckCounts = " + checkCount);
                    if (result) {
                        reportStatistics();
                        handler.removeMessages(MSG_STATISTICS_CODE_START);
                    } else {
                        handler.removeMessages(MSG_STATISTICS_CODE_START);
                        handler.sendEmptyMessageDelayed(MSG_STATISTICS_CODE_START, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * On the idle thread, when the "add_path_only_icon_<uid>_<gameLib>" flag is set, gameLib is
     * marked as installing. The package at filePath is then built with multi, pre-start and
     * VM-flag options, the guard is reset, and MSG_IMPORT_LOGIN is sent with no payload, so the
     * AppInfo is looked up from the static fields.
     */
    private void sendStatistics(final String filePath) {
        if (statsSent) {
            return;
        }
        statsSent = true;
        ThreadUtil.runOnIdle(new Runnable() {
            @Override
            public void run() {
                boolean statistic = SpUtil.getBoolean(context, "statistic",
                        "add_path_only_icon_" + uid + "_" + gameLib, false);
                if (statistic) {
                    VirtualAppManager.getInstance().setPendingInstall(true);
                    VirtualAppManager.getInstance().addInstallingPkg(gameLib);
                }
                VirtualAppManager.Builder builder = new VirtualAppManager.Builder()
                        .setApkPath(filePath)
                        .setUid(uid)
                        .setMulti(true)
                        .setPreStart(true)
                        .setVmFlagEnabled(true);
                builder.build(context);
                // 重置状态，以允许再次触发
                statsSent = false;
                handler.removeMessages(MSG_IMPORT_LOGIN);
                handler.sendEmptyMessage(MSG_IMPORT_LOGIN);
            }
        });
    }

    /**
     * 根据外部辅助应用的配置设置 assistantMode
     */
    private void initLimits() {
        // Runs only when isNewVersion holds and uid is positive; otherwise assistantMode keeps its
        // previous value.
        if (FeatureChecker.isNewVersion()
                && uid > 0) {
            PackageUtils.getInstance().init(context);
            boolean extEnabled = false;
            // "enabled" is read as an int. If that read throws, it is read as a boolean, the key
            // is removed and it is rewritten as int 1 when true. A false value is just removed, so
            // later int reads return -1 and mean disabled.
            try {
                extEnabled = SpUtil.getInt(context, "ext_app_info", "enabled", -1) == 1;
            } catch (Exception e) {
                try {
                    extEnabled = SpUtil.getBoolean(context, "ext_app_info", "enabled", false);
                    try {
                        SpUtil.removeKey(context, "ext_app_info", "enabled");
                        if (extEnabled) {
                            SpUtil.putInt3(context, "ext_app_info", "enabled", 1);
                        }
                    } catch (Exception e1) {
                    }
                } catch (Exception e1) {
                }
            }
            String extPkg = SpUtil.getString(context, "ext_app_info", "pkg", "");
            // Mode 1 needs the stored external package to be installed and enabled. If that
            // package lacks its ":platform.gameplugin" plugin, a non-empty running map is reset.
            if (PackageUtils.isInstalled(context, extPkg) && extEnabled) {
                assistantMode = 1;
                boolean hasPlugin = PackageUtils.getInstance().hasPlugin(context, extPkg + ":platform.gameplugin");
                if (!hasPlugin) {
                    Map<String, Boolean> map = VirtualAppManager.getInstance().getRunningMap();
                    if ((map != null ? map.size() : 0) != 0) {
                        VirtualAppManager.getInstance().setRunningList((String) null, (String) null);
                    }
                }
            } else {
                assistantMode = 0;
            }
        }
    }

    /**
     * Every finish in this class, the handler's included, goes through here and is ignored while
     * launchingApp is true.
     */
    @Override
    public void finish() {
        boolean isLaunchApp = getLaunchingApp();
        Log.d(TAG, "LifeCycleUtil finish: isLaunchApp = " + isLaunchApp);
        if (isLaunchApp) {
            Log.d(TAG, "finish: return");
            return;
        }
        Log.d(TAG, "finish: ShortCutActivity");
        super.finish();
        ShortcutActivity.setLaunchingApp(false);
    }
}
