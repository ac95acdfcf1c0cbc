/*
 * Drives the main app-grid screen: it reacts to install-finished messages, installs added packages
 * in the background, refreshes the banner carousel and builds the promotional activity icons shown
 * in the grid. An install runs from handleApkInstall: a background task prepares an ABI-specific
 * APK copy where the package needs one, installs or records an icon-only add, and reports the
 * result. It then posts handler message 22, which onInstallOver is shaped to consume: it reloads
 * the adapter, refreshes the edit grids and finally clicks the newly added item through
 * highlightInstalledApp. The hasInstalled flag links those two steps. The static statistics object
 * is shared by the ad-click callback and the install task, which both bump its counters.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import androidx.fragment.app.Fragment;

import com.mibelor.maid.AnimationFlags;
import com.mibelor.maid.AppLauncher;
import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.pay.ActionHelper;
import com.mibelor.maid.main.component.AdCarouselManager;
import com.mibelor.maid.pay.AppActionCallback;
import com.mibelor.maid.pay.AppGridContainer;
import com.mibelor.maid.pay.CpuIconListAd;
import com.mibelor.maid.pay.DragGridView;
import com.mibelor.maid.pay.FinishAnimationManager;
import com.mibelor.maid.pay.PayUtil;
import com.mibelor.maid.main.component.ServerConfig;
import com.galtenor.kxqp.avds.AvdImageFilterManager;
import com.galtenor.kxqp.avds.AvdListCallBack;
import com.galtenor.kxqp.avds.Avds_TongjiData;
import com.galtenor.kxqp.avds.NativeListAvd;
import com.galtenor.kxqp.IntentLauncher;
import com.galtenor.kxqp.config.PackageConfig;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.report.AddReporter;
import com.galtenor.kxqp.ui.InitialData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragment extends Fragment implements View.OnClickListener, MainPageView, MainPageActions {
    private static final String TAG = "MainFragment";
    /**
     * Holds the per-uid DragGridView pages; each page's tag is the numeric uid or type it shows,
     * which is what highlightInstalledApp and handleApkInstall parse to find the right page.
     */
    private AppGridContainer editController;
    /**
     * Adapter of the main GridView; most refresh paths check it for null, because the callbacks
     * here can fire before it is set.
     */
    private AppShortcutGridAdapter appAdapter;
    private GridView gridView;
    private Context context;
    private Activity activity;
    private ActionHelper actionHelper;
    private SharedPreferences preferences;
    /**
     * Set by onInstallOver when the "launch_app_success" preference is false, and cleared again at
     * the start of highlightInstalledApp, so one install produces at most one automatic highlight.
     */
    private boolean hasInstalled;
    /**
     * Static, so the ad-click and install counters kept here are shared by every instance of this
     * fragment rather than reset per instance.
     */
    private static AdStatistics statistics;

    public static interface MainListener {

    }

    ///////////////////////////////////////////////////////////////

    /**
     * 广告数据回调
     */
    public class CpuIconListAdCallBack extends AvdListCallBack {
        /**
         * Carried by the callback instance; nothing in these methods reads it.
         */
        public CpuIconListAd adType;

        @Override
        public void onError(String errorMessage, int errorCode) {
            // A failed list-ad request is only logged; the grid keeps whatever it already shows.
            Log.e("CpuIconListAd", "CpuIconListAvd request failure   errorMessage:" + errorMessage + " errorCode:" + errorCode);
        }

        //点击广告时回调
        @Override
        public void onAdclick(Avds_TongjiData data, final NativeListAvd avd, int index) {
            // Clicks that arrive before the adapter exists are dropped, so they are not counted
            // either.
            if (appAdapter == null) {
                Log.e("CpuIconListAd", "appAdapter==null in onAdclick");
                return;
            }
            appAdapter.onClikenativeListAdCcItem(avd, index, gridView);
            if (statistics != null) {
                // Read-modify-write of the shared counter; it is skipped when no statistics object
                // has been set yet.
                statistics.setAdClickCount(statistics.getAdClickCount() + 1);
            }
        }

        @Override
        public void onAdLoaded(ViewGroup v, Avds_TongjiData data) {
        }

    }

    ///////////////////////////////////////////////////////////////////////


    class HomeKeyReceiver extends BroadcastReceiver {
        private boolean homeKeyPressed;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The expected action is built from the running package name plus ".homekey.pressed",
            // so broadcasts with any other action, or with none, are ignored.
            if (action != null && action.equals(context.getPackageName() + ".homekey.pressed")) {
                // Toggles the flag on each matching broadcast and refreshes only on the
                // false-to-true flip. Starting from false, the first broadcast refreshes, the
                // second only resets the flag and the third refreshes again.
                if (homeKeyPressed == true) {
                    homeKeyPressed = false;
                } else {
                    homeKeyPressed = true;
                    refreshActivityIcons();
                }
            }
        }

    }


    private class AppItemCallback implements AppActionCallback {

        /**
         * Launches the changed item in the space given by its own uid rather than a uid chosen by
         * the fragment.
         */
        @Override
        public void onAppChanged(AppItem itemData) {
            launchApp(itemData, itemData.getUid());
        }
    }


    /**
     * Runs once an install has finished. The order matters: it clears the adapter's installing
     * state and reloads the list before animations are cleared and the edit pages redrawn, so that
     * a later highlight finds the new item. msg.arg1 carries the type or uid, with negative values
     * skipping the ActionHelper notice. msg.obj carries the package as either a Bundle under "pkg"
     * or a plain String; any other object leaves pkg null.
     */
    public void onInstallOver(Message msg) {
        boolean addFlag = ShortcutStats.isAddFlag();
        Log.d(TAG, "installOver: addFlag = " + addFlag);
        if (appAdapter != null) {
            appAdapter.setInstallingLastUseItem(false);
            loadAppList();
            // notifyDataSetChanged is called right after loadAppList, so the GridView rebuilds
            // from the freshly loaded list in this same pass.
            appAdapter.notifyDataSetChanged();
        }
        FinishAnimationManager.getInstance().clear();
        // Clears the global pending-install flag so that later installs and animations are no
        // longer held back by this one.
        AnimationFlags.installPending = false;
        if (editController != null) {
            editController.refreshViews(true);
        }
        updateStreamVisibility();
        int type = msg.arg1;
        if (actionHelper != null){
            if (type >= 0){
                actionHelper.notifyInstalled(type);
            }
        }
        String pkg = null;
        if (msg.obj instanceof Bundle) {
            pkg = ((Bundle) msg.obj).getString("pkg");
        } else if (msg.obj instanceof String) {
            pkg = (String) msg.obj;
        }
        boolean launchAppSuccess = SpManager.getBoolean(context, "user_phone_info",
                "launch_app_success", false);
        Log.d(TAG, "installOver: " + type + ", " + pkg + ", " + launchAppSuccess + ", " + hasInstalled);
        // The add-complete report is sent once: the static flag is cleared first, so a second
        // install-over message does not report again.
        if (addFlag) {
            ShortcutStats.setAddFlag(false);
            AddReporter.reportAddComplete(context);
        }
        // While the app has never recorded a successful launch, every install forces a highlight.
        // After that, a highlight happens only if hasInstalled was already true from an earlier
        // call.
        if (!launchAppSuccess) {
            hasInstalled = true;
        }
        if (hasInstalled) {
            highlightInstalledApp(type, pkg);
        }
    }



    /**
     * Clicks the grid cell of the package just installed. Type 0 means the main GridView, whose
     * data starts after the adapter's offset for type 0. Any other type selects the DragGridView
     * whose numeric tag equals type. It resets hasInstalled first, so repeated calls do not stack
     * up.
     */
    public void highlightInstalledApp(int type, String pkg) {
        PermissionUtil.setRationaleShown(false);
        hasInstalled = false;
        if (type == 0) {
            if (appAdapter != null && gridView != null) {
                int offset = appAdapter.getItemViewStartIndexByType(0);
                int indexFromList = appAdapter.getAppIndexFromList(pkg, type);
                if (indexFromList != -1) {
                    // Maps the package's position within its type to a position in the grid. For
                    // example, an offset of 3 and a list index of 2 give position 5.
                    final int index = offset + indexFromList;
                    // The click is posted to the view's queue rather than done at once, so it runs
                    // after the adapter refresh in progress has been handled.
                    gridView.post(new Runnable() {
                        @Override
                        public void run() {
                            clickChildAt(gridView, index - gridView.getFirstVisiblePosition());
                        }
                    });
                }
            }
        } else if (editController != null) {
            for (int i = 0; i < editController.getGridViewListSize(); i++) {
                final DragGridView grid = editController.getGridView(i);
                if (grid != null) {
                    int tag = Integer.parseInt(grid.getTag().toString());
                    if (tag == type) {
                        // indexOfApp may not find the package; clickChildAt then gets an index
                        // with no child and does nothing.
                        final int position = grid.indexOfApp(pkg, type);
                        grid.post(new Runnable() {
                            @Override
                            public void run() {
                                clickChildAt(grid, position);
                            }
                        });
                        // Stops at the first page whose tag matches, so only one cell is clicked
                        // even if several pages share a tag.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Uses the given position directly as a child index of the ViewGroup. ViewGroup.getChildAt
     * returns null for an index outside its current children, and in that case no click is made.
     */
    private void clickChildAt(ViewGroup view, int indexInDataList) {
        if (view != null) {
            View childAt = view.getChildAt(indexInDataList);
            Log.d(TAG, "installOver: childAt=" + childAt + ",indexFromList=" + indexInDataList);
            if (childAt != null) {
                childAt.performClick();
            }
        }
    }

    /**
     * Starts installing a package that was added. message.obj must be a String array with the
     * saved APK path at [0] and the package name at [1], and message.arg1 is the target uid. A
     * null array only clears the adapter's installing state. Otherwise the whole install, report
     * and refresh sequence runs in one Runnable handed to ThreadUtil.
     */
    private void handleApkInstall(Message message) {
        String[] strings = (String[]) message.obj;
        final int uid = message.arg1;
        if (strings != null) {
            final String pkg = strings[1];
            // A one-element array, so the anonymous Runnable can replace the install path (with
            // the inner or arm64 APK path) even though the captured variable itself must stay
            // effectively final.
            final String[] savePaths = {strings[0]};
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The two ABI flags stay false for packages outside PackageConfig.abiPackages.
                    // Those packages then take the normal install path further down.
                    boolean isArm32_64 = false;
                    boolean isArm64 = false;
                    boolean apkInstallSuccess = false;
                    if (PackageConfig.abiPackages.contains(pkg)) {
                        isArm32_64 = ApkFileManager.isArm32And64(context, pkg,
                                savePaths[0]);
                        Log.d(TAG, "isArm32_64 = " + isArm32_64);
                        if (isArm32_64) {
                            String innerApkPath = ApkFileManager.getInnerApkPath(context, pkg);
                            File innerApkFile = new File(innerApkPath);
                            boolean exists = innerApkFile.exists();
                            Log.d(TAG, "innerApkPath = " + innerApkPath + ", exists = " + exists);
                            // The inner APK is extracted only when it does not exist yet. A
                            // loading dialog is shown only for VIP users, and the dialog calls are
                            // sent through ThreadUtil.runOnUiThread while the extraction itself
                            // runs in this task.
                            if (!exists) {
                                final boolean vip = VipManager.isVip(context);
                                if (vip) {
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingDialog2 = AddCompleteListener.create();
                                            loadingDialog2.attach(context);
                                            loadingDialog2.show("dialog_loading");
                                        }
                                    });
                                }
                                innerApkPath = AppUpdatePrefs
                                        .extractInnerApk(context, pkg);
                                // The dismiss is posted whenever a dialog was requested, and the
                                // reference is checked inside the posted Runnable, which runs after
                                // the one that creates the dialog.
                                if (vip) {
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog2 != null) {
                                                loadingDialog2.dismiss();
                                            }
                                        }
                                    });
                                }
                            }
                            // innerApkFile was built from the path read before extraction, so the
                            // install only goes ahead if a file now exists at that path. When it
                            // does not, apkInstallSuccess stays false.
                            if (innerApkFile.exists()) {
                                savePaths[0] = innerApkPath;
                                // 安装安卓手机不同结构的应用
                                apkInstallSuccess = ApkInstaller
                                        .install(context, pkg, savePaths[0]);
                                Log.d(TAG, "apkInstallSuccess: " + apkInstallSuccess
                                        + ", " + pkg + ", " + savePaths[0]);
                            }
                        } else {
                            // 处理arm64架构的包
                            isArm64 = ApkFileManager.isArm64(context, pkg);
                            Log.d(TAG, "arm64 = " + isArm64);
                            if (isArm64) {
                                String apkPath = ApkFileManager.getInnerApkPath(context,
                                        pkg);
                                File apkFile = new File(apkPath);
                                String oldPathOutside = ApkFileManager.getSdcardApkPath(context,
                                        pkg);
                                File dataApkFile = new File(oldPathOutside);
                                // use the containing directories instead of the apk files
                                if (ApkUtils
                                        .usesApkDirectory(context,
                                                dataApkFile.getAbsolutePath())
                                        && dataApkFile.isFile()) {
                                    oldPathOutside = dataApkFile.getParentFile().getAbsolutePath();
                                    dataApkFile = dataApkFile.getParentFile();
                                    if (apkFile.isFile()) {
                                        apkFile = apkFile.getParentFile();
                                        apkPath = apkFile.getAbsolutePath();
                                    }
                                }
                                boolean oldDiffNew = ApkFileManager
                                        .isApkPresent(dataApkFile);
                                boolean apkExists = ApkFileManager.isApkPresent(apkFile);
                                Log.d(TAG, "run: sdcardApkFile " + oldDiffNew
                                        + ", " + apkExists);
                                // Copies from the outside location only when the source is present
                                // and the inner copy is missing, so an existing inner APK is never
                                // overwritten here.
                                if (oldDiffNew && !apkExists) {
                                    final boolean vip = VipManager.isVip(context);
                                    if (vip) {
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadingDialog2 = AddCompleteListener.create();
                                                loadingDialog2.attach(context);
                                                loadingDialog2.show("dialog_loading");
                                            }
                                        });
                                    }
                                    ApkFileManager.copyApk(context, apkPath, oldPathOutside,
                                            pkg);
                                    if (vip) {
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (loadingDialog2 != null) {
                                                    loadingDialog2.dismiss();
                                                }
                                            }
                                        });
                                    }
                                }
                                // Presence is checked again after the possible copy; the install
                                // runs only when the inner APK or directory is now there.
                                boolean innerApkFileExists = ApkFileManager
                                        .isApkPresent(apkFile);
                                Log.d(TAG, "run: dataApkFile " + dataApkFile
                                        .exists() + ", innerApkFileExists="
                                        + innerApkFileExists);
                                if (innerApkFileExists) {
                                    savePaths[0] = apkPath;
                                    // 当数据都复制好了，就是安装
                                    apkInstallSuccess = ApkInstaller
                                            .install(context, pkg, savePaths[0]);
                                    Log.d(TAG, "apkInstallSuccess: "
                                            + apkInstallSuccess + ", " + pkg + ", "
                                            + savePaths[0]);
                                    // After a successful arm64 install, IntentLauncher.start is
                                    // sent off as a separate background job, so this task does not
                                    // wait on it.
                                    ThreadUtil.runInBackground(new Runnable() {
                                        @Override public void run() {
                                            IntentLauncher.start(context);
                                        }
                                    });
                                }
                            }
                        }
                    }
                    AppLauncher.getInstance().addInstallPkg(pkg);
                    // Evaluates to 1 only when an ABI flag is set and the package is in
                    // abiPackages; otherwise 0. Because the flags are only ever set for such
                    // packages, this is in effect 1 whenever either ABI check matched. For
                    // example, a listed package with isArm64 true gives 1, while an unlisted
                    // package gives 0.
                    int only_Arm32_64_Icon = isArm64 || isArm32_64
                            ? PackageConfig.abiPackages
                            .contains(pkg) ? 1 : 0 : 0;
                    AppHelper.recordAdd(context, pkg);
                    boolean needAlpha = ApkUtils.needAlpha(context, pkg);
                    boolean startSuccess = false;
                    String dstatus = "";
                    // A full install is recorded and cached when no ABI copy was involved, or when
                    // the ABI install succeeded. Otherwise the add is kept as icon-only: a
                    // per-uid, per-package flag is stored (uid 2 with package "a.b" gives key
                    // "add_path_only_icon_2_a.b"), both icon-only reports are sent, and
                    // startSuccess is set to true anyway.
                    if (only_Arm32_64_Icon == 0 || apkInstallSuccess) {
                        AddReporter.reportInstall(context,
                                pkg, uid, savePaths[0], needAlpha);
                        startSuccess = AppLauncher.getInstance()
                                .makeAppCacheInstall(context, savePaths[0],
                                        apkInstallSuccess, uid,true);
                        dstatus = "1";
                    } else {
                        SpManager
                                .putBoolean(context,
                                        "statistic",
                                        "add_path_only_icon_" + uid + "_" + pkg,
                                        true);
                        AddReporter
                                .reportIconOnlyAdd(context, pkg, uid, savePaths[0], needAlpha);
                        AddReporter
                                .reportIconOnlyInstall(context, pkg, uid, savePaths[0], needAlpha);
                        startSuccess = true;
                        dstatus = "8";
                    }

                    if (startSuccess) {
                        // The RidProvider is set up lazily, and only after a successful start, and
                        // only if it is not ready yet.
                        if (!RidProvider.getInstance().isReady(context)) {
                            RidProvider.getInstance().init(context);
                        }
                    }

                    VersionManager versionManager = VersionManager .getInstance();
                    // strings[1] was already read above, so the length test always holds here, and
                    // the block depends on startSuccess alone.
                    if (startSuccess && strings.length > 1) {
                        int instUid = uid;
                        if (VersionManager.isBlockedPackage(pkg)) {
                            AppLauncher.getInstance().preStartApp(context,
                                    savePaths[0], pkg, instUid);
                        }
                        AppHelper.recordAddForUid(context, pkg, uid);

                        // The app-list entry for this uid's config is rewritten with the final
                        // save path, the dstatus chosen above and whether the ABI install
                        // succeeded. This happens only when the package is already listed for that
                        // uid.
                        if (versionManager.existsInAppList(pkg, -1, 0, uid)) {
                            Map<String, String> newAppInfo = new HashMap<>();
                            newAppInfo.put("savepath", savePaths[0]);
                            newAppInfo.put("dstatus", dstatus);
                            newAppInfo.put("importFromSdCard", String.valueOf(apkInstallSuccess));
                            Log.d(TAG, "run: savePath = " + savePaths[0] + ", " + apkInstallSuccess);
                            versionManager.editAppListFile("", pkg, newAppInfo,
                                    versionManager.getConfigPathById(instUid), true);
                        }

                        SharedPreferences animPrefs = context.getSharedPreferences(
                                "first_animation", Context.MODE_PRIVATE);
                        // The key is written once, so a later read of "not_first_animation"
                        // returns true from the first completed add onward.
                        boolean isFirstAnim = animPrefs.getBoolean(
                                "not_first_animation", false);
                        if (!isFirstAnim) {
                            animPrefs.edit()
                                    .putBoolean("not_first_animation", true)
                                    .apply();
                        }

                        ApkUtils.getInstance().onAppAdded(context, pkg, instUid);
                        // Special case for one hard-coded package: if a second hard-coded package
                        // is installed on the device, as shown by having a launch intent, but
                        // missing from this uid's space, message 34 is scheduled 100 ms later with
                        // that second package and the uid. Any lookup exception counts as not
                        // installed.
                        if (pkg.equals("jp.naver.line.android")) {
                            boolean isOriLineCameraHasInstalled = false;
                            try {
                                PackageManager packageManager = context.getPackageManager();
                                Intent intent = packageManager.getLaunchIntentForPackage(
                                        "jp.naver.linecamera.android");
                                if (intent != null) {
                                    isOriLineCameraHasInstalled = true;
                                } else {
                                    isOriLineCameraHasInstalled = false;
                                }
                            } catch (Exception ex) {
                                isOriLineCameraHasInstalled = false;
                            }
                            if (isOriLineCameraHasInstalled) {
                                if (AppLauncher.getInstance()
                                        .getPackageInfoForUid("jp.naver.linecamera.android", instUid) == null) {
                                    // Removing any pending message 34 first means rapid repeated
                                    // adds leave only one scheduled request.
                                    handler.removeMessages(34);
                                    Message msg = handler.obtainMessage(34);
                                    msg.obj = "jp.naver.linecamera.android";
                                    msg.arg1 = instUid;
                                    handler.sendMessageDelayed(msg, 100);
                                }
                            }
                        }
                    }
                    if (statistics != null) {
                        statistics.setInstallCount(statistics.getInstallCount() + 1);
                    }
                    ActionRecorder.getInstance().record(context, 5);

                    if (preferences != null) {
                        long firstTime = preferences.getLong("mainFragmentFirstTime",
                                System.currentTimeMillis());
                        // 72 * 60 * 60 * 1000L is 259,200,000 ms, which is 72 hours. If
                        // "mainFragmentFirstTime" is missing, the default is the current time, so
                        // the difference is about zero and nothing is uploaded.
                        boolean needUpload = System.currentTimeMillis() - firstTime
                                > 72 * 60 * 60 * 1000L;
                        if (needUpload) {
                            preferences.edit()
                                    .putBoolean("uploadDoubleAppCount", true)
                                    .apply();
                            // Message 37 is cleared and re-sent with a one-second delay, so
                            // several installs in a row trigger it only once.
                            handler.removeMessages(37);
                            handler.sendEmptyMessageDelayed(37, 1000L);
                        }
                    }

                    handler.removeMessages(22);
                    Message message = handler.obtainMessage();
                    message.what = 22;
                    message.arg1 = uid;
                    message.obj = pkg;
                    // Message 22 carries the uid and package. It is sent at once while a finish
                    // animation is active. Otherwise the pending-refresh flags are cleared on the
                    // page whose tag equals the uid, and the message is delayed by one second.
                    if (FinishAnimationManager.getInstance().currentAnimation != null) {
                        handler.sendMessage(message);
                    } else {
                        if (editController != null) {
                            for (int i = 0; i < editController.getGridViewListSize(); i++) {
                                DragGridView dragGridView = editController.getGridView(i);
                                // The page tag must be a numeric string; it is compared with the
                                // install uid to find the page that receives the new app.
                                if (Integer.parseInt(dragGridView.getTag().toString())
                                        == uid) {
                                    dragGridView.pendingRefresh = false;
                                    AnimationFlags.refreshPending = false;
                                }
                            }
                        }

                        handler.sendMessageDelayed(message, 1000);
                    }

                    ArrayList<AppItem> gameList = InitialData.getInstance(activity).getGameList();
                    ArrayList<AppItem> shareApps = new ArrayList<>();
                    int maxSpaceNum = AppLauncher.getMaxSpaceNum(context);
                    // Loops over spaces 1 through maxSpaceNum inclusive. For example, a maximum of
                    // 3 collects the lists of spaces 1, 2 and 3, and the game list is then added
                    // after them.
                    for (int i = 1; i < maxSpaceNum + 1; i++) {
                        shareApps.addAll(InitialData.getInstance(activity).getAppList(-1 , i));
                    }
                    shareApps.addAll(gameList);
                    updateShareApps(shareApps);
                }
            };
            // ThreadUtil.post wraps the hand-off to runAsync, so the file copy, install and report
            // work all happen inside the runnable passed to runAsync.
            ThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    ThreadUtil.runAsync(runnable);
                }
            });
        } else {
            // With no path and package data, nothing is installed; only the adapter's installing
            // marker is cleared, so the grid stops showing an install in progress.
            if (appAdapter != null) {
                appAdapter.setInstallingLastUseItem(false);
            }
        }
    }

    /**
     * refreshBannerAd returns at once while this is null, so banner refreshes before setup are
     * dropped.
     */
    private AdCarouselManager adCarouselManager;
    private int adState = -1;
    private boolean bannerLoaded = false;
    private boolean allAdRefreshed = false;

    /**
     * Restarts the banner carousel. It reloads config only when needUpdate is true, then stops the
     * current carousel, clears the filtered banner list and reports the banner on screen. Message
     * 36 is scheduled 100 ms later, and any pending 36 is removed first, so quick repeated calls
     * lead to one restart.
     */
    private void refreshBannerAd(boolean needUpdate) {
        Log.d(TAG, "refreshBannerAd: " + adCarouselManager + ", " + adState + ", " + bannerLoaded + ", " + allAdRefreshed);
        if (adCarouselManager == null) {
            return;
        }
        if (needUpdate) {
            adCarouselManager.loadConfig();
        }
        adCarouselManager.stopCarousel();
        AvdImageFilterManager.getInstance().cleanBannerList();
        adCarouselManager.reportCurrentBanner();
        handler.removeMessages(36);
        handler.sendEmptyMessageDelayed(36, 100);
    }

    public SplashAdCallback splashCallback = new SplashAdCallback();

    /**
     * Prefers the icon config cached in preferences. The network request runs only when the cache
     * is empty and sInitialized is true, and only a non-empty response is parsed and cached. An
     * empty or failed response therefore leaves the cache empty, so the next call asks again.
     */
    private void loadActivityIconConfig() {
        String content = SpManager.getString(context,
                "activity_icon_sp_file", "activity_icon_content", "");
        if (!TextUtils.isEmpty(content)) {
            parseActivityIcons(content);
        } else {
            Log.d(TAG, "pull ActivityIcon config is empty " + sInitialized);
            if (sInitialized) {
                VersionManager.getInstance().setContext(context);
                VersionManager.getInstance().requestActivityIcon(new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG, "success");
                        if (!TextUtils.isEmpty(result)) {
                            parseActivityIcons(result);
                            SpManager.putString(context,
                                    "activity_icon_sp_file",
                                    "activity_icon_content",
                                    result);
                        }
                    }

                    @Override
                    public void onFailed(String message) {
                        Log.d(TAG, "onFailed = " + message);
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the activity-icon list from JSON under "activityIcon". A missing or empty array
     * clears the adapter's list, but only if it currently holds items. Any parse or runtime error
     * is caught and logged, and in that case the adapter is not updated.
     */
    private void parseActivityIcons(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            Log.d(TAG, "jsonObject = " + jsonObject);
            Log.d(TAG, "appAdapter = " + appAdapter);
            JSONArray activityArray = jsonObject.optJSONArray("activityIcon");
            Log.d(TAG, "activityArray = " + activityArray);
            if (activityArray == null || activityArray.length() == 0) {
                if (appAdapter != null) {
                    List<AppItem> activityIconList = appAdapter.getActivityIconList();
                    if (activityIconList != null && activityIconList.size() != 0) {
                        appAdapter.setActivityIconList(new ArrayList<>());
                        appAdapter.notifyDataSetChanged();
                    }
                }
                return;
            }
            activityIconList = new ArrayList<>();
            for (int i = 0; i < activityArray.length(); i++) {
                JSONObject iconObject = activityArray.optJSONObject(i);
                Log.d(TAG, "iconObject=" + iconObject);
                String type =  iconObject.optString("type");
                // While an adapter exists, only types "6" and "11" are considered and all others
                // are skipped. With no adapter, every entry passes this check.
                boolean validToUseObject = appAdapter == null
                        || "6".equals(type)
                        || "11".equals(type);
                if (validToUseObject) {
                    // Paying or VIP users skip entries whose "vipNoShow" is 1, and a missing key
                    // also counts as 1. When the private dialog is not due, entries skip on
                    // "newUserNoShow", which likewise defaults to 1.
                    if ((VipManager.isVipActive(context) || PayUtil.hasPaid(context) || VipManager
                            .isSuperVip(context)) && iconObject.optInt("vipNoShow", 1) == 1) {
                        continue;
                    } else if (!ServerConfig.getInstance()
                            .shouldShowPrivateDialog(context)
                            && iconObject.optInt("newUserNoShow", 1) == 1) {
                        continue;
                    }
                    AppItem appItem = new AppItem(context);
                    appItem.setTag(iconObject.optInt("ownres", 0));
                    appItem.setLongClickRemove(iconObject.optInt("longClickRemove", 1));
                    // Read here without a default, so a missing "vipNoShow" is stored as 0 by
                    // JSONObject.optInt, unlike the filter above, which treats a missing key as 1.
                    appItem.setVipRemove(iconObject.optInt("vipNoShow"));
                    // Type "6" is shown only if the private dialog is due and the user is neither
                    // ad-free nor super VIP. Its subType "2" is then loaded through
                    // loadActivityIcon and not added to the list, while other subtypes fall
                    // through and are added as normal items.
                    if ("6".equals(type)) {
                        if (ServerConfig.getInstance()
                                .shouldShowPrivateDialog(context) && !PayUtil.isAdFree(context)
                                && !VipManager.isSuperVip(context)) {
                            if ("2".equals(iconObject.optString("subType"))
                                    && appAdapter != null) {
                                appAdapter.needActivityIcon = true;
                                loadActivityIcon(type, iconObject.optString("iconId"));
                                continue;
                            }

                        } else {
                            continue;
                        }
                    } else if ("11".equals(type)) {
                        // Type "11" needs the same conditions. With an adapter it is always loaded
                        // through loadActivityIcon and skipped here; without an adapter it falls
                        // through and is added to the list.
                        if (ServerConfig.getInstance()
                                .shouldShowPrivateDialog(context) && !PayUtil.isAdFree(context)
                                && !VipManager.isSuperVip(context)) {
                            if (appAdapter != null) {
                                appAdapter.needActivityIcon = true;
                                loadActivityIcon(type, iconObject.optString("iconId"));
                                continue;
                            }
                        } else {
                            continue;
                        }
                    }
                    Log.d(TAG, "TYPE = " + type);
                    appItem.setType(type);
                    appItem.setSubType(iconObject.optString("subType"));
                    appItem.setIndex(iconObject.optString("index"));
                    appItem.setGameId(iconObject.optString("iconId"));
                    appItem.setAppName(iconObject.optString("iconName"));
                    appItem.setIconPath(iconObject.optString("iconPath"));
                    appItem.setUrl(iconObject.optString("url"));
                    activityIconList.add(appItem);
                }

            }
            Log.d(TAG, "activityList size = " + activityIconList.size());
            if (appAdapter != null) {
                // needActivityIcon is only ever set to true here, never reset, so a flag set
                // earlier by loadActivityIcon entries stays on even when this list is empty.
                if (activityIconList.size() > 0) {
                    appAdapter.needActivityIcon = true;
                }
                appAdapter.setActivityIconList(activityIconList);
                appAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception", e);
        }
    }

    int currentIndex = -1;
    private Resources resources;
    /**
     * Written and dismissed from Runnables posted by the install task, so the same reference is
     * shared between that task and the UI thread.
     */
    private AddCompleteListener loadingDialog2;

    /**
     * Replaced by a new list on each parse that finds a non-empty array, and then handed to the
     * adapter.
     */
    private ArrayList<AppItem> activityIconList;
    /**
     * Static gate for the activity-icon network request; while false, an empty cache just logs and
     * leaves the icons unchanged.
     */
    private static boolean sInitialized;
    public View contentView;
}
