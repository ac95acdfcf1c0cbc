/*
 * Decides, for a package run inside this app, whether its APK has to be copied, downloaded or only
 * launched, then prepares it and either starts it or reports completion. checkHandleSelfCore is
 * the entry point. It may first ask for storage permission, keeping its arguments in static fields
 * so checkHandleSelfAfterRequestPermission can replay them. It then calls checkNeedReInstall,
 * which works off the calling thread and hands back an integer code from 1 to 8 through
 * ThreadUtil.runOnMain. Code 4 downloads through downloadThenRun, codes 6 and 7 start the APK
 * already in place, and the other codes resolve a path with resolveApkPath, rebuild the app cache
 * and launch. All state is static and shared, including the single progress dialog that the
 * main-looper handler advances.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mibelor.maid.VersionManager;
import com.mibelor.maid.ShortcutActivity;
import com.mibelor.maid.AppRunManager;
import com.mibelor.maid.IconCache;
import com.galtenor.kxqp.IntentLauncher;
import com.galtenor.kxqp.config.AppConfig;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.view.CustomDialog;
import com.galtenor.kxqp.yingyongbao.ui.view.DownProgress;
import com.mibelor.maid.main.util.DeviceIdUtil;
import com.mibelor.maid.util.FileUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class InnerHandleUtil {
    /**
     * Guards the worker step of checkHandleSelfCore: a request that finds it set returns without
     * resolving or launching anything, and the finally block clears it again even when that step
     * throws.
     */
    private static boolean installing = false;
    /**
     * Maps a package to the Context that started its download, so a repeated tap from the same
     * Context is ignored. downloadThenRun adds an entry, and both of its download outcomes remove
     * it; it is synchronized because main and worker code both touch it.
     */
    private static Map<String, Context> downloadingApps = Collections.synchronizedMap(new HashMap<>());
    /**
     * The one install-progress dialog shared by every caller; it is set to null on dismiss so the
     * next showDialogForInstallApp call builds a fresh one.
     */
    private static Dialog dialog;
    /**
     * The Context the current dialog was built for, compared with each new caller to detect a
     * switch between a ShortcutActivity and any other Context.
     */
    private static Context dialogContext;
    /**
     * Progress view inside the current dialog, replaced whenever a new dialog is built and written
     * by both the handler tick and showDialogForInstallApp.
     */
    private static DownProgress progressBar;

    /**
     * Set when the dialog is first shown; a progress of 100 is only acted on for this same
     * package, and it is cleared again once that 100 closes the dialog.
     */
    private static String pendingPackage;    // 待处理的包名
    /**
     * The saved fields are written only when checkHandleSelfCore stops to ask for permission, and
     * they are never cleared, so a replay uses the most recent such request (or nulls and zeros if
     * none happened).
     */
    private static FinishCallback savedCallback;
    private static int savedInstallType;
    private static InstallListener savedListener;
    private static String savedPackage;
    private static int savedExtra;

    /**
     * Simulated percentage shown by the dialog, counted up by the handler and held between 0 and
     * 100.
     */
    private static int progress = 0;

    /**
     * Receives one of the codes 1 to 8 produced by checkNeedReInstall and tryCopyNewerSdApk.
     */
    public interface InstallResultCallback {
        void onCheckResult(int handleResult);
    }

    /**
     * Only its subtypes are ever called by checkHandleSelfCore, which picks the call with
     * instanceof; a plain InstallListener that is neither subtype receives no result.
     */
    public interface InstallListener {
        void onInstallResult(int code);
    }

    /**
     * Receives 1002 when a shortcut launch is stopped early, 1001 with the package after an
     * install or download, and 100 with a null package when the existing APK is used.
     */
    public interface ProgressListener extends InstallListener {
        void onProgressResult(int progress, String pkg);
    }

    /**
     * Marker type: such a listener is told 1001 through onInstallResult, and 100 is not reported
     * to it.
     */
    public interface SimpleInstallListener extends InstallListener {

    }

    /**
     * 全部安装完成
     */
    public interface FinishCallback {
        /**
         * When a FinishCallback is given, the flows call onComplete in place of starting the app
         * themselves.
         */
        void onComplete();
    }

    /**
     * Bound to the main looper, so every tick runs on the UI thread where the dialog lives;
     * message 100 is the only one handled.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.debug("InnerHandleUtil", "handleMessage: msg.what = " + msg.what);
            // Each tick adds one, so after the dialog opens the bar reaches 100 after about a
            // hundred one-second ticks; the next tick makes it 101, which is clamped back to 100
            // and stops the ticking.
            if (msg.what == 100) {
                progress++;
                Logger.debug("InnerHandleUtil", "handleMessage: sProcess = " + progress + ", " + dialog);
                // With no visible dialog or bar the counter is reset and no new tick is posted, so
                // the loop ends by itself after a dismiss.
                if (dialog == null || !dialog.isShowing() || progressBar == null) {
                    progress = 0;
                } else {
                    if (progress > 100) {
                        progress = 100;
                        handler.removeMessages(100);
                    } else {
                        // Removing before re-posting keeps at most one pending tick, so the bar
                        // cannot speed up if ticks were queued twice.
                        handler.removeMessages(100);
                        handler.sendEmptyMessageDelayed(100, 1 * 1000);
                    }
                    progressBar.setProgress(100, progress);
                }
            }
        }
    };

    /**
     * A null context only logs and returns, so the callback is never invoked and the caller gets
     * no result. The check itself runs on ThreadUtil.runAsync because it reads package data and
     * files.
     */
    public static void checkNeedReInstall(Context context, final String packageName, final int installType, final InstallResultCallback callback) {
        if (context == null) {
            Log.e("InnerHandleUtil", "checkNeedReInstall: context is null");
            return;
        }
        ThreadUtil.runAsync(new Runnable() {
            @Override
            public void run() {
                doCheckNeedReInstall(context, packageName, installType, callback);
            }
        });
    }

    /**
     * Derives the result code. For an APK built only for 32-bit ARM, and only when a callback is
     * given, a missing or absent install gives 8 and an install outside this app's directory gives
     * 7. Packages in AppConfig.INNER_APP_PACKAGES give 1, 2, 3, 4, 5 or 6 depending on which APK
     * copies exist; any other package gives 6, 7 or 8.
     */
    private static void doCheckNeedReInstall(final Context context, final String packageName, final int installType, final InstallResultCallback callback) {
        ApplicationInfo applicationInfo = AppDataCache.getInstance().getAppInfo(installType, packageName, 0);
        String defaultApkPath = IconCache.getDefaultApkPath(context, packageName);
        boolean checkIsOnlyArm32 = ApkDownloader.checkIsOnlyArm32(context, packageName, defaultApkPath);
        Logger.debug("InnerHandleUtil", "checkNeedReInstall: checkIsOnlyArm32 = " + checkIsOnlyArm32 + ", " + packageName + ", "
                + (applicationInfo != null ? applicationInfo.sourceDir : null));
        if (checkIsOnlyArm32 && callback != null) {
            if (applicationInfo == null || !new File(applicationInfo.sourceDir).exists()) {
                ThreadUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCheckResult(8);
                    }
                });
                return;
            } else if (!applicationInfo.sourceDir.contains(context.getPackageName())) {
                ThreadUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCheckResult(7);
                    }
                });
                return;
            }
        }
        if (AppConfig.INNER_APP_PACKAGES.contains(packageName)) {
            Logger.debug("InnerHandleUtil", "checkNeedReInstall: handle inner app");
            String dataApkPath = ApkDownloader.getDataApkPath(context, packageName);
            File dataApkFile = new File(dataApkPath);
            String sdApkPath = ApkDownloader.getSdApkPath(context, packageName);
            File sdApkFile = new File(sdApkPath);

            // True when the app is not installed or runs from some file other than the copy in
            // this app's data directory, so the data and SD copies are inspected on a worker.
            if (applicationInfo == null || !dataApkPath.equals(applicationInfo.sourceDir)) {
                ThreadUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("InnerHandleUtil", "run: dataApkFile.exists() = " + dataApkFile.exists());
                        // No data copy: an SD copy gives 1; with neither copy, checkArmCompat
                        // chooses 3 when it returns true and 4 otherwise, and 4 later triggers a
                        // download.
                        if (!dataApkFile.exists()) {
                            if (sdApkFile.exists()) {
                                if (callback != null) {
                                    ThreadUtil.runOnMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onCheckResult(1);
                                        }
                                    });
                                }
                            } else {
                                final boolean hasNewApk = ApkDownloader.checkArmCompat(context, packageName, IconCache.getInstance().getCompatInfo(packageName));
                                if (callback != null) {
                                    ThreadUtil.runOnMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onCheckResult(hasNewApk ? 3 : 4);
                                        }
                                    });
                                }
                            }
                        } else {
                            // A data copy exists: a newer SD copy has already posted 2, otherwise
                            // 5 means the data copy is used as is.
                            if (tryCopyNewerSdApk(sdApkFile, context, dataApkFile, packageName, dataApkPath, sdApkPath, callback)) {
                                return;
                            }
                            if (callback != null) {
                                ThreadUtil.runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onCheckResult(5);
                                    }
                                });
                            }
                        }
                    }
                });
            } else {
                // The installed path already equals the data copy. Here nothing happens without a
                // callback, not even the SD comparison; with one, the result is 2 for a newer SD
                // copy, else 6.
                if (callback != null) {
                    Logger.debug("InnerHandleUtil", "checkNeedReInstall: sdApkFile " + sdApkFile.exists());
                    if (tryCopyNewerSdApk(sdApkFile, context, dataApkFile, packageName, dataApkPath, sdApkPath, callback)) {
                        return;
                    }
                    ThreadUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCheckResult(6);
                        }
                    });
                }
            }
        } else {
            Logger.debug("InnerHandleUtil", "checkNeedReInstall: handle outer app");
            ThreadUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        // A missing or vanished install gives 7 when the system itself has the
                        // package and 8 when it does not; an install gives 6 when its path
                        // contains the host package name, else 7.
                        if (applicationInfo == null || !new File(applicationInfo.sourceDir).exists()) {
                            if (ApkDownloader.isInstalledInSystem(context, packageName)) {
                                // 当用户未安装该app但手机系统有自带
                                callback.onCheckResult(7);
                            } else {
                                callback.onCheckResult(8);
                            }
                        } else {
                            callback.onCheckResult(applicationInfo.sourceDir.contains(context.getPackageName())
                                    ? 6 : 7);
                        }
                    }
                }
            });
        }
    }

    /**
     * Compares version codes read from both files. For example, SD version 12 against data version
     * 10 records the SD path as the update source for the copy path, removes the data file and
     * posts 2, while equal versions return false. With a null callback the record and removal
     * still happen but false is returned, so callers go on to their own result.
     */
    private static boolean tryCopyNewerSdApk(File sdApkFile, Context context, File dataApkFile, String packageName, String dataApkPath, String sdApkPath, InstallResultCallback callback) {
        Logger.debug("InnerHandleUtil", "run: sdApkFile.exists() = " + sdApkFile.exists());
        if (sdApkFile.exists()) {
            int apkVersionInSdCard = IconCache.getApkVersion(context, sdApkFile.getAbsolutePath());
            int apkVersionUsing = IconCache.getApkVersion(context, dataApkFile.getAbsolutePath());
            Logger.debug("InnerHandleUtil", "run: apkVersionInSdCard = " + apkVersionInSdCard + ", " + apkVersionUsing);
            if (apkVersionInSdCard > apkVersionUsing) {
                String toCopy = ApkDownloader.getSdCardCopyPath(context, packageName);
                Logger.debug("InnerHandleUtil", "run: copy new version apk from sdcard = " + toCopy + ", " + dataApkPath);
                AppUpdatePrefs.saveUpdatePath(context, sdApkPath, toCopy, true);
                // When the copy target is the data path itself, the existing file is left in place
                // rather than deleted.
                if (!TextUtils.equals(toCopy, dataApkPath)) {
                    FileUtil.delete(dataApkFile);
                }
                if (callback != null) {
                    ThreadUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCheckResult(2);
                        }
                    });
                    return true;
                }
            }
        }
        return false;
    }

    public static void checkHandleSelf(Context context, String packageName, int installType,
            InstallListener listener, FinishCallback callback) {
        // Uses -1 for the extra id and keeps the permission check on.
        checkHandleSelfWithExtra(context, packageName, installType, listener, -1, callback);
    }

    public static void checkHandleSelfAfterRequestPermission(Context context) {
        Logger.debug("InnerHandleUtil", "checkHandleSelfAfterRequestPermission: " + savedPackage + ", " + savedInstallType);
        // Replays the request saved before the permission prompt, with the same listener, extra id
        // and callback objects.
        checkHandleSelfWithExtra(context, savedPackage, savedInstallType, savedListener, savedExtra, savedCallback);
    }

    public static void checkHandleSelfWithExtra(Context context, String packageName, int installType,
            InstallListener listener, int extraId, FinishCallback callback) {
        checkHandleSelfCore(context, packageName, installType, listener, extraId, true, callback);
    }

    /**
     * Sequence: optional permission detour, then checkNeedReInstall, then a branch on its code.
     * Launching, copying and cache building run on workers, while listener and callback
     * notifications go through ThreadUtil.runOnMain.
     */
    public static void checkHandleSelfCore(Context ctx, String packageName, int installType,
            InstallListener listener, int extraId, boolean checkPermission, FinishCallback callback) {
        Logger.debug("InnerHandleUtil", "checkHandleSelf: " + packageName + ", " + installType + ", " + Thread.currentThread().getName());
        if (ctx instanceof ShortcutActivity) {
            // Marks the shortcut as launching; the flag is cleared only by the paths below that
            // stop or finish the shortcut.
            ShortcutActivity.setLaunchingApp(true);
        }
        // The prompt is shown only when the base app is not ready and the device is not supported.
        // Both grant and denial re-enter with checkPermission false, so the prompt appears at most
        // once per call and the flow continues whatever the user chose.
        if (checkPermission && !PackageQuery.isBaseAppReady(ctx) && !DeviceCheckUtil.isSupportedDevice(ctx)) {
            savedPackage = packageName;
            savedInstallType = installType;
            savedListener = listener;
            savedExtra = extraId;
            savedCallback = callback;
            PermissionUtil.requestStoragePermissionWithCode(ctx, 4,
                    new PermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            checkHandleSelfCore(ctx, packageName, installType, listener, extraId, false, callback);
                        }

                        @Override
                        public void onPermissionDenied() {
                            checkHandleSelfCore(ctx, packageName, installType, listener, extraId, false, callback);
                        }
                    });
            return;
        }
        PermissionUtil.setRationaleShown(false);
        checkNeedReInstall(ctx, packageName, installType, new InstallResultCallback() {
            @Override
            public void onCheckResult(int handleResult) {
                Logger.debug("InnerHandleUtil", "checkHandleSelf handleResult: " + handleResult);
                // From a live ShortcutActivity, only codes 6 and 7 (an APK usable as is) go on;
                // every other code stops here, and only a ProgressListener hears about it, through
                // 1002.
                boolean launchShortcut = ctx instanceof ShortcutActivity
                        && !((ShortcutActivity)ctx).isFinishing()
                        && handleResult != 7
                        && handleResult != 6;
                if (launchShortcut) {
                    if (listener instanceof ProgressListener) {
                        ShortcutActivity.setLaunchingApp(false);
                        ((ProgressListener)listener).onProgressResult(1002, null);
                    }
                    return;
                }

                if (handleResult == 4) {
                    // A one-element array lets the anonymous worker runnable replace the ApkInfo,
                    // since captured locals must be effectively final.
                    final ApkInfo[] armBean = new ApkInfo[1];
                    armBean[0] = ApkDownloader.getApkInfo(ctx, packageName);
                    Logger.debug("InnerHandleUtil", "checkHandleSelf handleResult: armBean = " + armBean);
                    // Without cached download info: offline shows a toast and stops; online,
                    // IntentLauncher.prepareData runs on a worker and the lookup is retried. If it
                    // still finds nothing, the flow ends without telling the listener or the
                    // callback.
                    if (armBean[0] == null) {
                        if (!DeviceIdUtil.isNetworkConnected(ctx)) {
                            ToastUtil.show(ctx, ctx.getResources().getString(R.string.no_network_hint));
                            return;
                        }
                        ThreadUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                IntentLauncher.prepareData(ctx);
                                armBean[0] = ApkDownloader.getApkInfo(ctx, packageName);
                                if (armBean[0] == null) {
                                    return;
                                }
                                armBean[0].setPackageName(packageName);
                                armBean[0].setInstallType(installType);
                                ThreadUtil.runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        downloadThenRun(armBean[0], ctx, installType, new Runnable() {
                                            @Override
                                            public void run() {
                                                // Runs on the main thread after a successful
                                                // download. The install result is only logged, and
                                                // the listener is told 1001 whether or not the
                                                // install succeeded.
                                                boolean apkInstallSuccess = ApkInstaller.install(ctx, packageName, ApkDownloader.getDataApkPath(ctx, packageName));
                                                Logger.debug("InnerHandleUtil", "checkHandleSelf: forDownload "
                                                        + listener + ", apkInstallSuccess = " + apkInstallSuccess);
                                                if (listener instanceof ProgressListener) {
                                                    ((ProgressListener)listener).onProgressResult(1001, packageName);
                                                } else if (listener instanceof SimpleInstallListener) {
                                                    listener.onInstallResult(1001);
                                                }
                                            }
                                        }, packageName, callback);
                                    }
                                });
                            }
                        });
                        return;
                    }

                    armBean[0].setPackageName(packageName);
                    armBean[0].setInstallType(installType);

                    downloadThenRun(armBean[0], ctx, installType, new Runnable() {
                        @Override
                        public void run() {
                            boolean apkInstallSuccess = ApkInstaller.install(ctx, packageName, ApkDownloader.getDataApkPath(ctx, packageName));
                            Logger.debug("InnerHandleUtil", "checkHandleSelf: forDownload "
                                    + listener + ", apkInstallSuccess = " + apkInstallSuccess);
                            if (listener instanceof ProgressListener) {
                                ((ProgressListener)listener).onProgressResult(1001, packageName);
                            } else if (listener instanceof SimpleInstallListener) {
                                listener.onInstallResult(1001);
                            }
                        }
                    }, packageName, callback);
                } else if (handleResult == 6 || handleResult == 7) {
                    // Codes 6 and 7 reuse the APK already present; the running state only decides
                    // whether the listener is notified.
                    boolean isRunning = AppRunManager.getInstance().isRunningForUid(packageName, installType);
                    Logger.debug("InnerHandleUtil", "handleResult: running = " + isRunning
                            + ", " + listener + ", " + packageName + ", " + installType + ", " + extraId + ", " + callback);
                    // The listener hears 100 when a callback is given, or when no callback is
                    // given and the app is not already running. For example, with no callback and
                    // the app running, the app is started again below without any listener call.
                    if ((callback == null && !isRunning && listener != null) || (callback != null && listener != null)) {
                        ThreadUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (listener instanceof ProgressListener) {
                                    ((ProgressListener)listener).onProgressResult(100, null);
                                } else if (listener instanceof SimpleInstallListener) {
                                    // 暂时无结果回调
                                }
                            }
                        });
                    }
                    ThreadUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug("InnerHandleUtil", "computation: handleApp "
                                    + packageName + ", " + handleResult + ", " + installType + ", " + callback);

                            if (callback == null) {
                                // Code 7 starts from the default APK path and code 6 from the data
                                // copy; this branch builds no cache, unlike resolveApkPath.
                                AppRunManager.getInstance().startAppForUid(ctx, handleResult == 7
                                        ? IconCache.getDefaultApkPath(ctx, packageName)
                                        : ApkDownloader.getDataApkPath(ctx, packageName), packageName, installType);
                            } else {
                                ThreadUtil.runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onComplete();
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // Remaining codes are 1, 2, 3, 5 and 8. A request from the same Context that
                    // is still downloading this package is dropped, so taps while the dialog is up
                    // are not processed twice.
                    if (downloadingApps.containsKey(packageName) && downloadingApps.get(packageName) == ctx) {
                        /* 在dialog展示期间重复点击用户快捷方式，不要重复进行处理*/
                        Logger.debug("InnerHandleUtil", "handleResult: downloading " + packageName);
                        return;
                    }

                    // Codes 4, 6 and 7 are handled above, so this is true for every code reaching
                    // here, and a ProgressListener is told 1001 with the package name.
                    final boolean needReInstallApp = needReInstallApp(handleResult);
                    if (listener != null) {
                        ThreadUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (listener instanceof ProgressListener) {
                                    // The install call runs on the main thread and its result is
                                    // only logged.
                                    boolean apkInstallSuccess = ApkInstaller.install(ctx, packageName, ApkDownloader.getDataApkPath(ctx, packageName));
                                    Logger.debug("InnerHandleUtil", "checkHandleSelf: apkInstallSuccess = "
                                            + apkInstallSuccess + ", needReInstallApp = " + needReInstallApp);
                                    ((ProgressListener)listener).onProgressResult(needReInstallApp ? 1001 : 100,
                                            needReInstallApp ? packageName : null);
                                } else if (listener instanceof SimpleInstallListener) {
                                    // A SimpleInstallListener is told 1001 for codes 1, 2, 3 and
                                    // 5, but not for 8.
                                    if (handleResult != 8) {
                                        listener.onInstallResult(1001);
                                    }
                                }
                            }
                        });
                    }

                    ThreadUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug("InnerHandleUtil", "checkHandleSelf: installApp = " + installing);
                            if (installing) {
                                return;
                            }
                            installing = true;
                            try {
                            // Picks the APK path for the code and also builds the app cache and
                            // updates the config record before launching.
                            String path = resolveApkPath(ctx, packageName, handleResult, installType);
                            Logger.debug("InnerHandleUtil", "checkHandleSelf: = " + path);
                            if (callback == null) {
                                AppRunManager.getInstance().startAppForUid(ctx, path,
                                        packageName, installType);
                            } else {
                                ThreadUtil.runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onComplete();
                                    }
                                });
                            }
                            } finally {
                                installing = false;
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Download path for code 4. The Context is recorded first, so a second call for the same
     * package and Context returns at once. On success the given runnable is posted to the main
     * thread while a worker clears the entry, builds the cache and launches; nothing here orders
     * those two tasks against each other.
     */
    private static void downloadThenRun(ApkInfo bean, final Context ctx, int installType, final Runnable run, final String packageName, final FinishCallback callback) {
        if (downloadingApps.containsKey(packageName) && downloadingApps.get(packageName) == ctx) {
            Logger.debug("InnerHandleUtil", "forDownload: double click " + packageName + ", " + installType);
            return;
        }
        downloadingApps.put(packageName, ctx);
        ApkDownloader.getDownloader().download(ctx, bean, false, false, new ApkDownloader.ApkDownloadCallback() {
            @Override
            public void onSuccess() {
                Logger.debug("InnerHandleUtil", "forDownload onSuccess: ");
                ThreadUtil.runOnMain(run);
                ThreadUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        String apkPath = ApkDownloader.getDataApkPath(ctx, packageName);
                        Logger.debug("InnerHandleUtil", "forDownload makeAppCacheNew: " + apkPath + ", " + installType);
                        // The entry is removed before the cache is built, so a new request for
                        // this package is accepted during that work.
                        if (downloadingApps.containsKey(packageName)) {
                            downloadingApps.remove(packageName);
                        }
                        // The redirect flag is passed as true here, whereas resolveApkPath derives
                        // it from whether the path contains the host package name.
                        boolean cacheSuccess = AppRunManager.getInstance().makeAppCacheUid(ctx, apkPath, true, installType);
                        updateConfigFile(ctx, installType, packageName, apkPath, cacheSuccess);

                        if (callback == null) {
                            AppRunManager.getInstance().startAppForUid(ctx, apkPath, packageName, installType);
                        } else {
                            ThreadUtil.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onComplete();
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onFailed(String info) {
                Logger.debug("InnerHandleUtil", "forDownload onFailed: info = " + info + ", " + packageName + ", " + installType);
                if (downloadingApps.containsKey(packageName)) {
                    downloadingApps.remove(packageName);
                }
                // 如果dialog被取消的时候来自快捷方式还需要finish shortcutActivity
                if (TextUtils.equals(info, "dialog_dismiss") && ctx instanceof ShortcutActivity) {
                    ShortcutActivity shortCutActivity = (ShortcutActivity)ctx;
                    ShortcutActivity.setLaunchingApp(false);
                    shortCutActivity.finish();
                }
            }
        });
    }

    /**
     * Starts from the default APK path, then takes the installed sourceDir when that file exists,
     * then applies the code. Codes 1 and 2 switch to the data copy and record the SD path as its
     * update source, code 3 switches to the data copy and sets the update flag, code 5 switches to
     * the data copy, and 6, 7 and 8 keep the path found so far.
     */
    private static String resolveApkPath(final Context ctx, String packageName, int handleResult, int installType) {
        Logger.debug("InnerHandleUtil", "handleApp: " + packageName + ", " + handleResult + ", " + installType);
        String apkPath = IconCache.getDefaultApkPath(ctx, packageName);
        // 获取应用的apk包路径
        ApplicationInfo applicationInfo = AppDataCache.getInstance().getAppInfo(installType, packageName, 0);
        Logger.debug("InnerHandleUtil", "handleApp: applicationInfo = " + applicationInfo);
        if (applicationInfo != null && !TextUtils.isEmpty(applicationInfo.sourceDir)
                && new File(applicationInfo.sourceDir).exists()) {
            apkPath = applicationInfo.sourceDir;
        }

        switch (handleResult) {
            case 2:
            case 1: {
                apkPath = ApkDownloader.getDataApkPath(ctx, packageName);
                AppUpdatePrefs.saveUpdatePath(ctx,
                        ApkDownloader.getSdApkPath(ctx, packageName), apkPath, true);
                break;
            }
            case 6: {
                break;
            }
            case 3: {
                apkPath = ApkDownloader.getDataApkPath(ctx, packageName);
                AppUpdatePrefs.saveUpdateFlag(ctx, packageName, true);
                break;
            }
            case 7: {
                break;
            }
            case 8:
                break;
            case 5: {
                apkPath = ApkDownloader.getDataApkPath(ctx, packageName);
                break;
            }
        }

        Logger.debug("InnerHandleUtil", "run: apkPath exits = " + new File(apkPath).exists() + ", " + apkPath);
        // Redirect is a substring test for the host package name in the chosen path, and it feeds
        // makeAppCacheUid.
        boolean isRedirect = apkPath.contains(ctx.getPackageName());
        Logger.debug("InnerHandleUtil", "handleApp: makeAppCacheNew "
                + apkPath + ", " + installType + ", " + isRedirect);
        boolean cacheSuccess = AppRunManager.getInstance().makeAppCacheUid(ctx, apkPath, isRedirect, installType);
        // The config record is updated only when the cache was built; see updateConfigFile.
        updateConfigFile(ctx, installType, packageName, apkPath, cacheSuccess);

        return apkPath;
    }

    /**
     * Sends the new path (under "savepath", with "dstatus" set to "1") through
     * VersionManager.postRequest only when the cache succeeded, a record exists for this type and
     * package, and its stored path differs. For example, a record at path A with new path B is
     * posted, while a record already at B is skipped.
     */
    public static void updateConfigFile(Context ctx, int installType, String packageName, String sourceDir, boolean success) {
        AppInfo currAppInfo = InitialData.getInstance(ctx).getAppInfo(-1, installType, packageName);
        Logger.debug("InnerHandleUtil", "updateConfigFile: " + installType + ", " + packageName + ", " + sourceDir + ", " + success + ", " + currAppInfo);
        if (success && currAppInfo != null && !TextUtils.equals(sourceDir, currAppInfo.getPath())) {
            VersionManager vmg = VersionManager.getInstance();
            Map<String, String> map = new HashMap<>();
            map.put("savepath", sourceDir);
            map.put("dstatus", String.valueOf(1));
            vmg.postRequest("", packageName, map, vmg.getConfigPathById(installType));
            Logger.debug("InnerHandleUtil", "updateConfigFile editAppListFileDetail : " + installType + ", " + packageName + ", " + sourceDir);
        }
    }

    /**
     * Every code except 7 counts as a reinstall, which picks 1001 with the package rather than 100
     * for a ProgressListener.
     */
    private static boolean needReInstallApp(int handleResult) {
        Logger.debug("InnerHandleUtil", "needReInstallApp: " + handleResult);
        return handleResult != 7;
    }

    /**
     * Progress of 100 closes the dialog and is ignored unless it is for the pending package; a
     * null or finishing Activity gets null. A dialog owned by the other kind of caller
     * (ShortcutActivity versus anything else) is closed silently and rebuilt for the new Context,
     * and if the old owner was a shortcut that activity is finished. Returns the dialog, or null
     * once it has been closed.
     */
    public static Dialog showDialogForInstallApp(final Context context, int progress, String packageName) {
        Logger.debug("InnerHandleUtil", "showDialogForInstallApp: " + "progress = " + progress + ", " + pendingPackage + ", " + packageName + ", " + context);
        if (progress == 100 && (pendingPackage == null || !TextUtils.equals(pendingPackage, packageName))) {
            Logger.debug("InnerHandleUtil", "showDialogForInstallApp: return null, " + pendingPackage + ", " + packageName);
            return null;
        }
        if (context == null || context instanceof Activity && ((Activity)context).isFinishing()) {
            Logger.debug("InnerHandleUtil", "showDialogForInstallApp: " + "activity has finished");
            return null;
        }
        Logger.debug("InnerHandleUtil", "showDialogForInstallApp: " + "sDialog Status = " + (dialog == null ? null : dialog.isShowing()));
        if (dialog != null && dialog.isShowing()) {
            // The two flags are mutually exclusive; a switch in either direction replaces the
            // dialog, but only the second one also finishes the old shortcut activity.
            boolean causeByShortcut1 = !(dialogContext instanceof ShortcutActivity) && context instanceof ShortcutActivity;
            boolean causeByShortcut2 = dialogContext instanceof ShortcutActivity && !(context instanceof ShortcutActivity);
            if (causeByShortcut1 || causeByShortcut2) {
                Logger.debug("InnerHandleUtil", "showDialogForInstallApp: dismiss Dialog "
                        + causeByShortcut1 + ", " + causeByShortcut2);
                try {
                    // With the listener removed, dialogContext keeps its old value until the
                    // rebuild below reassigns it.
                    dialog.setOnDismissListener(null);// 主动取消dialog之后将不再执行dialog的onDismiss方法
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.e("InnerHandleUtil", "showDialogForInstallApp: has exception = " + e.getMessage());
                }
                dialog = null;
                // 移除可能存在的待展示
                handler.removeMessages(100);

                if (causeByShortcut2 && dialogContext != null) {
                    if (dialogContext instanceof ShortcutActivity) {
                        ShortcutActivity shortCutActivity = (ShortcutActivity)dialogContext;
                        if (shortCutActivity == null) {
                            if (dialogContext != null && dialogContext instanceof Activity) {
                                ((Activity)dialogContext).finish();
                                Logger.debug("InnerHandleUtil", "showDialogForInstallApp: finish activity " + dialogContext);
                            }
                        } else {
                            if (!shortCutActivity.isFinishing()) {
                                ShortcutActivity.setLaunchingApp(false);
                                shortCutActivity.finish();
                                Logger.debug("InnerHandleUtil", "showDialogForInstallApp: finish shortcutActivity");
                            }
                        }
                    }
                }
            }
        }
        // The owner Context is recorded before building, so later calls can compare against it.
        if (dialog == null) {
            dialogContext = context;
            if (context == null) {
                return null;
            }
            dialog = new CustomDialog(context, R.style.pop_custom_dialog_theme);
            LayoutInflater inflater = LayoutInflater.from(context);
            View root = inflater.inflate(R.layout.ly_dialog_install_inner_app, null);
            dialog.setContentView(root);
            progressBar = (DownProgress)root.findViewById(R.id.downPrg);
            progressBar.setBgBlueDrawable(context);
            String applicationName = IconCache.getAppLabel(context, packageName);
            TextView tvContent = (TextView)root.findViewById(R.id.tv_content);
            String tip = String.valueOf(tvContent.getText());
            // The layout text acts as a format pattern that receives the app label.
            tvContent.setText(String.format(tip, applicationName));
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            DialogUtil.applyLayoutParams(context, lp);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
            // Not cancelable, so only code closes it: a progress of 100, a caller switch, or a
            // dismiss inside the download flow.
            dialog.setCancelable(false);
        }
        if (dialog != null) {
            // First display needs an Activity. It attaches a dismiss listener that clears the
            // shared fields and ticks, resets the counter to 0, remembers the package, and starts
            // the one-second ticks.
            if (!dialog.isShowing() && (context instanceof Activity)) {
                dialog.show();
                Logger.debug("InnerHandleUtil", "showDialogForInstallApp: show dialog");
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialog = null;
                        dialogContext = null;
                        handler.removeMessages(100);
                        Logger.debug("InnerHandleUtil", "onDismiss: set dialog null");
                    }
                });
                InnerHandleUtil.progress = 0;
                pendingPackage = packageName;
                handler.removeMessages(100);
                handler.sendEmptyMessageDelayed(100, 1 * 1000);
            } else {
                // Already showing, or built for a non-Activity Context: the given progress is
                // written straight to the bar.
                if (progressBar != null) {
                    progressBar.setProgress(100, progress);
                }
                // At 100 the ticks stop and the dialog is dismissed if its Activity is still
                // alive. The dialog and pending package are dropped in either case, so this method
                // returns null and the next call builds a new dialog.
                if (progress == 100) {
                    handler.removeMessages(100);
                    Logger.debug("InnerHandleUtil", "showDialogForInstallApp: dismiss " + context + ", "
                            + (dialog == null ? null : dialog.isShowing()));
                    if (dialog != null && dialog.isShowing() && context != null
                        && context instanceof Activity && !((Activity)context).isFinishing()) {
                        dialog.dismiss();
                    }
                    pendingPackage = null;
                    dialog = null;
                }
            }
        }
        Logger.debug("InnerHandleUtil", "showDialogForInstallApp: return " + dialog);
        return dialog;
    }
}
