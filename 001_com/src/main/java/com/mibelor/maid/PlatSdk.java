/*
 * Acts as a singleton facade that installs, launches, stops and uninstalls apps inside numbered
 * spaces. Most of the work goes to the AppDataCache service. Spaces that checkCustomMulti reports
 * as handled by an external helper package are driven through intents sent to that package
 * instead. Launches pass from the startApp* wrappers into startAppNew, then startAppAsync, and
 * runStartApp does the real work on a single worker thread; installs pass from the makeAppCache*
 * wrappers into makeAppCacheNew. These paths share static maps, the launch-record list and
 * maxSpaceNum, which is mirrored in the space_data preferences. sdkInit must run first, because
 * many methods read appContext.
 */
package com.mibelor.maid;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.mibelor.maid.main.AppUpdatePrefs;
import com.mibelor.maid.util.FileUtil;
import com.mibelor.maid.util.AppStatHelper;
import com.mibelor.maid.main.NotificationSettingsHelper;
import com.mibelor.maid.main.InnerHandleUtil;
import com.mibelor.maid.util.Logger;
import com.mibelor.maid.util.AppStateUtil;
import com.mibelor.maid.main.PackageQuery;
import com.mibelor.maid.main.ClassLoaderHolder;
import com.mibelor.maid.util.ProcessHelper;
import com.mibelor.maid.main.RidProvider;
import com.mibelor.maid.util.MultiUserHelper;
import com.mibelor.maid.main.ThreadUtil;
import com.mibelor.maid.main.VmFlagManager;
import com.mibelor.maid.util.WxDataHelper;
import com.mibelor.maid.util.ConfigHelper;
import com.mibelor.maid.util.EventTracker;
import com.mibelor.maid.util.CacheHelper;
import com.mibelor.maid.main.ShortcutStats;
import com.mibelor.maid.main.SpManager;
import com.mibelor.maid.main.PathRecorder;
import com.mibelor.maid.util.LaunchStats;
import com.mibelor.maid.pay.PayUtil;
import com.mibelor.maid.pay.LaunchWindowAnimation;
import com.mibelor.maid.pay.FinishAnimationManager;
import com.mibelor.maid.util.ApkPathUtil;
import com.mibelor.maid.util.WxUpdateChecker;
import com.mibelor.maid.main.AppDataCache;
import com.mibelor.maid.main.AppInfo;
import com.mibelor.maid.main.DialogBuilder;
import com.mibelor.maid.main.DialogUtil;
import com.mibelor.maid.util.device.DeviceIdUtil;
import com.mibelor.maid.util.device.DeviceVersionUtil;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.stat.AppEventReporter;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.config.AppConfig;
import com.galtenor.kxqp.config.FeatureConfig;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.ui.settings.SettingsHelper;
import com.galtenor.kxqp.ui.DummyActivity;
import com.galtenor.kxqp.ui.InitialData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

/**
 * The ServiceConnection callbacks are empty. The instance is passed to AppDataCache.connect when
 * that service is not ready, so nothing here reacts to connect or disconnect events.
 */
public class PlatSdk implements ServiceConnection, PlatformApi {
    private static String TAG = "PlatSdk";

    /**
     * Keys use the "pkg_uid" form, for example "com.a_2". setRunningList fills it and
     * isInRunningList reads it. The stored value is always true, so only the presence of a key
     * matters.
     */
    public static Map<String, Boolean> runningMap = new HashMap<String, Boolean>();
    /**
     * Uses the same "pkg_uid" keys as runningMap. Each value is parsed with Long.parseLong from
     * the matching position in setRunningList's memList, and entries whose number fails to parse
     * are simply absent.
     */
    public static Map<String, Long> memoryMap = new HashMap<String, Long>();
    /**
     * startAppNew sets this to true when its caller is not a ShortcutActivity. No code in this
     * class ever sets it back to false.
     */
    public static boolean fromNonActivity = false;
    private final String[] googleServicePkgs = new String[]{"com.google.android.gms", "com.google.android.play.games", "com.android.vending"};
    /**
     * sdkInit fills this by reflection. It stays null when the lookup class or its
     * getServerAppList method cannot be found, and then every app-list pass-through below returns
     * null or false, or does nothing.
     */
    private AppListProvider appListProvider;

    /**
     * Holds the highest space index seen, with -1 meaning it has not been loaded yet.
     * getMaxSpaceNum, scanMaxSpaceNum, makeAppCacheNew, handleMultiCfg, removeMultiUser and
     * updateMaxSpaceNum all write it, and the ones that persist it store it under
     * "user_max_space_num" in space_data.
     */
    public static int maxSpaceNum = -1;

    /**
     * getInstance creates this lazily on its first call.
     */
    private static PlatSdk instance;

    public static boolean debugLog;

    public static boolean sdkReady;

    /**
     * sdkInit sets this to the application context, and startAppNew and makeAppCacheNew reset it.
     * Methods with no Context parameter, such as startApp, makeAppCache and the backup actions,
     * depend on it being non-null.
     */
    private static Context appContext;

    //该包名和uid的安装统计只跳过一次
    public static String pendingPkg = null;
    /**
     * makeAppCacheNew consumes this pair. When an install matches both the package and the uid,
     * the uid is reset to -1 and the package to null, and the install event 147 is not posted. The
     * later setAppFlag call after a successful install is also skipped for that one install.
     */
    public static int pendingUid = 0;

    /**
     * Set through setDownloadDone, or by makeAppCacheNew when the app's AppInfo reports download
     * status 8. While it is true, makeAppCacheNew marks the install, reports its start and its
     * result, and then clears the flag.
     */
    private boolean downloadDone;

    /**
     * Bound to the main looper, so the delayed runnables posted from runStartApp run on the UI
     * thread even though runStartApp itself runs on a worker thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    public void setDownloadDone(boolean downloadDone) {
        this.downloadDone = downloadDone;
    }

    /**
     * When this is false, makeAppCacheNew recomputes the multi-space "enabled" state from the
     * per-space "multi_user_" counter. makeAppCacheNew resets it to false every time it takes the
     * uid > 0 statistics branch.
     */
    public boolean newSpaceFlag = false;
    /**
     * Set when the first launch attempt returns -100 and the apk lives under this app's own
     * package path. It is passed as the standby argument of the reinstall and cleared after each
     * launch.
     */
    public boolean selfPkgPending = false;


    /**
     * Duplicates are allowed. removeInstallPkg removes only one occurrence per successful install,
     * so a package added twice stays listed until a second install finishes.
     */
    private List<String> installPkgList = new ArrayList<>();
    /**
     * 添加启动安装的pkg
     */
    public void addInstallPkg(String pkg) {
        // makeAppCacheNew checks this list to decide whether to mark the install, report its start
        // and report its result.
        installPkgList.add(pkg);
        Logger.debug(TAG, "addInstallAppPkgName: " + pkg);
    }

    /**
     * Linear search of installPkgList using String.equals. A null pkg returns false unless a null
     * was added.
     */
    private boolean isInstallingPkg(String pkg) {
        boolean contains = installPkgList.contains(pkg);
        Logger.debug(TAG, "isInstallWithPkg: " + pkg + ", contains = " + contains);
        return contains;
    }

    /**
     * 移除成功安装的pkg
     */
    private void removeInstallPkg(String pkg) {
        // Removes only the first matching entry (List.remove(Object)).
        if (isInstallingPkg(pkg) == true) {
            installPkgList.remove(pkg);
            Logger.debug(TAG, "removePkgFromInstallList: " + pkg);
        }
    }

    public native int iAx(String pkg);

    public native void nativeInit(String conf);

    public native boolean rA(String path);

    public native void sh(int mode);

    /**
     * Private, so getInstance is the only way to obtain the shared instance.
     */
    private PlatSdk() {

    }

    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static PlatSdk getInstance() {
        if (instance == null) {
            instance = new PlatSdk();
        }
        return instance;
    }

    /**
     * Reacts only to CONNECTIVITY_ACTION. When the active network is available and connected, it
     * starts this app's ".action.downloadcomp" service with checkPeriod=true. The target package
     * comes from appContext, so sdkInit must have run.
     */
    public static void handleSdkReceiver(Context context, Intent intent) {
        if (context == null || intent == null) return;
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netinfo = cm.getActiveNetworkInfo();
            if (netinfo != null && netinfo.isAvailable() && netinfo.isConnected()) {
                Intent i = new Intent(context.getPackageName() + ".action.downloadcomp");

                i.putExtra("checkPeriod", true);
                i.setPackage(appContext.getPackageName());
                context.startService(i);
            }
        }
    }


    /**
     * Reads the cached value from space_data first. Only when nothing valid is stored (the default
     * -1) does it scan the config directories and persist the result. After that first scan, later
     * calls return the stored value without scanning.
     */
    public static int getMaxSpaceNum(Context context) {
        SharedPreferences sp = context.getSharedPreferences("space_data", Context.MODE_PRIVATE);
        maxSpaceNum = sp.getInt("user_max_space_num", -1);

        // A stored 0 is valid and skips the scan. Only a negative value triggers
        // computeMaxSpaceNum.
        if (maxSpaceNum < 0) {
            maxSpaceNum = computeMaxSpaceNum(context);
            sp.edit().putInt("user_max_space_num", maxSpaceNum).apply();
        }

        Logger.debug(TAG, String.format("PlatSdk/getMaxUid:thread(%s) maxUid(%s)",
                Thread.currentThread().getName(), maxSpaceNum));
        return maxSpaceNum;
    }

    /**
     * Scans the non-sdcard root and then the sdcard root, and keeps the larger index. If neither
     * directory exists, the result is 0.
     */
    private static int computeMaxSpaceNum(Context context) {
        int internal = scanMaxSpaceNum(context, false);
        int exnal = scanMaxSpaceNum(context, true);
        return Math.max(internal, exnal);
    }

    /**
     * Lists ".../game_res/3rd/config" under the chosen root and takes the highest number that
     * follows "app_list" in any file path. Files that yield no digits are ignored because the
     * parse exception is swallowed.
     */
    private static int scanMaxSpaceNum(Context context, boolean havdSdcardPermission) {
        int max = 0;
        String configpath = asg29ja08vkoj.getInstance().getRootPath(context, havdSdcardPermission) + "game_res" + File.separator + "3rd" + File.separator + "config";
        File rootDir = new File(configpath);
        if (rootDir.exists()) {
            File[] files = rootDir.listFiles();
            if (files != null) {
                int j = files.length;

                for (int k = 0; k < j; k++) {
                    String path = files[k].getAbsolutePath();
                    if (path != null) {
                        int posSl = path.lastIndexOf("app_list");
                        // Needs at least two characters after "app_list". For ".../app_list_12"
                        // the suffix is "_12", which extractDigits turns into 12. A bare
                        // "app_list5" has a one-character suffix and is skipped.
                        if (posSl > 0 && posSl < path.length() - 8 - 1) {
                            String numstr = path.substring(posSl + 8, path.length());

                            numstr = extractDigits(numstr);
                            try {
                                int curNum = Integer.parseInt(numstr);
                                // Keeps the running maximum. For files app_list_2, app_list_7 and
                                // app_list_3 the result is 7.
                                max = (curNum > max ? curNum : max);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }

        Logger.debug(TAG, "max:" + max);
        // Also overwrites the static maxSpaceNum as a side effect, so the internal and external
        // scans each leave their own result there before computeMaxSpaceNum picks the larger one.
        maxSpaceNum = max;
        return max;
    }

    /**
     * Removes every non-digit, so "_12.cfg" becomes "12". Input with no digits becomes an empty
     * string, and Integer.parseInt then throws in the caller, which ignores that file.
     */
    private static String extractDigits(String src) {
        try {
            return Pattern.compile("[^0-9]").matcher(src).replaceAll("").trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }


    /**
     * The serviceName argument is not used; this only forwards to sdkInit.
     */
    public void initFromContext(Context context, String serviceName) {
        sdkInit(context);
    }

    @Override
    public void sdkInit(Context context) {
        if (context == null) return;

        appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }

        ApkUtils.getInstance().init(appContext);

        try {
            Class<?> cls = Class.forName("com.mibelor.maid.asg29ja08vkoj");
            // The result is discarded. The lookup only acts as a probe: if getServerAppList is
            // missing, NoSuchMethodException jumps to the catch and appListProvider stays null.
            cls.getDeclaredMethod("getServerAppList");

            Method m = cls.getDeclaredMethod("getInstance");
            m.setAccessible(true);
            // getInstance is static, so it is invoked with a null receiver. The cast assumes the
            // returned object implements AppListProvider.
            appListProvider = (AppListProvider) m.invoke(null);

            Method m2 = cls.getDeclaredMethod("setContext", Context.class);
            m2.setAccessible(true);
            m2.invoke(appListProvider, appContext);
        } catch (Exception e) {
            Logger.debug(TAG, "No VM version");
        }

        // Unlike handleSdkReceiver, this start passes no checkPeriod extra.
        Intent i = new Intent(appContext.getPackageName() + ".action.downloadcomp");
        i.setPackage(appContext.getPackageName());
        appContext.startService(i);
    }

    @Override
    public void sdkExit() {
        if (appContext == null) return;
        SharedPreferences sp = appContext.getSharedPreferences("platform"
                , Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String flags = sp.getString("update_info", "0");
        int flagsInt = Integer.parseInt(flags);
        if ((flagsInt & 0x0003) != 0) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("update_info", String.valueOf((flagsInt & (~(0x0002)))));
            // commit rather than apply, because killProcess on the next line would otherwise lose
            // the pending write.
            edit.commit();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Returns the live static map, not a copy, so callers see and can change its contents.
     */
    public Map<String, Long> getMemoryMap() {
        return memoryMap;
    }

    public Map<String, Boolean> getRunningMap() {
        return runningMap;
    }

    /**
     * Drops both maps' entries for "pkg_uid", so isInRunningList reports false for that package
     * and space afterwards.
     */
    public void removeRunningRecord(String pkg, int uid) {
        memoryMap.remove(pkg + "_" + uid);
        runningMap.remove(pkg + "_" + uid);
    }

    /**
     * Pairs the two ';'-separated lists by position. "com.a_1;com.b_2" with "120;340" marks both
     * keys as running, with memory 120 and 340. Existing entries are never cleared here; only
     * removeRunningRecord deletes them.
     */
    public void setRunningList(String runningList, String memList) {
        if (runningList != null && memList != null) {
            String[] list = runningList.split(";");
            String[] memories = memList.split(";");
            if (list != null) {
                int len = list.length;
                for (int i = 0; i < len; i++) {
                    Logger.debug(TAG, "setRunningList list[" + i + "] = " + list[i]);
                    if (!TextUtils.isEmpty(list[i])) {
                        runningMap.put(list[i], true);
                        try {
                            // If memList has fewer items than runningList, indexing memories[i]
                            // throws. The catch skips only the memory value, and the running flag
                            // for that key is still stored.
                            if (!TextUtils.isEmpty(memories[i]))
                                memoryMap.put(list[i], Long.parseLong(memories[i]));
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        Logger.debug(TAG, "setRunningList: mRunningMap=" + runningMap + ", mMemoryMap=" + memoryMap);
    }

    /**
     * Only the presence of "pkg_uid" in runningMap counts.
     */
    public boolean isInRunningList(String pkg, int uid) {
        Boolean r = runningMap.get(pkg + "_" + uid);
        Logger.debug(TAG, "inRunningList pkg = " + pkg + ", uid = " + uid + ", r = " + r);
        return r != null ? true : false;
    }

    /**
     * Checks space 0 with the caller's context rather than appContext.
     */
    public boolean isAppRunningIn(Context context, String pkg) {
        return isProcessRunning(context, pkg, 0);
    }

    public boolean isAppRunning(String pkg) {
        return isRunningForUid(pkg, 0);
    }

    /**
     * Uses appContext, so sdkInit (or an earlier launch or install) must have set it.
     */
    public boolean isRunningForUid(String pkg, int uid) {
        return isProcessRunning(appContext, pkg, uid);
    }

    /**
     * For spaces that checkCustomMulti reports as custom, the answer comes from runningMap.
     * Otherwise it scans AppDataCache's process list for that uid. Any exception is swallowed and
     * reported as not running.
     */
    public boolean isProcessRunning(Context context, String pkg, int uid) {
        if (pkg == null) return false;

        if (uid > 0) {
            boolean isCustomMulti = asg29ja08vkoj.getInstance().checkCustomMulti(context, pkg, uid);
            if (isCustomMulti) {
                return isInRunningList(pkg, uid);
            }
        }

        boolean r = false;
        try {
            List<ActivityManager.RunningAppProcessInfo> list = AppDataCache.getInstance().getRunningProcesses(uid);
            if (list != null) {
                for (ActivityManager.RunningAppProcessInfo item : list) {
                    if (item != null && !TextUtils.isEmpty(item.processName)) {
                        // This is a substring test, so "com.a" matches "com.a:push" and also
                        // "com.ab".
                        if (item.processName.contains(pkg)) {
                            r = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }

        return r;
    }

    /**
     * Same scan as isProcessRunning with no custom-space shortcut. The substring test means
     * "pkg:tools" also matches "pkg:tools2".
     */
    public boolean isRunningWithProcessName(String processName, int uid) {
        if (TextUtils.isEmpty(processName)) {
            return false;
        }
        boolean r = false;
        try {

            List<ActivityManager.RunningAppProcessInfo> list = AppDataCache.getInstance().getRunningProcesses(uid);

            if (list != null) {
                for (ActivityManager.RunningAppProcessInfo item : list) {
                    Logger.debug(TAG, "isRunningWithProcessName: pkg = " + processName + ", " + item.processName + ", " + uid);
                    if (item != null && !TextUtils.isEmpty(item.processName)) {
                        if (item.processName.contains(processName)) {
                            r = true;
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {

        }

        return r;
    }


    /**
     * preStartApp for space 0.
     */
    public boolean preStartAppDefault(Context context, String apkPath, String pkg) {
        return preStartApp(context, apkPath, pkg, 0);
    }


    /**
     * Launches the package's launcher intent through AppDataCache.preStart instead of
     * startActivity. It returns false when PackageQuery reports blockers, when the apk path is
     * missing or empty, or when the package cannot be resolved. For custom spaces it sends action
     * type 2 with launchOn=true to the helper package instead.
     */
    public boolean preStartApp(Context context, String apkPath, String pkg, int uid) {
        Logger.debug(TAG, "preStartApp: " + apkPath + ", " + pkg + ", " + uid);

        // A non-empty blocker list stops the pre-start before any file or service work is done.
        List<String> list = PackageQuery.getBlockers(context, pkg, uid);

        if (list != null && list.size() > 0) {
            return false;
        }

        if (apkPath == null || apkPath.length() == 0 || !(new File(apkPath).exists())
                || (context == null)) {
            return false;
        }

        boolean r = true;

        try {
            // Only spaces above 0 can be custom spaces. The package name is read from the apk when
            // the caller did not pass one.
            if (uid > 0) {
                String pkgCopy;
                if (pkg != null && pkg.length() != 0) {
                    pkgCopy = pkg;
                } else {
                    pkgCopy = getPackageNameFromApk(context, apkPath);
                }

                boolean isCustomMulti = asg29ja08vkoj.getInstance().checkCustomMulti(context, pkgCopy, uid);
                if (isCustomMulti) {
                    NotificationSettingsHelper.onMultiLaunch(context, pkgCopy, uid);
                    // launchOn=true reaches callMultiAction as the "pre_start" extra. Because of
                    // it, needChangeAccount stays false and no account sync thread is started.
                    notifyMultiActionFlag(context, 2, apkPath, pkgCopy, uid, true);
                    return true;
                }
            }

            // If the service is not ready, this only asks it to connect and carries on without
            // waiting.
            AppDataCache appDataCache = getServiceManager(context);
            if (!appDataCache.isServiceReady()) {
                Logger.debug(TAG, "start service not ready");
                appDataCache.connect(PlatSdk.getInstance());
            }


            // When no package was passed, it is read from the apk, and the pre-start is dropped
            // unless AppDataCache already has that package installed in this uid.
            if (pkg == null || pkg.length() == 0) {
                pkg = getPackageNameFromApk(context, apkPath);

                if (appDataCache.getPackageInfo(uid, pkg, 0) == null) {
                    Logger.debug(TAG, "startAppNew pkg not installed " + pkg);

                    return false;
                }

            }
            // Frees memory first, then records this package as the newest launch in this space, so
            // later launches can choose it as a stop candidate.
            killOtherProcesses(context, pkg, uid);
            updateLaunchRecord(pkg, 0, uid);
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.setPackage(pkg);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            appDataCache.preStart(uid, pkg, 0, i);

        } catch (Exception e) {
            e.printStackTrace();
            r = false;
        }


        Logger.debug(TAG, "preStartApp: end");
        return r;
    }

    /**
     * The start wrappers chain with defaults: uid 0, then stubFlag=false, then ignoreLimit=false,
     * and finally checkAndroidQ=true in startAppSkipCheck.
     */
    public boolean startAppDefault(Context context, String apkPath, String pkg) {
        return startAppForUid(context, apkPath, pkg, 0);
    }


    public boolean startAppForUid(Context context, String apkPath, String pkg, int uid) {
        return startAppOnce(context, apkPath, pkg, uid, false);
    }

    public boolean startAppOnce(Context context, String apkPath, String pkg, int uid, boolean stubFlag) {
        return startAppSkipCheck(context, apkPath, pkg, uid, stubFlag, false);
    }

    public boolean startAppSkipCheck(Context context, String apkPath, String pkg, int uid,
                                     boolean stubFlag, boolean ignoreLimit) {
        // showWxLimitDialog calls this with ignoreLimit=true when the user chooses to continue, so
        // the dialog is not shown again for that launch.
        return startAppNew(context, apkPath, pkg, uid, stubFlag, ignoreLimit, true);
    }

    /**
     * Validates the input, reports the launch start, and hands the real work to runStartApp on a
     * worker thread. After the early checks every path returns true, even when the later launch
     * fails, because runStartApp's result is never passed back.
     */
    public boolean startAppNew(final Context context, final String apkPath, final String pkg, final int uid, final boolean stubFlag, final boolean ignoreLimit, final boolean checkAndroidQ) {
        Logger.debug(TAG, context.getPackageName() + ", startAppNew: " + apkPath + ", " + pkg + ", " + uid + ", " + checkAndroidQ);
        if (TextUtils.isEmpty(apkPath)) return false;
        appContext = context.getApplicationContext();

        // Any caller that is not a ShortcutActivity sets the static fromNonActivity flag.
        if (!(context instanceof ShortcutActivity)) {
            fromNonActivity = true;
        }

        // pkgTmp is the apk path. The source-dir lookup only applies when apkPath is empty, and
        // that case has already returned false above.
        String pkgTmp = apkPath;
        if (!TextUtils.isEmpty(pkg)) {
            if (TextUtils.isEmpty(apkPath)) {
                pkgTmp = ApkUtils.getInstance().getSourceDir(pkg);
            }
        }

        boolean running = isRunningForUid(pkg, uid);
        Logger.debug(TAG, "startAppNew: \u6fc0\u6d3b\u8def\u5f84\u7edf\u8ba1-\u5e94\u7528\u5f00\u59cb\u542f\u52a8 !checkAndroidQ = " + !checkAndroidQ + ", running = " + running + ", " + (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P));
        // The start is reported unless three things hold together: the Android Q check is on, the
        // app is already running, and the device is above API 28. That combination is later sent
        // to DummyActivity instead of being launched directly.
        if (checkAndroidQ == false || running == false || Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            AppEventReporter.reportStart(context, uid, pkg, pkgTmp, PathRecorder.buildPathIntKey(context, pkg, uid));
        }

        if (pkgTmp == null || pkgTmp.length() == 0
                || (context == null)) {
            Logger.debug(TAG, "startAppNew: " + pkgTmp + ", " + uid + ", " + pkg + ", " + context);
            Logger.debug(TAG, "startAppNew invalid params");
            return false;
        }

        try {
            // When PackageQuery is already ready, the launch is queued at once. Otherwise the
            // launch waits for a query callback, and it is queued whatever isOk the callback
            // reports.
            boolean isAsync = PackageQuery.isReady(context);
            final String packageName = pkgTmp;
            if (isAsync) {
                return startAppAsync(context, packageName, pkg, uid, stubFlag, ignoreLimit, checkAndroidQ);
            }
            PackageQuery.getInstance().query(context, pkg, uid, new PackageQuery.Callback() {
                @Override
                public void onResult(boolean isOk) {
                    startAppAsync(context, packageName, pkg, uid, stubFlag, ignoreLimit, checkAndroidQ);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Always returns true at once. The launch itself is posted to the background executor and from
     * there to the single-thread executor, so launches run one at a time in queue order.
     */
    private boolean startAppAsync(final Context context, final String apkPath, final String pkg, final int uid, final boolean stubFlag, final boolean ignoreLimit, final boolean checkAndroidQ) {
        ThreadUtil.runOnBackground(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.runOnSingle(new Runnable() {
                    @Override
                    public void run() {
                        runStartApp(context, apkPath, pkg, uid, stubFlag, ignoreLimit, checkAndroidQ);
                    }


                });
            }
        });
        return true;
    }

    /**
     * Performs the launch on the single worker thread. It runs the limit dialog check,
     * custom-space forwarding, the Android Q redirect, the paid-feature prompt, compatibility
     * fixes, plugin pruning, memory trimming, pre-start, UI event registration, and finally
     * AppDataCache.startActivity with retry and reporting. It returns true when the main steps
     * finish without an exception escaping.
     */
    private boolean runStartApp(final Context context, String apkPath, String pkg, final int uid, boolean stubFlag, boolean ignoreLimit, boolean checkAndroidQ) {
        String templatePkg = pkg;
        boolean running = isProcessRunning(context, pkg, uid);
        String record = pkg + "_" + uid;
        Logger.debug(TAG, "runnableStartAppNew: " + record + ", " + running);
        // Marks a space-0 app as starting only if it was not already running, measured before any
        // launch work.
        if (uid == 0 && !running) {
            AppStateUtil.markStarting(context, pkg);
        }

        Logger.debug(TAG, "runnableStartAppNew: " + apkPath + ", " + pkg + ", " + uid + ", " + stubFlag + ", " + ignoreLimit + ", " + checkAndroidQ);
        // Computed with the original pkg and used later to skip the paid-feature prompt. The
        // forwarding check further down recomputes it with templatePkg.
        boolean isCustomMulti = asg29ja08vkoj.getInstance().checkCustomMulti(context, pkg, uid);

        // A space-0 apk whose path contains "dygameres.apps", or a package listed in InitialData's
        // type-1 apps, counts as a library game. Library games skip the one-time refresh broadcast
        // below.
        boolean gameLib = (uid == 0 && !TextUtils.isEmpty(apkPath) && apkPath.contains("dygameres.apps")) ? true : false;

        if (!gameLib && uid == 0) {
            ArrayList<AppInfo> appInfoList = InitialData.getInstance(context).getAppsByType(1);
            if (appInfoList != null && appInfoList.size() > 0) {
                for (AppInfo appInfo : appInfoList) {
                    if (TextUtils.equals(appInfo.getAppPackageName(), pkg)) {
                        gameLib = true;
                        break;
                    }
                }
            }
        }
        Logger.debug(TAG, "runnableStartAppNew: isPrivate = " + gameLib + ", " + uid + ", " + pkg);
        if (TextUtils.isEmpty(apkPath)) {
            return false;
        }

        boolean exists = (new File(apkPath)).exists();

        Logger.debug(TAG, "startAppNew: " + exists + ", path = " + apkPath);

        if (!ignoreLimit) {
            // A true result means a dialog was posted and this launch stops. Continuing from the
            // dialog starts a new launch with ignoreLimit=true.
            boolean dialogState = showWxLimitDialog(context, apkPath, pkg, uid, stubFlag);
            if (dialogState) {
                return false;
            }
        }

        // The "app_launch" flag is set on the first launch attempt and never cleared here.
        if (!SpManager.getBoolean(context, "app_use_time_file", "app_launch", false)) {
            SpManager.putBoolean(context, "app_use_time_file", "app_launch", true);
        }

        // The first launch of that one package outside the game library sets key_show_check once
        // and broadcasts the refresh action within this app's own package.
        if (!SpManager.getBoolean(context, "sundry_config", "key_show_check", false)
                && "com.tencent.mm".equals(pkg) && !gameLib) {
            SpManager.putBoolean(context, "sundry_config", "key_show_check", true);

            Intent intent = new Intent(context.getPackageName() + ".action.refresh_wechat_clean_icon");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }

        ShortcutStats.setNeedRefresh(true);

        // templatePkg keeps the caller's package name and falls back to the name parsed from the
        // apk.
        if (pkg == null || pkg.length() == 0) {
            templatePkg = getPackageNameFromApk(context, apkPath);
        }

        EventTracker.getInstance().newBuilder().setEventId(147).setType(2).setExtra("" + templatePkg).post(context);

        Logger.debug(TAG, "plu startAppNew: " + stubFlag);
        //处理多开
        if (uid > 0 && asg29ja08vkoj.getInstance().checkCustomMulti(context, templatePkg, uid)) {
            // The custom-space branch sends type 2 to the helper package, reports the space
            // statistic, sets app_multi_launch2 once, and returns before any local memory, record
            // or launch work.
            NotificationSettingsHelper.onMultiLaunch(context, templatePkg, uid);
            reportVmStat(context, uid);
            notifyMultiAction(context, 2, apkPath, templatePkg, uid);

            if (!SpManager.getBoolean(context, "app_use_time_file", "app_multi_launch2", false)) {
                SpManager.putBoolean(context, "app_use_time_file", "app_multi_launch2", true);
            }
            return true;
        }

        Logger.debug(TAG, "originStartAppNew: checkAndroidQ = " + checkAndroidQ + ", running = " + isRunningForUid(pkg, uid));
        // On API 29 and later, an app that is already running in this space is handed to
        // DummyActivity with its uid, package, path and ignoreLimit, and this method returns false
        // without launching.
        if (checkAndroidQ && Build.VERSION.SDK_INT > Build.VERSION_CODES.P && isRunningForUid(pkg, uid)) {
            Intent intent = new Intent(context, DummyActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("pkgName", pkg);
            intent.putExtra("apkPath", apkPath);
            intent.putExtra("ignoreLimit", ignoreLimit);
            context.startActivity(intent);
            return false;
        }

        // Applies only to non-custom spaces above 0 and only when the config switch and its
        // paid-check flag are both on. It counts launches per "pkg_uid" in app_info.
        if (!isCustomMulti && ConfigHelper.isEnabled() && ConfigHelper.isVipCheckOn(context) && uid > 0) {
            String pkgUidKey = templatePkg + "_" + uid;
            int pkgUidTime = SpManager.getInt(context, "app_info", pkgUidKey + "_started_time", 0);
            Logger.debug(TAG, "runnableStartAppNew: pkgUidTime=" + pkgUidTime);
            // The first launch finds a count of 0 and shows nothing. From the second launch on, a
            // user without paid status gets the rights activity 10 seconds later on the main
            // thread, if ApkUtils allows it then.
            if (pkgUidTime > 0 && !VipManager.isVip(context)) {
                final String vipPkg = templatePkg;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean canJumptoVipRightsActivity = ApkUtils.getInstance().canShowVipRights(context);
                        Logger.debug(TAG, "run: VipRightsOnAppActivity =" + canJumptoVipRightsActivity);
                        if (canJumptoVipRightsActivity) {
                            try {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName(context, "com.galtenor.kxqp.ui.VipRightsOnAppActivity"));
                                intent.putExtra("package", vipPkg);
                                intent.putExtra("uid", uid);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 10 * 1000);
            }
            // The count only grows for users without paid status. Paid users keep whatever value
            // was stored before.
            if (!VipManager.isVip(context)) {
                SpManager.putInt(context, "app_info", pkgUidKey + "_started_time", pkgUidTime + 1);
            }

        }

        if (!SpManager.getBoolean(context, "app_use_time_file", "app_launch2", false)) {
            SpManager.putBoolean(context, "app_use_time_file", "app_launch2", true);
        }

        Logger.debug(TAG, "startApp " + apkPath + ", c = " + uid + ", " + templatePkg);
        // Runs only for launches that reach the local path; custom-space launches returned
        // earlier.
        NotificationSettingsHelper.onLaunch(context, templatePkg);

        boolean r = false;
        try {

            // For the packages listed in AppConfig.INCOMPATIBLE_FIX_PKGS, it reads the space's
            // incompatible-package list and adds one known entry when that entry is missing. The
            // list is only written when it is null, empty, or lacks that entry.
            if (Arrays.asList(AppConfig.INCOMPATIBLE_FIX_PKGS).contains(pkg)) {
                String[] incompatiblePkg = getServiceManager(context).getIncompatiblePackages(uid, templatePkg);
                Logger.debug(TAG, "runnableStartAppNew: incompatiblePackagesForPackage = " + (incompatiblePkg != null ? incompatiblePkg.length : null));
                if (incompatiblePkg != null) {
                    for (int i = 0; i < incompatiblePkg.length; i++) {
                        Logger.debug(TAG, "runnableStartAppNew: incompatiblePackagesForPackage[" + i + "]" + incompatiblePkg[i]);
                    }
                }

                if (TextUtils.equals(pkg, "com.dts.freefireth")) {
                    if (incompatiblePkg == null || incompatiblePkg.length == 0
                            || !Arrays.asList(incompatiblePkg).contains("__EXTERNAL__:com.facebook.katana")) {
                        String[] pkg2 = new String[]{"__EXTERNAL__:com.facebook.katana"};
                        boolean result = getServiceManager(context).setIncompatiblePackages(uid, pkg, pkg2);
                        Logger.debug(TAG, "originStartAppNew: incompatibleResult = " + result + ", " + pkg);
                    }
                } else if (TextUtils.equals(pkg, "com.netease.sky.mi")) {
                    if (incompatiblePkg == null || incompatiblePkg.length == 0
                            || !Arrays.asList(incompatiblePkg).contains("com.xiaomi.gamecenter.sdk.service")) {
                        String[] pkg2 = new String[]{"com.xiaomi.gamecenter.sdk.service"};
                        boolean result = getServiceManager(context).setIncompatiblePackages(uid, pkg, pkg2);
                        Logger.debug(TAG, "originStartAppNew: incompatibleResult = " + result + ", " + pkg);
                    }
                } else if (TextUtils.equals(pkg, "com.netease.sky.nearme.gamecenter")) {
                    if (incompatiblePkg == null || incompatiblePkg.length == 0
                            || !Arrays.asList(incompatiblePkg).contains("com.oppo.usercenter")) {
                        String[] pkg2 = new String[]{"com.oppo.usercenter"};
                        boolean result = getServiceManager(context).setIncompatiblePackages(uid, pkg, pkg2);
                        Logger.debug(TAG, "originStartAppNew: incompatibleResult = " + result + ", " + pkg);
                    }
                }
            }

            //删除微信 tinker文件
            if (TextUtils.equals(pkg, "com.tencent.mm") && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1
                    && "OPPO".equalsIgnoreCase(PhoneInfo.getBrand())
                    && (PhoneInfo.getModel().startsWith("OPPO R9") || PhoneInfo.getModel().startsWith("OPPO A59"))) {
                // This cleanup runs only on API 22 for one brand and two model prefixes. It
                // deletes the app's "tinker" directory under the data directory AppDataCache
                // reports for this uid.
                ApplicationInfo info = getServiceManager(context).getApplicationInfo(uid, pkg, 0);
                if (info != null) {
                    String dataDir = info.dataDir;
                    File tinker = new File(dataDir + File.separator + "tinker");
                    if (tinker.exists()) {
                        FileUtil.delete(tinker);
                        Logger.debug(TAG, "originStartAppNew: deleteTinker");
                    }
                }
            }

            // Waits for the service to be ready and, if it still is not, asks it to connect. A
            // failure here nulls templatePkg and rethrows to the outer catch, which skips
            // launching and returns false.
            try {
                AppDataCache appDataCache;
                try {
                    appDataCache = getServiceManager(context);
                    appDataCache.waitForServiceReady();
                    if (!appDataCache.isServiceReady()) {
                        Logger.debug(TAG, "start service not ready");
                        appDataCache.connect(getInstance());
                    }
                } catch (Exception e) {
                    templatePkg = null;
                    throw e;
                }

                // Only reached when the caller passed no package and the apk parse also failed,
                // since templatePkg was already filled from the apk otherwise. The launch stops if
                // the package is not installed in this uid.
                if (templatePkg == null || templatePkg.length() == 0) {
                    templatePkg = getPackageNameFromApk(context, apkPath);

                    if (appDataCache.getPackageInfo(uid, templatePkg, 0) == null) {
                        Logger.debug(TAG, "startAppNew pkg not installed " + templatePkg);

                        return false;
                    }

                }

                // Prepares the space user, the process helper and the per-app flag before any
                // launch work.
                MultiUserHelper.getInstance().prepareUser(context, uid);
                ProcessHelper.getInstance().prepare(context);
                VmFlagManager.getInstance(context).checkAndApplyFlag(uid, templatePkg);

                // Plugins are pruned only when stubFlag is false. The ".action.pg" service start
                // in the same block is also skipped for stub launches.
                if (!stubFlag) {
                    Map<String, Boolean> needInstallPlugins = appDataCache.getPlugins(uid, templatePkg);
                    if (needInstallPlugins != null) {
                        SharedPreferences staticticsInfo = context.getSharedPreferences("feature_all", Context.MODE_PRIVATE);
                        for (Map.Entry<String, Boolean> plugin : needInstallPlugins.entrySet()) {
                            String parterPkgName = plugin.getKey();
                            boolean nativeX86 = plugin.getValue().booleanValue();
                            String pluginName = getPluginName(parterPkgName);
                            // A plugin counts as supported when it has a known short name and bit
                            // 0 of its flag in the feature_all preferences is set.
                            boolean mainSupport = parterPkgName != null && !TextUtils.isEmpty(pluginName)
                                    && (staticticsInfo.getInt(asg29ja08vkoj.getPluginFlagKey(pluginName), 0) & 0x01) == 1;

                            // A plugin is disabled and removed when it needs native x86 without
                            // that support, or when the host app is a stub-shell app. Otherwise it
                            // stays and its name is only logged.
                            if ((nativeX86 && !mainSupport) || isStubShellApp(context, templatePkg)) {
                                appDataCache.disablePlugin(uid, templatePkg, parterPkgName, 0);
                                asg29ja08vkoj.getInstance().removePlugin(context, templatePkg, parterPkgName);
                                continue;
                            }
                            Logger.debug(TAG, "pluginName: " + pluginName);
                        }
                    }

                    try {
                        Intent i = new Intent(context.getPackageName() + ".action.pg");
                        i.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                        context.startService(i);
                    } catch (Exception e) {
                    }
                }
                //记录游戏启动路径
                context.getSharedPreferences("gameInfo", 0).edit().putString("currentGamePath", apkPath).apply();

                // This runs before any launch attempt, so apkPath is saved as the current game
                // path even if the launch later fails.
                killOtherProcesses(context, templatePkg, uid);
                updateLaunchRecord(templatePkg, 0, uid);
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                i.setPackage(templatePkg);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The third argument is 1 when the apk lives under this app's own package path and
                // 2 otherwise. The same recording is repeated after UI registration and after the
                // launch.
                ShortcutStats.recordLaunch(templatePkg, uid, apkPath.contains(context.getPackageName()) ? 1 : 2);
                if (TextUtils.equals(templatePkg, "com.ss.android.ugc.aweme") && apkPath != null
                        && apkPath.contains(context.getPackageName())) {
                    // The one-time reinstall for this package runs only when its apk is inside
                    // this app's path and no earlier install in this uid set the marker flag.
                    // makeAppCacheNew sets that flag after a successful install.
                    Boolean isContans = SpManager.getBoolean(context, "user_phone_info", "reinstall_douyin__" + uid, false);
                    Logger.debug(TAG, "hasReinstalledDouYin = " + isContans);
                    if (!isContans) {
                        makeAppCacheUid(context, apkPath, true, uid);
                    }
                }

                // The server list of pre-start packages wins when it is non-empty. Only when it is
                // empty does the local two-package rule from FeatureConfig decide. Example: the
                // server list is ["x"] and the app is one of the two local packages, so preStart
                // is false.
                List<String> launchPkgList = new ArrayList<>();
                if (ConfigHelper.getPreStartConfig(context) != null && ConfigHelper.getPreStartConfig(context).getData() != null) {
                    List<String> dataList = ConfigHelper.getPreStartConfig(context).getData().getPreStartPkgs();
                    if (dataList != null) {
                        launchPkgList.addAll(dataList);
                    }
                }

                boolean localInfo = false;

                if (FeatureConfig.isKuaishouPreStart()) {
                    if (TextUtils.equals(templatePkg, "com.kuaishou.nebula") || TextUtils.equals(templatePkg, "com.smile.gifmaker")) {
                        localInfo = true;
                    }
                }

                boolean preStart = localInfo;
                if (launchPkgList.size() > 0) {
                    preStart = launchPkgList.contains(templatePkg);
                }
                Logger.debug(TAG, "localInfo = " + localInfo + ", " + preStart);
                // Pre-start runs only when the app is not already running in this space, to avoid
                // a second launch path.
                if (preStart && !isProcessRunning(context, templatePkg, uid)) {
                    preStartApp(context, apkPath, templatePkg, uid);
                }

                // Apps in NO_UI_PKGS always register UI event 1 with false. Other apps go through
                // registerWxLogin, which can pass either true or false.
                if (AppConfig.NO_UI_PKGS.contains(templatePkg)) {
                    appDataCache.setUiEvent(uid, templatePkg, 1L, false);
                } else {
                    if (ApkPathUtil.needWxLogin(context, templatePkg, uid)) {
                        registerWxLogin(context, uid, templatePkg, "com.tencent.mm");
                    }

                    if (Arrays.asList(AppConfig.TAOBAO_LOGIN_PKGS).contains(templatePkg)) {
                        registerWxLogin(context, uid, templatePkg, "com.taobao.taobao");
                    }
                }

                ShortcutStats.recordLaunch(templatePkg, uid, apkPath.contains(context.getPackageName()) ? 1 : 2);
                // -100 gets a special retry path. Other negative values are failures, and
                // non-negative values are success.
                int sRes = appDataCache.startActivity(uid, i);

                Logger.debug(TAG, "run: sRes = " + sRes + ", path = " + apkPath);
                if (sRes == -100) {
                    // selfPkgPending becomes the standby flag of the reinstall, so an apk inside
                    // this app's own path is installed with standby=true.
                    if (!selfPkgPending && !TextUtils.isEmpty(apkPath) && apkPath.contains(context.getPackageName())) {
                        selfPkgPending = true;
                    }

                    // A 32-bit apk that still exists is reinstalled and launched again. A 64-bit
                    // apk is reported as -8888 and a missing file as -8889, with no retry.
                    int iRes;
                    if (!TextUtils.isEmpty(apkPath) && (new File(apkPath)).exists()) {
                        boolean is64bit = ApkPathUtil.is64BitApk(context, templatePkg, apkPath);
                        if (!is64bit) {
                            boolean fRet = makeAppCacheUid(context, apkPath, selfPkgPending, uid);
                            Logger.debug(TAG, "runnableStartAppNew: installResult = " + fRet);
                            iRes = appDataCache.startActivity(uid, i);
                        } else {
                            iRes = -8888;
                        }
                    } else {
                        iRes = -8889;
                    }

                    if (iRes < 0) {
                        if (uid == 0) {
                            AppStateUtil.markStartFailed(context, true, TAG, templatePkg);
                        }
                        // The last argument tells the failure report whether AppDataCache still
                        // knows the app in this space.
                        AppEventReporter.reportStartFail(context, apkPath, uid, templatePkg, iRes,
                                appDataCache.getApplicationInfo(uid, templatePkg, 0) != null);
                    } else {
                        ShortcutStats.reportResult(context, 1);
                    }
                } else {
                    if (sRes < 0) {
                        if (uid == 0) {
                            AppStateUtil.markStartFailed(context, true, TAG, templatePkg);
                        }
                        AppEventReporter.reportStartFail(context, apkPath, uid, templatePkg, sRes,
                                appDataCache.getApplicationInfo(uid, templatePkg, 0) != null);
                    } else {
                        ShortcutStats.reportResult(context, 1);
                    }
                    // The apk's version code is saved only on the direct path, not after the -100
                    // retry.
                    ApkPathUtil.setApkVersion(context, templatePkg, uid, PackageUtils.getApkVersionCode(context, apkPath));
                }

                ShortcutStats.recordLaunch(templatePkg, uid, apkPath.contains(context.getPackageName()) ? 1 : 2);
                // Records launch statistics only for a space-0 app that was not running before
                // this launch.
                if (uid == 0 && !running) {
                    LaunchStats.record(context, templatePkg, uid);
                }

                selfPkgPending = false;
                final String pkgCopy = templatePkg;
                // One second later on the main thread, an I/O task pre-starts the tools service of
                // that one package in this space.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ThreadUtil.runOnIo(new Runnable() {
                            @Override
                            public void run() {
                                if (TextUtils.equals("com.tencent.mm", pkgCopy)) {
                                    preStartWx(context, uid);
                                }
                            }
                        });
                    }

                }, 1000);

                // Adds this uid to the opened-uid list that showWxLimitDialog counts.
                hwSplashCheck(context, templatePkg, uid);

                //记录应用启动
                String statTitle = null;
                try {
                    // The title is "pkg/versionName", for example "com.a/2.1.0", taken from the
                    // system PackageManager. If the app is not installed on the device, this
                    // throws, statTitle stays null, and the bare package name is used.
                    PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(templatePkg, 0);
                    statTitle = templatePkg + (pkgInfo != null ? "/" + pkgInfo.versionName : "");
                } catch (Exception e) {
                }
                SharedPreferences launchRecord = context.getSharedPreferences("platform_apps", 0);
                int st;
                if (statTitle != null) {
                    // A stored 1 is reset to 0 and the launch is not reported this time. A missing
                    // title (-1) or 0 is reported. A null title gives st 0 and is always reported.
                    st = launchRecord.getInt(statTitle, -1);

                    //如果已经上报过且成功，则清除记录
                    if (st == 1) {
                        launchRecord.edit().putInt(statTitle, 0).apply();
                    }
                } else {
                    st = 0;
                }

                if (st != 1) {
                    asg29ja08vkoj.getInstance().reportLaunch(statTitle == null ? templatePkg : statTitle,
                            asg29ja08vkoj.REPORT_TYPE_LAUNCH);

                    if (templatePkg != null && !templatePkg.equals("com.tencent.mm")) {
                        templatePkg.equals("com.tencent.mobileqq");
                    }
                }
                // Also posts the space statistic for launches done locally.
                reportVmStat(context, uid);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Event 1073741933 is sent only when this app's own version code is at least 397.
            if (ApkInfo.getVersionCode(context) >= 397) {
                EventTracker.getInstance().newBuilder().setEventId(1073741933).setType(2).setPkg(templatePkg).send(context);
            }
            r = true;

        } catch (Exception e) {
            e.printStackTrace();
            r = false;
        }

        // The started and notification flags are written only once and only after a successful
        // run.
        if (r && SettingsHelper.isStarted(context, context.getPackageName()) == false) {
            SettingsHelper.setStarted(context, context.getPackageName(), true);
        }
        if (r && SpManager.getBoolean(context, "check_notification_permission", "huawei_alreadied_app", false) == false) {
            SpManager.putBoolean(context, "check_notification_permission", "huawei_alreadied_app", true);
        }
        return r;
    }

    /**
     * Applies only to one package on one manufacturer from API 26 on, and only while the notice
     * has not been turned off. It adds this uid to the ';'-separated opened list once.
     */
    private void hwSplashCheck(final Context context, String pkg, int uid) {
        if (!"com.tencent.mm".equals(pkg) || !"huawei".equalsIgnoreCase(Build.MANUFACTURER) || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (SpManager.getBoolean(context, "app_splash_sp_file", "close_notice", false)) {
            return;
        }
        String oxUids = SpManager.getString(context, "app_splash_sp_file", "opened_wx_uid", "");
        Set<Integer> openedUids = getOpenedWxUids(context);
        if (openedUids.contains(uid)) {
            return;
        }
        // An empty list becomes "3" and then "3;7"; a uid already present is not added again.
        SpManager.putString(context, "app_splash_sp_file", "opened_wx_uid", TextUtils.isEmpty(oxUids) ? String.valueOf(uid) : (oxUids + ";" + uid));
    }

    /**
     * Decides whether to register or clear UI event 1 for templatePkg, based on the third-party
     * app's install state in this space. Each registration increments a per-package, per-space
     * counter, capped at 10 registrations for space 0 and 5 for other spaces.
     */
    private void registerWxLogin(Context context, int uid, String templatePkg, String thirdPkg) {
        AppDataCache appDataCache = getServiceManager(context);
        int mRegisterCount = SpManager.getInt(context, "app_info", "login_wx_register_count_" + templatePkg + "_" + uid, 0);
        int max = uid == 0 ? 10 : 5;
        ApplicationInfo info = appDataCache.getApplicationInfo(uid, thirdPkg, 0);

        String uiKey = "apk_path_use_success_" + templatePkg;
        String uiSuccessPath = SpManager.getString(context, "user_phone_info", uiKey, "");

        Logger.debug(TAG, "registerWxLogin: registerCount = " + mRegisterCount + ", max = " + max
                + ", uid = " + uid + ", " + uiSuccessPath + ", " + info);
        String wxApkPath = null;
        if (info != null) {
            boolean removePath = false;
            String newApkPath = null;
            wxApkPath = info.sourceDir;

            Logger.debug(TAG, "registerWxLogin: wx sourceDir = " + wxApkPath + ", " + (!(TextUtils.isEmpty(wxApkPath)) ? (new File(wxApkPath)).exists() : false));
            // When the installed apk sits inside this app's path, it prefers a newer copy: first a
            // different existing copy path, then an update apk with a higher version code that can
            // be copied into a new path.
            if (!TextUtils.isEmpty(wxApkPath) && wxApkPath.contains(context.getPackageName())) {
                String copyApkPath = ApkPathUtil.getCopyApkPath(context, thirdPkg);
                if ((new File(copyApkPath)).exists() && !TextUtils.equals(copyApkPath, wxApkPath)) {
                    removePath = true;
                    newApkPath = copyApkPath;
                }

                //拷贝微信版本不一致，尝试更新
                if (removePath == false) {
                    String needCopyPath = ApkPathUtil.getUpdateApkPath(context, thirdPkg);
                    if ((new File(needCopyPath)).exists() && (new File(copyApkPath)).exists()) {
                        int local = PackageUtils.getApkVersionCode(context, copyApkPath);
                        int remote = PackageUtils.getApkVersionCode(context, needCopyPath);
                        // Example: the copy has version code 1800 and the update file has 1900, so
                        // the update is copied to the new path, which becomes the recorded copy
                        // path.
                        if (remote > local) {
                            String newPath = ApkPathUtil.getNewApkPath(context, thirdPkg);
                            boolean copyState = AppUpdatePrefs.copyApk(context, needCopyPath, newPath, true);
                            if (copyState) {
                                Logger.debug(TAG, "registerWxLogin: copy apk success " + remote + ", " + newPath);
                                ApkPathUtil.setCopyApkPath(context, thirdPkg, newPath);
                                newApkPath = newPath;
                                removePath = true;
                            }
                        }
                    }
                }
            }

            // If the path changed, is empty, or no longer exists, the success-path key is removed
            // and info is nulled, so the app is treated as not installed.
            if (removePath || TextUtils.isEmpty(wxApkPath) || (!TextUtils.isEmpty(wxApkPath) && (new File(wxApkPath)).exists() == false)) {
                Logger.debug(TAG, "registerWxLogin: wx has update");
                SpManager.remove(context, "user_phone_info", uiKey);
                wxApkPath = newApkPath;
                info = null;
            }

            // Falls back to the device install path when no path is left and the package is not a
            // built-in copy.
            if (TextUtils.isEmpty(wxApkPath) && !ApkPathUtil.isBuiltIn(context, thirdPkg)) {
                wxApkPath = PackageUtils.getInstalledApkPath(context, thirdPkg);
            }
        }

        // Example for space 0: with counts 0 to 9 and no info, each launch registers the event and
        // raises the count. From count 10 on, it only re-registers when a success path was once
        // stored and WxUpdateChecker says the path is not the latest.
        if (info == null && mRegisterCount < max) {
            SpManager.putInt(context, "app_info", "login_wx_register_count_" + templatePkg + "_" + uid, mRegisterCount + 1);
            Logger.debug(TAG, "registerWxLogin: register ui event ");
            appDataCache.setUiEvent(uid, templatePkg, 1L, false);
        } else {
            Logger.debug(TAG, "registerWxLogin: wxApkPath = " + wxApkPath);

            if (info == null && mRegisterCount >= max && !TextUtils.isEmpty(uiSuccessPath) && !WxUpdateChecker.isLatest(context, templatePkg, wxApkPath)) {
                Logger.debug(TAG, "registerWxLogin: register ui event 2");
                SpManager.putInt(context, "app_info", "login_wx_register_count_" + templatePkg + "_" + uid, mRegisterCount + 1);
                appDataCache.setUiEvent(uid, templatePkg, 1L, false);
            } else {
                Logger.debug(TAG, "registerWxLogin: unregister ui event");
                // When the app is present and the count is still under the cap, this branch clears
                // UI event 1 with true.
                appDataCache.setUiEvent(uid, templatePkg, 1L, true);
            }
        }
    }

    /**
     * Sends event 103 only for users with paid status. The type is the rid parsed as an integer (0
     * when empty), and the index is the space number plus one, so space 0 is sent as 1.
     */
    private void reportVmStat(Context context, int multiIndex) {
        if (!VipManager.hasVipStatus(context, false)) {
            return;
        }
        String rid = RidProvider.getInstance().getRid(context);
        // A rid of "0" triggers a reload from the lookup class before the event is sent.
        if (TextUtils.equals(rid, "0")) {
            asg29ja08vkoj vm = asg29ja08vkoj.getInstance();
            vm.loadRid(context);
            rid = vm.getRid();
        }
        EventTracker.getInstance().newBuilder().setEventId(103).setType(!TextUtils.isEmpty(rid) ? Integer.valueOf(rid) : 0).setIndex(multiIndex + 1).immediate().send(context);
    }

    private static final HashMap<String, String> pluginNames = new HashMap<String, String>();

    /**
     * Fills the two-entry map lazily on first use. Unknown or null partner packages return null,
     * which makes the plugin count as unsupported in runStartApp.
     */
    public static String getPluginName(String partnerPkg) {
        if (pluginNames.isEmpty()) {
            pluginNames.put("com.galtenor.packageplugin", "plugin");
            pluginNames.put("com.plugin.check.illegal", "illegal");
        }

        return partnerPkg == null ? null : pluginNames.get(partnerPkg);
    }


    /**
     * True only when both names start with the same shared prefix checked below, so
     * killOtherProcesses never stops a sibling of the package being launched.
     */
    private boolean isFacebookPair(String packageName, String pkg) {
        boolean r = false;

        if (packageName != null && pkg != null) {
            if (packageName.startsWith("com.facebook") && pkg.startsWith("com.facebook")) {
                r = true;
            }
        }

        return r;
    }

    //记录格式为 包名_uid
    private ArrayList<String> launchRecords = new ArrayList<String>();

    /**
     * Returns true when packageName is a different package than pkg and a record
     * "packageName_multiIndex" exists. It also returns true whenever the list is empty, so with no
     * records every other process counts as a stop candidate. Everything after the last underscore
     * is read as the space index: "com.a_12" is taken as package "com.a" in space 12.
     */
    private boolean hasLaunchRecord(String packageName, String pkg, int multiIndex) {
        if (packageName == null || pkg == null) {
            return false;
        }

        int len = launchRecords.size();

        for (int i = 0; i < len; i++) {
            int posLine = -1;
            int curUid = -1;
            String curRecord = launchRecords.get(i);

            if (curRecord != null) {
                posLine = curRecord.lastIndexOf("_");
            }

            // A record with no underscore, or one ending in an underscore, keeps curUid -1 and its
            // whole text, so it can only match a multiIndex of -1.
            if (posLine > 0 && posLine < (curRecord.length() - 1)) {
                boolean parsed = true;
                try {
                    curUid = Integer.parseInt(curRecord.substring(posLine + 1));
                } catch (Exception e) {
                    parsed = false;
                }

                if (parsed) {
                    try {
                        curRecord = curRecord.substring(0, posLine);
                    } catch (Exception e) {

                    }
                }
            }

            if (!packageName.equals(pkg) && packageName.equals(curRecord) && multiIndex == curUid) {
                return true;
            }
        }

        return len == 0;
    }

    /**
     * Type 0 moves the record to the end of the list by removing any copy and appending
     * "pkg_multiIndex". Type 1 only removes the record. Any other type does nothing.
     */
    private void updateLaunchRecord(String pkg, int type, int multiIndex) {
        switch (type) {
            case 0:
                removeLaunchRecord(pkg, multiIndex);
                launchRecords.add(pkg + "_" + multiIndex);
                break;
            case 1:
                removeLaunchRecord(pkg, multiIndex);
                break;
            default:
                break;
        }
    }

    /**
     * Removes the first matching record only. It uses the same parse as hasLaunchRecord, so a
     * record written for space 12 ("com.a_12") reads back as space 12 and is matched by
     * removeLaunchRecord("com.a", 12).
     */
    private void removeLaunchRecord(String pkg, int multiIndex) {
        for (int i = 0; i < launchRecords.size(); i++) {
            int posLine = -1;
            int curUid = -1;
            String curRecord = launchRecords.get(i);

            if (curRecord != null) {
                posLine = curRecord.lastIndexOf("_");
            }

            if (posLine > 0 && posLine < (curRecord.length() - 1)) {
                boolean parsed = true;
                try {
                    curUid = Integer.parseInt(curRecord.substring(posLine + 1));
                } catch (Exception e) {
                    parsed = false;
                }

                if (parsed) {
                    try {
                        curRecord = curRecord.substring(0, posLine);
                    } catch (Exception e) {

                    }
                }
            }

            if (pkg.equals(curRecord) && multiIndex == curUid) {
                launchRecords.remove(i);
                break;
            }
        }
    }

    //内存不足时，每个空间停掉一个有启动记录的其它应用
    private void killOtherProcesses(Context context, String pkg, int multiIndex) {
        // Does nothing while isEnoughMemoryForVm is true. Every exception, including service
        // failures, is swallowed.
        try {
            boolean enoughMemory = isEnoughMemoryForVm(context);
            if (enoughMemory) return;

            int maxUid = PlatSdk.getMaxSpaceNum(context);
            // Walks spaces 0 through maxSpaceNum inclusive. With a max of 3 that is four spaces,
            // stopping at most one process per space.
            for (int i = 0; i < maxUid + 1; i++) {

                List<ActivityManager.RunningAppProcessInfo> temp = getServiceManager(context).getRunningProcesses(i);
                if (temp != null) {
                    for (ActivityManager.RunningAppProcessInfo rapi : temp) {
                        String ppkg = rapi != null ? rapi.processName : null;
                        if (ppkg != null) {
                            // Drops the ":subprocess" suffix, so "com.a:push" is compared as
                            // "com.a".
                            int posS = ppkg.lastIndexOf(":");
                            if (posS > 0) {
                                ppkg = ppkg.substring(0, posS);
                            }
                        }

                        boolean found = hasLaunchRecord(ppkg, pkg, i);
                        // A process is stopped only when it is not the app being launched in the
                        // launch space, has a launch record for this space (or the list is empty),
                        // and is not in the same family. After a stop, its record is removed and
                        // the scan of that space ends.
                        if (ppkg != null && (!ppkg.equals(pkg) || multiIndex != i) && found && !isFacebookPair(ppkg, pkg)) {
                            if (debugLog)
                                Logger.debug(TAG, " forceStopPackage ppkg = " + ppkg + ", " + i + ", " + multiIndex);
                            getServiceManager(context).forceStopPackage(i, ppkg);
                            updateLaunchRecord(ppkg, 1, i);
                            break;
                        }
                    }

                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * The threshold is 15% of total memory on API 16 and later, and 200 MiB before that. Any free
     * memory of at least 1.25 GiB also counts as enough. Example: 4 GiB total gives about 614 MiB,
     * so 700 MiB free is enough.
     */
    private boolean isEnoughMemoryForVm(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();

        am.getMemoryInfo(outInfo);
        float limit;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            limit = outInfo.totalMem * 0.15f;
        } else {
            limit = 200 * 1024 * 1024;
        }

        return outInfo.availMem > limit || outInfo.availMem >= 1.25 * 1024 * 1024 * 1024;
    }

    /**
     * Custom spaces get an activity intent of type 8 sent to the helper package, carrying the
     * coordinates and device identifiers. Other spaces set the location directly through
     * AppDataCache.
     */
    public void sendLocation(Context context, String appPackageName, int uid, boolean hasRequest, double lati, double longti) {
        if (context == null || appPackageName == null) return;
        //是多开应用
        if (uid > 0 && asg29ja08vkoj.getInstance().checkCustomMulti(context, appPackageName, uid)) {
            String originApkFFHPkg = ApkUtils.getExtPkg(context, appPackageName, uid);
            Intent t = new Intent(originApkFFHPkg + ".act.action.ext");
            t.setPackage(originApkFFHPkg);
            t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            t.putExtra("type", 8);
            t.putExtra("spkg", context.getPackageName());
            t.putExtra("pkg", appPackageName);
            t.putExtra("uid", uid);
            t.putExtra("lati", lati);
            t.putExtra("longti", longti);
            t.putExtra("rid", RidProvider.getInstance().getRid(context));

            try {
                t.putExtra("aid", PhoneInfo.getAndroidId(context));
                t.putExtra("imei", PhoneInfo.getImei(context));
                context.startActivity(t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                getServiceManager(context).setLocation(uid, appPackageName, hasRequest, lati, longti);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Custom spaces get type 7, which callMultiAction sends as a service request. Other spaces are
     * force-stopped through AppDataCache.
     */
    public void stopApp(Context context, String pkg, int uid) {
        if (debugLog) {
            Logger.debug(TAG, "stopApp: pkg = " + pkg + ", uid = " + uid);
        }

        if (context == null || pkg == null) {
            return;
        }

        if (uid > 0 && asg29ja08vkoj.getInstance().checkCustomMulti(context, pkg, uid)) {
            notifyMultiAction(context, 7, null, pkg, uid);
        } else {
            String installPkg = LaunchWindowAnimation.getInstance().getPkg();
            int installUid = LaunchWindowAnimation.getInstance().getUid();
            // An app whose install is being shown by LaunchWindowAnimation in the same space is
            // left running.
            if (TextUtils.equals(installPkg, pkg) && installUid == uid) {
                Logger.debug(TAG, "stopApp: continue install app " + pkg + ", " + uid);
                return;
            }

            try {
                Logger.debug(TAG, "stopApp: forceStopPackage " + uid + ", " + pkg);
                getServiceManager(context).forceStopPackage(uid, pkg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void stopAppOnly(Context context, String pkg, int uid) {
        stopAppList(context, pkg, uid, null);
    }

    /**
     * Acts only on custom spaces, tested with a null package. It sends type 10 with space index 1,
     * not the given uid. thirdPkg picks the helper package, and when it is empty callMultiAction
     * uses the stored ext package.
     */
    public void stopAppList(Context context, String pkg, int uid, String thirdPkg) {
        if (debugLog) {
            Logger.debug(TAG, "stopAppList: pkgs = " + pkg
                    + ", uid = " + uid);
        }
        if (context == null || pkg == null) {
            return;
        }

        if (uid > 0 && asg29ja08vkoj.getInstance().checkCustomMulti(context, null, uid)) {
            callMultiAction(context, 10, null, pkg, 1, false, thirdPkg);
        }
    }

    /**
     * Clears this app's icon-only flag and version record for the space. If the space being
     * removed owns the stored data for that one package, the data owner is reset to -1. Then it
     * forwards to the helper package (type 3) or uninstalls locally.
     */
    public void uninstallApp(Context context, String pkg, int flags, int uid) {
        Logger.debug(TAG, "uninstallApp: " + pkg + ", " + flags + ", " + uid);
        if (pkg == null) {
            return;
        }

        SpManager.putBoolean(context, "statistic", "add_path_only_icon_" + uid + "_" + pkg, false);
        if (TextUtils.equals("com.tencent.mm", pkg)) {
            String wxDataPkg = SpManager.getString(context, "inner_app", "wx_data_belong_pkg", "");
            if (!TextUtils.isEmpty(wxDataPkg) && uid == SpManager.getInt(context, "inner_app", "wx_data_belong_uid_" + wxDataPkg, -1)) {
                SpManager.remove(context, "inner_app", "wx_data_belong_uid_" + wxDataPkg);
                WxDataHelper.setDataOwner(context, wxDataPkg, -1);
            }
        }
        ApkPathUtil.setApkVersion(context, pkg, uid, -1);

        if (uid > 0 && asg29ja08vkoj.getInstance().checkCustomMulti(context, pkg, uid)) {
            notifyMultiAction(context, 3, null, pkg, uid);
        } else {
            try {
                getServiceManager(context).uninstallPackage(uid, pkg, flags);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The intent argument is ignored, and pkg is passed in the apk-path position of
     * startAppDefault.
     */
    public boolean startAppWithIntent(Context context, String pkg, Intent intent) {
        return startAppDefault(context, pkg, null);
    }

    /**
     * Uses appContext as the launch context, so sdkInit must have run.
     */
    @Override
    public boolean startApp(String pkg) {
        return startAppWithIntent(appContext, pkg, (Intent) null);
    }

    @Override
    public boolean makeAppCache(String pkg) {
        return makeAppCacheLegacy(appContext, pkg);
    }

    /**
     * The install wrappers chain with defaults: standby=false, uid 0, ui=false, hasStats=true,
     * shortcut=true and ignore=true.
     */
    public boolean makeAppCacheSimple(Context context, String apkPath) {
        return makeAppCacheFlag(context, apkPath, false);
    }

    public boolean makeAppCacheFlag(Context context, String apkPath, boolean standby) {
        return makeAppCacheUid(context, apkPath, standby, 0);
    }

    public boolean makeAppCacheUid(Context context, String apkPath, boolean standby, int uid) {
        return makeAppCacheInstall(context, apkPath, standby, uid, false);
    }

    public boolean makeAppCacheInstall(Context context, String apkPath, boolean standby, int uid, boolean ui) {
        return makeAppCacheNoStat(context, apkPath, standby, uid, ui, true);
    }

    public boolean makeAppCacheNoStat(Context context, String apkPath, boolean standby, int uid, boolean ui, boolean hasStats) {
        return makeAppCacheEx(context, apkPath, standby, uid, ui, hasStats, true);
    }

    public boolean makeAppCacheEx(Context context, String apkPath, boolean standby, int uid, boolean ui, boolean hasStats, boolean shortcut) {
        return makeAppCacheNew(context, apkPath, standby, uid, ui, hasStats, shortcut, true);
    }

    /**
     * 主要的安装apk 方法。
     */
    public boolean makeAppCacheNew(final Context context, String apkPath, boolean standby, int uid, boolean ui, boolean hasStats, boolean shortcut, boolean ignore) {
        String installTarget = apkPath;
        Logger.debug(TAG, context.getPackageName() + ", makeAppCacheNew: " + apkPath + " , uid = " + uid + ", install = " + ui + ", " + standby + ", " + shortcut);
        if (apkPath == null || apkPath.length() == 0 || !(new File(apkPath).exists())
                || (context == null)) {
            return false;
        }

        appContext = context.getApplicationContext();

        String apkPkg = null;
        // Apks outside external storage and outside this app's data directory have their package
        // name read up front. Others are read only after the corrupt-file check.
        String localPrivateFile = Environment.getExternalStorageDirectory().toString();
        if (!apkPath.startsWith(localPrivateFile) && !apkPath.startsWith(appContext.getApplicationInfo().dataDir)) {
            apkPkg = getPackageNameFromApk(appContext, apkPath);
        }

        // Applies to third-party library files whose package could not be read. If the file cannot
        // be opened as a zip, it is deleted, and a known 64-bit package is restored from the
        // matching name in ARM64_PKGS when the arch check passes and the space is not custom.
        if (TextUtils.isEmpty(apkPkg) && apkPath != null && apkPath.startsWith(ApkPathUtil.getThirdLibDir(appContext, null))
                && new File(apkPath).exists() && new File(apkPath).isFile()) {
            boolean isOk = false;
            ZipFile zip = null;
            try {
                zip = new ZipFile(apkPath);
                isOk = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (isOk) {
                    try {
                        zip.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Logger.debug(TAG, "makeAppCacheNew: isOk = " + isOk);
                if (!isOk) {
                    Log.e(TAG, "makeAppCacheNew: apkPath = " + apkPath + " is a bad file, please check it !!! now will replace it");
                    FileUtil.delete(new File(apkPath));

                    if (apkPath != null) {
                        String pkgTemp = null;
                        for (String tempPkg : AppConfig.ARM64_PKGS) {
                            if (apkPath.contains(tempPkg)) {
                                pkgTemp = tempPkg;
                                break;
                            }
                        }

                        String pName = ApkUtils.getInstance().getSourceDir(pkgTemp);
                        boolean checkIsArm32_64 = ApkPathUtil.isArm32Or64(appContext, pkgTemp, pName);
                        Logger.debug(TAG, "makeAppCacheNew: checkIsArm32_64 = " + checkIsArm32_64 + ", " + pkgTemp);
                        // The uid conditions reduce to: space 0 or below, or a space that is not
                        // custom.
                        if (checkIsArm32_64 && (uid == 0 || uid <= 0
                                || (!asg29ja08vkoj.getInstance().checkCustomMulti(appContext, pkgTemp, uid)))) {
                            AppUpdatePrefs.restoreApk(appContext, pkgTemp);
                        }
                    }
                }
            }
        }

        // Parses the package again, which may now return null if the file was deleted above.
        if (TextUtils.isEmpty(apkPkg)) {
            apkPkg = getPackageNameFromApk(appContext, apkPath);
        }

        AppInfo appInfo = InitialData.getInstance(context).getAppInfo(-1, uid, apkPkg);
        Logger.debug(TAG, "makeAppCacheNew: appInfo = " + appInfo);
        if (appInfo != null && appInfo.getDownloadStatus() == 8) {
            downloadDone = true;
        }
        // Marks space-0 installs only when they come from a finished download or the
        // launch-install list.
        if (!TextUtils.isEmpty(apkPkg) && uid == 0) {
            if (downloadDone == true || isInstallingPkg(apkPkg)) {
                AppStateUtil.markInstalling(appContext, apkPkg);
            }
        }
        Logger.debug(TAG, "makeAppCacheNew: gameLib = " + apkPkg + ", " + downloadDone);

        if (downloadDone == true || isInstallingPkg(apkPkg)) {
            AppEventReporter.reportInstallStart(appContext, apkPkg, uid, apkPath);
        }


        // This consumes the one-time skip: a match clears the pending pair and suppresses event
        // 147 here and the setAppFlag call after success.
        boolean hasInstalled = TextUtils.equals(apkPkg, pendingPkg) && uid == pendingUid;
        if (hasInstalled) {
            pendingUid = -1;
            pendingPkg = null;
        } else {
            EventTracker.getInstance().newBuilder().setEventId(147).setType(1).setExtra("" + apkPkg).post(appContext);
        }

        AppStatHelper.onInstallStart(appContext, apkPkg, uid);
        // For spaces above 0, the install is handed to the helper package when an ext package
        // exists, the "enabled" state is true, and this pkg_uid is enabled. For most packages,
        // "enabled" means the space's multi_user_ counter is above 0, unless newSpaceFlag was set.
        if (uid > 0 && hasStats) {
            String pkg = apkPkg;
            if (pkg == null || pkg.length() == 0) {
                pkg = getPackageNameFromApk(appContext, apkPath);
            }

            String originFFHPkg = ApkUtils.getOriginExtPkg(appContext, apkPkg, uid);
            boolean enabled = SpManager.getInt(appContext, "ext_app_info", "enabled", -1) == 1;
            if (!(newSpaceFlag) && pkg != null) {
                if (debugLog) Logger.debug(TAG, "makeAppCacheNew: isNewSpace = " + newSpaceFlag);

                if (!(asg29ja08vkoj.getInstance().isIdentifyApp(appContext, pkg))
                        && !("com.tencent.mm".equals(pkg))) {
                    enabled = SpManager.getInt(appContext, "ext_app_info", "multi_user_" + uid, 0) > 0;
                }
            }

            newSpaceFlag = false;

            if (debugLog) Logger.debug(TAG, "makeAppCacheNew: enabled = " + enabled);

            boolean pkgEnabled = SpManager.getBoolean(appContext, "ext_app_info", pkg + "_" + uid, false);
            SpManager.getBoolean(appContext, "ext_app_info", pkg + "_" + uid + "_added", false).booleanValue();
            if (debugLog)
                Logger.debug(TAG, "makeAppCacheNew: extPkg = " + originFFHPkg + ", enabled = " + enabled + ", pkgEnabled = " + pkgEnabled);

            if (!TextUtils.isEmpty(originFFHPkg) && enabled && pkgEnabled) {
                // handleMultiCfg always returns true once the path is non-empty, so this usually
                // ends the method with true and skips the local install.
                boolean state = handleMultiCfg(appContext, apkPath, uid, pkg, enabled, false, originFFHPkg);
                if (state) {
                    AppStatHelper.onInstallEnd(appContext, apkPkg, uid);
                }
                return state;
            }
        }

        String installPkg = LaunchWindowAnimation.getInstance().getPkg();
        int installUid = LaunchWindowAnimation.getInstance().getUid();
        // While LaunchWindowAnimation is installing this same package and space, a second install
        // returns false. Otherwise the first call sets the installing flag.
        if (TextUtils.equals(installPkg, apkPkg) && installUid == uid) {
            boolean installing = LaunchWindowAnimation.getInstance().isInstalling();
            Logger.debug(TAG, "makeAppCacheNew: continue install app " + apkPkg + ", " + uid + ", " + installing);
            if (installing) {
                return false;
            } else {
                LaunchWindowAnimation.getInstance().setInstalling(true);
            }
        }

        // A package listed in ARM64_PKGS whose apk is 64-bit is not installed here. If the apk
        // lies inside this app's path, both the stored apk and its update copy are deleted, and
        // the method returns true.
        if (AppConfig.ARM64_PKGS.contains(apkPkg) && ApkPathUtil.is64BitApk(appContext, apkPkg, apkPath)) {
            Logger.debug(TAG, "makeAppCacheNew: app is 64bit, " + apkPath);
            if (apkPath.contains(appContext.getPackageName())) {
                if (TextUtils.equals(apkPath, ApkPathUtil.getApkPath(appContext, apkPkg))) {
                    FileUtil.delete(new File(apkPath));
                } else {
                    FileUtil.delete(new File(ApkPathUtil.getApkPath(appContext, apkPkg)));
                }
                FileUtil.delete(new File(ApkPathUtil.getUpdateApkPath(appContext, apkPkg)));
            }

            if (uid == 0) {
                AppStateUtil.markInstallResult(appContext, apkPkg, true);
            }
            return true;
        }

        AppDataCache appDataCache = getServiceManager(appContext);
        // 等待服务启动成功
        try {
            // A wait failure is only logged. The readiness check below then asks the service to
            // connect, and installation is still attempted.
            appDataCache.waitForServiceReady();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "makeAppCacheNew: waitForSeviceReady has exception = " + e.getMessage());
        }


        if (!appDataCache.isServiceReady()) {
            Logger.debug(TAG, "make service not ready");
            appDataCache.connect(this);
        }

        boolean installSuccess = false;
        int re = 0;
        try {
            String thddLibDir = ApkPathUtil.getThirdLibDir(appContext, apkPkg);
            Logger.debug(TAG, "makeAppCacheNew: " + apkPath + ", " + thddLibDir);
            // The default install flag is 65538, changed to 589826 when the apk lies under the
            // package's third-party library directory.
            int flag = 65538;
            //apk位于第三方库目录时使用显式安装类型
            if (apkPath != null && apkPath.startsWith(thddLibDir)) {
                flag = 589826;
            }

            Logger.debug(TAG, "makeAppCacheNew: flag = " + flag);

            if (apkPkg != null) {
                // Two packages on specific API levels are forced to standby installs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && apkPkg.equals("com.ifreetalk.ftalk")) {
                    standby = true;
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M && apkPkg.equals("com.baidu.netdisk")) {
                    standby = true;
                }
            }

            //非standby时按包名安装
            if (!standby) {
                // Non-standby installs set the top bit and pass the package name instead of the
                // path. standby keeps the apk path as the install target.
                flag |= 0x80000000;
                installTarget = apkPkg;
            }
            Logger.debug(TAG, "makeAppCacheNew: standby = " + standby + ", apk = " + installTarget);

            if (uid > 0 && isNewSpaceUid(uid)) {
                //新空间的uid需连续，不连续时逐个创建虚拟用户
                int curNewVirtualUid = appDataCache.nextVirtualUser();
                Logger.debug(TAG, "makeAppCacheNew: newVirtualUser = " + curNewVirtualUid + ", uid = " + uid);

                // Calls nextVirtualUser until it returns the requested uid. For uid 4 with next
                // users 2, 3, 4, three users are created. This loop only ends if the allocator
                // reaches uid.
                while (curNewVirtualUid != uid) {
                    curNewVirtualUid = appDataCache.nextVirtualUser();
                }

                AppDataCache pfm = AppDataCache.getInstance();
                int fRet = pfm.initUser(curNewVirtualUid, 1);
                Logger.debug(TAG, "installApp nu = " + curNewVirtualUid + ", c = " + uid + ", fRet = " + fRet);

                Map<String, String> profileMap = new HashMap<String, String>();
                // Each new space gets a fresh random ten-character "wifiinfo.ssid" profile value.
                profileMap.put("wifiinfo.ssid", generateRandomSsid());
                AppDataCache.getInstance().setProfile(uid, profileMap);
            }

            // A negative result is logged with extra state. Zero is neither a logged failure nor a
            // success.
            re = appDataCache.installPackage(uid, installTarget, flag);

            Logger.debug(TAG, "installApp re = " + re + ", apk = " + installTarget + ", apkPath = " + apkPath + ", c = " + uid);
            if (re < 0) {
                Logger.debug(TAG, "makeAppCacheNew = " + re + ", gmsStatus = " + appDataCache.getGmsStatus()
                        + ", isMultiApk" + ApkUtils.isMultiApk(appContext, apkPath) + ", " + ApkUtils.isMultiPkg(appContext, apkPkg));
            } else {
                SharedPreferences sp = appContext.getSharedPreferences("space_data", Context.MODE_PRIVATE);
                // Loads maxSpaceNum from preferences or a scan when it is still -1, then raises it
                // to this uid when the uid is larger. Example: a stored max of 3 and an install
                // into space 5 stores 5.
                int max = maxSpaceNum;
                if (maxSpaceNum < 0) {
                    maxSpaceNum = sp.getInt("user_max_space_num", -1);
                    max = maxSpaceNum;

                    if (maxSpaceNum < 0) {
                        max = computeMaxSpaceNum(appContext);
                        maxSpaceNum = max;
                    }
                }

                if (uid > max) {
                    sp.edit().putInt("user_max_space_num", uid).apply();
                    maxSpaceNum = uid;
                }

                // For that one package, it sets aliases and flag 268435456 when ui is true. It
                // then installs the feature plugin if flag bit 0 is set, the device is not x86,
                // and the plugin file exists.
                if (apkPkg != null && apkPkg.equals("com.tencent.mm")) {
                    if (ui) {
                        appDataCache.setAliases(uid, apkPkg, new String[]{"tencent", "Tencent"});
                        appDataCache.setAppFlag(uid, apkPkg, 268435456L, false);
                    }
                    SharedPreferences spAll = appContext.getSharedPreferences("feature_all", Context.MODE_PRIVATE);
                    String pluginPath = spAll.getString("current_plugin_path", null);
                    int pluginFlag = spAll.getInt("flag", 0);
                    String cpuAbi = Build.CPU_ABI;
                    String x86TestProp = asg29ja08vkoj.getSystemProperty("ro.product.cpu.abi");

                    boolean isX86 = false;
                    if ((cpuAbi != null && cpuAbi.contains("x86")) || (x86TestProp != null && x86TestProp.contains("x86"))) {
                        isX86 = true;
                    }

                    //进行插件包的安装
                    if (!isX86 && (pluginFlag & 0x01) == 1) {
                        // The result of the plugin install is only logged and does not affect
                        // installSuccess.
                        if (pluginPath != null && (new File(pluginPath)).exists()) {
                            int ret = appDataCache.installPlugin(uid, apkPkg, pluginPath, 2);
                            Logger.debug(TAG, "makeAppCacheNew install = " + ret);
                        } else {
                            Logger.debug(TAG, "makeAppCacheNew not exits");
                        }
                    }
                }
                // Runs for every non-negative install, including a result of 0.
                installPlugin(appContext, uid, apkPkg, appDataCache);

            }

            installSuccess = re > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (installSuccess) {
            // The hasFlag result is discarded; the call is made for its side effects only.
            if (ignore) {
                VmFlagManager.getInstance(appContext).hasFlag(uid, apkPkg);
            }

            if (hasInstalled == false) {
                PlatSdk.getInstance().setAppFlag(appContext, apkPkg, uid, 33554432L, true);
            }

            // For standby installs whose path equals the recorded copy path, the apk uid mapping
            // is updated for this space.
            if (standby) {
                String apkPathNew = ApkPathUtil.getCopyApkPath(appContext, apkPkg);
                int apkUid = ApkPathUtil.getApkUid(appContext, apkPkg);
                Logger.debug(TAG, "makeAppCacheNew: path = " + apkPath + ", " + "\n" + apkPathNew + ", " + apkUid);
                if (TextUtils.equals(apkPathNew, apkPath)) {
                    ApkPathUtil.setApkUid(appContext, apkPkg, uid, apkUid);
                }
            }

            ApkPathUtil.setApkVersion(appContext, apkPkg, uid, PackageUtils.getApkVersionCode(appContext, apkPath));

            if (TextUtils.equals(apkPkg, "com.taobao.taobao")) {
                SpManager.putBoolean(appContext, "user_phone_info", "reinstall_taobao", true);
            }
            if ("oppo".equalsIgnoreCase(DeviceIdUtil.getBrand())
                    && TextUtils.equals("com.ss.android.ugc.aweme", apkPkg)
                    && SpManager.getBoolean(context, "app_info", "repair_douyin_once", false) == false) {
                SpManager.putBoolean(context, "app_info", "repair_douyin_once", true);
            }
        }

        Logger.debug(TAG, "makeAppCacheNew: needStatistic " + downloadDone + "," + installSuccess + ", " + isInstallingPkg(apkPkg));
        // The result report follows the same condition as the start report. It clears downloadDone
        // and one launch-install entry, and records the add path when PathRecorder's pending
        // package matches.
        if (downloadDone == true || isInstallingPkg(apkPkg)) {
            Boolean iconOnly = SpManager.getBoolean(appContext, "statistic", "add_path_only_icon_" + uid + "_" + apkPkg, false);
            downloadDone = false;
            removeInstallPkg(apkPkg);
            String pkgTmp = PathRecorder.getAddPkg();
            if (TextUtils.equals(pkgTmp, apkPkg)) {
                PathRecorder.setAddPkg("");
                PathRecorder.getInstance(appContext).recordPath(uid, pkgTmp);
            }

            if (installSuccess) {
                AppEventReporter.reportInstallSuccess(context, apkPkg, uid, iconOnly.booleanValue(), apkPath);
            } else {
                downloadDone = false;
                AppEventReporter.reportInstallFail(context, apkPkg, uid, iconOnly.booleanValue(), apkPath, re);
            }
        }

        if (installSuccess) {
            AppStatHelper.onInstallEnd(appContext, apkPkg, uid);
            SpManager.putBoolean(appContext, "user_phone_info", "reinstall_app2_" + apkPkg + "_" + uid, true);
            if (apkPath != null) {
                // The success path is saved for apks inside this app's path that still exist, and
                // for that one package at any path. registerWxLogin reads it later.
                if (apkPath.contains(appContext.getPackageName())) {
                    File file = new File(apkPath);
                    Logger.debug(TAG, "makeAppCacheNew: file " + file.exists() + ", " + apkPath + ", gameLib = " + apkPkg);
                    if (file.exists()) {
                        String uiKey = "apk_path_use_success_" + apkPkg;
                        SpManager.putString(appContext, "user_phone_info", uiKey, apkPath);
                    }
                } else if (TextUtils.equals(apkPkg, "com.tencent.mm")) {
                    String uiKey = "apk_path_use_success_" + apkPkg;
                    SpManager.putString(appContext, "user_phone_info", uiKey, apkPath);
                }
            }

            if (TextUtils.equals(apkPkg, "com.ss.android.ugc.aweme")) {
                SpManager.putBoolean(appContext, "user_phone_info", "reinstall_douyin__" + uid, true);
            }

            final String pkgForRun = apkPkg;
            // Sets progress to 100 on the main thread, where the dialog must be shown.
            ThreadUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    LaunchWindowAnimation.getInstance().updateProgress(100, pkgForRun);
                    InnerHandleUtil.showDialogForInstallApp(context, 100, pkgForRun);
                }
            });


        }

        // Space-0 installs record their result, passing !installSuccess as the flag.
        if (uid == 0) {
            AppStateUtil.markInstallResult(appContext, apkPkg, !installSuccess);
        }

        return installSuccess;
    }

    /**
     * True when the uid is not in AppDataCache's user id list. With users [0, 1, 2], uid 3 is new
     * and uid 2 is not.
     */
    public static boolean isNewSpaceUid(int uid) {
        boolean exists = false;
        for (Integer i : AppDataCache.getInstance().getUserIds()) {
            if (uid == i.intValue()) {
                exists = true;
                break;
            }
        }
        Logger.debug(TAG, "isNewSpace: " + !exists + ", " + uid);
        return !exists;
    }


    /**
     * Builds five pairs, each a digit and a letter a to f in random order, so the result is ten
     * characters long, for example "4cd29e0b5a".
     */
    private String generateRandomSsid() {
        char[] letters = "abcdef".toCharArray();
        char[] numbers = "0123456789".toCharArray();
        StringBuilder sb = new StringBuilder();
        int StringLength = 5;
        for (int i = 0; i < StringLength; i++) {
            int ch = new Random().nextInt(letters.length);
            int chi = new Random().nextInt(numbers.length);
            if (new Random().nextInt(2) == 0) {
                sb.append(numbers[chi]);
                sb.append(letters[ch]);
            } else {
                sb.append(letters[ch]);
                sb.append(numbers[chi]);
            }

        }
        return sb.toString();
    }

    /**
     * Installs the second plugin when its stored version, read under the "illegal" key, is all
     * digits and above 4 and the app is not a stub-shell app, or for one fixed package regardless
     * of those checks. The install still needs a non-x86 device, flag bit 0 and an existing file.
     */
    private void installPlugin(Context context, int uid, String apkPkg, AppDataCache appDataCache) {
        ApkUtils apkUtils = ApkUtils.getInstance();
        apkUtils.init(context);
        String illegalStr = apkUtils.getVersionByKey("illegal");

        boolean digitsOnly = TextUtils.isDigitsOnly(illegalStr);
        if ((digitsOnly && Integer.valueOf(illegalStr) > 4 && !isStubShellApp(context, apkPkg)) || TextUtils.equals("com.tencent.mm", apkPkg)) {

            SharedPreferences sp = context.getSharedPreferences("feature_all",
                    Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            String apkPath = sp.getString("current_plugin_path_illegal", null);
            int flag = sp.getInt("illegal_flag", 0);

            String cpuAbi = Build.CPU_ABI;
            String x86TestProp = asg29ja08vkoj.getSystemProperty("ro.product.cpu.abi");
            boolean isX86 = false;
            if ((cpuAbi != null && cpuAbi.contains("x86")) || (x86TestProp != null && x86TestProp.contains("x86"))) {
                isX86 = true;
            }
            Logger.debug(TAG, "installPlugin: " + flag + "\t" + apkPath + "\t" + "illegal");
            if (!isX86 && (flag & 0x01) == 1) {
                if (apkPath != null && (new File(apkPath)).exists()) {
                    int install = appDataCache.installPlugin(uid, apkPkg, apkPath, 2);
                    Logger.debug(TAG, "installPlugin install = " + install);
                } else {
                    Logger.debug(TAG, "installPlugin not exits");
                }
            }
        } else {
            Logger.debug(TAG, "installPlugin: " + illegalStr + "\t" + apkPkg);
        }

    }


    /**
     * 处理 多开应用安装配置信息
     */
    private boolean handleMultiCfg(Context context, String apkPath, int multiIndex, String templatePkg, boolean enabled, boolean isHandleSelf, String ffhExtPkg) {
        if (debugLog) {
            Logger.debug(TAG, "handleMultiCfg: apkPath = " + apkPath + ", uid = " + multiIndex + ", pkg = " + templatePkg + ", enabled = " + enabled);
        }

        if (TextUtils.isEmpty(apkPath)) {
            return false;
        }
        AppEventReporter.reportInstallSuccess(context, templatePkg, multiIndex, false, apkPath);
        //移除运行的记录（结束运行）
        removeRunningRecord(templatePkg, multiIndex);
        // isHandleSelf is true when the helper package itself reported the install through
        // handleMultiType, so no intent is sent back to it.
        if (!isHandleSelf) {
            callMultiAction(context, 1, apkPath, templatePkg, multiIndex, false, ffhExtPkg);
        }


        try {
            // When the global switch was off, it is turned on. Identify-apps also get a
            // per-package enabled flag.
            if (!enabled) {
                if (asg29ja08vkoj.getInstance().isIdentifyApp(context, templatePkg) == true) {
                    SpManager.putInt(context, "ext_app_info", templatePkg + "_" + "enabled", 1);
                    SpManager.putInt(context, "ext_app_info", "enabled", 1);
                } else {
                    SpManager.putInt(context, "ext_app_info", "enabled", 1);
                }
            }

            SpManager.putBoolean(context, "ext_app_info", templatePkg + "_" + multiIndex, true);
            SharedPreferences sp = context.getSharedPreferences("space_data", Context.MODE_PRIVATE);
            int max = maxSpaceNum;
            if (maxSpaceNum < 0) {
                maxSpaceNum = sp.getInt("user_max_space_num", -1);
                max = maxSpaceNum;
                if (maxSpaceNum < 0) {
                    max = computeMaxSpaceNum(context);
                    maxSpaceNum = max;
                }
            }

            // Example: with max 2 stored, an install into space 4 stores 4. Lower indexes leave
            // the value alone.
            if (multiIndex > max) {
                sp.edit().putInt("user_max_space_num", multiIndex).apply();
                maxSpaceNum = multiIndex;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Waits for the service, falling back to a connect request, then installs the plugin with mode
     * 2. It returns AppDataCache's result code unchanged.
     */
    public int installWithFlag(Context context, int curUid, String pkg, String dstPath) {

        AppDataCache appDataCache = getServiceManager(context);

        try {
            appDataCache.waitForServiceReady();
        } catch (Exception e) {

        }

        if (!appDataCache.isServiceReady()) {
            Logger.debug(TAG, "make pg service not ready");
            appDataCache.connect(this);
        }
        return appDataCache.installPlugin(curUid, pkg, dstPath, 2);
    }


    public boolean makeAppCacheLegacy(Context context, String apkPath) {
        return makeAppCacheSimple(context, apkPath);
    }

    /**
     * Custom spaces forward the request as a type 11 service intent to the helper package and
     * return true whatever happens. The subtype is 1 only for flag 33554432. Other spaces call
     * AppDataCache with flag 33554432.
     */
    public boolean setAppFlag(Context context, String pkg, int multiIndex, long flag, boolean enabled) {
        if (multiIndex > 0 && asg29ja08vkoj.getInstance().checkCustomMulti(context, pkg, multiIndex)) {
            String originFFHPkg = ApkUtils.getExtPkg(context, pkg, multiIndex);
            Intent t = new Intent(originFFHPkg + ".action.ext");
            t.setPackage(originFFHPkg);
            t.putExtra("rid", RidProvider.getInstance().getRid(context));
            t.putExtra("type", 11);
            t.putExtra("subtype", (flag == 33554432L ? 1 : 0));
            t.putExtra("spkg", context.getPackageName());
            t.putExtra("pkg", pkg);
            t.putExtra("uid", multiIndex);
            t.putExtra("flag", enabled);
            try {
                t.putExtra("aid", PhoneInfo.getAndroidId(context));
                t.putExtra("imei", PhoneInfo.getImei(context));
                context.startService(t);
            } catch (Exception e) {
            }
            return true;
        }

        return AppDataCache.getInstance().setAppFlag(multiIndex, pkg, 33554432L, enabled);
    }


    /**
     * 处理跨空间分享：把EXTRA_STREAM指向拷贝出来的文件，再交给多开应用处理。
     */
    public int handleSendIntent(Context context, int uid, Intent intent) {
        if (uid > 0 && intent != null) {
            ComponentName component = intent.getComponent();
            String second = component != null ? component.getPackageName() : null;
            boolean isCustomMulti = asg29ja08vkoj.getInstance().checkCustomMulti(context, second, uid);

            if (isCustomMulti) {
                String action = intent != null ? intent.getAction() : "";
                if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                    ArrayList uriList = null;
                    Uri uri = null;

                    try {
                        uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    } catch (Exception e) {
                    }

                    try {
                        uri = ((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
                    } catch (Exception e) {
                    }

                    // A single EXTRA_STREAM URI takes priority. The list form is only used when
                    // the single value is absent or is not a Uri.
                    if (uri != null) {
                        if (uri != null && !"file".equals(uri.getScheme())) {
                            String type = context.getContentResolver().getType(uri);
                            if (type != null) {
                                // The file extension is the part of the MIME type after '/', so
                                // "image/png" becomes sharefile.png and the list form writes
                                // sharefile0.png, sharefile1.jpg and so on. An unknown type
                                // becomes "unknown".
                                int posLine = type.indexOf("/");
                                if (posLine >= 0 && posLine < type.length()) {
                                    type = type.substring((posLine + 1));
                                }
                            } else {
                                type = "unknown";
                            }
                            File downloadDir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS);
                            String sharePath = downloadDir.getPath() + "/sharefile." + type;
                            // The canonical-path check keeps a name built from the MIME type
                            // inside Download. If the type would resolve outside it, nothing is
                            // copied and the original URI stays.
                            Uri file = isInDirectory(downloadDir, sharePath) ? copyUriToFile(context, uri, sharePath) : null;
                            if (file != null) {
                                intent.putExtra(Intent.EXTRA_STREAM, file);
                            }
                        }
                    } else if (uriList != null && uriList.size() > 0) {
                        ArrayList<Uri> arrayList = new ArrayList<>();
                        int len = uriList.size();
                        for (int l = 0; l < len; l++) {
                            Uri mUri = (Uri) uriList.get(l);
                            String type = context.getContentResolver().getType(mUri);
                            if (type != null) {
                                int posLine = type.indexOf("/");
                                if (posLine >= 0 && posLine < type.length()) {
                                    type = type.substring((posLine + 1));
                                }
                            } else {
                                type = "unknown";
                            }
                            // "file" URIs are left untouched, and only copies that succeed are
                            // collected. If no copy succeeds, EXTRA_STREAM keeps its original
                            // list.
                            if (mUri != null && !"file".equals(mUri.getScheme())) {
                                try {
                                    File downloadDir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS);
                                    String sharePath = downloadDir.getPath() + "/sharefile" + l + "." + type;
                                    Uri file = isInDirectory(downloadDir, sharePath) ? copyUriToFile(context, mUri, sharePath) : null;
                                    if (file != null) {
                                        arrayList.add(file);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if (arrayList.size() > 0) {
                            intent.putExtra(Intent.EXTRA_STREAM, arrayList);
                        }
                    }
                }

                String originFFHPkg = ApkUtils.getExtPkg(context, second, uid);
                Intent t = new Intent(originFFHPkg + ".act.action.ext");
                t.setPackage(originFFHPkg);
                t.putExtra("rid", RidProvider.getInstance().getRid(context));
                t.putExtra("type", 12);
                t.putExtra("spkg", context.getPackageName());
                t.putExtra("pkg", second);
                t.putExtra("uid", uid);
                t.putExtra("aintent", intent);
                try {
                    t.putExtra("aid", PhoneInfo.getAndroidId(context));
                    t.putExtra("imei", PhoneInfo.getImei(context));
                    context.startActivity(t);
                } catch (Exception e) {
                }

                return 0;
            }
        }
        // Also used for non-send actions and non-custom spaces; the intent is passed through
        // unchanged.
        return AppDataCache.getInstance().startActivity(uid, intent);
    }

    @Override
    public void clearAppData(String pkg) {
        if (pkg == null || pkg.length() == 0 || (appContext == null)) {
            return;
        }

        appContext.getPackageManager();

        String realPkg = resolvePackageName(pkg);

        String srcDir = appContext.getApplicationInfo().dataDir;

        File pkgDir = new File(srcDir + "/gameplugins/" + realPkg);
        if (pkgDir.exists()) {
            deleteRecursively(pkgDir);
        }
    }

    @Override
    public void backupAppData(String pkg, String backupDir) {
        if (!backupDir.endsWith(File.separator)) {
            backupDir += File.separator;
        }

        appContext.getPackageManager();

        String realPkg = resolvePackageName(pkg);

        String srcDir = appContext.getApplicationInfo().dataDir;

        File pkgDir = new File(srcDir + "/gameplugins/" + realPkg);
        if (pkgDir.exists()) {
            copyTree(pkgDir, backupDir + realPkg + "/", srcDir + "/gameplugins/" + realPkg, null);
        }

    }

    @Override
    public void restoreAppData(String pkg, String backupFile) {
        if (!backupFile.endsWith(File.separator)) {
            backupFile += File.separator;
        }

        appContext.getPackageManager();

        String realPkg = resolvePackageName(pkg);

        String srcDir = appContext.getApplicationInfo().dataDir;

        File pkgDir = new File(backupFile + realPkg);
        if (pkgDir.exists()) {
            copyTree(pkgDir, srcDir + "/gameplugins/" + realPkg + "/", backupFile + realPkg, null);
        }

    }

    @Override
    public void clearAppDataByPkgName(String realPkg) {
        if (realPkg == null || realPkg.length() == 0 || (appContext == null)) {
            return;
        }

        String srcDir = appContext.getApplicationInfo().dataDir;

        File pkgDir = new File(srcDir + "/gameplugins/" + realPkg);
        if (pkgDir.exists()) {
            deleteRecursively(pkgDir);
        }
    }

    /**
     * Returns null when the path does not exist, which makes the callers look under a
     * "gameplugins/null" directory.
     */
    private String resolvePackageName(String pkg) {
        return getPackageNameFromApk(appContext, pkg);
    }


    @Override
    public boolean isVmRunnable(String pkg) {
        return canRunVm(appContext, pkg);
    }

    /**
     * Each app-list method below only forwards to the reflected provider, guarding on it being
     * null.
     */
    public Map<String, Object> getAppDetails(String pkg) {
        if (appListProvider == null || pkg == null || pkg.length() == 0) {
            return null;
        }

        return appListProvider.getAppDetails(pkg);
    }

    @Override
    public Map<String, Map> getLocalAppList() {
        if (appListProvider == null) {
            return null;
        }

        return appListProvider.getLocalAppList();
    }

    @Override
    public Map<String, Map> getServerAppList() {
        if (appListProvider == null) {
            return null;
        }

        return appListProvider.getServerAppList();
    }

    @Override
    public Map<String, Map> getAllAppList() {
        if (appListProvider == null) {
            return null;
        }

        return appListProvider.getAllAppList();
    }

    @Override
    public boolean downloadApp(String pkg) {
        if (appListProvider == null) {
            return false;
        }

        return appListProvider.downloadApp(pkg);
    }

    @Override
    public void stopDownloadingApp(String pkg) {
        if (appListProvider == null) {
            return;
        }

        appListProvider.stopDownloadingApp(pkg);
    }

    @Override
    public boolean downloadAppIcon(String pkg) {
        if (appListProvider == null) {
            return false;
        }

        return appListProvider.downloadAppIcon(pkg);
    }

    @Override
    public void removeApp(String pkg) {
        if (appListProvider == null) {
            return;
        }

        appListProvider.removeApp(pkg);
    }

    @Override
    public void setGameUrl(String url) {
        if (appListProvider == null) {
            return;
        }

        appListProvider.setGameUrl(url);
    }

    @Override
    public void setPlatformUrl(String url) {
        if (appListProvider == null) {
            return;
        }

        appListProvider.setPlatformUrl(url);
    }

    @Override
    public void useCustomizedDownloadNotify(boolean use) {
        if (appListProvider == null) {
            return;
        }

        appListProvider.useCustomizedDownloadNotify(use);
    }

    /**
     * Stores pkg with value 1 in the platform_wlist preferences and commits synchronously.
     */
    private void markWhitelisted(String pkg) {
        if (appContext == null || pkg == null || pkg.length() == 0) {
            return;
        }

        SharedPreferences whitelist = appContext.getSharedPreferences("platform_wlist"
                , Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

        SharedPreferences.Editor edt = whitelist.edit();
        edt.putInt(pkg, 1);
        edt.commit();
    }

    /**
     * Integer-coded entry point. Actions 0 to 20 map onto the public methods above, 24 and 25
     * store settings, and 26 to 28 back up, list and restore gameplugins data. Unknown codes, and
     * calls with too few parameters, return null. Results that are booleans come back boxed.
     */
    public Object sdkAction(int action, Object... params) {
        SharedPreferences sp = null;
        SharedPreferences.Editor edt = null;
        String path = null;
        switch (action) {
            case 0:
                if (params != null && params.length > 0) {
                    // Action 0 takes a Context and an optional service name.
                    initFromContext((Context) params[0], ((params.length > 1) ? (String) params[1] : null));
                }
                break;
            case 1:
                sdkExit();
                break;
            case 2:
                if (params != null && params.length > 0) {
                    return new Boolean(startApp((String) params[0]));
                }
                break;
            case 3:
                if (params != null && params.length > 0) {
                    return new Boolean(makeAppCache((String) params[0]));
                }
                break;
            case 4:
                if (params != null && params.length > 0) {
                    clearAppData((String) params[0]);
                }
                break;
            case 5:
                if (params != null && params.length > 1) {
                    backupAppData((String) params[0], (String) params[1]);
                }
                break;
            case 6:
                if (params != null && params.length > 1) {
                    restoreAppData((String) params[0], (String) params[1]);
                }
                break;
            case 7:
                if (params != null && params.length > 0) {
                    clearAppDataByPkgName((String) params[0]);
                }
                break;
            case 8:
                if (params != null && params.length > 0) {
                    return new Boolean(isVmRunnable((String) params[0]));
                }
                break;
            case 9:
                if (params != null && params.length > 0) {
                    return getAppDetails((String) params[0]);
                }
                break;
            case 10:
                return getLocalAppList();
            case 11:
                return getServerAppList();
            case 12:
                return getAllAppList();
            case 13:
                if (params != null && params.length > 0) {
                    return new Boolean(downloadApp((String) params[0]));
                }
                break;
            case 14:
                if (params != null && params.length > 0) {
                    stopDownloadingApp((String) params[0]);
                }
                break;
            case 15:
                if (params != null && params.length > 0) {
                    return new Boolean(downloadAppIcon((String) params[0]));
                }
                break;
            case 16:
                if (params != null && params.length > 0) {
                    removeApp((String) params[0]);
                }
                break;
            case 17:
                if (params != null && params.length > 0) {
                    setGameUrl((String) params[0]);
                }
                break;
            case 18:
                if (params != null && params.length > 0) {
                    setPlatformUrl((String) params[0]);
                }
                break;
            case 19:
                if (params != null && params.length > 0) {
                    useCustomizedDownloadNotify((Boolean) params[0]);
                }
                break;
            case 20:
                if (params != null && params.length > 1) {
                    handleSdkReceiver((Context) params[0], (Intent) params[1]);
                }
                break;
            case 24:
                if (params != null && params.length > 0) {
                    markWhitelisted((String) params[0]);
                }
                break;
            // Action 25 stores the backup root used by action 26 and commits it immediately.
            case 25:
                if (params != null && params.length > 0) {
                    path = (String) params[0];
                    if (path != null) {
                        sp = appContext.getSharedPreferences("platform"
                                , Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
                        edt = sp.edit();
                        edt.putString("backup_path", path);
                        edt.commit();
                    }
                }
                break;
            // Action 26 takes (pkg, type, switchToUseBackup). Type 0 backs up the whole directory,
            // type 1 only the dex file, and type 2 everything except the dex file. When switching,
            // it deletes what was copied and records the state in platform_bapps (3, or bit 0, or
            // bit 1 added) and the backup root in platform_papps.
            case 26: {
                if (params != null && params.length > 2) {
                    String pkg = (String) params[0];
                    Integer val = (Integer) params[1];
                    Boolean val2 = (Boolean) params[2];
                    int type = (val != null ? val.intValue() : 0);
                    boolean switchToUseBackup = (val2 != null ? val2.booleanValue() : false);
                    String backuppath = appContext.getSharedPreferences("platform"
                            , Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                            .getString("backup_path", "");
                    if (pkg != null && pkg.length() > 0 && backuppath != null && backuppath.length() > 0) {
                        File mkdir = new File(backuppath);
                        if (!mkdir.exists() || !(mkdir.isDirectory())) {
                            mkdir.mkdirs();
                        }

                        String gpDir = appContext.getApplicationInfo().dataDir + "/gameplugins/" + pkg;
                        File pkgDir = new File(gpDir);
                        String backuppath2;
                        if (!backuppath.endsWith(File.separator)) {
                            backuppath2 = backuppath + File.separator;
                        } else {
                            backuppath2 = backuppath;
                        }

                        try {
                            if (pkgDir.exists()) {
                                // The dex file suffix is ".odex" below API 14 and ".dex" from API
                                // 14 on.
                                String dexSuffix = (Build.VERSION.SDK_INT < 14) ? ".odex" : ".dex";
                                SharedPreferences apps = appContext.getSharedPreferences("platform_bapps"
                                        , ((Build.VERSION.SDK_INT < 11) ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS));
                                SharedPreferences papps = appContext.getSharedPreferences("platform_papps"
                                        , ((Build.VERSION.SDK_INT < 11) ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS));
                                int flag = apps.getInt(pkg, 0);
                                switch (type) {
                                    case 0: {
                                        copyTree(pkgDir, backuppath2 + pkg + "/", gpDir, null);
                                        if (switchToUseBackup) {
                                            deleteRecursively(pkgDir);
                                            apps.edit().putInt(pkg, 0x0003).commit();
                                            papps.edit().putString(pkg, backuppath).commit();
                                        }
                                        break;
                                    }
                                    case 1: {
                                        String dexPath = gpDir + "/" + pkg;
                                        File dex = new File(dexPath + dexSuffix);
                                        File bdex = new File(backuppath2 + pkg + "/" + pkg + dexSuffix);
                                        // Prefers <pkg>.dex and falls back to the first
                                        // dex-suffixed file in the directory. If no dex exists,
                                        // the switch still writes the flag.
                                        if (dex.exists()) {
                                            bdex.getParentFile().mkdirs();
                                            copyFile(dex, bdex);
                                        } else {
                                            File[] files = pkgDir.listFiles();
                                            if (files != null) {
                                                for (File file : files) {
                                                    if (file.isFile() && file.getName().endsWith(dexSuffix)) {
                                                        dex = file;
                                                        bdex = new File(backuppath2 + pkg + "/" + dex.getName());
                                                        bdex.getParentFile().mkdirs();
                                                        copyFile(dex, bdex);
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        if (switchToUseBackup) {
                                            dex.delete();
                                            apps.edit().putInt(pkg, flag | 0x01).commit();
                                            papps.edit().putString(pkg, backuppath).commit();
                                        }
                                        break;
                                    }
                                    case 2: {
                                        String dexPath = gpDir + "/" + pkg;
                                        // Uses the actual dex name found, so copyTreeExcept and
                                        // deleteExcept leave out that exact file path.
                                        if (!new File(dexPath + dexSuffix).exists()) {
                                            File[] files = pkgDir.listFiles();
                                            if (files != null) {
                                                for (File file : files) {
                                                    if (file.isFile() && file.getName().endsWith(dexSuffix)) {
                                                        int posDot = file.getAbsolutePath().lastIndexOf(".");
                                                        if (posDot >= 0) {
                                                            dexPath = file.getAbsolutePath().substring(0, posDot);
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        copyTreeExcept(pkgDir, backuppath2 + pkg + "/", gpDir, dexPath + dexSuffix, null);
                                        if (switchToUseBackup) {
                                            deleteExcept(pkgDir, dexPath + dexSuffix);
                                            apps.edit().putInt(pkg, flag | 0x02).commit();
                                            papps.edit().putString(pkg, backuppath).commit();
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }

                            }
                        } catch (Exception e) {
                        }
                    }

                }
            }
            break;
            // Action 27 returns the names of gameplugins subdirectories that hold a <name>.dex or
            // any dex-suffixed file. It returns null when gameplugins itself does not exist.
            case 27: {
                String gpDir = appContext.getApplicationInfo().dataDir + "/gameplugins";
                File pkgsDir = new File(gpDir);
                if (pkgsDir.exists()) {
                    String dexSuffix = (Build.VERSION.SDK_INT < 14) ? ".odex" : ".dex";
                    File[] pkgs = pkgsDir.listFiles();
                    int len = (pkgs != null ? pkgs.length : 0);
                    List<String> pkgList = new ArrayList<String>();
                    for (int i = 0; i < len; i++) {
                        if (pkgs[i].isDirectory()) {
                            String realPkg = pkgs[i].getName();
                            File dex = new File(pkgs[i].getAbsolutePath() + "/" + realPkg + dexSuffix);
                            if (dex.exists()) {
                                pkgList.add(realPkg);
                            } else {
                                File[] files = pkgs[i].listFiles();
                                if (files != null) {
                                    for (File file : files) {
                                        if (file.isFile() && file.getName().endsWith(dexSuffix)) {
                                            pkgList.add(realPkg);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return pkgList;
                }
                return null;
            }
            // Action 28 takes (pkg, type) and restores from the backup root stored for pkg in
            // platform_papps. Type 0 copies everything back except the "lib" directory and forgets
            // the backup. Types 1 and 2 restore the dex file or the non-dex files and clear their
            // bit.
            case 28: {
                if (params != null && params.length > 1) {
                    String pkg = (String) params[0];
                    Integer val = (Integer) params[1];
                    int type = (val != null ? val.intValue() : 0);
                    appContext.getSharedPreferences("platform"
                            , Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                    SharedPreferences papps = appContext.getSharedPreferences("platform_papps"
                            , Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                    String backuppath = null;
                    if (pkg != null && pkg.length() > 0) {
                        backuppath = papps.getString(pkg, "");
                    }
                    if (pkg != null && pkg.length() > 0 && backuppath != null && backuppath.length() > 0) {
                        File mkdir = new File(backuppath);
                        if (!mkdir.exists() || !(mkdir.isDirectory())) {
                            mkdir.mkdirs();
                        }

                        String gpDir = appContext.getApplicationInfo().dataDir + "/gameplugins/" + pkg;
                        String backuppath2;
                        if (!backuppath.endsWith(File.separator)) {
                            backuppath2 = backuppath + File.separator;
                        } else {
                            backuppath2 = backuppath;
                        }
                        // backuppath now names the package's own backup directory and doubles as
                        // the root for relative paths in copyTree.
                        backuppath = backuppath2 + pkg + "/";
                        File backupDir = new File(backuppath);
                        try {
                            if (backupDir.exists()) {
                                String dexSuffix = (Build.VERSION.SDK_INT < 14) ? ".odex" : ".dex";
                                SharedPreferences bapps = appContext.getSharedPreferences("platform_bapps"
                                        , ((Build.VERSION.SDK_INT < 11) ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS));
                                int flag = bapps.getInt(pkg, 0);
                                int dx = 0;
                                switch (type) {
                                    case 0: {
                                        copyTree(backupDir, gpDir + "/", backuppath, "lib");
                                        bapps.edit().remove(pkg).commit();
                                        papps.edit().remove(pkg).commit();
                                        break;
                                    }
                                    case 1: {
                                        String dexPath = backuppath + pkg;
                                        File dex = new File(dexPath + dexSuffix);
                                        File bdex = new File(gpDir + "/" + pkg + dexSuffix);
                                        // Clears bit 0; both records are dropped when nothing is
                                        // left. Example: flag 3 becomes 2 and is stored, while
                                        // flag 1 becomes 0 and both entries are removed.
                                        if ((flag & 0x01) == 0x01) {
                                            dx = flag & (~(0x01));
                                            if (dx == 0) {
                                                bapps.edit().remove(pkg).commit();
                                                papps.edit().remove(pkg).commit();
                                            } else {
                                                bapps.edit().putInt(pkg, dx).commit();
                                            }
                                        }

                                        if (dex.exists()) {
                                            bdex.getParentFile().mkdirs();
                                            copyFile(dex, bdex);
                                            // chmod 644 is run as a separate process on the
                                            // restored dex file. The code does not wait for it.
                                            Runtime.getRuntime().exec(new String[]{"chmod", "644", gpDir + "/" + pkg + dexSuffix});
                                        } else {
                                            File[] files = backupDir.listFiles();
                                            if (files != null) {
                                                for (File file : files) {
                                                    if (file.isFile() && file.getName().endsWith(dexSuffix)) {
                                                        dex = file;
                                                        bdex = new File(gpDir + "/" + dex.getName());
                                                        bdex.getParentFile().mkdirs();
                                                        copyFile(dex, bdex);
                                                        Runtime.getRuntime().exec(new String[]{"chmod", "644", gpDir + "/" + dex.getName()});
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    case 2: {
                                        String dexPath = backuppath + pkg;
                                        if ((flag & 0x02) == 0x02) {
                                            dx = flag & (~(0x02));
                                            if (dx == 0) {
                                                bapps.edit().remove(pkg).commit();
                                                papps.edit().remove(pkg).commit();
                                            } else {
                                                bapps.edit().putInt(pkg, dx).commit();
                                            }
                                        }
                                        if (!new File(dexPath + dexSuffix).exists()) {
                                            File[] files = backupDir.listFiles();
                                            if (files != null) {
                                                for (File file : files) {
                                                    if (file.isFile() && file.getName().endsWith(dexSuffix)) {
                                                        int posDot = file.getAbsolutePath().lastIndexOf(".");
                                                        if (posDot >= 0) {
                                                            dexPath = file.getAbsolutePath().substring(0, posDot);
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        // "lib" is left out only when the destination is under the
                                        // system data directory, per copyTree's rule.
                                        copyTreeExcept(backupDir, gpDir + "/", backuppath, dexPath + dexSuffix, "lib");
                                        break;
                                    }
                                    default:
                                        break;
                                }

                            }
                        } catch (Exception e) {
                        }
                    }

                }
            }
            break;
            default:
                break;
        }

        return null;
    }

    /**
     * Reads the package name from an archive through PackageManager.getPackageArchiveInfo. It
     * returns null for a null, empty or missing path, a null context, or an unreadable archive.
     */
    private String getPackageNameFromApk(Context context, String apkPath) {
        Logger.debug(TAG, "getPackageNameFromApk: " + apkPath);
        String realPkg = null;

        if (apkPath == null || apkPath.length() == 0 || !(new File(apkPath).exists())
                || (context == null)) {
            return null;
        }
        // A directory inside this app's path is read as a split install, so "<dir>/base.apk" is
        // parsed instead.
        if ((new File(apkPath)).isDirectory() && apkPath.contains(context.getPackageName())) {
            apkPath = apkPath + (apkPath.endsWith(File.separator) ? "" : File.separator) + "base.apk";
        }
        Logger.debug(TAG, "getPackageNameFromApk: handle = " + apkPath);

        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        } catch (Exception te) {
            te.printStackTrace();
        }

        Logger.debug(TAG, "getPackageNameFromApk: pkgInfo = " + pkgInfo);

        if (pkgInfo != null) {
            ApplicationInfo appInfo = pkgInfo.applicationInfo;

            // Setting sourceDir and publicSourceDir on the parsed info follows the usual pattern
            // for reading archive data. Only the package name is returned here.
            if (Build.VERSION.SDK_INT >= 8) {
                if (appInfo != null) {
                    appInfo.sourceDir = apkPath;
                    appInfo.publicSourceDir = apkPath;
                }
            }
            realPkg = appInfo != null ? appInfo.packageName : null;
        }
        return realPkg;
    }

    /**
     * Deletes files, then directories depth-first. Delete failures are ignored.
     */
    private void deleteRecursively(File file) {
        if (file.isFile()) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            if (files != null) {
                for (File sub_file : files) {
                    deleteRecursively(sub_file);
                }
            }
            file.delete();
        }
    }

    /**
     * Mirrors a tree. Each file's path relative to rootPath is appended to targetPath, for example
     * root "/d/gp/a" and file "/d/gp/a/x/y.so" give targetPath + "/x/y.so". An existing target
     * file is deleted first, and copy errors on single files are ignored.
     */
    private void copyTree(File file, String targetPath, String rootPath, String leaveout) {
        if (file.isFile()) {
            try {
                String target = targetPath + file.getAbsolutePath().substring(rootPath.length());
                new File(target).getParentFile().mkdirs();
                File targetFile = new File(target);
                if (targetFile.exists() && targetFile.isFile()) {
                    targetFile.delete();
                }

                copyFile(file, new File(target));
            } catch (IOException e) {
            }
        } else if (leaveout == null || !targetPath.startsWith(Environment.getDataDirectory().getAbsolutePath())
                || !file.getAbsolutePath().equals(rootPath + leaveout)) {
            // A directory equal to rootPath + leaveout is skipped, but only when the target lies
            // under the system data directory. Copies that go to other destinations include it.
            File[] files = file.listFiles();
            if (files != null) {
                for (File sub_file : files) {
                    copyTree(sub_file, targetPath, rootPath, leaveout);
                }
            }
        }
    }

    /**
     * Copies through a 64 KiB direct buffer, then forces the channel and syncs the descriptor so
     * the data is on disk before returning. Errors during the copy are passed to the caller and can
     * leave a partial file.
     */
    private void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = null;
        FileOutputStream outStream = null;
        FileChannel outChannel = null;
        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(src);

            outStream = new FileOutputStream(dst);
            inChannel = inStream.getChannel();
            outChannel = outStream.getChannel();
            ByteBuffer buffer = ByteBuffer.allocateDirect(64 * 1024);
            while (inChannel.read(buffer) > 0) {
                buffer.flip();
                outChannel.write(buffer);
                buffer.clear();
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.force(true);
                outChannel.close();
            }
            if (inStream != null) {
                inStream.close();
            }
            if (outStream != null) {
                outStream.flush();
                FileDescriptor fPath = outStream.getFD();
                if (fPath != null) {
                    fPath.sync();
                }
                outStream.close();
            }
        }
    }

    /**
     * Deletes everything whose absolute path does not contain leaveout as a substring. The top
     * directory's own delete fails while a kept file remains inside it.
     */
    private void deleteExcept(File file, String leaveout) {
        if (file.isFile()) {
            if (!(file.getAbsolutePath().contains(leaveout))) {
                file.delete();
            }
        } else {
            File[] files = file.listFiles();
            if (files != null) {
                for (File sub_file : files) {
                    if (!(sub_file.getAbsolutePath().contains(leaveout))) {
                        deleteRecursively(sub_file);
                    }
                }
            }
            file.delete();
        }
    }

    /**
     * Skips top-level entries whose path contains leaveout, then copies the remaining
     * subdirectories through copyTree, passing xlib as its left-out name.
     */
    private void copyTreeExcept(File file, String targetPath, String rootPath, String leaveout, String xlib) {
        if (file.isFile()) {
            try {
                if (!(file.getAbsolutePath().contains(leaveout))) {
                    String target = targetPath + file.getAbsolutePath().substring(rootPath.length());
                    new File(target).getParentFile().mkdirs();
                    File targetFile = new File(target);
                    if (targetFile.exists() && targetFile.isFile()) {
                        targetFile.delete();
                    }

                    copyFile(file, new File(target));
                }
            } catch (IOException e) {
            }
        } else if (xlib == null || !targetPath.startsWith(Environment.getDataDirectory().getAbsolutePath())
                || !file.getAbsolutePath().equals(rootPath + xlib)) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File sub_file : files) {
                    if (!(sub_file.getAbsolutePath().contains(leaveout))) {
                        copyTree(sub_file, targetPath, rootPath, xlib);
                    }
                }
            }
        }
    }

    /**
     * Only logs the given path.
     */
    public void sdkPlatformInit(String defaultPath) {
        Logger.debug(TAG, "sdkPlatformInit, v = " + defaultPath + ", LIB_EXISTS = false");
    }

    private AppDataCache serviceManager;

    /**
     * Caches the AppDataCache singleton on first use. The context argument is not used.
     */
    private AppDataCache getServiceManager(Context context) {
        if (serviceManager == null) {
            serviceManager = AppDataCache.getInstance();
        }

        return serviceManager;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }

    /**
     * Queries the space through AppDataCache; no null check is done on appContext here.
     */
    public PackageInfo getPackageInfoForUid(String pkg, int uid) {
        return getServiceManager(appContext).getPackageInfo(uid, pkg, 0);
    }

    /**
     * 移除多开用户空间
     */
    public void removeMultiUser(Context context, int uid) {
        Logger.debug(TAG, String.format("PlatSdk/removeMultiUser:thread(%s) uid(%s)",
                Thread.currentThread().getName(), uid));

        if (context == null) {
            return;
        }

        //相应的虚拟用户也需要被删除
        getServiceManager(context).removeUser(uid);
        if (uid > 0 && PlatSdk.maxSpaceNum == uid) {
            PlatSdk.maxSpaceNum--;

            context.getSharedPreferences("space_data", Context.MODE_PRIVATE).
                    edit().putInt("user_max_space_num", maxSpaceNum).apply();
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "GoogleList", Context.MODE_PRIVATE);
        // Space 0 uses the bare key "google_play_all", and space 3 uses "google_play_all3".
        String key = "google_play_all" + (uid > 0 ? uid : "");
        sharedPreferences.edit().remove(key).apply();

        CacheHelper cacheHelper = CacheHelper.getInstance();
        cacheHelper.clearUserCache(context);
    }

    /**
     * Only raises the value. A value at or below the current max is ignored and nothing is
     * written.
     */
    public static void updateMaxSpaceNum(Context context, int newMax) {
        if (newMax <= PlatSdk.maxSpaceNum) {
            return;
        }

        PlatSdk.maxSpaceNum = newMax;
        context.getSharedPreferences("space_data", Context.MODE_PRIVATE).
                edit().putInt("user_max_space_num", PlatSdk.maxSpaceNum).apply();
    }

    /**
     * Forwards with launchOn=false; for types 1 and 2 that makes callMultiAction start an account
     * sync.
     */
    private void notifyMultiAction(Context context, int type, String apkPath, String pkg, int multiIndex) {
        notifyMultiActionFlag(context, type, apkPath, pkg, multiIndex, false);
    }

    private void notifyMultiActionFlag(Context context, int type, String apkPath, String pkg, int multiIndex, boolean launchOn) {
        callMultiAction(context, type, apkPath, pkg, multiIndex, launchOn, null);
    }

    /**
     * 多开操作外发
     */
    public void callMultiAction(final Context context, int type, String apkPath, String pkg, int multiIndex, boolean launchOn, String ffhExtPkg) {
        if (debugLog)
            Logger.debug(TAG, "callMultiAction: type = " + type + ", pkg = " + pkg + ", uid = " + multiIndex);
        String originFFHPkg;
        // Type 10 with no explicit helper uses the stored ext package. Other types resolve the
        // helper per package and space, using getOriginExtPkg for type 1 and getExtPkg otherwise.
        if (type == 10 && TextUtils.isEmpty(ffhExtPkg)) {
            originFFHPkg = SpManager.getString(context, "ext_app_info", "pkg", "");
        } else {
            originFFHPkg = ffhExtPkg;
        }

        if (TextUtils.isEmpty(originFFHPkg) && type != 10) {
            if (type == 1) {
                originFFHPkg = ApkUtils.getOriginExtPkg(context, pkg, multiIndex);
            } else {
                originFFHPkg = ApkUtils.getExtPkg(context, pkg, multiIndex);
            }
        }
        Logger.debug(TAG, "callMultiAction: extPkg=" + originFFHPkg);

        boolean startSrv = type == 10 || type == 7;
        handleMultiSp(context, type, pkg, multiIndex, originFFHPkg);

        // Activity intents use "<helper>.act.action.ext" with FLAG_ACTIVITY_NEW_TASK, because they
        // may be started from a non-activity context. Service requests use "<helper>.action.ext".
        Intent srvIntent = new Intent(originFFHPkg + (startSrv == false ? ".act.action.ext" : ".action.ext"));
        srvIntent.setPackage(originFFHPkg);

        if (startSrv == false) {
            srvIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        String rid = RidProvider.getInstance().getRid(context);

        // An empty or "0" rid becomes "1" for paid users, and a "0" rid becomes "1" for users with
        // paid status. Types 7 and 10 turn "0" into "1" unconditionally further down.
        if ((TextUtils.isEmpty(rid) || TextUtils.equals(rid, "0")) && PayUtil.isPayedUser(context)) {
            rid = "1";
        }

        if (TextUtils.equals(rid, "0") && VipManager.hasVipStatus(context, false)) {
            rid = "1";
        }

        Logger.debug(TAG, "rid = " + rid + ",type = " + type + ", path = " + apkPath + ", pkg = " + pkg + ", uid = " + multiIndex);
        boolean handle;
        boolean needChangeAccount = false;
        if (type == 7 || type == 10) {
            handle = true;
            if (TextUtils.equals(rid, "0")) {
                rid = "1";
            }
            srvIntent.putExtra("type", type);
            srvIntent.putExtra("spkg", context.getPackageName());
            srvIntent.putExtra("pkg", pkg);
            srvIntent.putExtra("uid", multiIndex);
        } else {
            switch (type) {
                case 1: //激活
                case 2: //启动
                    srvIntent.putExtra("pre_start", launchOn);

                    Logger.debug(TAG, "callMultiAction: ..........");
                    // The dont_check value is read once and reset, so it applies only to this one
                    // intent.
                    boolean dontCheck = ApkPathUtil.isDontCheck();
                    srvIntent.putExtra("dont_check", dontCheck);
                    ApkPathUtil.setDontCheck(false);
                    srvIntent.putExtra("type", type);
                    srvIntent.putExtra("path", apkPath);
                    srvIntent.putExtra("spkg", context.getPackageName());
                    srvIntent.putExtra("pkg", pkg);
                    srvIntent.putExtra("uid", multiIndex);
                    handle = true;
                    // A non-pre-start launch or install starts a background account sync with
                    // 15-second arguments once the intent has been sent.
                    needChangeAccount = !launchOn;
                    SpManager.remove(context, "about_fake_device", "multi_first_pkg");
                    break;
                case 3: //卸载
                    handle = true;
                    srvIntent.putExtra("type", type);
                    srvIntent.putExtra("spkg", context.getPackageName());
                    srvIntent.putExtra("pkg", pkg);
                    srvIntent.putExtra("uid", multiIndex);
                    break;
                default:
                    handle = false;
                    break;
            }
        }
        srvIntent.putExtra("rid", rid);

        if (debugLog) Logger.debug(TAG, "toStart = " + handle + ", startSrv = " + startSrv);
        if (handle) {
            try {
                srvIntent.putExtra("aid", PhoneInfo.getAndroidId(context));
                srvIntent.putExtra("imei", PhoneInfo.getImei(context));
                Logger.debug(TAG, "callMultiAction: srvIntent = " + srvIntent + ", "
                        + srvIntent.getBooleanExtra("dont_check", false));
                if (startSrv == false) {
                    context.startActivity(srvIntent);
                } else if (PackageUtils.getVersionCode(context, originFFHPkg) > 498) {
                    ApkUtils.callProvider(context, "start_smt_service", originFFHPkg, srvIntent);
                } else {
                    context.startService(srvIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (needChangeAccount) {
            new Thread() {
                @Override
                public void run() {
                    asg29ja08vkoj.getInstance().syncAccount(context, 15000, 15000);
                }
            }.start();
        }


    }

    /**
     * Entry point for reports coming back from a helper. Type 1 records the install using the
     * installed apk path with isHandleSelf taken from start, so nothing is sent back when start is
     * true. Every type then updates the multi-space counters.
     */
    public void handleMultiType(Context context, int type, String pkg, int multiIndex, boolean start, String ffhExtPkg) {
        if (type == 1) {
            String actApkPath = PackageUtils.getInstalledApkPath(context, pkg);
            handleMultiCfg(context, actApkPath, multiIndex, pkg, true, start, ffhExtPkg);
        }

        handleMultiSp(context, type, pkg, multiIndex, ffhExtPkg);
    }

    /**
     * 多开处理sp（1.安装 3.卸载）
     * ffhPkg为空时，多开则用第一个多开工具
     */
    private void handleMultiSp(Context context, int type, String pkg, int multiIndex, String ffhExtPkg) {

        if (debugLog)
            Logger.debug(TAG, "handleMultiSp: type = " + type + ", pkg = " + pkg + ", uid = " + multiIndex + ",ffhPkg = " + ffhExtPkg);

        String extPkg = SpManager.getString(context, "ext_app_info", "pkg", "");
        String ffhPkg;
        if (ffhExtPkg != null && !TextUtils.isEmpty(ffhExtPkg)) {
            ffhPkg = ffhExtPkg;
        } else {
            ffhPkg = extPkg;
        }

        Logger.debug(TAG, "handleMultiSp: ffhPkg = " + ffhPkg);

        // The default helper is the stored ext package. A different explicit helper routes the
        // list change to the ext-app variants when an ext package is stored.
        boolean isCurrMultiPkg = TextUtils.equals(extPkg, ffhPkg);
        if (debugLog) Logger.debug(TAG, "handleMultiSp: isExtPkg=" + isCurrMultiPkg + ", extPkg="
                + extPkg);
        if (type == 1 || type == 3) {
            int currentCount = ApkUtils.getMultiCount(context, ffhPkg);
            int mcount = SpManager.getInt(context, "ext_app_info",
                    "multi_user_" + multiIndex, 0);

            if (type == 3) {//卸载
                if (debugLog) {
                    boolean added = SpManager.getBoolean(context, "ext_app_info", pkg + "_" + multiIndex + "_added", false);
                    Logger.debug(TAG, "handleMultiSp: 1remove added = " + added);
                }
                SpManager.remove(context, "ext_app_info", pkg + "_" + multiIndex);
                SpManager.remove(context, "ext_app_info", pkg + "_" + multiIndex + "_added");
                if (debugLog) {
                    boolean added = SpManager.getBoolean(context, "ext_app_info", pkg + "_" + multiIndex + "_added", false);
                    Logger.debug(TAG, "handleMultiSp:2 remove added = " + added);
                }
                // Example: a space holding 2 apps drops to 1 and the count is stored. A space
                // holding 1 drops to 0, its key is removed, and the helper's space count goes down
                // by one.
                --mcount;
                if (debugLog) Logger.debug(TAG, "handleMultiSp: mcount = " + mcount);
                if (mcount <= 0) {
                    SpManager.remove(context, "ext_app_info", "multi_user_" + multiIndex);
                    --currentCount;
                } else {
                    SpManager.putInt(context, "ext_app_info", "multi_user_" + multiIndex, mcount);
                }
                if (!isCurrMultiPkg && !TextUtils.isEmpty(extPkg)) {
                    asg29ja08vkoj.getInstance().removeExtMultiApp(context, pkg, multiIndex, ffhPkg);
                } else {
                    asg29ja08vkoj.getInstance().removeMultiApp(context, pkg, multiIndex);
                }
            } else {
                // The helper's space count rises only when this space had no counted apps. That
                // count is written even if the app was already added.
                if (mcount == 0) {
                    ++currentCount;
                }
                if (debugLog) Logger.debug(TAG, "handleMultiSp: currentCount = " + currentCount);

                boolean added = SpManager.getBoolean(context, "ext_app_info", pkg + "_" + multiIndex + "_added", false);
                Logger.debug(TAG, "handleMultiSp: added = " + added);
                // Only the first install of pkg in this space adds it to the list and increments
                // multi_user_<uid>.
                if (!added) {
                    SpManager.putBoolean(context, "ext_app_info", pkg + "_" + multiIndex + "_added", true);
                    if (!isCurrMultiPkg && !TextUtils.isEmpty(extPkg)) {
                        asg29ja08vkoj.getInstance().addExtMultiApp(context, pkg, multiIndex, ffhPkg);
                    } else {
                        asg29ja08vkoj.getInstance().addMultiApp(context, pkg, multiIndex);
                    }
                    SpManager.putInt(context, "ext_app_info", "multi_user_" + multiIndex, mcount + 1);
                }
            }

            if (debugLog) Logger.debug(TAG, "handleMultiSp: currentCount=" + currentCount);
            // The count is clamped at zero before it is stored.
            currentCount = currentCount < 0 ? 0 : currentCount;
            ApkUtils.setMultiCount(context, ffhPkg, currentCount);
        }
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved before the prefix test.
     * The separator added to the base stops "/Download2" from matching "/Download". Any
     * IOException counts as outside.
     */
    private static boolean isInDirectory(File dir, String path) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private Uri copyUriToFile(Context context, Uri uri, String path) {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        InputStream ins = null;
        try {
            ins = context.getContentResolver().openInputStream(uri);
            in = new BufferedInputStream(ins);
            out = new BufferedOutputStream(new FileOutputStream(path));
            int len = -1;
            byte[] buffer = new byte[1024];
            while ((len = ins.read(buffer, 0, 1024)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            Uri result = Uri.fromFile(new File(path));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (ins != null) {
                    ins.close();
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Parses the ';'-separated list, so "3;7" gives {3, 7} and empty pieces are skipped. A
     * non-numeric entry makes Integer.parseInt throw out of this method.
     */
    private Set<Integer> getOpenedWxUids(Context context) {
        String oxUids = SpManager.getString(context, "app_splash_sp_file", "opened_wx_uid", "");
        String[] array = oxUids.split(";");
        Set<Integer> set = new HashSet<>();
        for (String s : array) {
            if (!TextUtils.isEmpty(s)) {
                set.add(Integer.parseInt(s));
            }
        }
        return set;
    }

    /**
     * 华为手机上已打开微信的空间达到15个时弹窗提示
     */
    private boolean showWxLimitDialog(final Context context, final String templatePkg, final String pkg, final int uid, final boolean stubFlag) {
        if (!"com.tencent.mm".equals(pkg) || !"huawei".equalsIgnoreCase(Build.MANUFACTURER) || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        //如果不再提示，则顺序执行。
        if (SpManager.getBoolean(context, "app_splash_sp_file", "close_notice", false)) {
            return false;
        }
        Set<Integer> openedUids = getOpenedWxUids(context);
        if (openedUids.size() < 15) {
            return false;
        }
        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                String desc = context.getString(R.string.notice_startapp_limit);
                String title = context.getString(R.string.go_on);
                String rightStr = context.getString(R.string.chose_cancel);

                //取消启动动画
                final Context ctx = context;
                // Stops the launch animations first, because the launch they belong to is being
                // abandoned.
                FinishAnimationManager.getInstance().cancel();
                LaunchWindowAnimation.getInstance().setAnimating(false).stop();
                Dialog dialog = DialogUtil.createDialog(context, true, desc, false, rightStr, title,
                        new DialogUtil.DialogClickListener() {

                            @Override
                            public void onClickLeft(Dialog dialog) {
                                // Cancel dismisses the dialog and closes a ShortcutActivity
                                // caller.
                                dialog.dismiss();
                                if (context instanceof ShortcutActivity) {
                                    ((ShortcutActivity) context).finish();
                                }
                            }

                            @Override
                            public void onClickRight(Dialog dialog) {
                                dialog.dismiss();
                                // Continue relaunches with ignoreLimit=true, which skips this
                                // check.
                                PlatSdk.this.startAppSkipCheck(ctx, templatePkg, pkg, uid, stubFlag, true);
                            }
                        }, true, new DialogBuilder.CheckedListener() {
                            @Override
                            public void onCheckedChanged(boolean isChecked) {
                                // Any change of the check box, including unchecking, turns the
                                // notice off permanently.
                                SpManager.putBoolean(ctx, "app_splash_sp_file", "close_notice", true);
                            }
                        });
                if (dialog != null) {
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                                    && context instanceof ShortcutActivity) {
                                ((ShortcutActivity) context).finish();
                            }
                            return false;
                        }
                    });
                    // Outside taps do not close the dialog. Back key presses close a
                    // ShortcutActivity caller but return false, so the dialog still handles the
                    // key itself.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        });
        return true;
    }

    /**
     * Sets process-wide logger, device-id mode and build-config state, and stores the application
     * class loader in ClassLoaderHolder.
     */
    public void initProcess(Application application) {
        Logger.init(false, false);
        DeviceIdUtil.debugMode = true;
        DeviceIdUtil.testMode = false;
        DeviceVersionUtil.setBuildConfig("com.galtenor.kxqp.GameUtilBuild");
        ClassLoaderHolder.classLoader = application.getClassLoader();
        Logger.debug(TAG, "initProcess BuildConfig.wxPayDebug=" + false);
    }

    /**
     * 判断应用是否带有腾讯加固壳入口。
     */
    public static boolean isStubShellApp(Context context, String pkg) {
        try {
            return isTxStubInfo(context.getPackageManager().getPackageInfo(pkg, 0).applicationInfo);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Compares the declared Application class name by prefix; a null className returns false.
     */
    public static boolean isTxStubInfo(ApplicationInfo ai) {
        return ai.className != null && ai.className.startsWith("com.tencent.StubShell.TxAppEntry");
    }

    /**
     * Starts the tools service of that one package in the space, but only if its apk exists, is
     * not 64-bit, and its tools process is not running. In space 0 on API 29 and later, when this
     * app's version code is below 686, a third-party library install is skipped until the
     * reinstall flag is set.
     */
    public void preStartWx(Context context, int uid) {
        Logger.debug(TAG, "preStartWx: " + uid);
        if (uid == 0 && Build.VERSION.SDK_INT > Build.VERSION_CODES.P && ApkInfo.getVersionCode(context) < 686) {
            PackageInfo packageInfo = AppDataCache.getInstance().getPackageInfo(uid, "com.tencent.mm", 0);
            if (packageInfo != null && packageInfo.applicationInfo != null && !TextUtils.isEmpty(packageInfo.applicationInfo.sourceDir)
                    && packageInfo.applicationInfo.sourceDir.startsWith(ApkPathUtil.getThirdLibDir(context, "com.tencent.mm"))
                    && (new File(ApkPathUtil.getApkPath(context, "com.tencent.mm")).exists())) {
                boolean reInstall = SpManager.getBoolean(context, "user_phone_info", "reinstall_app2_com.tencent.mm_" + uid, false);
                Logger.debug(TAG, "preStartWx: reInstall = " + reInstall);
                if (reInstall == false) {
                    return;
                }
            }
        }

        PackageInfo packageInfo = AppDataCache.getInstance().getPackageInfo(uid, "com.tencent.mm", 0);
        if (packageInfo != null && packageInfo.applicationInfo != null && !TextUtils.isEmpty(packageInfo.applicationInfo.sourceDir)) {
            File file = new File(packageInfo.applicationInfo.sourceDir);
            if (file.exists() && !ApkPathUtil.is64BitApk(context, "com.tencent.mm", file.getAbsolutePath())
                    && !isRunningWithProcessName("com.tencent.mm:tools", uid)) {
                Intent it = new Intent();
                it.setClassName("com.tencent.mm", "com.tencent.mm.ipcinvoker.wx_extension.service.ToolsProcessIPCService");
                try {
                    ComponentName componentName = AppDataCache.getInstance().startService(uid, it);
                    Logger.debug(TAG, "preStartWx: " + componentName + ", " + uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends a CONNECTIVITY_ACTION broadcast to pkg inside the space through AppDataCache. The same
     * reinstall gate as preStartWx applies to that one package in space 0.
     */
    public static void activeMultiApp(Context context, String pkg, int multiIndex) {
        Logger.debug(TAG, "activeMultiApp: " + pkg + ", " + multiIndex);
        if ("com.tencent.mm".equals(pkg) && multiIndex == 0 && Build.VERSION.SDK_INT > Build.VERSION_CODES.P
                && ApkInfo.getVersionCode(context) < 686) {
            PackageInfo packageInfo = AppDataCache.getInstance().getPackageInfo(multiIndex, "com.tencent.mm", 0);
            if (packageInfo != null && packageInfo.applicationInfo != null && !TextUtils.isEmpty(packageInfo.applicationInfo.sourceDir)
                    && packageInfo.applicationInfo.sourceDir.startsWith(ApkPathUtil.getThirdLibDir(context, pkg))
                    && (new File(ApkPathUtil.getApkPath(context, pkg)).exists())) {
                boolean reInstall = SpManager.getBoolean(context, "user_phone_info", "reinstall_app2_" + pkg + "_" + multiIndex, false);
                Logger.debug(TAG, "activeMultiApp: reInstall = " + reInstall);
                if (reInstall == false) {
                    return;
                }
            }
        }

        ArrayList<String> pkgList = new ArrayList<>();
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        pkgList.add(pkg);
        try {
            AppDataCache.getInstance().sendBroadcast(multiIndex, intent, pkgList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 全局清除应用缓存
     */
    public static void removeAppCache(Context context, AppInfo appInfo) {
        if (appInfo == null) {
            Logger.debug(TAG, "removeAppCache: appInfo is null");
            return;
        }
        if (PackageUtils.isReady() == false) {
            Log.e(TAG, "removeAppCache: \u6ce8\u610fvm\u521d\u59cb\u5316\u662f\u5426\u5df2\u5b8c\u6210");
            return;
        }
        PackageInfo packageInfo = AppDataCache.getInstance().getPackageInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0);

        String dataDir;
        if (packageInfo != null) {
            dataDir = packageInfo.applicationInfo.dataDir;
            Logger.debug(TAG, "onekey repair  dataDir =  " + dataDir);
            removeDataDirFiles(dataDir);
        } else {
            if (appInfo.getUid() == 0) {
                dataDir = context.getApplicationInfo().dataDir + File.separator +
                        "gameplugins" + File.separator +
                        appInfo.getAppPackageName();
            } else {
                dataDir = context.getApplicationInfo().dataDir + File.separator +
                        "gameplugins" + File.separator +
                        appInfo.getUid() + File.separator +
                        appInfo.getAppPackageName();
            }
            File file = new File(dataDir);
            Logger.debug(TAG, "removeAppCache: file exits = " + file.exists());
            if (file.exists()) {
                removeDataDirFiles(dataDir);
            }
        }
    }

    /**
     * 清除文件夹下的cache文件夹和code_cache文件夹
     */
    public static void removeDataDirFiles(String dataDir) {
        Logger.debug(TAG, "removeFileWithDataDir: " + dataDir);
        File cacheFile = new File(dataDir + File.separator + "cache");
        if (cacheFile.exists()) {
            FileUtil.delete(cacheFile);
            Logger.debug(TAG, "removeFileWithDataDir delete file = " + cacheFile.getAbsolutePath());
        }

        File codeCacheFile = new File(dataDir + File.separator + "code_cache");
        if (codeCacheFile.exists()) {
            FileUtil.delete(codeCacheFile);
            Logger.debug(TAG, "removeFileWithDataDir delete file = " + codeCacheFile.getAbsolutePath());
        }
    }

    /**
     * Fixed values: isVmSupported always returns false, onPkgUpdate does nothing, and canRunVm
     * always returns true.
     */
    public boolean isVmSupported() {
        return false;
    }

    public void onPkgUpdate(String pkg) {

    }

    public boolean canRunVm(Context context, String pkg) {
        return true;
    }
}
