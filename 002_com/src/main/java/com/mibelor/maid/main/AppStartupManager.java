/*
 * Starts an app entry on behalf of the UI, either from a shortcut or from the launcher screen.
 * startApp branches on the numeric game type: it installs the app, opens it through the system, or
 * starts it through the plugin engine, and may first show a splash or interstitial ad activity.
 * launchApp is the longer entry path. It runs the VM update check, then the app update check, data
 * install and repair, and finally launchOrLock. launchOrLock reaches startApp through
 * startAppWithFlags, which sets the ad flags first. Every start in the plugin engine goes through
 * launchGame, which may queue a 2.5 s retry on the main-thread handler, then shows a lock screen
 * or starts the app, and records play-time data in the "playTime" preferences. The instance's
 * flags and the handler are shared by all of these paths.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.InitFactory;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.PluginEngine;
import com.mibelor.maid.R;
import com.mibelor.maid.ShortcutActivity;
import com.mibelor.maid.ad.DownloadTaskManager;
import com.mibelor.maid.ad.InsertAdManager;
import com.mibelor.maid.ad.LaunchAnimationManager;
import com.mibelor.maid.ad.SplashAdFactory;
import com.mibelor.maid.process.VmLoader;
import com.galtenor.kxqp.util.ConfigFileUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * 应用启动管理器，负责处理应用的启动逻辑、广告展示和动画控制等功能。
 * </p>
 */
public class AppStartupManager {

    private final static String TAG = "AppStartupManager";

    /**
     * Message code for a delayed retry of launchGame; launchGame removes any pending copy before
     * queuing a new one, so at most one retry is waiting at a time.
     */
    private static final int MSG_DELAY_START = 7;
    private final Context mContext;
    /**
     * When true, launchGame skips the lock screen, showGmsDialog sets needReinstall on the plugin
     * engine, and launchAnimationForApp passes it on as the window's skip flag.
     */
    private boolean mSkipDialog;
    /**
     * Enables the splash ad (extra "position" = 2) in handleStartAppSwitch5.
     */
    private boolean mTimeIsOk;
    /**
     * Enables the interstitial (extra "interstitial_position" = 2), but only when InsertAdManager
     * also reports an interstitial ready.
     */
    private boolean mInterstitialReady;
    /**
     * True when either of the two flags above is true (set in setTimeFlags); checkAnimation reads
     * only this combined value.
     */
    private boolean mTimeReady;
    /**
     * Set by startApp on every call; read later by handleStartAppSwitch5 and showLockApp, so it
     * reflects the most recent startApp call.
     */
    private boolean mFromShortCut;

    /**
     * The pending auto-hide for the loading window. It is kept in a field so the next
     * launchAnimationForApp can cancel the earlier timer before posting its own.
     */
    private Runnable mDismissTask;

    /**
     * Bound to the main looper, so messages and posted tasks run on the UI thread whichever thread
     * sent them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 2 hides the download/loading window and stops the launch animation.
                case 2: {
                    DownloadTaskManager.getInstance().setActive(false).hide();
                    LaunchAnimationManager.getInstance().stop();
                }
                break;
                case MSG_DELAY_START: {
                    LogUtil.info(TAG, "handleMessage: MSG_DELAY_START");
                    try {
                        // Deletes the file named by ConfigFileUtil in the app's data directory
                        // before every retry; a failure is only printed.
                        File f = new File(mContext.getApplicationInfo().dataDir + "/" + ConfigFileUtil.getInstance().getFileName());
                        if (f.exists()) {
                            f.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // msg.obj is the AppInfo queued by launchGame. A message without it only
                    // deletes the file.
                    AppInfo appInfo = (AppInfo) msg.obj;
                    if (appInfo != null) {
                        // The fresh path check becomes launchGame's addUserAID. If the path is
                        // available, launchGame reaches its readiness check again and, since
                        // isPathAvailable is true, queues another retry. If the path is not
                        // available, launchGame skips the check and continues with the launch.
                        boolean isPathAvailable = PackageUtils.isPathAvailable(appInfo.getPath());
                        launchGame(appInfo, isPathAvailable);
                    }
                }
                break;
            }
        }
    };

    public AppStartupManager(Context context) {
        mContext = context;
    }

    public void setSkipDialog(boolean skipDialog) {
        this.mSkipDialog = skipDialog;
    }

    /**
     * Example: setTimeFlags(false, true) leaves the splash ad off and the interstitial on, and
     * sets mTimeReady to true.
     */
    public void setTimeFlags(boolean b1, boolean b2) {
        mTimeIsOk = b1;
        mInterstitialReady = b2;
        mTimeReady = b1 || b2;
    }

    /**
     * 启动应用的主函数
     * <p>
     * 处理流程：
     * 1. 检查应用信息和上下文是否有效
     * 2. 如果不是从快捷方式启动，且不需要锁应用或显示GMS提示，先检查启动动画
     * 3. 根据应用类型和下载状态，分发到不同的处理函数
     * </p>
     * 
     * @param appInfo 游戏信息对象，包含应用的基本信息
     * @param fromShortCut 是否从快捷方式启动
     */
    public void startApp(final AppInfo appInfo, boolean fromShortCut) {

        LogUtil.info(TAG, "startApp: fromShortCut = " + fromShortCut + ", " + Thread.currentThread().getName());

        if (appInfo == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        // The early animation check runs only for launcher-screen starts, and only when neither
        // the lock screen nor the speed-mode dialog will appear. In the dialog case the listener
        // calls checkAnimationOnly after the user's choice.
        if (!fromShortCut) {
            boolean b1 = AnimationLauncher.getInstance().needLockApp(mContext, appInfo);
            boolean b2 = PackageUtils.needShowGms(mContext, appInfo);
            if (!b1 && !b2) {
                checkAnimationOnly(appInfo);
            }
        }

        mFromShortCut = fromShortCut;
        int dstatus = appInfo.getDownloadStatus();
        LogUtil.info(TAG, Thread.currentThread().getName() + ", startApp app path:" + appInfo.getPath() + ", appInfo.gameType = " + appInfo.getGameType() + ", getPlayTime = " + appInfo.getPlayTime() + ", dstatus = " + dstatus);
        // A null game type stops here, after the animation check may already have been started.
        if (appInfo.getGameType() == null) {
            return;
        }
        // A non-numeric type throws NumberFormatException out of this method. Numeric types other
        // than 1, 2, 3 and 5 (for example "4") do nothing.
        int switchNum = Integer.parseInt(appInfo.getGameType());
        switch (switchNum) {
            case 1: {
                handleStartAppSwitch1(appInfo, dstatus);
                break;
            }
            case 2: {
                handleStartAppSwitch2(appInfo);
                break;
            }
            case 3: {
                handleStartAppSwitch3(appInfo, dstatus);
                break;
            }
            case 5: {
                handleStartAppSwitch5(appInfo);
                break;
            }
        }
    }

    /**
     * Decides whether an ad activity runs before the plugin start. Shortcut starts and super-VIP
     * users start at once. Otherwise the ad flags choose between SplashActivity and a direct
     * start. If the path is still empty after the local APK lookup, nothing is started.
     */
    private void handleStartAppSwitch5(AppInfo appInfo) {
        LogUtil.info(TAG, "handleStartAppSwitch5: " + Thread.currentThread().getName() + ", appInfo is null = " + (appInfo == null));
        if (mContext != null && appInfo != null) {
            Context ctxApp = mContext.getApplicationContext();

            if (mFromShortCut) {
                startGame(appInfo);
                return;
            }

            boolean empty = TextUtils.isEmpty(appInfo.getPath());
            LogUtil.info(TAG, "handleStartAppSwitch5: empty = " + empty);
            if (empty) {
                // Fills a missing path from the locally stored APK of the package and then tests
                // again for emptiness.
                appInfo.setPath(PackageUtils.getInstance().getLocalApkPath(appInfo.getAppPackageName()));
                empty = TextUtils.isEmpty(appInfo.getPath());
            }
            boolean isSuperVip = NetworkUtil.isSuperVip(ctxApp);

            LogUtil.info(TAG, "handleStartAppSwitch5: isSuperVip = " + isSuperVip + ", empty = " + empty);
            if (isSuperVip) {
                startGame(appInfo);
            } else {
                LogUtil.info(TAG, "handleStartAppSwitch5: 11111111");
                if (!empty) {
                    // The listener is added before the ad decision, so AdFlowManager holds it
                    // whether or not SplashActivity is started. When the ad flow completes, it
                    // starts the game.
                    AdFlowManager.getInstance().addListener(new AdFlowManager.Listener() {
                        @Override
                        public void onComplete() {
                            startGame(appInfo);
                        }
                    });
                    Intent it = new Intent(mContext, SplashActivity.class);
                    Log.d(TAG, "handleStartAppSwitch5: timeIsOk=" + mTimeIsOk + ", " + mInterstitialReady);
                    boolean showSplashAd = false;
                    // Example: mTimeIsOk false, mInterstitialReady true, but no interstitial
                    // loaded: no extra is set, showSplashAd stays false, and startGame runs
                    // directly.
                    if (mTimeIsOk) {
                        it.putExtra("position", 2);
                        showSplashAd = true;
                    }
                    if (mInterstitialReady && InsertAdManager.isInterstitialReady(mContext)) {
                        it.putExtra("interstitial_position", 2);
                        showSplashAd = true;
                    }
                    if (showSplashAd) {
                        it.putExtra("gamelib", appInfo.getAppPackageName());
                        it.putExtra("user", appInfo.getUid());
                        it.putExtra("gameid", appInfo.getGameId());
                        mContext.startActivity(it);
                        ((Activity) mContext).overridePendingTransition(0, 0);
                    } else {
                        startGame(appInfo);
                    }
                }
            }
        }
    }


    /**
     * Type 2: if the APK copy exists under CommonParams' path, the app starts inside the plugin
     * engine. Otherwise a pre-install runs on the single worker thread, while the app installed on
     * the system is opened through its launch intent.
     */
    private void handleStartAppSwitch2(final AppInfo appInfo) {
        String apkFilePath = CommonParams.getInstance().getApkFilePath(appInfo.getAppPackageName());
        File f = new File(apkFilePath);

        if (f.exists()) {
            startGame(appInfo);
            return;
        }

        final String pkgName = appInfo.getAppPackageName();

        // The pre-install is not awaited; the launch intent below is requested right away.
        ThreadUtil.runInSingleThread(new Runnable() {
            @Override
            public void run() {
                PackageUtils.getInstance().preInstall(pkgName);
            }
        });

        try {
            Intent intent2 = mContext.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName());
            if (intent2 != null) {
                mContext.startActivity(intent2);
                // A shortcut host activity is closed once the app has been opened. Any exception
                // from the lookup or start is swallowed.
                if (mContext instanceof ShortcutActivity) {
                    Log.d(TAG, "handleStartAppSwitch2: ShortCutActivity finish");
                    ((ShortcutActivity) mContext).finish();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Type 1 starts only when cid is 0, the download status is 1, and the path names an existing
     * file; every other combination returns without any action.
     */
    private void handleStartAppSwitch1(final AppInfo appInfo, int dstatus) {
        LogUtil.info(TAG, "handleStartAppSwitch1: " + appInfo.cid + ", " + dstatus);
        if (appInfo.cid == 0) {
            if (dstatus == 1) {
                if (appInfo.getPath() != null && appInfo.getPath().length() > 0) {
                    File f = new File(appInfo.getPath());
                    if (f.exists()) {
                        LogUtil.info(TAG, "handleStartAppSwitch1: startGame");
                        startGame(appInfo);
                    }
                }
            }
        }
    }

    private void handleStartAppSwitch3(AppInfo appInfo, int dstatus) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the game id parsed as an int. A non-numeric id throws here,
        // outside the try block below.
        notificationManager.cancel(Integer.parseInt(appInfo.getGameId()));

        try {
            Intent intent = null;
            intent = mContext.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName());
            // Installs when the package has no launch intent, or when a forced update is set and
            // the download status is not 5. Example: installed, forceUpdate true, dstatus 5 gives
            // the else branch, which opens the installed app.
            if (intent == null || (dstatus != 5 && appInfo.getForceUpdate())) {
                String apkFilePath = CommonParams.getInstance().getApkFilePath(appInfo.getAppPackageName());
                File f = new File(apkFilePath);
                // Existence is checked on the CommonParams APK path, while the installer intent is
                // given appInfo.getPath().
                if (f.exists()) {
                    // First targets the system package installer component explicitly. Any
                    // exception, such as a missing activity, falls back to an implicit ACTION_VIEW
                    // for the APK type.
                    try {
                        Uri uri = Uri.fromFile(new File(appInfo.getPath()));
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        Uri uri = Uri.fromFile(new File(appInfo.getPath()));
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        mContext.startActivity(intent);
                    }
                    // Stores the package, game id, path and start time of the pending install
                    // under the "installing_" keys, in two separate apply calls.
                    SharedPreferences sp = mContext.getSharedPreferences("playTime", Context.MODE_PRIVATE);
                    sp.edit().putString("installing_pkg", appInfo.getAppPackageName())
                            .putString("installing_gid", appInfo.getGameId())
                            .putString("installing_path", appInfo.getPath())
                            .apply();
                    sp.edit().putLong("installing_time", System.currentTimeMillis())
                            .apply();
                }
                // A shortcut host is closed whether or not an install was started.
                if (mContext instanceof ShortcutActivity) {
                    Log.d(TAG, "handleStartAppSwitch3: ShortCutActivity finish");
                    ((ShortcutActivity) mContext).finish();
                }
            } else {
                mContext.startActivity(intent);
                Activity activity = (Activity) mContext;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the launch to a background thread. It is dropped if the context is null or the
     * activity is already finishing. It calls launchGame with addUserAID true, so the readiness
     * check always runs first.
     */
    private void startGame(final AppInfo appInfo) {
        LogUtil.info(TAG, "startGameNew: " + Thread.currentThread().getName());
        if (appInfo == null) {
            LogUtil.info(TAG, "appInfo is null");
            return;
        }
        LogUtil.info(TAG, "startGame: " + Thread.currentThread().getName() + ", " + appInfo);
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (mContext == null) {
                    Log.e(TAG, "context is null");
                    return;
                }
                if (mContext instanceof Activity) {
                    if (((Activity) mContext).isFinishing()) {
                        Log.e(TAG, "activity has finished");
                        return;
                    }
                }
                try {
                    launchGame(appInfo, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts the app in the plugin engine and records play-time data. With addUserAID true, the
     * launch is deferred by 2500 ms through MSG_DELAY_START when the plugin is not ready or the
     * path is available. Without that check, it goes straight to the lock screen or to the start.
     */
    public void launchGame(AppInfo appInfo, boolean addUserAID) {
        LogUtil.info(TAG, "startGame " + appInfo + ", mCtx = " + mContext + ", " + Thread.currentThread().getName());
        if (mContext == null) {
            return;
        }
        if (addUserAID) {
            final boolean isPathAvailable = PackageUtils.isPathAvailable(appInfo.getPath());
            final boolean isPluginReady = PackageUtils.isPluginReady();
            if (!isPluginReady || isPathAvailable) {
                mHandler.removeMessages(MSG_DELAY_START);
                Message msg = mHandler.obtainMessage(MSG_DELAY_START);
                msg.obj = appInfo;
                mHandler.sendMessageDelayed(msg, 2500);
                return;
            }
        }

        // The lock screen is shown only when the app needs locking and mSkipDialog is false.
        // Otherwise the start proceeds through showGmsDialog.
        if (AnimationLauncher.getInstance().needLockApp(mContext, appInfo) && !mSkipDialog) {
            //锁机应用
            showLockApp(mContext, appInfo);
        } else {
            // Runs on the calling thread. showGmsDialog is then posted to the main thread because
            // it may show a dialog.
            asyncPreHandleWx(appInfo);
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showGmsDialog(mContext, appInfo);
                }
            });
        }
        // An adt of "0" removes the "<package>_dtime" entry, if one is stored.
        if ("0".equals(appInfo.getAdt())) {
            SharedPreferences sp = mContext.getSharedPreferences("playTime", Context.MODE_PRIVATE);
            long dtime = sp.getLong(appInfo.getAppPackageName() + "_dtime", 0);
            if (dtime != 0) {
                sp.edit().remove(appInfo.getAppPackageName() + "_dtime").apply();
            }
        }

        // Only apps with a positive play time are registered in the "pkgs" list and get a
        // first-launch timestamp.
        if (appInfo.getPlayTime() > 0) {
            SharedPreferences sp = mContext.getSharedPreferences("playTime", Context.MODE_PRIVATE);
            String pkgs = sp.getString("pkgs", "");
            boolean add = false;
            // pkgs is a ';'-joined list. For example, "a;b" plus "c" gives "a;b;c", and an empty
            // list plus "c" gives "c". The test compares whole entries, so an entry "com.x.y"
            // does not count as present for "com.x".
            if (pkgs.length() > 0) {
                String split[] = pkgs.split(";");
                if (split != null) {
                    for (int i = 0; i < split.length; i++) {
                        if (!(split[i].length() <= 0) && split[i].equals(appInfo.getAppPackageName())) {
                            add = true;
                            break;
                        }
                    }
                }
                if (!add) {
                    pkgs += ";";
                }
            }
            if (!add) {
                pkgs += appInfo.getAppPackageName();
                sp.edit().putString("pkgs", pkgs).apply();
            }
            // The timestamp is stored under the bare package name, and only when none is stored
            // (0), so later launches keep the first value.
            if ((sp.getLong(appInfo.getAppPackageName(), 0)) == 0) {
                sp.edit()
                        .putLong(appInfo.getAppPackageName(), System.currentTimeMillis())
                        .apply();
            }
        }
    }

    /**
     * Opens the lock screen through the "show_lock_app" action, limited to this app's own package.
     * The extras also carry withPlugin and the shortcut flag, which launchOrLock's version leaves
     * out.
     */
    private void showLockApp(Context context, AppInfo gameInfo) {
        Intent intent = new Intent("show_lock_app");
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("path", gameInfo.getPath());
        bundle.putString("packageName", gameInfo.getAppPackageName());
        bundle.putString("iconPath", gameInfo.getIconPath());
        bundle.putInt("uid", gameInfo.getUid());
        bundle.putBoolean("withPlugin", gameInfo.withPlugin);
        bundle.putBoolean("fromShortCut", mFromShortCut);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void asyncPreHandleWx(AppInfo appInfo) {
        try {
            applyWxFakeLocation(appInfo);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "asyncPreHandleWx = " + e.getMessage());
        }
    }

    /**
     * Acts only for the one package compared here, and only when an auto-install record exists for
     * its uid with the true flag. It then stops that app's process and resets its process limits
     * to false with 0.0 and 0.0, before the start that follows.
     */
    private void applyWxFakeLocation(AppInfo appInfo) {
        if ("com.tencent.mm".equals(appInfo.getAppPackageName())) {
            boolean fakeLocationEnabled = AutoInstallManager.getInstance().getAutoInstallInfo(appInfo.getUid(), appInfo.getAppPackageName(), true) != null;
            LogUtil.info(TAG, "asyncPreHandleWx: fakeLocationEnabled " + fakeLocationEnabled);
            if (fakeLocationEnabled) {
                PluginEngine.getInstance().stopApp(mContext, appInfo.getAppPackageName(), appInfo.getUid());
                PluginEngine.getInstance().setProcessLimits(mContext, appInfo.getAppPackageName(), appInfo.getUid(), false, 0.0, 0.0);
            }
        }
    }

    /**
     * Runs on the main thread. When the speed-mode dialog is needed, the loading window is hidden
     * and the plugin start waits for the user's choice in the listener. Otherwise the animation
     * check (reInstall true) and the start run immediately.
     */
    private void showGmsDialog(Context ctx, final AppInfo appInfo) {
        if (ctx == null) {
            return;
        }
        LogUtil.info(TAG, "showGmsDialog: " + appInfo);
        if (mSkipDialog) {
            // The needReinstall flag is set before the dialog check, so it applies on both
            // branches.
            PluginEngine.getInstance().needReinstall = true;
        }
        boolean show = PackageUtils.needShowGms(ctx, appInfo);
        LogUtil.info(TAG, "showGmsDialog: " + Thread.currentThread().getName());
        if (show) {
            LogUtil.info(TAG, "showGmsDialog: LaunchWindowAnimation disMissDialog: ");
            DownloadTaskManager.getInstance().setActive(false).hide();

            SpeedModeDialog speedModeDialog = new SpeedModeDialog();
            speedModeDialog.setContext(mContext);
            speedModeDialog.showEnableDialogAt(appInfo.getAppPackageName(), appInfo.getUid(), new SpeedModeDialog.OnSpeedModeListener() {

                @Override
                public void onSpeedModeChanged(int type) {
                    checkAnimationOnly(appInfo);
                    PluginEngine.getInstance().startAppWithPlugin(mContext, appInfo.getPath(), appInfo.getAppPackageName(), appInfo.getUid(), appInfo.withPlugin);
                }
            });
        } else {
            checkAnimation(appInfo, true);
            LogUtil.info(TAG, "showGmsDialog: startAppNew " + appInfo.getAppPackageName() + ", " + Thread.currentThread().getName());
            PluginEngine.getInstance().startAppWithPlugin(mContext, appInfo.getPath(), appInfo.getAppPackageName(), appInfo.getUid(), appInfo.withPlugin);
        }
    }

    private void checkAnimationOnly(AppInfo appInfo) {
        checkAnimation(appInfo, false);
    }

    /**
     * Decides off the main thread whether to show the loading window. "running" means the plugin
     * is ready, the app is not preloaded, and its process is running. Nothing is shown when
     * running is true and mTimeReady is false.
     */
    private void checkAnimation(final AppInfo appInfo, final boolean reInstall) {
        LogUtil.info(TAG, "checkAnimation: reInstall = false, " + null + ", " + Thread.currentThread().getName());
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (mContext == null) {
                    return;
                }
                boolean ptLoaded = PackageUtils.isPluginReady();
                boolean running = false;
                if (ptLoaded) {
                    boolean preLoaded = PreloadManager.getInstance().isPreloaded(mContext, appInfo);
                    boolean processRunning = PluginEngine.getInstance().isProcessRunning(mContext, appInfo.getAppPackageName(), appInfo.getUid());
                    LogUtil.info(TAG, "checkAnimation: " + preLoaded + ", " + processRunning);
                    if (!preLoaded) {
                        if (processRunning) {
                            running = true;
                        }
                    }
                }
                boolean isRalArm64 = appInfo.isRalArm64();
                LogUtil.info(TAG, "checkAnimation: ptLoaded = " + ptLoaded + ", isRalArm64 = " + isRalArm64 + ", running = " + running + ", timeIsOk = " + mTimeReady);
                // Example: plugin ready, not preloaded, process running, mTimeReady true. The
                // outer test passes and the first inner test fails on mTimeReady. With reInstall
                // true (from showGmsDialog) nothing is shown; with reInstall false the second
                // branch shows the window.
                if (!ptLoaded || !running || mTimeReady) {
                    final boolean show = DownloadTaskManager.getInstance().isShowing(mContext);
                    // An app not marked safe gets the safe-check window only while the window is
                    // already showing and no ad timing is active.
                    if (!appInfo.getSafe() && show && !mTimeReady) {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                launchAnimationForApp(appInfo, true);
                            }
                        });
                    } else if (!running || !reInstall && mTimeReady) {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                launchAnimationForApp(appInfo, false);
                            }
                        });
                    }
                }
            }
        };
        LogUtil.info(TAG, "checkAnimation: " + Thread.currentThread().getName());
        ThreadUtil.runInBackground(run);
    }

    /**
     * Shows the loading window with the given safe flag and schedules it to hide after 100 seconds
     * (100000 ms), or 300 seconds for packages in RepairUtil's whitelist. The earlier timer is
     * cancelled first, so only the latest launch's timer remains.
     */
    private void launchAnimationForApp(AppInfo appInfo, boolean safeCheck) {
        LogUtil.info(TAG, "launchAnimationForApp: " + safeCheck + ", " + false);
        DownloadTaskManager.getInstance().setAppInfo(appInfo).setActive(true).setSafeFlag(safeCheck).setSkipFlag(mSkipDialog).show(mContext, false);
        mHandler.removeCallbacks(mDismissTask);
        mDismissTask = new Runnable() {
            @Override
            public void run() {
                LogUtil.info(TAG, "run: LaunchWindowAnimation disMissDialog: ");
                DownloadTaskManager.getInstance().setActive(false).hide();
            }
        };
        long delay = 100;
        TimeUnit unit = TimeUnit.SECONDS;
        if (RepairUtil.isInWhitelist(appInfo.getAppPackageName())) {
            delay = 300;
            unit = TimeUnit.SECONDS;
        }
        mHandler.postDelayed(mDismissTask, unit.toMillis(delay));
    }

    /**
     * The context must be an Activity for the VM update check. After that check, the launch goes
     * straight to AbiChecker unless a forced, newer, not-yet-checked update is pending. In that
     * case cancelling the update continues the launch, and confirming it shows a loading toast
     * without launching.
     */
    public void launchApp(final Context context, final AppInfo appInfo) {
        VmLoader.checkAndHandleVmUpdateWithCallback((Activity)context, new VmLoader.UpdateCallback() {
            @Override
            public void onFinished() {
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // 数据安装和启动处理，可能锁应用或显示加速对话框
                        dataInstallLaunch(context, appInfo);
                    }
                };

                DownloadTaskInfo upl = AppUpdateChecker.getInstance(context).getUpdateInfo();
                LogUtil.info(TAG, "queueIdle: upl = " + upl);
                AppUpdateChecker updateChecker = AppUpdateChecker.getInstance(context);
                // Any one of these gives the direct launch: no update info, no forced update, an
                // empty version name, a version that is not newer, or a version already checked.
                if (upl == null || !updateChecker.isForceUpdate(context)
                        || TextUtils.isEmpty(upl.getVersionName()) || !updateChecker.isNewVersion(upl.getVersionName())
                        || updateChecker.isSameCheckedVersion(context, upl.getVersion())) {
                    AbiChecker.launchAppWithMasterAssitant(context, appInfo, runnable);
                } else {
                    updateChecker.setListener(new AppUpdateChecker.UpdateListener() {

                        @Override
                        public void onUpdateCanceled() {
                            AbiChecker.launchAppWithMasterAssitant(context, appInfo, runnable);
                        }

                        @Override
                        public void onUpdateConfirmed() {
                            ToastUtil.showToast(context, R.string.dialog_loading);
                        }
                    });
                    // The server config is parsed with the listener already set, and then the
                    // stored update info is cleared.
                    updateChecker.parseServerConfig(context, true);
                    updateChecker.setUpdateInfo(null);
                }
            }
        });
    }

    /**
     * 数据安装和启动处理
     * 
     * 处理流程：
     * 1. 检查并安装应用数据
     * 2. 安装完成后检查安装流程，必要时显示安装对话框
     * 3. 启动前按需进行修复处理
     * 4. 判断是锁应用还是正常启动
     * 
     * @param context 上下文对象
     * @param appInfo 游戏信息对象
     */
    private void dataInstallLaunch(final Context context, final AppInfo appInfo) {
        // 检查并安装数据，可能锁应用或显示加速对话框
        DataInstallHelper.checkAndInstall(context, appInfo, new DataInstallHelper.Callback() {
            @Override
            public void onResult(int ret) {
                Log.d(TAG, "dataInstallLaunch onResult: " + ret);
                // Runs after the data install with any result code. Flag 1001 from the install
                // check shows the install dialog for the given path; other flags are only logged.
                // run2 carries the launch itself.
                InstallFlowUtil.checkHandleSelf(context, appInfo.getAppPackageName(), appInfo.getUid(), new InstallFlowUtil.InstallResultWithPkgListener() {
                    @Override
                    public void onResultWithPkg(int flag, String path) {
                        Log.d(TAG, "dataInstallLaunch handleUIWithPkg: " + flag + ", " + path);
                        switch (flag) {
                            case 1001:
                                InstallFlowUtil.showInstallDialog(context, 0, path);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onResult(int flag) {
                        Log.d(TAG, "dataInstallLaunch handleUI: flag = " + flag);
                    }
                }, new InstallFlowUtil.SimpleAction() {
                    @Override
                    public void run2() {
                        Log.d(TAG, "dataInstallLaunch handleLaunch: ");
                        // 抖音应用修复处理
                        if (RepairUtil.repairDouyinIfNeeded(context, appInfo, new RepairUtil.Callback() {
                            @Override
                            public void onRepairSuccess() {
                                launchOrLock(context, appInfo);
                            }
                        })) {
                            return;
                        }
                        launchOrLock(context, appInfo);
                    }
                });
            }
        });
    }

    /**
     * 决定是锁应用还是正常启动应用
     * 
     * 处理流程：
     * 1. 检查是否需要锁应用
     * 2. 如果需要锁应用，显示锁应用界面
     * 3. 如果不需要锁应用，需要时先显示加速模式对话框
     * 4. 最终启动应用
     * 
     * @param context 上下文对象
     * @param appInfo 游戏信息对象
     */
    private void launchOrLock(final Context context, final AppInfo appInfo) {
        if (AnimationLauncher.getInstance().needLockApp(context, appInfo)) {
            //锁机应用
            Intent intent = new Intent("show_lock_app");
            intent.setPackage(context.getPackageName());
            Bundle bundle = new Bundle();
            bundle.putString("path", appInfo.getPath());
            bundle.putString("packageName", appInfo.getAppPackageName());
            bundle.putString("iconPath", appInfo.getIconPath());
            bundle.putInt("uid", appInfo.getUid());
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            if (PackageUtils.needShowGms(context, appInfo)) {
                // The dialog must be built on the main thread. The work after the choice is moved
                // back off it through ThreadUtil.execute.
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        DownloadTaskManager.getInstance().setActive(false).hide();
                        LaunchAnimationManager.getInstance().stop();

                        SpeedModeDialog speedModeDialog = new SpeedModeDialog();
                        speedModeDialog.setContext(context);
                        speedModeDialog.showEnableDialogAt(appInfo.getAppPackageName(), appInfo.getUid(), new SpeedModeDialog.OnSpeedModeListener() {
                            @Override
                            public void onSpeedModeChanged(int type) {
                                ThreadUtil.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkAnimationOnly(appInfo);
                                        startAppWithFlags(context, appInfo);
                                    }
                                });
                            }
                        });
                    }
                });
            } else {
                // In this branch, checkAnimationOnly runs here and again inside startApp, since
                // startApp is called with fromShortCut false and neither the lock nor the dialog
                // applies.
                ThreadUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        checkAnimationOnly(appInfo);
                        startAppWithFlags(context, appInfo);
                    }

                });
            }
        }
    }

    /**
     * Recomputes both ad flags for position 2 and derives mTimeReady through setTimeFlags before
     * startApp reads them. Then it starts the app as a launcher-screen start (fromShortCut false).
     */
    private void startAppWithFlags(Context context, AppInfo appInfo) {
        LogUtil.info(TAG, "startApp = " + appInfo);
        mTimeIsOk = SplashAdFactory.isFeatureOn(2, InitFactory.getPref("sl", 2), context);
        mInterstitialReady = InsertAdManager.getInstance().canShowInsert(context, 2);
        setTimeFlags(mTimeIsOk, mInterstitialReady);
        startApp(appInfo, false);
    }

}
