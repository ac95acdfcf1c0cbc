/*
 * Removes apps from the in-app container after the user confirms a delete dialog, and cleans up
 * everything tied to them. showDeleteDialog picks a prompt, and its confirming handler runs on a
 * worker. That handler either calls removeAppQuietly for one app or loops removeByUid over many
 * uids, then updates the shrink-folder uid list, counters and upload scheduling. removeAppInternal
 * deletes files, list entries, shortcuts, records and notifications, then asks PlatSdk to
 * uninstall. All of these share the context, adapter, list and statsManager fields. init must run
 * first so adapter, installedApps, deletableApps and statsManager are set.
 */
package com.mibelor.maid.main;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.LruCache;

import com.mibelor.maid.PlatSdk;
import com.mibelor.maid.ShortcutActivity;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.pay.NotchUtils;
import com.mibelor.maid.pay.PayUtil;
import com.mibelor.maid.pay.RemoveCallback;
import com.mibelor.maid.ApkUtils;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.res.values.StringIds;
import com.galtenor.kxqp.ui.InitialData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 应用操作相关工具类
 */
public class AppDeleteHelper {
    private static final String TAG = "GaltenorUtil";

    /**
     * Shared by every method here and replaced by setContext, init and removeAppWithContext, so
     * later calls run against whichever context was set last.
     */
    private Context context;
    private BaseGridAdapter adapter;
    /**
     * Same list object the adapter shows; removeFromList mutates it on the main looper and then
     * calls adapter.notifyData.
     */
    private List<AppInfo> installedApps;
    /**
     * Downloaded apps whose adt is "0"; the delete handlers drop the first entry with the same
     * package name from it.
     */
    private List<AppInfo> deletableApps;
    private SettingsStore statsManager;
    private String packageName;
    /**
     * Set to false while several shrink-folder uids are removed in a row, so notifyRemoved skips a
     * refresh per app and a single refreshList runs at the end.
     */
    private boolean autoRefresh = true;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Bound to the main looper; message 1 starts UploadService with the upload action using the
     * current context field.
     */
    private Handler uploadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Intent intent = new Intent(context, UploadService.class);
                intent.setAction("com.galtenor.kxqp.action.upload");
                context.startService(intent);
            }
        }
    };

    /**
     * 递归删除
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
        } else {
            File[] cFiles = fileOrDirectory.listFiles();
            if (cFiles != null) {
                for (File file : cFiles) {
                    deleteRecursively(file);
                }
            }
            fileOrDirectory.delete();
        }
    }

    /**
     * Must run before any removal: the unchecked casts keep the caller's list instances, so
     * removals here change the lists the caller holds. statsManager is initialised here and lazily
     * re-created later if it is null.
     */
    public void init(Context context, BaseGridAdapter adapter, List<? extends AppInfo> installedList,
                     List<? extends AppInfo> downloadList) {

        this.context = context;
        this.adapter = adapter;
        this.installedApps = (List<AppInfo>) installedList;
        this.deletableApps = (List<AppInfo>) downloadList;
        statsManager = SettingsProvider.get();
        statsManager.init(context);
        packageName = context.getPackageName();
    }

    /**
     * Swaps the shared context for the activity's context before building the dialog, so the
     * dialog and everything the delete does later use that activity.
     */
    public void removeAppWithContext(AppInfo appInfo, Context activityContext, RemoveCallback callback) {
        context = activityContext;
        showDeleteDialog(appInfo, callback);
    }

    public void removeApp(AppInfo appInfo) {
        showDeleteDialog(appInfo, null);
    }

    /**
     * Returns an empty list for uids outside 1..getMaxSpaceNum, for example uid 0 or a negative
     * special uid, so removeByUid does nothing for them.
     */
    private List<AppInfo> getAppsByUid(int uid) {
        List<AppInfo> resultList = new ArrayList<>();
        if (uid > 0 && uid <= PlatSdk.getMaxSpaceNum(context)) {
            resultList = InitialData.getInstance(context).getAppList(-1, uid);
        }

        return resultList;
    }

    /**
     * Title choice: the default delete prompt, or for uid -2147483646 a different prompt when all
     * four payment/VIP checks fail. When deletableApps is set, adt is "0" and the resource id is
     * non-zero, a string formatted with the app name wins over both. The SharedPreferences file
     * "deleRomm" holds per-package delete timestamps and the colon-joined "delepak" package list.
     */
    public void showDeleteDialog(AppInfo appInfo, RemoveCallback removeCallback) {
        String title = NotchUtils.getString(context, "deleteapp_prompt");
        if (appInfo.getUid() == -2147483646) {
            if (!PayUtil.isPayedUser(context)
                    && !VipManager.refreshVipForced(context)
                    && !VipManager.isWeChatVip(context)
                    && !PayUtil.isFreePay(context)
            ) {
                title = NotchUtils.getString(context, "deletemoreapp_prompt");
            }
        }
        String cancelText = NotchUtils.getString(context, "wont");
        String confirmText = NotchUtils.getString(context, "dele");
        final SharedPreferences sp = context.getSharedPreferences("deleRomm", Context.MODE_PRIVATE);
        if (deletableApps != null && appInfo != null && appInfo.getAdt() != null && "0".equals(appInfo.getAdt())) {
            if (StringIds.are_you_sure_del_app != 0) {
                title = context.getResources().getString(StringIds.are_you_sure_del_app, appInfo.getAppName());
            }
        }

        Dialog deleteAppDialog = DialogUtil.createDialog(context, title, false, confirmText, cancelText, new DialogUtil.DialogClickListener() {
            // Removes every app under one uid, walking the list from its end. For each app it
            // evicts the icon cache key "<package>_<uid>", reports the confirm event and calls
            // removeAppQuietly. A downloaded app (adt "0") also loses its deletableApps entry,
            // gets its delete time stored, has counter 5 for its game id raised by one, and
            // triggers the download-complete service.
            private void removeByUid(LruCache<String, Bitmap> appIconCaches, int uid) {
                List<AppInfo> appInfoList = getAppsByUid(uid);
                if (appInfoList != null && appInfoList.size() != 0) {
                    for (int i = appInfoList.size() - 1; i >= 0; i--) {
                        final AppInfo appInfo = appInfoList.get(i);
                        appIconCaches.remove(appInfo.getAppPackageName() + "_" + appInfo.getUid());
                        StatisticsReporter.report(context, "460", appInfo.getAppPackageName(), "app_press_del_confirm", "1", "1", "1", null);
                        removeAppQuietly(appInfo);
                        if (deletableApps != null && appInfo != null && appInfo.getAdt() != null
                                && "0".equals(appInfo.getAdt())) {
                            Iterator<AppInfo> iterator = deletableApps.iterator();
                            while (iterator.hasNext()) {
                                AppInfo appInfo2 = iterator.next();
                                if (appInfo.getAppPackageName().equals(appInfo2.getAppPackageName())) {
                                    // commit writes synchronously, so the "<package>_time" stamp
                                    // is on disk before the list entry is removed.
                                    sp.edit().putLong(appInfo.getAppPackageName() + "_time",
                                            System.currentTimeMillis()).commit();
                                    iterator.remove();
                                    if (statsManager != null) {
                                        statsManager.setCount(
                                                appInfo.getGameId(),
                                                5,
                                                statsManager.getCount(
                                                        appInfo.getGameId(),
                                                        5
                                                ) + 1
                                        );
                                    } else {
                                        // Re-creates and initialises the settings store if it was
                                        // never set or was cleared, so the counter increment
                                        // cannot hit a null field.
                                        statsManager = SettingsProvider
                                                .get();
                                        statsManager.init(context);
                                        statsManager.setCount(
                                                appInfo.getGameId(),
                                                5,
                                                statsManager.getCount(
                                                        appInfo.getGameId(),
                                                        5
                                                ) + 1
                                        );
                                    }
                                    // Any failure to start the service is swallowed so the
                                    // remaining apps of the uid are still processed.
                                    try {
                                        Intent intent = new Intent(context.getPackageName() + ".action.downloadcomp");
                                        intent.setPackage(context.getPackageName());
                                        intent.setComponent(new ComponentName(context.getPackageName(), "com.mibelor.maid.hac15yh79ifgb"));
                                        context.startService(intent);
                                    } catch (Exception e) {
                                    }
                                    // Only the first deletableApps entry with this package name is
                                    // removed per app.
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (removeCallback != null) {
                    removeCallback.onStateChanged(1);
                }
                StatisticsReporter.report(context, "460", appInfo.getAppPackageName(), "app_press_del_confirm", "1", "1", "2", null);
            }

            @Override
            public void onClickLeft(Dialog dialog) {
                // Runs on the calling thread before any other delete step: it drops the icon file,
                // appends the package to the colon-separated "delepak" record (for example "a.b"
                // then "a.b:c.d") and dismisses the dialog.
                com.galtenor.kxqp.repository.IconRepository.getInstance(context).remove(appInfo.getIconPath(), null);
                String delepk = sp.getString("delepak", "");
                delepk = delepk == "" ? delepk : delepk + ":";
                sp.edit().putString("delepak", delepk + appInfo.getAppPackageName()).apply();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The heavy work. Three branches: uid -2147483646 removes every space from
                // getMaxSpaceNum down to 1; uid -2147483642 removes each uid listed in the
                // shrink-folder config; any other uid removes just this app. After the branch it
                // updates the shrink list, the channel-21 refresh broadcast, the callback, the app
                // counter and upload scheduling.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        EventTracker.getInstance().newEvent().setName("删除应用").setType(36000).setParams(EventParamsBuilder.getInstance().newParams().put("pkg",appInfo.getAppPackageName()).put("uid",""+appInfo.getUid()).put("path",PathRecorder.getInstance(context).getPath(appInfo.getUid(),appInfo.getAppPackageName())).build()).send(context);
                        LruCache<String, Bitmap> appIconCaches = ApkUtils.getIconCache();
                        if (appInfo.getUid() == -2147483646) {
                            int maxSapceNum = PlatSdk.getMaxSpaceNum(context);
                            for (int i = maxSapceNum; i >= 1; i--) {
                                removeByUid(appIconCaches, i);
                            }
                        } else if (appInfo.getUid() == -2147483642) {
                            String shrinkList = SpManager.getString(context, "sundry_config",
                                    "shrink_folder_uid_list", "");
                            Log.d(TAG, "initView: AppShortcutGridAdapter.shrinkList=" + shrinkList);
                            // An empty shrink list returns from run early, so the callback never
                            // receives state 2 and the double-app count is not decremented on this
                            // path.
                            if (TextUtils.isEmpty(shrinkList)) {
                                return;
                            }
                            // The config is a comma-separated uid string such as "3,5,";
                            // String.split drops the trailing empty piece, and a non-numeric piece
                            // is caught and logged so the other uids still get removed.
                            String[] shrinkUids = shrinkList.split(",");
                            autoRefresh = false;
                            for (String uidStr : shrinkUids) {
                                try {
                                    int uid = Integer.parseInt(uidStr);
                                    removeByUid(appIconCaches, uid);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            autoRefresh = true;
                            refreshList();
                        } else {
                            appIconCaches.remove(appInfo.getAppPackageName() + "_" + appInfo.getUid());
                            StatisticsReporter.report(context, "460", appInfo.getAppPackageName(), "app_press_del_confirm", "1", "1", "1", null);
                            removeAppQuietly(appInfo);

                            if (deletableApps != null && appInfo != null && appInfo.getAdt() != null
                                    && "0".equals(appInfo.getAdt())) {
                                Iterator<AppInfo> iterator = deletableApps.iterator();
                                while (iterator.hasNext()) {
                                    AppInfo appInfo2 = iterator.next();
                                    if (appInfo.getAppPackageName().equals(appInfo2.getAppPackageName())) {
                                        sp.edit().putLong(appInfo.getAppPackageName() + "_time",
                                                System.currentTimeMillis()).commit();
                                        iterator.remove();
                                        if (statsManager != null) {
                                            statsManager.setCount(
                                                    appInfo.getGameId(),
                                                    5,
                                                    statsManager.getCount(
                                                            appInfo.getGameId(),
                                                            5
                                                    ) + 1
                                            );
                                        } else {
                                            statsManager = SettingsProvider
                                                    .get();
                                            statsManager.init(context);
                                            statsManager.setCount(
                                                    appInfo.getGameId(),
                                                    5,
                                                    statsManager.getCount(
                                                            appInfo.getGameId(),
                                                            5
                                                    ) + 1
                                            );
                                        }
                                        try {
                                            Intent intent = new Intent(context.getPackageName() + ".action.downloadcomp");
                                            intent.setPackage(context.getPackageName());
                                            intent.setComponent(new ComponentName(context.getPackageName(),
                                                    "com.mibelor.maid.hac15yh79ifgb"));
                                            context.startService(intent);
                                        } catch (Exception e) {
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // Checked after the removal: if this uid now has no apps, its entry is
                        // dropped from the shrink-folder list. For special uids such as
                        // -2147483646 the string "-2147483646" normally isn't in the list, so
                        // nothing changes.
                        ArrayList<AppInfo> appInfos = InitialData.getInstance(context).getAppList(-1, appInfo.getUid());
                        Log.d(TAG, "initDeletApp: mDownloadedAppList=" + appInfos);
                        String shrinkList = SpManager.getString(context, "sundry_config",
                                "shrink_folder_uid_list", "");
                        String uid = String.valueOf((appInfo.getUid()));
                        if (appInfos.isEmpty()) {
                            List<String> shrinkUids = new ArrayList<>(Arrays.asList(shrinkList.split(",")));
                            boolean remove = shrinkUids.remove(uid);
                            Log.d(TAG, "run: remove=" + remove);
                            if (remove) {
                                // Rebuilds the list with a trailing comma after every entry; for
                                // example "3,5" minus "5" is stored as "3,".
                                StringBuilder replaceUid = new StringBuilder();
                                for (String s : shrinkUids) {
                                    replaceUid.append(s).append(",");
                                }
                                Log.d(TAG, "run: replace=" + replaceUid.toString());
                                SpManager.putString(context, "sundry_config",
                                        "shrink_folder_uid_list", replaceUid.toString());
                            }
                        }
                        if (ChannelHelper.getChannel(context) == 21) {
                            Intent intent = new Intent(context.getPackageName() + ".refresh_local_app");
                            intent.putExtra("refresh_flag", true);
                            context.sendBroadcast(intent);
                        }
                        if (removeCallback != null) {
                            removeCallback.onStateChanged(2);
                        }
                        if (statsManager == null) {
                            statsManager = SettingsProvider.get();
                            statsManager.init(context);
                        }
                        appInfo.getUid();

                        // Decrements by one per confirmed delete, even when a branch removed
                        // several apps.
                        statsManager.setDoubleAppCount(statsManager.getDoubleAppCount() - 1);
                        // The API 11 guard adds MODE_MULTI_PROCESS so values written by other
                        // processes are re-read.
                        int countlyFileMode = Build.VERSION.SDK_INT >= 11 ? Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
                        SharedPreferences mSp = context.getSharedPreferences("statistics", countlyFileMode);
                        // Threshold is 3 * 24 * 3600 * 1000 = 259,200,000 ms, three days, which
                        // still fits in an int. A missing "mainFragmentFirstTime" defaults to now,
                        // so the difference is about 0 and no upload is scheduled.
                        if (System.currentTimeMillis()
                                - mSp.getLong("mainFragmentFirstTime", System.currentTimeMillis()) > 3 * 24 * 3600
                                * 1000) {
                            mSp.edit().putBoolean("uploadDoubleAppCount", true).commit();
                            // Clearing pending message 1 before sending it again means several
                            // deletes within a second start the upload service only once.
                            uploadHandler.removeMessages(1);
                            uploadHandler.sendEmptyMessageDelayed(1, 1000);
                        }
                    }
                };

                // The outer runnable goes to ThreadUtil.post, and its only job is to hand the
                // delete work to ThreadUtil.runOnWorker.
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        ThreadUtil.runOnWorker(runnable);
                    }
                });
            }

        });
        // createDialog can return null, so both the dismiss and the show are guarded.
        if (deleteAppDialog != null && deleteAppDialog.isShowing()) {
            deleteAppDialog.dismiss();
        }
        if (deleteAppDialog != null) {
            // Touching outside does not cancel, so the dialog ends only through one of its two
            // buttons.
            deleteAppDialog.setCanceledOnTouchOutside(false);
            deleteAppDialog.show();
        }
    }

    /**
     * @see #removeApp
     */
    @Deprecated
    public void removeAppQuietly(AppInfo appInfo) {
        removeAppLegacy(appInfo, false, null);
    }

    public void removeApp(Context context, AppInfo appInfo) {
        removeAppInternal(context, appInfo, false, null);
    }

    /**
     * @see #removeApp 推荐使用
     */
    @Deprecated
    public void removeAppLegacy(AppInfo appInfo, boolean isAutoUninstall, String from) {
        removeAppInternal(context, appInfo, isAutoUninstall, from);
    }

    /**
     * 支持传入 Context 版本
     */
    public void removeAppInternal(Context context, AppInfo appInfo, boolean isAutoUninstall, String from) {
        if (appInfo == null) {
            return;
        }
        VersionManager vm = VersionManager.getInstance();
        if (vm.hasFakeDeviceConfig(context, appInfo.getAppPackageName())) {
            SpManager.remove(context, "about_fake_device",
                    appInfo.getAppPackageName() + "_" + appInfo.getUid() + "_hint");
            SpManager.remove(context, "about_fake_device",
                    appInfo.getAppPackageName() + "_" + appInfo.getUid() + "_enabled_fake");
        }

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String gameid = appInfo.getGameId();
        // The game id is also the notification id; a non-numeric id only logs, and the removal
        // carries on.
        try {
            mNotificationManager.cancel(Integer.parseInt(gameid));
        } catch (Exception e) {
            Log.e(TAG, "parse int has exception = " + e.getMessage());
        }
        Log.d(TAG, "clickRemove: " + appInfo.isArm64() + ", " + appInfo.isRalArm64());
        // The arm64 path removes the app from both VersionManager lists (flags true and false) and
        // from the saved order. It then hands the actual cleanup to PermissionRequestActivity in
        // the "<package>.b64" app with type 3 plus path, package and user. It skips this method's
        // file deletion, shortcut removal and PlatSdk uninstall.
        if (appInfo.isArm64()) {
            vm.removeFromAppList(appInfo.getAppPackageName(), appInfo.getUid(), true);
            vm.removeFromAppList(appInfo.getAppPackageName(), appInfo.getUid(), false);

            InitialData.removeFromAppOrder(context, appInfo.getAppPackageName(), appInfo.getUid());

            notifyRemoved(isAutoUninstall);

            Intent clearIntent = new Intent();
            clearIntent.setComponent(new ComponentName(context.getPackageName() + ".b64",
                    "com.galtenor.kxqp.sdk.PermissionRequestActivity"));
            clearIntent.setPackage(context.getPackageName() + ".b64");
            clearIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            clearIntent.putExtra("type", 3);
            clearIntent.putExtra("path", appInfo.getPath());
            clearIntent.putExtra("pkg", appInfo.getAppPackageName());
            clearIntent.putExtra("user", appInfo.getUid());
            try {
                context.startActivity(clearIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent dlistUpdateIntent = new Intent(context.getPackageName() + VersionManager.dlistActionSuffix);
            dlistUpdateIntent.putExtra("type", VersionManager.MODE_SECOND);
            context.sendBroadcast(dlistUpdateIntent);
            AnimationLauncher.getInstance().unlockApp(context, appInfo);

            return;
        }

        // If the path contains the version directory name, the APK, config and plugin files are
        // deleted; otherwise only the plugin directory is. A null path also takes the plugin-only
        // branch.
        if (appInfo.getPath() != null && appInfo.getPath().contains(VersionManager.getInstance().getDirName())) {
            removeGameRes(context, appInfo);//本地资源文件
        } else {
            removeGameResDex(context, appInfo);//插件dex加载文件
        }
        removeFromList(appInfo.getAppPackageName(), appInfo.getUid());//从已安装列表移除
        // Must run before removeShortcut: it appends the uid suffix to the app name on appInfo
        // itself, and removeShortcut reads that changed name.
        addShortcutForApp(context, appInfo);//移除带启动参数的快捷方式
        removeShortcut(context, appInfo);//移除快捷方式
        // Stays 0 when the game id is not a number, which then falls in the 0..100000 range of the
        // check below.
        int gameId = 0;
        try {
            gameId = Integer.parseInt(appInfo.getGameId());
        } catch (Exception e) {
            Log.e(TAG, "parse int has exception = " + e.getMessage());
        }
        if (gameId <= 100000 && gameId >= 0 && (appInfo.getPath() == null
                || appInfo.getPath().contains(VersionManager.getInstance().getDirName()))) {
            vm.removeGameRecord(appInfo.getGameId(), appInfo.getAppPackageName(), appInfo.getUid());
        } else {
            vm.removeGameRecord(appInfo.getGameId(), appInfo.getAppPackageName(), appInfo.getUid());
        }
        // Only downloaded apps (adt "0") have their "playTime" entry removed, keyed by package
        // name.
        if ("0".equals(appInfo.getAdt())) {
            context.getSharedPreferences("playTime", Context.MODE_PRIVATE)
                    .edit()
                    .remove(appInfo.getAppPackageName()).commit();
        }

        notifyRemoved(isAutoUninstall);
        // Auto-uninstall goes through handleMultiType with type 3 and the caller's source tag; a
        // user-started delete calls uninstallApp with 0 and the uid.
        if (isAutoUninstall) {
            PlatSdk.getInstance().handleMultiType(context,
                    3,
                    appInfo.getAppPackageName(),
                    appInfo.getUid(),
                    isAutoUninstall,
                    from);
        } else {
            Log.d(TAG, "clickRemove: uninstallApp");
            PlatSdk.getInstance().uninstallApp(context, appInfo.getAppPackageName(),
                    0, appInfo.getUid());
        }

        //该 uid 下已无应用时，清空其缓存数据
        ArrayList<AppInfo> apps = InitialData.getInstance(context)
                .getAppList(-1, appInfo.getUid());
        // Once the uid has no apps left, its cached data in AppDataCache is cleared.
        if (apps != null && apps.size() == 0) {
            AppDataCache.getInstance().clear(appInfo.getUid());
        }

        Log.d(TAG, "showUninstallDialog, appInfo.getFlag()=" + appInfo.getFlag());
        String appFavor = appInfo.getFlag();
        int favFlag = 0;
        try {
            favFlag = Integer.parseInt(appFavor);
        } catch (Exception e) {
            Log.e(TAG, "parse int has exception = " + e.getMessage());
        }
        // Bit 0x80 of the numeric flag, or download status 5, asks the system to uninstall a real
        // copy of the package. For example flag "130" gives 130 & 128 = 128. The ACTION_DELETE
        // screen opens only if a launch intent exists, meaning the package is installed on the
        // device.
        if (128 == (favFlag & 0x80) || appInfo.getDownloadStatus() == 5) {
            try {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName());
                Log.d(TAG, "showUninstallDialog, intent=" + intent);
                if (intent != null) {
                    Uri uri = Uri.parse("package:" + appInfo.getAppPackageName());
                    Intent localIntent = new Intent(Intent.ACTION_DELETE, uri);
                    localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(localIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AnimationLauncher.getInstance().unlockApp(context, appInfo);

        // When the delete was started from a ShortcutActivity, that activity is closed because its
        // app no longer exists.
        if (context instanceof ShortcutActivity) {
            ((ShortcutActivity) context).finish();
        }
    }

    /**
     * Refreshes the grid unless autoRefresh is off for a batch, rebuilds ApkUtils' app cache, and
     * for auto-uninstall also broadcasts the download-list update with MODE_SECOND.
     */
    private void notifyRemoved(boolean isAutoUninstall) {
        //刷新页面
        if (autoRefresh) {
            refreshList();
        }
        ApkUtils.updateAppCache(context);
        if (isAutoUninstall) {
            Intent dlistUpdateIntent = new Intent(context.getPackageName() + VersionManager.dlistActionSuffix);
            dlistUpdateIntent.putExtra("type", VersionManager.MODE_SECOND);
            context.sendBroadcast(dlistUpdateIntent);
        }
    }

    private void refreshList() {
        // Posted to the main looper because the caller may be on a worker thread and the adapter
        // must be touched on the UI thread; a null adapter makes it a no-op.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyData();
                    DataChangeListener dataChangeListener = adapter.getDataChangeListener();
                    Log.v(TAG, "uninstallApp :" + (dataChangeListener != null));
                    if (dataChangeListener != null) {
                        dataChangeListener.onDataChanged();
                    }
                }
            }
        });
    }

    /**
     * Plugin directory layout: "<dataDir>/gameplugins/<uid>/<package>" for uid > 0, or
     * "<dataDir>/gameplugins/<package>" for uid 0 or a negative uid.
     */
    public void removeGameResDex(Context context, AppInfo appInfo) {
        File dstDexFile = new File(context.getApplicationInfo().dataDir + "/gameplugins/" +
                (appInfo.getUid() > 0 ? appInfo.getUid() + "/" : "") +
                appInfo.getAppPackageName());
        if (dstDexFile.exists()) {
            Log.d(TAG, "removeGameRes dex exists");
            deleteRecursively(dstDexFile);
        }
    }

    /**
     * Requires a non-null path; the caller only calls this after path.contains succeeded. The
     * resource root is the private "<dataDir without package name><dirName>" when the APK path
     * starts with "/data/", and otherwise "<external storage>/.<dirName>". Either way
     * "/game_res/3rd/" is appended.
     */
    public void removeGameRes(Context context, AppInfo appInfo) {
        String path = Environment.getExternalStorageDirectory().toString()
                + "/." + VersionManager.getInstance().getDirName();
        // Removing the package name from dataDir gives its parent, for example
        // "/data/user/0/<pkg>" becomes "/data/user/0/", and the version directory name is added to
        // that.
        String diffPath = context.getApplicationInfo().dataDir.replace(
                context.getPackageName(), "") + VersionManager.getInstance().getDirName();
        String gameResPath;
        if (appInfo.getPath().startsWith("/data/")) { //安装包在私有内存
            path = diffPath;
            gameResPath = path + "/game_res/3rd/";
        } else {  //安装包在公共目录
            gameResPath = path + "/game_res/3rd/";
        }

        File dstCfgFile = new File(gameResPath + "config/" + appInfo.getAppPackageName() + ".cfg");
        Log.d(TAG, "removeGameRes cfg path:" + dstCfgFile);
        if (dstCfgFile.exists()) {
            Log.d(TAG, "removeGameRes cfg exists");
            dstCfgFile.delete();
        }

        // Deletes the APK, its partial ".dload" download file and the plugin directory, each only
        // if it exists.
        File dstApkFile = new File(appInfo.getPath());
        Log.d(TAG, "removeGameRes apk path:" + dstApkFile);
        if (dstApkFile.exists()) {
            Log.d(TAG, "removeGameRes apk exists");
            dstApkFile.delete();
        }
        File dstDloadFile = new File(appInfo.getPath() + ".dload");
        if (dstDloadFile.exists()) {
            Log.d(TAG, "removeGameRes apk dload exists");
            dstDloadFile.delete();
        }
        File dstDexFile = new File(context.getApplicationInfo().dataDir + "/gameplugins/" +
                (appInfo.getUid() > 0 ? appInfo.getUid() + "/" : "") +
                appInfo.getAppPackageName());
        Log.d(TAG, "removeGameRes dex path:" + dstDexFile);
        if (dstDexFile.exists()) {
            Log.d(TAG, "removeGameRes dex exists");
            deleteRecursively(dstDexFile);
        }
    }

    public void removeFromList(String packageName, int uid) {
        // A null package, missing list or empty list returns without touching the adapter.
        if (packageName == null || installedApps == null || installedApps.isEmpty()) {
            return;
        }
        AppInfo appInfo = null;
        boolean isRemove = false;
        Iterator<AppInfo> iterator = installedApps.iterator();
        while (iterator.hasNext()) {
            appInfo = iterator.next();
            if (packageName.equals(appInfo.getAppPackageName())
                    && uid == appInfo.getUid()) {
                isRemove = true;
                break;
            }
        }
        // Only the first entry matching both package and uid is removed. The entry is removed and
        // the adapter is notified on the main thread.
        if (isRemove) {
            final AppInfo removedApp = appInfo;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Runs later on the main looper, so a worker-thread caller still sees the
                    // entry in the list right after this method returns.
                    installedApps.remove(removedApp);
                    adapter.notifyData();
                }
            });
        }
    }

    /**
     * Despite the name, this removes a launcher shortcut. First it renames appInfo: uid 0 gets the
     * "mate" string appended, and any other uid gets " " plus uid + 1, for example uid 2 turns
     * "Game" into "Game 3". The launch intent carries gameid, savePath, gamelib and flag, matching
     * a shortcut that was created with those extras.
     */
    public void addShortcutForApp(final Context context, final AppInfo appInfo) {
        if (appInfo.getUid() == 0) {
            String mate = NotchUtils.getString(context, "mate");
            appInfo.setAppName(appInfo.getAppName() + mate);
        } else {
            appInfo.setAppName(appInfo.getAppName() + " " + (appInfo.getUid() + 1));
        }

        ThreadUtil.execute(new Runnable() {

            @Override
            public void run() {
                // The existence check and the UNINSTALL_SHORTCUT broadcast run on a
                // ThreadUtil.execute task, so they happen after this method returns.
                boolean a = ApkUtils.hasShortcut(context, appInfo.getAppName());
                Log.d(TAG, "addShortCut = " + a);
                if (a) {
                    try {
                        // 创建删除快捷方式的intent广播
                        Intent shortcut = new Intent(
                                "com.android.launcher.action.UNINSTALL_SHORTCUT");
                        // 获取当前要删除快捷方式的名称，并设置
                        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appInfo.getAppName());
                        shortcut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // 快捷方式对应的启动 intent
                        Intent shortcut1 = new Intent(Intent.ACTION_MAIN);
                        shortcut1.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        shortcut1.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                        shortcut1.putExtra("gameid", appInfo.getGameId());
                        shortcut1.putExtra("savePath", appInfo.getPath());
                        shortcut1.putExtra("gamelib", appInfo.getAppPackageName());
                        shortcut1.putExtra("flag", appInfo.getFlag());
                        shortcut1.setClass(context, ShortcutActivity.class);

                        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut1);

                        context.sendBroadcast(shortcut);// 广播
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same broadcast as addShortcutForApp, but its launch intent has no extras, so it matches a
     * plain ShortcutActivity shortcut under the already-suffixed name. Failures are ignored.
     */
    private void removeShortcut(final Context context, final AppInfo appInfo) {
        String shortcutName;
        if (appInfo.getUid() == 0) {
            String mate = NotchUtils.getString(context, "mate");
            shortcutName = appInfo.getAppName();
        } else {
            // addShortcutForApp has already appended the suffix, so getAppName returns the full
            // shortcut name at this point.
            shortcutName = appInfo.getAppName();
        }

        final String finalShortcutName = shortcutName;
        ThreadUtil.execute(new Runnable() {

            @Override
            public void run() {
                // The name checked here is read when the task runs rather than captured earlier,
                // so it matches finalShortcutName only as long as nothing renames appInfo in
                // between.
                boolean a = ApkUtils.hasShortcut(context, appInfo.getAppName());
                Log.d(TAG, "addShortCut = " + a);
                if (a) {
                    try {
                        // 创建删除快捷方式的intent广播
                        Log.d("launch", "removeShortcut:" + finalShortcutName);
                        Intent shortcut = new Intent(
                                "com.android.launcher.action.UNINSTALL_SHORTCUT");
                        // 获取当前要删除快捷方式的名称，并设置
                        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, finalShortcutName);
                        shortcut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // 快捷方式对应的启动 intent
                        Intent shortcut1 = new Intent(Intent.ACTION_MAIN);
                        shortcut1.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        shortcut1.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                        shortcut1.setClass(context, ShortcutActivity.class);

                        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut1);

                        // 发送广播
                        context.sendBroadcast(shortcut);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }
}
