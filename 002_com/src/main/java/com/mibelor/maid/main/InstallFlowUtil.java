/*
 * Decides, for a package run inside the virtual app environment under a given uid, whether to
 * start the existing copy, install or copy an APK first, or download a build for the right ARM
 * ABI, and then does it. The checkHandleSelf* methods first handle the write-settings, storage and
 * phone-state prompts and the OBB dialog. checkNeedReInstallAsync then classifies the package on a
 * background thread into an integer code, which is delivered on the main thread.
 * handleReInstallFlag turns that code into forDownload, a direct start, or installApp followed by
 * updateConfigFile. All state is static and shared: saved launch arguments, an installing guard, a
 * per-package download map and one progress dialog driven by a main-looper handler.
 */
package com.mibelor.maid.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mibelor.maid.CommonParams;
import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.R;
import com.mibelor.maid.ServiceStarter;
import com.mibelor.maid.ShortcutActivity;
import com.mibelor.maid.VirtualAppManager;
import com.mibelor.maid.common.AppConfig;
import com.mibelor.maid.common.AppPathResolver;
import com.mibelor.maid.ad.ShareHelper;
import com.mibelor.maid.ad.DownloadTaskManager;
import com.mibelor.maid.ad.ProgressDialog2;
import com.galtenor.kxqp.info.AppInfoHelper;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.model.AbiConfigBean;
import com.galtenor.kxqp.model.AbiConfigBean.DataBean.PkgBean;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.FileDeleter;
import com.galtenor.kxqp.util.AppSettingsUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.yingyongbao.ui.view.DownProgress;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

//处理双开分身
public class InstallFlowUtil {
    /**
     * The pending* fields hold the arguments of the last permission-checked launch that reached
     * the prompt stage, and resumeHandleAfterPermission replays them. A newer checked launch
     * overwrites them even if the older one was never resumed.
     */
    private static InstallResultListener pendingCallback;
    /**
     * dialogPkgName is the package whose install dialog was last shown. A progress of 100 closes
     * the dialog through the normal path only when it is reported for this same package.
     */
    private static String pendingPkgName, dialogPkgName;
    /**
     * progressValue is the simulated progress that the handler raises by one per second while the
     * dialog is showing. It is reset to 0 each time a dialog is first shown.
     */
    private static int pendingUid, pendingFlag, progressValue;
    /**
     * Only one install dialog exists at a time. progressBar is its bar and is assigned when the
     * dialog is built.
     */
    private static Dialog installDialog;
    private static DownProgress progressBar;
    private static SimpleAction pendingListener;
    /**
     * Maps a package name to the Context that started its download. A repeat request from the same
     * Context while the entry exists is ignored. Entries are removed on download failure and,
     * after success, on a background thread, so the map has to be concurrent.
     */
    private static Map<String, Context> downloadingMap = new ConcurrentHashMap<>();
    //安装中？
    private static boolean installing;
    //安装进度条所属的Context（Activity）
    private static Context dialogContext;
    /**
     * Runs on the main looper so it can touch the dialog. Message 100 is the progress tick: while
     * the dialog shows, each tick adds 1 and posts the next tick one second later. From 0 the bar
     * shows 1, 2, … 100; the tick that would give 101 clamps to 100 and posts nothing more. If the
     * dialog is gone, the counter drops to 0 and ticking stops.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.log("InnerHandleUtil", "handleMessage: msg.what = " + msg.what);
            if (msg.what == 100) {
                progressValue++;
                LogUtil.log("InnerHandleUtil", "handleMessage: sProcess = " + progressValue + ", " + installDialog);
                if (installDialog != null && installDialog.isShowing() && progressBar != null) {
                    if (progressValue > 100) {
                        progressValue = 100;
                        handler.removeMessages(100);
                    } else {
                        // Removing before sending keeps at most one tick pending, even when
                        // showInstallDialog has also posted one.
                        handler.removeMessages(100);
                        handler.sendEmptyMessageDelayed(100, 1000);
                    }
                    progressBar.setProgress(100, progressValue);
                } else {
                    progressValue = 0;
                }
            }
        }
    };


    /**
     * With a null context, the request is logged and dropped and the callback is never called.
     * Otherwise the work runs on a background thread. Every result it reports reaches the callback
     * through ThreadUtil.runOnMain.
     */
    public static void checkNeedReInstallAsync(Context context, String pkgName, int uid,
            CheckResultListener callback) {
        if (context == null) {
            Log.e("InnerHandleUtil", "checkNeedReInstall: context is null");
            return;
        }else {
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    checkNeedReInstallWork(context, pkgName, uid, callback);
                }
            });
        }
    }


    /**
     * 判断是否需要重新安装，结果通过 callback 在主线程返回
     */
    private static void checkNeedReInstallWork(final Context context, final String pkgName, final int uid,
            final CheckResultListener callback) {
        // This is the package's record inside the virtual environment for this uid. Its sourceDir
        // decides below whether a usable copy still exists; a null record means there is no copy.
        ApplicationInfo applicationInfo = AutoInstallManager.getInstance().getInstalledAppInfo(uid, pkgName, 0);
        boolean isAbi64 = AbiChecker.checkIsAbi64();
        Log.d("InnerHandleUtil", "checkNeedReInstallWork: applicationInfo = " + applicationInfo +
                ", " + callback + ", isAbi64 = " + isAbi64 + ", " + (applicationInfo != null ? (applicationInfo.sourceDir + ", exisit = " +
                new File(applicationInfo.sourceDir).exists()) : null));
        // On 64-bit devices every case ends at the return below, so the 32-bit and data-APK checks
        // never run. With a null callback nothing is reported at all.
        if (isAbi64) {
            if (callback != null) {
                // Reports 8 when the package is on the device, else 5 or 7 by whether its APK was
                // downloaded.
                final Runnable reportMissingCopy = new Runnable() {
                    @Override
                    public void run() {
                        if (PackageUtils.isInstalled(context, pkgName)) {
                            callback.onCheckResult(8);
                        } else {
                            // The downloaded copy is looked for at the per-uid APK directory
                            // followed by pkgName and ".apk".
                            String targetPath = AppPathResolver.getApkDir(context, pkgName, uid) + pkgName + ".apk";
                            if (new File(targetPath).exists()) {
                                callback.onCheckResult(5);
                            } else {
                                callback.onCheckResult(7);
                            }
                        }
                    }
                };
                // Either there is no virtual record or its APK file is gone. The answer then
                // depends only on whether the package is on the device or a downloaded copy
                // exists.
                if (applicationInfo == null || !new File(applicationInfo.sourceDir).exists()) {
                    //case: applicationInfo not exist or sourceDir not exist
                    ThreadUtil.runOnMain(reportMissingCopy);
                } else {
                    // A sourceDir that does not contain this app's package name points outside
                    // this app's storage. It is reported as 5 while an assistant install is in
                    // progress for this package and uid, and as 7 otherwise.
                    if (!applicationInfo.sourceDir.contains(context.getPackageName())) {
                        ThreadUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (AssistantInstaller.isInAssistantProgress(pkgName, uid)) {
                                    callback.onCheckResult(5);
                                } else {
                                    callback.onCheckResult(7);
                                }
                            }
                        });
                        return;
                    }
                    String oldInstalledApkPath = PackageUtils.getInstalledApkPath(context, pkgName);
                    boolean installedPkg = PackageUtils.isInstalled(context, pkgName);
                    Log.d("InnerHandleUtil", "checkNeedReInstallWork: installedApkPath = " + oldInstalledApkPath +
                            ", " + installedPkg);
                    // Only a copy whose ABI matches goes on to the version check. A mismatching
                    // copy is deleted in the else branch, and the result then comes from
                    // reportMissingCopy.
                    if (DownloadHelper.checkApkMatch(context, pkgName, applicationInfo.sourceDir)) {
                        boolean needReInstallFlag = true;
                        // The flag stays true unless the device also has the package, its
                        // installed ABI matches, and its version is higher than the copy's.
                        // Example: installed versionCode 120 against copy 110 gives false and
                        // reports 8. 110 against 110 keeps it true and reports 5 or 6.
                        if (installedPkg) {
                            if (DownloadHelper.checkInstalledAbi(context, pkgName)) {
                                int installedApkVersion = PackageUtils.getApkVersionCode(context, oldInstalledApkPath);
                                int currentApkVersion = PackageUtils.getApkVersionCode(context, applicationInfo.sourceDir);
                                Log.d("InnerHandleUtil", "checkNeedReInstallWork: " +
                                        installedApkVersion +
                                        ", " + currentApkVersion +
                                        ", pkgName = " + pkgName + ", uid = " + uid);
                                Log.d("InnerHandleUtil", "checkNeedReInstallWork: " +
                                        "checkReInstallIngInBack = " + AssistantInstaller.isReInstallInBack(pkgName));
                                if (installedApkVersion > currentApkVersion) {
                                    needReInstallFlag = false;
                                } else {
                                    needReInstallFlag = true;
                                }
                            } else {
                                needReInstallFlag = true;
                            }
                        } else {
                            needReInstallFlag = true;
                        }
                        final boolean finalFlag = needReInstallFlag;
                        ThreadUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // A needed reinstall is reported as 5 while an assistant install
                                // is in progress and as 6 otherwise.
                                if (finalFlag) {
                                    if (AssistantInstaller.isInAssistantProgress(pkgName, uid)) {
                                        callback.onCheckResult(5);
                                    } else {
                                        callback.onCheckResult(6);
                                    }
                                } else {
                                    callback.onCheckResult(8);
                                }
                            }
                        });
                    } else {
                        //不匹配的apk删除
                        FileDeleter.deleteFile(new File(applicationInfo.sourceDir));
                        Log.e("InnerHandleUtil", "checkNeedReInstallWork: " + applicationInfo.sourceDir +
                                ", not match");
                        ThreadUtil.runOnMain(reportMissingCopy);
                    }
                }
            }
            return;
        }

        // On 32-bit devices, this asks whether the package, judged from its device-installed APK
        // path, can only run as 32-bit ARM.
        boolean isOnlyArm32 = DownloadHelper.checkIsOnlyArm32(context, pkgName,
                PackageUtils.getInstalledApkPath(context, pkgName));
        LogUtil.log("InnerHandleUtil", "checkNeedReInstall: checkIsOnlyArm32 = " + isOnlyArm32 + ", " +
                pkgName + ", " + (applicationInfo != null ? applicationInfo.sourceDir : null));
        // For such a package with no usable virtual copy the answer is 8. The exception is one
        // fixed package on devices flagged special, which gets 4 when it is not on the device. A
        // copy whose path lacks this app's package name gives 7. A copy inside this app's storage
        // falls through to the checks below.
        if (isOnlyArm32 && callback != null) {
            if (applicationInfo == null || !new File(applicationInfo.sourceDir).exists()) {
                ThreadUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (DeviceChecker.isSpecialDevice() && TextUtils.equals(pkgName, "com.tencent.mm")) {
                            if (PackageUtils.isInstalled(context, pkgName)) {
                                callback.onCheckResult(8);
                            } else {
                                callback.onCheckResult(4);
                            }
                        } else {
                            callback.onCheckResult(8);
                        }
                    }
                });
                return;
            } else {
                if (!applicationInfo.sourceDir.contains(context.getPackageName())) {
                    ThreadUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCheckResult(7);
                        }
                    });
                    return;
                }
            }
        }
        // Without an AppInfo record the work stops here and the callback is never called.
        AppInfo appInfoBean = findAppInfo(context, pkgName, uid);
        if (appInfoBean == null) {
            Log.e("InnerHandleUtil", "checkNeedReInstallWork: appInfo is null ");
            return;
        }
        // Data-APK apps are expected at DownloadHelper.getApkPath, with a possible copy on
        // external storage at getSdApkPath. All other apps take the external-app branch at the
        // end.
        boolean dataApkInstall = AbiChecker.isDataApkInstall(context, appInfoBean);
        if (dataApkInstall) {
            LogUtil.log("InnerHandleUtil", "checkNeedReInstall: handle inner app");
            String apkPath = DownloadHelper.getApkPath(context, pkgName);
            final File innerFile = new File(apkPath);
            String sdPath = DownloadHelper.getSdApkPath(context, pkgName);
            final File externalFile = new File(sdPath);
            // The virtual copy is not the data APK, or there is none. The files are checked on
            // another background task. With no data APK, the result is 1 if external storage is
            // readable and holds a copy; otherwise it is 3 when isApkOutdated is true and 4 when
            // it is false. With a data APK, the result is 2 if a newer external copy was taken in
            // and 5 otherwise.
            if (applicationInfo == null || !apkPath.equals(applicationInfo.sourceDir)) {
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.log("InnerHandleUtil", "run: dataApkFile.exists() = " + innerFile.exists() + ", " +
                                innerFile.getAbsolutePath());
                        if (!innerFile.exists()) {
                            if (PermissionChecker.isSdDirAccessible(context) && externalFile.exists()) {
                                if (callback != null) {
                                    ThreadUtil.runOnMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onCheckResult(1);
                                        }
                                    });
                                }
                            } else {
                                boolean downloadFileOutDate = DownloadHelper.isApkOutdated(context, pkgName,
                                        PackageUtils.getInstance().getInstallFlag(pkgName));
                                if (callback != null) {
                                    ThreadUtil.runOnMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onCheckResult(downloadFileOutDate ? 3 : 4);
                                        }
                                    });
                                }
                            }
                        } else {
                            //data下存在的情况，比较sd卡中版本是否更新比较
                            if (!copyNewerSdApk(externalFile, context, innerFile, pkgName, apkPath, sdPath, callback)) {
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
                    }
                });
            } else {
                // The virtual copy is the data APK itself. The result is 2 if a newer external
                // copy was taken in and 6 otherwise. This runs on the current background thread,
                // so the copy stays off the main thread; with a null callback nothing is copied or
                // reported.
                if (callback != null) {
                    //data下存在的情况，比较sd卡中版本是否更新比较
                    LogUtil.log("InnerHandleUtil", "checkNeedReInstall: sdApkFile " + externalFile.exists());
                    if (copyNewerSdApk(externalFile, context, innerFile, pkgName, apkPath, sdPath, callback)) {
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
            //外置应用
            LogUtil.log("InnerHandleUtil", "checkNeedReInstall: handle outer app");
            // For an external app, a virtual copy whose file exists gives 6 when its path contains
            // this app's package name and 7 otherwise. No copy gives 8.
            ThreadUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        if (applicationInfo != null && new File(applicationInfo.sourceDir).exists()) {
                            boolean inAssistantDir = applicationInfo.sourceDir.contains(context.getPackageName());
                            callback.onCheckResult(inAssistantDir ? 6 : 7);
                        } else {
                            callback.onCheckResult(8);
                        }
                    }
                }
            });
        }
    }

    /**
     * Takes in the external-storage APK when its versionCode is higher than the data APK's.
     * Example: 305 against 300 copies it to getSdCopyPath, deletes the old data file if that path
     * differs, and posts 2. It returns true only after posting 2. A missing external file, an
     * equal or lower version, or a null callback gives false, and the caller reports its own code.
     */
    private static boolean copyNewerSdApk(File externalFile, Context context, File innerFile,
            String pkgName, String apkPath, String sdPath, CheckResultListener callback) {
        LogUtil.log("InnerHandleUtil", "run: sdApkFile.exists() = " + externalFile.exists());
        if (externalFile.exists()) {
            int apkVersionInSdCard = PackageUtils.getApkVersionCode(context, externalFile.getAbsolutePath());
            int apkVersionInData = PackageUtils.getApkVersionCode(context, innerFile.getAbsolutePath());
            LogUtil.log("InnerHandleUtil", "run: apkVersionInSdCard = " + apkVersionInSdCard
                    + ", " + apkVersionInData);
            if (apkVersionInSdCard > apkVersionInData) {
                String newPath = DownloadHelper.getSdCopyPath(context, pkgName);
                LogUtil.log("InnerHandleUtil", "run: copy new version apk from sdcard = "
                        + newPath + ", " + apkPath);
                ImportHelper.copyApk(context, sdPath, newPath, true);
                if (!TextUtils.equals(newPath, apkPath)) {
                    FileDeleter.deleteFile(innerFile);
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

    /**
     * Starts the full launch flow with flag -1 and permission checks on.
     */
    public static void checkHandleSelf(final Context context, final String pkgName, final int uid,
            final InstallResultListener listener, final SimpleAction action) {
        checkHandleSelfWithFlag(context, pkgName, uid, listener, -1, action);
    }

    /**
     * Replays the arguments saved by the last permission-checked launch, with permission checks on
     * again. Before any such launch they are still null, 0 and 0.
     */
    public static void resumeHandleAfterPermission(Context context) {
        LogUtil.log("InnerHandleUtil", "checkHandleSelfAfterRequestPermission: " + pendingPkgName + ", " +
                pendingUid);
        checkHandleSelfWithFlag(context, pendingPkgName, pendingUid, pendingCallback, pendingFlag,
                pendingListener);
    }

    /**
     * Same as checkHandleSelfFull with checkPermission set to true.
     */
    public static void checkHandleSelfWithFlag(final Context context, final String pkgName,
            final int uid, final InstallResultListener listener,
            final int flag, final SimpleAction action) {
        checkHandleSelfFull(context, pkgName, uid, listener, flag, true, action);
    }

    /**
     * The steps run in this order: the write-settings dialog, then the storage and phone-state
     * prompts, then the OBB dialog, then classification and handling. A ShortcutActivity context
     * marks a launch as in progress and turns checks off, which skips both the prompts and the OBB
     * step.
     */
    public static void checkHandleSelfFull(final Context context, final String pkgName,
            final int uid, final InstallResultListener listener,
            final int flag, boolean checkPermission, final SimpleAction action) {
        LogUtil.log("InnerHandleUtil", "checkHandleSelf: " + pkgName + ", " + uid + ", " +
                Thread.currentThread().getName() + ", " + "checkPermission = " + checkPermission);
        //快捷图标场景
        if (context instanceof ShortcutActivity) {
            ShortcutActivity.setLaunchingApp(true);
            checkPermission = false;
        }
        final boolean finalCheckPermission = checkPermission;
        final Runnable launchAppRunnable = new Runnable() {
            @Override
            public void run() {
                // Prompts appear only when checks are on and the app is in the foreground. The
                // arguments are saved first so resumeHandleAfterPermission can replay them. When a
                // prompt is shown this run stops, and the prompt's own callbacks re-enter with
                // checks off.
                if (finalCheckPermission && !BackgroundStateChecker.isInBackground(context)) {
                    pendingPkgName = pkgName;
                    pendingUid = uid;
                    pendingCallback = listener;
                    pendingFlag = flag;
                    pendingListener = action;
                    if (handleStoragePermission(context, pkgName, uid, listener, flag, action)) {
                        return;
                    }
                    String oaid = DualaidApkInfoUser.getOAID(context);
                    Log.d("InnerHandleUtil", "checkHandleSelf oaid= " + oaid);
                    boolean needPrivacyDialog = ShareHelper.getInstance().shouldShowPrivacyDialog(context);
                    boolean checkOAID = TextUtils.isEmpty(oaid);
                    // The phone-state prompt is considered only when the privacy dialog is due and
                    // no OAID has been obtained.
                    if (needPrivacyDialog &&  checkOAID) {
                        if (handlePhoneStatePermission(
                                context, pkgName, uid, listener, flag, action)) {
                            return;
                        }
                    }
                }
                PermissionUtil.setPhoneStateDenied(false);
                // With checks on, the OBB dialog comes first and classification runs from its
                // continue callback; if the package has no AppInfo, nothing happens. Re-entries
                // from the permission callbacks pass false, so they skip the OBB step and classify
                // at once.
                if (finalCheckPermission) {
                    final AppInfo appInfoBean = findAppInfo(context, pkgName, uid);
                    if (appInfoBean != null) {
                        InstallCheckDispatcher.getInstance().showObbDialog(context, appInfoBean,
                                new InstallCheckDispatcher.ContinueCallback() {
                                    @Override
                                    public void onContinue() {
                                        checkNeedPopDialogAtStart(context, pkgName, uid, listener, action, flag);
                                    }
                                });
                    }
                } else {
                    handleResultWithListener(context, pkgName, uid, listener, action, flag);
                }
            }

            // Only forwards the OBB continue callback to handleResultWithListener.
            private void checkNeedPopDialogAtStart(Context context, String pkgName, int uid,
                                                   InstallResultListener listener, SimpleAction action, int flag) {
                Log.d("InnerHandleUtil", "checkNeedPopDialogAtStart: callback");
                handleResultWithListener(context, pkgName, uid, listener, action, flag);
            }
        };
        // When the write-settings dialog was shown, it owns the launch. Its left button dismisses
        // and runs launchAppRunnable; its right button opens the system page and does not launch.
        if (handleSettingsCanWrite(context, pkgName, launchAppRunnable)) {
        } else {
            launchAppRunnable.run();
        }
    }

    /**
     * Classifies the package first. The shortcut check may then claim the code before
     * handleReInstallFlag acts on it.
     */
    private static void handleResultWithListener(final Context context, final String pkgName, final int uid, final InstallResultListener listener, final SimpleAction action, final int flag) {
        checkNeedReInstallAsync(context, pkgName, uid, new CheckResultListener() {
            @Override
            public void onCheckResult(int resultCode) {
                LogUtil.log("InnerHandleUtil", "checkHandleSelf handleResult: " + resultCode);
                if (checkFromShortCut(resultCode, context, listener, pkgName, uid)) {
                    return;
                }
                handleReInstallFlag(resultCode, context, pkgName, uid, listener,action, flag);
            }
        });
    }

    /**
     * Returns true only when it showed the dialog. That needs API 23 or later,
     * AppInfoHelper.needWriteSettings, the package in AppConfig.defaultAppList, a fixed package
     * present on the device, and Settings.System.canWrite false for this app. Every other case
     * returns false, and the caller launches at once.
     */
    private static boolean handleSettingsCanWrite(Context context, String pkgName, Runnable launchAppRunnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && AppInfoHelper.needWriteSettings()) {
            if (!AppConfig.defaultAppList.contains(pkgName)) {
                Log.d("InnerHandleUtil", "handleSettingsCanWrite: not default app " + pkgName);
                return false;
            }
            boolean appInstalled = PackageUtils.isInstalled(context, "com.huawei.hwid");
            Log.d("InnerHandleUtil", "handleSettingsCanWrite: appInstalled " + appInstalled);
            if (appInstalled) {
                boolean canGo = Settings.System.canWrite(context);
                Log.d("InnerHandleUtil", "handleSettingsCanWrite: canWrite = " + canGo);
                if (!canGo) {
                    Dialog dialog = new DialogBuilder.Builder()
                            .setContentLeft(true)
                            .setMessage(context.getResources().getString(R.string.go_agree_change_settings))
                            .setLeftText(context.getResources().getString(R.string.dialog_cancel))
                            .setRightText(context.getResources().getString(R.string.permission_go_01))
                            .setClickListener(new DialogBuilder.ClickListener() {
                                @Override
                                public void onClickLeft(Dialog dialog) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    launchAppRunnable.run();
                                }

                                @Override
                                public void onClickRight(Dialog dialog) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                                    context.startActivity(intent);
                                }
                            })
                            .show(context);
                    Log.d("InnerHandleUtil", "handleSettingsCanWrite: dialog = " + dialog);
                    // show(context) can return a dialog that is not showing. It is then shown here
                    // and made not cancelable by a touch outside.
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Acts on a classification code. 4 downloads an ARM build through forDownload, 6 and 7 start
     * the existing copy, and any other code installs through installApp on a background thread.
     * extra is only logged.
     */
    private static void handleReInstallFlag(final int resultCode, final Context context, final String pkgName, final int uid, final InstallResultListener listener, final SimpleAction action, final int extra) {
        if (resultCode == 4) {
            // The bean sits in a one-element array so the background task can replace it. When
            // getArmBean returns null and the network is up, the lookup is retried off the main
            // thread after ServiceStarter.ensureStarted, and a second null ends silently. With no
            // network only a toast is shown.
            final AbiPkgBean[] armBean = {DownloadHelper.getArmBean(context, pkgName)};
            LogUtil.log("InnerHandleUtil", "handleReInstallFlag handleResult: armBean = " + armBean[0]);
            if (armBean[0] == null) {
                if (NetworkUtil.isNetworkConnected(context)) {
                    ThreadUtil.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            ServiceStarter.ensureStarted(context);
                            armBean[0] = DownloadHelper.getArmBean(context, pkgName);
                            Log.d("InnerHandleUtil", "armBean[0] = " + armBean[0]);
                            if (armBean[0] == null) {
                                return;
                            }
                            armBean[0].setPkgName(pkgName);
                            armBean[0].setUid(uid);
                            ThreadUtil.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the main thread after a successful download. It
                                    // installs the downloaded APK through ApkInstaller and then
                                    // reports 1001: with the package name for a package listener,
                                    // through onResult for a ReinstallResultListener.
                                    forDownload(armBean[0], context, uid, new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean b = ApkInstaller.install(context, pkgName, DownloadHelper.getInnerApkPath(context, pkgName));
                                            LogUtil.log("InnerHandleUtil", "handleReInstallFlag: forDownload "
                                                    + listener + ", apkInstallSuccess = " + b);
                                            if (listener instanceof InstallResultWithPkgListener) {
                                                ((InstallResultWithPkgListener) listener).onResultWithPkg(1001, pkgName);
                                            } else if (listener instanceof ReinstallResultListener) {
                                                listener.onResult(1001);
                                            }
                                        }
                                    }, pkgName, action);
                                }
                            });
                        }
                    });
                } else {
                    ToastUtil.show(context, context.getResources().getString(R.string.no_network_hint));
                }
            } else {
                armBean[0].setPkgName(pkgName);
                armBean[0].setUid(uid);
                forDownload(armBean[0], context, uid, new Runnable() {
                    @Override
                    public void run() {
                        boolean b = ApkInstaller.install(context, pkgName, DownloadHelper.getInnerApkPath(context, pkgName));
                        LogUtil.log("InnerHandleUtil", "handleReInstallFlag: forDownload "
                                + listener + ", apkInstallSuccess = " + b);
                        if (listener instanceof InstallResultWithPkgListener) {
                            ((InstallResultWithPkgListener) listener).onResultWithPkg(1001, pkgName);
                        } else if (listener instanceof ReinstallResultListener) {
                            listener.onResult(1001);
                        }
                    }
                }, pkgName, action);
            }
        } else if (resultCode == 6
                || resultCode == 7) {
                // The listener gets (100, null) only if it is a package listener and either an
                // action was given or the app is not already running in this uid. Code 7 starts
                // from the device-installed APK and 6 from the inner APK. When an action is given,
                // action.run2 runs on the main thread instead of the start.
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        boolean running = VirtualAppManager.getInstance().isAppRunningInUid(pkgName, uid);
                        LogUtil.log("InnerHandleUtil", "handleResult: running = " + running + ", " + listener + ", "
                                + pkgName + ", " + uid + ", " + extra + ", " + action);
                        if ((action == null && !running && listener != null) || (action != null && listener != null)) {
                            ThreadUtil.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener instanceof InstallResultWithPkgListener) {
                                        ((InstallResultWithPkgListener) listener).onResultWithPkg(100, null);
                                    }
                                }
                            });
                        }
                        LogUtil.log("InnerHandleUtil", "computationAfterSerial: handleApp " + pkgName + ", "
                                + resultCode + ", " + uid + ", " + action);
                        if (action == null) {
                            VirtualAppManager.getInstance().startAppInUid(context,
                                    resultCode == 7 ?
                                            PackageUtils.getInstalledApkPath(context, pkgName) :
                                            DownloadHelper.getInnerApkPath(context, pkgName), pkgName, uid);
                        } else {
                            ThreadUtil.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    action.run2();
                                }
                            });
                        }

                    }
                });
        } else {
            // A download of this package from the same Context is already under way, so this
            // request is ignored.
            if (downloadingMap.containsKey(pkgName) && downloadingMap.get(pkgName) == context) {
                LogUtil.log("InnerHandleUtil", "handleResult: downloading " + pkgName);
                return;
            }
            // Codes 6 and 7 never reach this branch, so needReInstall is always true here and a
            // package listener gets 1001 with the package name. A ReinstallResultListener gets
            // 1001 unless the code is 8.
            final boolean needReInstall = needReInstallApp(resultCode);
            if (listener != null) {
                ThreadUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener instanceof InstallResultWithPkgListener) {
                            LogUtil.log("InnerHandleUtil", "handleReInstallFlag:  needReInstallApp = " + needReInstall);
                            ((InstallResultWithPkgListener) listener).onResultWithPkg(needReInstall ? 1001 : 100, needReInstall ? pkgName : null);
                        } else if (listener instanceof ReinstallResultListener) {
                            if (resultCode != 8) {
                                listener.onResult(1001);
                            }
                        }
                    }
                });
            }

            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    LogUtil.log("InnerHandleUtil", "handleReInstallFlag: installApp = " + installing);
                    // installing lets only one install run at a time; a request that arrives while
                    // it is set is dropped, not queued. The finally block clears it even when
                    // installApp or the version parse below throws.
                    if (installing) {
                        //安装过程中。
                        return;
                    }
                    installing = true;
                    try {
                    String apkPath = installApp(context, pkgName, resultCode, uid);
                    LogUtil.log("InnerHandleUtil", "handleReInstallFlag: = " + apkPath);
                    // A returned path means success. The app starts from that path, or the action
                    // runs on the main thread instead.
                    if (!TextUtils.isEmpty(apkPath)) {
                        if (action == null) {
                            if (!TextUtils.isEmpty(apkPath)) {
                                VirtualAppManager.getInstance().startAppInUid(context, apkPath, pkgName, uid);
                            }
                        } else {
                            ThreadUtil.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    action.run2();
                                }
                            });
                        }
                    }else {
                        // The install failed. On 64-bit with a mismatching installed ABI, the
                        // 64-bit config list is searched; on 32-bit, when isArmMatched holds for
                        // the device APK, the 32-bit list is searched. The package must be in the
                        // matching support list, and the first entry whose pkg equals pkgName is
                        // taken.
                        final AppInfo appInfoBean = findAppInfo(context, pkgName, uid);
                        if (appInfoBean != null) {
                            PkgBean tmpPkgBean = null;
                            if (AbiChecker.checkIsAbi64()) {
                                if (!DownloadHelper.checkInstalledAbi(context, pkgName)) {
                                    AbiConfigBean abiConfigBean = AbiChecker.getsAbiConfigBean();
                                    if (abiConfigBean != null && abiConfigBean.getData() != null &&
                                            abiConfigBean.getData().getSupport64pkg() != null &&
                                            abiConfigBean.getData().getSupport64pkg().contains(pkgName)) {
                                        List<PkgBean> pkg64List = abiConfigBean.getData().getPkg64List();
                                        if (pkg64List != null) {
                                            for (PkgBean pkgBean : pkg64List) {
                                                if (TextUtils.equals(pkgBean.getPkg(), pkgName)) {
                                                    tmpPkgBean = pkgBean;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (DownloadHelper.isArmMatched(context, pkgName, PackageUtils.getInstalledApkPath(context, pkgName))) {
                                    AbiConfigBean abiConfigBean = AbiChecker.getsAbiConfigBean();
                                    if (abiConfigBean != null && abiConfigBean.getData() != null &&
                                            abiConfigBean.getData().getSupport32pkg() != null &&
                                            abiConfigBean.getData().getSupport32pkg().contains(pkgName)) {
                                        List<PkgBean> pkg32List = abiConfigBean.getData().getPkg32List();
                                        if (pkg32List != null) {
                                            for (PkgBean pkgBean : pkg32List) {
                                                if (TextUtils.equals(pkgBean.getPkg(), pkgName)) {
                                                    tmpPkgBean = pkgBean;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            Log.d("InnerHandleUtil", "handleReInstallFlag: tmpPkgBean = " + tmpPkgBean);
                            // The config build is offered only when its version is at least the
                            // device's. Example: config "500" against installed 480 shows the
                            // update dialog, while 470 against 480 shows the toast instead. getVer
                            // must parse as an int, or a NumberFormatException is thrown.
                            if (tmpPkgBean != null && (Integer.parseInt(tmpPkgBean.getVer()) >= PackageUtils.getVersionCode(context, pkgName))) {
                                final PkgBean finalTmpPkgBean = tmpPkgBean;
                                ThreadUtil.runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        AbiChecker.showDialogForUpdateApp(context, finalTmpPkgBean,
                                                appInfoBean, null);
                                    }
                                });
                            } else {
                                ToastUtil.show(context, context.getResources().getString(
                                        R.string.toast_contact_customer));
                            }
                        }
                        // On every failure, with or without a record, the progress is set to 100
                        // for this package and showInstallDialog is called with 100.
                        ThreadUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                DownloadTaskManager.getInstance().updateProgress(100, pkgName);
                                showInstallDialog(context, 100, pkgName);
                                Log.e("InnerHandleUtil", "handleReInstallFlag error");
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

    /**
     * 手机状态权限的处理
     *
     * @return false 没有弹出是否要开启授予权限的dialog
     */
    private static boolean handlePhoneStatePermission(final Context context,
            final String pkgName, final int uid, final InstallResultListener listener,
            final int flag, final SimpleAction action) {
        // Returns true when it showed the explanation dialog. That happens only without
        // READ_PHONE_STATE and at least 172,800,000 ms (48 hours) after the last stored denial
        // time. A time that was never stored reads as 0, so the difference is always large enough.
        boolean hasPhoneStatePermission = PermissionChecker.hasPhoneStatePermission(context);
        Log.d("InnerHandleUtil", "handlePhoneStatePermission: hasPhoneStatePermission = " + hasPhoneStatePermission);
        if (!hasPhoneStatePermission) {
            long readPhoneDenyTime = SpUtil.getLong(context, "user_phone_info", "permission_read_phone_info", 0L);
            long diff = Math.abs(System.currentTimeMillis() - readPhoneDenyTime);
            boolean twoDay = diff >= 172800000L;
            if (twoDay) {
                String appName = ResUtil.getString(context, R.string.app_name);
                String content = ResUtil.getString(context, R.string.permission_for_main_phone);
                PermissionUtil.showRequestPermissionDialog(context, String.format(content, appName), new Runnable() {
                    @Override
                    public void run() {
                        // The first action stores the time as a denial, so the 48-hour window
                        // holds off the prompt on later launches. The launch then continues with
                        // checks off.
                        SpUtil.putLong(context, "user_phone_info", "permission_read_phone_info",
                                System.currentTimeMillis());
                        checkHandleSelfFull(context, pkgName, uid, listener,
                                flag, false, action);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // The request start time lets a denial be judged by how quickly it came
                        // back.
                        final long requestReadPhoneBasicTime = System.currentTimeMillis();
                        PermissionUtil.requestPhoneStatePermission(context, new PermissionCallback() {
                            @Override
                            public void onPermissionGranted() {
                                Log.d("InnerHandleUtil", "onPermissionGranted: ");
                                checkHandleSelfFull(context, pkgName, uid, listener,
                                        flag, false, action);
                            }

                            @Override
                            public void onPermissionDenied() {
                                Log.d("InnerHandleUtil", "onPermissionDenied: ");
                                SpUtil.putLong(context, "user_phone_info", "permission_read_phone_info",
                                        System.currentTimeMillis());

                                // A denial with a rationale, or one arriving more than 1000 ms
                                // after the request, continues the launch. A quicker denial
                                // without a rationale opens this app's details settings instead,
                                // and the launch does not continue. context must be an Activity or
                                // the cast throws ClassCastException.
                                boolean phoneDeny = ActivityCompat.shouldShowRequestPermissionRationale(
                                        (Activity) context, Manifest.permission.READ_PHONE_STATE);
                                long differTime = Math.abs(System.currentTimeMillis() - requestReadPhoneBasicTime);
                                Log.d("InnerHandleUtil", "handlePhoneStatePermission onClickRight: showRequestPermissionRationale = " + phoneDeny +
                                        ", diffTime = " + differTime);
                                if (phoneDeny || differTime > 1000) {
                                    checkHandleSelfFull(context, pkgName, uid, listener,
                                            flag, false, action);
                                } else {
                                    Intent intent = AppSettingsUtil.getAppDetailsIntent(context.getPackageName());
                                    if (intent != null) {
                                        context.startActivity(intent);
                                    }
                                }
                            }
                        });
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * 存储处理
     *
     * @return false 没有弹出是否要开启授予权限的dialog
     */
    private static boolean handleStoragePermission(final Context context, final String pkgName, final int uid,
            final InstallResultListener listener, final int flag, final SimpleAction action) {
        // Uses the same scheme as handlePhoneStatePermission, with its own timestamp key and
        // request code 4. It is asked before the phone-state prompt, and a shown dialog ends the
        // current run.
        boolean sdPermisson = PermissionChecker.hasStoragePermission(context, false);
        Log.d("InnerHandleUtil", "handleStoragePermisson: " + sdPermisson);
        if (!sdPermisson) {
            long storagDenyTime = SpUtil.getLong(context, "user_phone_info", "permission_storage", 0L);
            long diff = Math.abs(System.currentTimeMillis() - storagDenyTime);
            if (diff >= 172800000L) {
                String appName = ResUtil.getString(context, R.string.app_name);
                String content = ResUtil.getString(context, R.string.permission_for_main_sd);
                PermissionUtil.showRequestPermissionDialog(context, String.format(content, appName), new Runnable() {
                    @Override
                    public void run() {
                        SpUtil.putLong(context, "user_phone_info", "permission_storage", System.currentTimeMillis());
                        checkHandleSelfFull(context, pkgName, uid, listener, flag, false, action);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        final long requestSdBasicTime = System.currentTimeMillis();
                        PermissionUtil.requestStoragePermissionWithCode(context, 4, new PermissionCallback() {
                            @Override
                            public void onPermissionGranted() {
                                Log.d("InnerHandleUtil", "onPermissionGranted: ");
                                checkHandleSelfFull(context, pkgName, uid, listener,
                                        flag, false, action);
                            }

                            @Override
                            public void onPermissionDenied() {
                                Log.d("InnerHandleUtil", "onPermissionDenied: ");

                                long differTime = Math.abs(System.currentTimeMillis() - requestSdBasicTime);
                                boolean sdDeny = ActivityCompat.shouldShowRequestPermissionRationale(
                                        (Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                Log.d("InnerHandleUtil", "handleStoragePermisson onClickRight: showRequestPermissionRationale = " + sdDeny
                                        + ", diffTime = " + differTime);

                                // The denial time is stored whichever way the branch below goes.
                                SpUtil.putLong(context, "user_phone_info", "permission_storage",
                                        System.currentTimeMillis());

                                if (sdDeny || differTime > 1000) {
                                    checkHandleSelfFull(context, pkgName, uid, listener, flag, false, action);
                                } else {
                                    Intent intent = AppSettingsUtil.getAppDetailsIntent(context.getPackageName());
                                    if (intent != null) {
                                        context.startActivity(intent);
                                    }
                                }
                            }
                        });
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * 快捷图标场景
     *
     * @return false 表示正常处理
     * true 表示快捷图标的启动问题已解决
     */
    private static boolean checkFromShortCut(int resultCode, Context context, InstallResultListener listener, String pkgName, int uid) {
        // Applies only while the context is a ShortcutActivity that is not finishing; otherwise it
        // returns false. Codes other than 6 and 7 are claimed. For 6 and 7, the result is claimed
        // when there is no virtual copy or its file is missing. Each claimed case returns true,
        // and a package listener also gets 1002 with the package name after the launching mark is
        // cleared.
        boolean shortCutActivity = context instanceof ShortcutActivity;
        Log.d("InnerHandleUtil", "checkFromShortCut: " + resultCode + ", " + context + ", "
                + listener + ", " + pkgName + ", " + uid + ", instanceOfShortCut = " + shortCutActivity +
                (shortCutActivity ? (", activity finish = " + ((ShortcutActivity) context).isFinishing()) : null));
        if (shortCutActivity && !(((ShortcutActivity) context).isFinishing())) {
            Log.d("InnerHandleUtil", "checkFromShortCut: flag = " + resultCode + " activity not finish");
            if (resultCode == 7 || resultCode == 6) {
                ApplicationInfo applicationInfo = AutoInstallManager.getInstance().getInstalledAppInfo(uid, pkgName, 0);
                Log.d("InnerHandleUtil", "checkFromShortCut: applicationInfo = " + (applicationInfo != null ? (applicationInfo.sourceDir + ", exits = " + (new File(applicationInfo.sourceDir)).exists()) : null));
                if (applicationInfo != null && new File(applicationInfo.sourceDir).exists()) {
                    // Without an AppInfo record the shortcut does not claim the result, and normal
                    // handling goes on.
                    AppInfo appInfoBean = InitialData.getInstance(context).getAppInfo(-1, uid, pkgName);
                    if (appInfoBean != null) {
                        String sourceDir = applicationInfo.sourceDir;
                        if (TextUtils.isEmpty(sourceDir)) {
                            if (listener instanceof InstallResultWithPkgListener) {
                                ShortcutActivity.setLaunchingApp(false);
                                ((InstallResultWithPkgListener) listener).onResultWithPkg(1002, pkgName);
                            }
                            return true;
                        }
                        boolean inAssistant = appInfoBean.isInAssistant();
                        Log.d("InnerHandleUtil", "checkFromShortCut: inAssistant = " + inAssistant +
                                ", " + sourceDir);
                        // Copies in the assistant skip the checks below. Others must still exist.
                        // On 64-bit devices, or when isArmSupported is false for the file, they
                        // must also pass checkApkMatch.
                        if (!inAssistant) {
                            boolean apkExist = new File(sourceDir).exists();
                            Log.d("InnerHandleUtil", "checkFromShortCut: exists = " + apkExist);
                            if (!apkExist) {
                                //case：当前需要启动应用目录已经不在
                                if (listener instanceof InstallResultWithPkgListener) {
                                    ShortcutActivity.setLaunchingApp(false);
                                    ((InstallResultWithPkgListener) listener).onResultWithPkg(1002, pkgName);
                                }
                                return true;
                            }
                            if (AbiChecker.checkIsAbi64() ||
                                    !DownloadHelper.isArmSupported(context, pkgName, sourceDir)) {
                                if (!DownloadHelper.checkApkMatch(context, pkgName, sourceDir)) {
                                    if (listener instanceof InstallResultWithPkgListener) {
                                        ShortcutActivity.setLaunchingApp(false);
                                        ((InstallResultWithPkgListener) listener).onResultWithPkg(1002, pkgName);
                                    }
                                    return true;
                                }
                            }
                        }
                    }
                } else {
                    if (listener instanceof InstallResultWithPkgListener) {
                        ShortcutActivity.setLaunchingApp(false);
                        ((InstallResultWithPkgListener) listener).onResultWithPkg(1002, pkgName);
                    }
                    return true;
                }
            } else {
                if (listener instanceof InstallResultWithPkgListener) {
                    ShortcutActivity.setLaunchingApp(false);
                    ((InstallResultWithPkgListener) listener).onResultWithPkg(1002, pkgName);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 同一 Context 对同一应用重复发起下载时直接忽略
     */
    private static void forDownload(final AbiPkgBean armBean, final Context context,
            final int uid, final Runnable runnable, final String pkgName,
            final SimpleAction action) {
        // Entries are keyed by package, so a request from a different Context replaces the stored
        // owner and starts another download.
        if (downloadingMap.containsKey(pkgName) && downloadingMap.get(pkgName) == context) {
            LogUtil.log("InnerHandleUtil", "forDownload: double click " + pkgName + ", " + uid);
            return;
        }
        downloadingMap.put(pkgName, context);
        DownloadHelper.getDownloader().download(context, armBean, false, false, new DownloadHelper.DownloadCallback() {
            @Override
            public void onSuccess() {
                LogUtil.log("InnerHandleUtil", "forDownload onSuccess: ");
                ThreadUtil.runOnMain(runnable);
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        final String apkPath = DownloadHelper.getInnerApkPath(context, pkgName);
                        LogUtil.log("InnerHandleUtil", "forDownload makeAppCacheNew: " + apkPath + ", " + uid);
                        // The entry is removed only inside this background task, so a request that
                        // arrives before it runs is still treated as a duplicate.
                        if (downloadingMap.containsKey(pkgName)) {
                            downloadingMap.remove(pkgName);
                        }
                        // The downloaded APK is built as a standby install. The config saved
                        // afterwards always has installToAssistant false.
                        boolean makeSuccess = new VirtualAppManager.Builder()
                                .setApkPath(apkPath)
                                .setStandby(true)
                                .setUid(uid)
                                .setInstall(true)
                                .setPreStart(true)
                                .setVmFlagEnabled(true)
                                .build(context);
                        PackageUtils.getInstance().saveInstallRecord(context, pkgName, uid, false);
                        updateConfigFile(context, uid, pkgName, apkPath, makeSuccess, false);
                        Log.d("InnerHandleUtil", "forDownload: forDownload = " + action);
                        if (action == null) {
                            VirtualAppManager.getInstance().startAppInUid(context, apkPath, pkgName, uid);
                        } else {
                            ThreadUtil.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    action.run2();
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onFailed(String errorInfo) {
                LogUtil.log("InnerHandleUtil", "forDownload onFailed: info = " + errorInfo + ", " + pkgName + ", " + uid);
                if (downloadingMap.containsKey(pkgName)) {
                    downloadingMap.remove(pkgName);
                }
                // Only the "dialog_dismiss" failure finishes a shortcut activity. Other failures
                // just free the package for another try.
                if (TextUtils.equals(errorInfo, "dialog_dismiss")) {
                    if (context instanceof ShortcutActivity) {
                        ShortcutActivity.setLaunchingApp(false);
                        ((ShortcutActivity) context).finish();
                    }
                }
            }
        });
    }

    /**
     * 处理安装动作
     *
     * @return 安装成功时的apk路径，失败时为null
     */
    private static String installApp(Context context, String pkgName, int event, int uid) {
        // Picks the APK path by event code, decides between a normal and an assistant install,
        // builds the virtual app and records the result. It returns null when no path is found,
        // when a 32-bit ARM-matched file in this app's storage is deleted, or when the build
        // fails.
        LogUtil.log("InnerHandleUtil", "handleApp: " + pkgName + ", " + event + ", " + uid);
        String apkPath = null;
        // The default path is the virtual copy when its file exists, else the device-installed
        // APK. The event codes below may replace it.
        String oldInstallApkPath = PackageUtils.getInstalledApkPath(context, pkgName);
        ApplicationInfo applicationInfo = AutoInstallManager.getInstance().getInstalledAppInfo(uid, pkgName, 0);
        LogUtil.log("InnerHandleUtil", "handleApp: applicationInfo = " + applicationInfo);
        if (applicationInfo != null && !TextUtils.isEmpty(applicationInfo.sourceDir) &&
                new File(applicationInfo.sourceDir).exists()) {
            apkPath = applicationInfo.sourceDir;
        } else {
            apkPath = oldInstallApkPath;
        }
        // Event 1 or 2 copies the external APK to the inner path first. 3 uses the inner path and
        // marks it imported. 8 forces the device-installed APK. 5 uses the per-uid APK file on
        // 64-bit and the inner path otherwise. Any other code keeps the default.
        if (event == 2 || event == 1) {
            apkPath = DownloadHelper.getInnerApkPath(context, pkgName);
            ImportHelper.copyApk(context, DownloadHelper.getSdApkPath(context, pkgName), apkPath, true);
        } else if (event == 3) {
            apkPath = DownloadHelper.getInnerApkPath(context, pkgName);
            ImportHelper.setImported(context, pkgName, true);
        } else if (event == 8) {
            apkPath = oldInstallApkPath;
        } else if (event == 5) {
            if (AbiChecker.checkIsAbi64()) {
                apkPath = AppPathResolver.getApkDir(context, pkgName, uid) + pkgName + ".apk";
            } else {
                apkPath = DownloadHelper.getInnerApkPath(context, pkgName);
            }
        }
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }
        LogUtil.log("InnerHandleUtil", "handleApp: apkPath exits = " + new File(apkPath).exists() + ", "
                + apkPath);
        // True when the path contains this app's package name. It becomes the standby flag here
        // and the importFromSdCard value in the config.
        boolean importFromSdcard = apkPath.contains(context.getPackageName());
        LogUtil.log("InnerHandleUtil", "handleApp: makeAppCacheNew " + apkPath + ", " + uid +
                ", " + importFromSdcard);
        boolean installToAssistant = false;
        AppInfo appInfoBean = findAppInfo(context, pkgName, uid);
        LogUtil.log("InnerHandleUtil", "handleApp: galtenorAppInfo = " + appInfoBean);
        // installToAssistant is true when the record says the app is in the assistant and the
        // assistant package is installed. Otherwise it is true only for a known record whose ABI
        // does not match while the assistant is installed.
        if (appInfoBean == null || !appInfoBean.isInAssistant() ||
                !AbiChecker.checkAssistantPkgInstalled(context)) {
            if (appInfoBean != null) {
                boolean isArmMatch = false;
                if (AbiChecker.checkIsAbi64()) {
                    isArmMatch = DownloadHelper.checkApkMatch(context, pkgName, apkPath);
                } else {
                    // On 32-bit, a file inside this app's storage is deleted and the install
                    // abandoned when isArmMatched holds; when it does not, the file counts as
                    // matching. Files elsewhere are judged by AbiChecker.isArmMatch on the record.
                    if(apkPath.contains(context.getPackageName())){
                        boolean armMatched = DownloadHelper.isArmMatched(context, pkgName, apkPath);
                        if(armMatched){
                            FileDeleter.deleteFile(new File(apkPath));
                            return null;
                        }else{
                            isArmMatch = true;
                        }
                    }else{
                        isArmMatch = AbiChecker.isArmMatch(context, appInfoBean);
                    }
                }
                if (!isArmMatch && AbiChecker.checkAssistantPkgInstalled(context)) {
                    installToAssistant = true;
                    Log.d("InnerHandleUtil", "handleApp: installToAssistant");
                }
            }
        } else {
            installToAssistant = true;
        }
        LogUtil.log("InnerHandleUtil", "handleApp: installToAssistant = " + installToAssistant +
                ", importFromSdcard = " + importFromSdcard + ", apkPath = " + apkPath);
        // setUseDefaultSpeed is false only for paths that contain "packages/speed-profile-Dir".
        boolean makeSuccess = new VirtualAppManager.Builder()
                .setApkPath(apkPath)
                .setStandby(importFromSdcard)
                .setUid(uid)
                .setInstall(true)
                .setMulti(true)
                .setPreStart(true)
                .setVmFlagEnabled(true)
                .setInstallToAssistant(installToAssistant)
                .setUseDefaultSpeed(!apkPath.contains("packages/speed-profile-Dir"))
                .build(context);
        Log.d("InnerHandleUtil", "handleApp: ret = " + makeSuccess);
        // A failed build returns before any record, cache or config is changed.
        if (!makeSuccess) {
            return null;
        }
        if (appInfoBean != null) {
            appInfoBean.setPath(apkPath);
        }
        // An install from the download directory clears that package's download cache after the
        // build.
        if (apkPath.contains("packages/downloadDir")) {
            AppPathResolver.clearDownloadCache(context, pkgName);
        }
        PackageUtils.getInstance().saveInstallRecord(context, pkgName, uid, false);
        updateConfigFile(context, uid, pkgName, apkPath, makeSuccess, installToAssistant);
        return apkPath;
    }

    /**
     * The lookup uses -1 first. Only for uid 0 does a miss retry with 1; any other uid returns
     * null on a miss.
     */
    private static AppInfo findAppInfo(Context context, String pkgName, int uid) {
        AppInfo appInfoBean = InitialData.getInstance(context).getAppInfo(-1, uid, pkgName);
        if (appInfoBean == null) {
            if (uid == 0) {
                //当前启动多开的0级标签发现没有这个app时，把这个app作为一级标签app来处理
                appInfoBean = InitialData.getInstance(context).getAppInfo(1, uid, pkgName);
            }
        }
        return appInfoBean;
    }

    /**
     * Does nothing unless installSuccess is true and a record exists. It then stores savepath,
     * inAssistant, dstatus 1 and importFromSdCard under the uid key. It copies the same four
     * values into the in-memory AppInfo and broadcasts the action formed from this app's package
     * name plus ".action.refresh.app".
     */
    public static void updateConfigFile(Context context, int uid, String pkgName,
            String apkPath, boolean installSuccess, boolean installToAssistant) {
        AppInfo appInfoBean = findAppInfo(context, pkgName, uid);
        LogUtil.log("InnerHandleUtil", "updateConfigFile: " + uid + ", "
                + pkgName + ", " + apkPath + ", " + installSuccess + ", "
                + appInfoBean);
        if (installSuccess && appInfoBean != null) {
            boolean importFromSdCard = apkPath.contains(context.getPackageName());
            LogUtil.log("InnerHandleUtil", "updateConfigFile: " + importFromSdCard);
            CommonParams commonParams = CommonParams.getInstance();
            Map<String, String> map = new HashMap<>();
            map.put("savepath", apkPath);
            map.put("inAssistant", String.valueOf(installToAssistant));
            map.put("dstatus", String.valueOf(1));
            map.put("importFromSdCard", String.valueOf(importFromSdCard));
            commonParams.saveEditInfo("", pkgName, map, commonParams.getUidKey(uid));

            appInfoBean.setPath(apkPath);
            appInfoBean.setInAssistant(installToAssistant);
            appInfoBean.setDownloadStatus(1);
            appInfoBean.setImportFromSdCard(importFromSdCard);
            context.sendBroadcast(new Intent(context.getPackageName() + ".action.refresh.app"));
            LogUtil.log("InnerHandleUtil", "updateConfigFile editAppListFileDetail : "
                    + uid + ", " + pkgName + ", " + apkPath + ", " + installToAssistant);
        }
    }

    /**
     * Only 7 returns false. Every other code, including unknown ones, returns true.
     */
    private static boolean needReInstallApp(int errorCode) {
        LogUtil.log("InnerHandleUtil", "needReInstallApp: " + errorCode);
        return errorCode != 7;
    }

    /**
     * Shows, advances or closes the shared install dialog; a progress of 100 asks for it to close.
     * It returns the dialog still in use, or null when it was closed, never built, or the Activity
     * is finishing.
     */
    public static Dialog showInstallDialog(Context context, int process, String pkgName) {
        LogUtil.log("InnerHandleUtil", "showDialogForInstallApp: progress = " + process + ", "
                + dialogPkgName + ", " + pkgName + ", " + context);
        // A 100 for a package other than the one whose dialog was shown, or before any was shown,
        // only dismisses whatever dialog is showing and returns null.
        if (process == 100 && (dialogPkgName == null|| !(TextUtils.equals(dialogPkgName, pkgName)))) {
            LogUtil.log("InnerHandleUtil", "showDialogForInstallApp: return null, " + dialogPkgName + ", "
                    + pkgName);
            try {
                if (installDialog != null && installDialog.isShowing()) {
                    installDialog.dismiss();
                    installDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        // A finishing Activity gets no dialog. A non-Activity context passes this check, but only
        // an Activity can make a hidden dialog show below.
        if (context != null && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
            LogUtil.log("InnerHandleUtil", "showDialogForInstallApp: sDialog Status = "
                    + (installDialog != null ? installDialog.isShowing() : null));
            // A showing dialog owned by another kind of context is torn down, either when a
            // ShortcutActivity takes over from another context or when another context takes over
            // from a ShortcutActivity. Its dismiss listener is removed first, and the dialog and
            // tick are cleared here directly. In the second case the old shortcut activity is
            // finished if it is still alive.
            if (installDialog != null && installDialog.isShowing()) {
                boolean shortCutDiffFromOld = !(dialogContext instanceof ShortcutActivity) &&
                        context instanceof ShortcutActivity;
                boolean shortCutFinish = (dialogContext instanceof ShortcutActivity) &&
                        !(context instanceof ShortcutActivity);
                if (shortCutDiffFromOld || shortCutFinish) {
                    LogUtil.log("InnerHandleUtil", "showDialogForInstallApp: dismiss Dialog " +
                            shortCutDiffFromOld + ", " + shortCutFinish);
                    try {
                        installDialog.setOnDismissListener(null);
                        installDialog.dismiss();
                    } catch (Exception e) {
                        Log.e("InnerHandleUtil", "showDialogForInstallApp: has exception = " +
                                e.getMessage());
                    }
                    installDialog = null;
                    handler.removeMessages(100);
                    if (shortCutFinish) {
                        if (dialogContext != null && dialogContext instanceof ShortcutActivity) {
                            ShortcutActivity shortcutActivity = (ShortcutActivity) dialogContext;
                            if (shortcutActivity != null) {
                                if (!(shortcutActivity.isFinishing())) {
                                    ShortcutActivity.setLaunchingApp(false);
                                    ((ShortcutActivity) dialogContext).finish();
                                    LogUtil.log("InnerHandleUtil", "showDialogForInstallApp: finish shortcutActivity");
                                }
                            } else {
                                if (dialogContext != null && dialogContext instanceof Activity) {
                                    ((Activity) dialogContext).finish();
                                    LogUtil.log("InnerHandleUtil", "showDialogForInstallApp: finish activity " + dialogContext);
                                }
                            }
                        }
                    }
                }
            }
            // A new dialog is built for this context from the progress layout. The bar's drawable
            // depends on DeviceChecker.isOldDevice. When PackageUtils gives no name, one fixed
            // package gets a fixed label.
            if (installDialog == null) {
                dialogContext = context;
                if (context == null) {
                    return null;
                }
                installDialog = new ProgressDialog2(context, R.style.pop_custom_dialog_theme);
                View view = LayoutInflater.from(context).inflate(R.layout.me0, null);
                installDialog.setContentView(view);
                progressBar = (DownProgress) view.findViewById(R.id.downPrg);
                if (DeviceChecker.isOldDevice()) {
                    progressBar.setProgressBaeDrawable(
                            context.getResources().getDrawable(R.drawable.ob2));
                } else {
                    progressBar.setBgBlueDrawable(context);
                }
                String appName = PackageUtils.getAppName(context, pkgName);
                if (TextUtils.isEmpty(appName)) {
                    if (TextUtils.equals(pkgName, "com.tencent.mm")) {
                        appName = "微信";
                    }
                }
                Log.d("InnerHandleUtil", "showDialogForInstallApp: appNameWithPkg = " + appName);
                TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
                // The layout's own text is used as the format string, with the app name as its
                // argument.
                tvContent.setText(String.format(String.valueOf(tvContent.getText()), appName));
                final Window win = installDialog.getWindow();
                win.setBackgroundDrawableResource(R.color.dialog_bg_color);
                WindowManager.LayoutParams lp = win.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                DialogBuilder.applyDialogWidth(context, lp);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                win.setAttributes(lp);
                // Not cancelable, so the Back key cannot cancel it.
                installDialog.setCancelable(false);
            }
            if (installDialog != null) {
                // On the first show, a dismiss listener is set that clears the shared dialog, its
                // context and the tick. The counter is reset to 0, the package is remembered, and
                // the one-second tick starts.
                if (!installDialog.isShowing() && (context instanceof Activity)) {
                    installDialog.show();
                    LogUtil.log("InnerHandleUtil", "showDialogForInstallApp: show dialog");
                    installDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            installDialog = null;
                            dialogContext = null;
                            handler.removeMessages(100);
                            LogUtil.log("InnerHandleUtil", "onDismiss: set dialog null");
                        }
                    });
                    progressValue = 0;
                    dialogPkgName = pkgName;
                    handler.removeMessages(100);
                    handler.sendEmptyMessageDelayed(100, 1000);
                } else {
                    if (progressBar != null) {
                        progressBar.setProgress(100, process);
                    }
                    if (process == 100) {
                        handler.removeMessages(100);
                        try {
                            LogUtil.log("InnerHandleUtil", "showDialogForInstallApp: dismiss "
                                    + context + ", " + (installDialog != null ? installDialog.isShowing() : null));
                            if (installDialog != null && installDialog.isShowing()) {
                                if (context != null && (context instanceof Activity)
                                        && !((Activity) context).isFinishing()) {
                                    installDialog.dismiss();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialogPkgName = null;
                        installDialog = null;
                    }
                }
            }
            LogUtil.log("InnerHandleUtil", "showDialogForInstallApp: return " + installDialog);
            return installDialog;
        }
        LogUtil.log("InnerHandleUtil", "showDialogForInstallApp: activity has finished");
        return null;
    }

    /**
     * Receives the classification code, always posted through ThreadUtil.runOnMain.
     */
    public interface CheckResultListener {
        void onCheckResult(int flag);
    }

    /**
     * handleReInstallFlag calls onResult only on listeners of this type. A plain
     * InstallResultListener is never called back in this file.
     */
    public interface ReinstallResultListener extends InstallResultListener {

    }

    /**
     * Receives 100 with null, or 1001 or 1002 with the package name.
     */
    public interface InstallResultWithPkgListener extends InstallResultListener {
        void onResultWithPkg(int flag, String notify);
    }

    public interface InstallResultListener {
        void onResult(int flag);
    }

    /**
     * When an action is passed, run2 runs on the main thread in place of the built-in start of the
     * app.
     */
    public interface SimpleAction {
        void run2();
    }

}
