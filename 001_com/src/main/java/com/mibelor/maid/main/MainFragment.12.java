/*
 * Runs the main screen of app shortcuts. addInstalledPackages puts a package into the grid,
 * refreshBadgeCount recounts each item's badge on a worker thread and posts handler messages back,
 * and the ad callbacks and counters keep their tallies in one static SettingsStore. Several
 * confirmation dialogs (push download, forced offline, hide news) are each held in a field so a
 * new one can replace the old. The fragment keeps shared state in appAdapter, gridView, context
 * and the preference fields, and these must be set before the methods that use them.
 * initGuideViews must also run before completeGuideStep, which reads the views it finds.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.AppInfo;
import com.mibelor.maid.AppLauncher;
import com.mibelor.maid.UserSpaceData;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.pay.AppActionCallback;
import com.mibelor.maid.pay.CpuIconListAd;
import com.mibelor.maid.pay.NewsConfig;
import com.mibelor.maid.pay.NotchUtils;
import com.mibelor.maid.pay.PayActivity;
import com.mibelor.maid.pay.PayUtil;
import com.mibelor.maid.pay.AdManager;
import com.galtenor.kxqp.avds.AvdListCallBack;
import com.galtenor.kxqp.avds.Avds_TongjiData;
import com.galtenor.kxqp.avds.NativeListAvd;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.ui.InitialData;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @class MainFragment.java
 * @description 主界面
 */
public class MainFragment extends Fragment implements View.OnClickListener, AdCallbackListener, ViewClickListener {

    public View contentView;
    private View rootView;
    private GridView gridView;
    private RelativeLayout emptyLayout;
    private LinearLayout bannerLayout;
    /**
     * Holds the DownloadReceiver that registerDownloadReceiver2 registers. Each call to that
     * method assigns a new receiver here.
     */
    private DownloadReceiver adManager;
    private boolean isResumed;
    private Activity activity;
    private Context context;
    private String channelName;
    private ImageView headerImage;
    private ImageView iconImage;
    private LinearLayout adViewLayout;
    private TextView addAppText;
    private TextView addBtText;
    private FrameLayout adContainer;

    private Dialog loadingDialog = null;
    private SharedPreferences guidePrefs;
    private SharedPreferences offlinePrefs;

    private AppShortcutGridAdapter appAdapter;

    private ArrayList<AppItem> adList = new ArrayList<>();
    private int firstUid = -1;
    private int secondUid = -1;

    private AdManager adCarouselManager;

    private boolean badgeRequested;

    private boolean homeKeyPressed;

    /**
     * Set true by addInstalledPackages, both when the package is already listed and when it is
     * added.
     */
    private boolean hasInstalled;

    /**
     * Static, so every instance shares the same counters. recordAdShow creates it when it is null,
     * while recordAdClick and the list-ad click callback skip counting until it exists.
     */
    private static SettingsStore statistics;
    private static boolean sInitialized = false;

    /**
     * Sends an item reported as changed straight to launchApp, using the item's own uid rather
     * than any selected space.
     */
    private class AppItemCallback implements AppActionCallback {

        @Override
        public void onAppChanged(AppItem appInfo) {
            launchApp(appInfo, appInfo.getUid());
        }
    }

    private boolean isDeleteRecommended = false;

    public SplashAdCallback splashCallback = new SplashAdCallback();


    private CpuIconListAdCallBack adCallback = new CpuIconListAdCallBack();

    /**
     * Listens to the icon-list ad. Loading is ignored. A click is passed to the adapter together
     * with the grid, and the shared click counter goes up by one.
     */
    public class CpuIconListAdCallBack extends AvdListCallBack {

        public CpuIconListAd adItem;

        @Override
        public void onAdLoaded(ViewGroup cpuIconAdParent, Avds_TongjiData tongjiData) {

        }

        @Override
        public void onAdclick(Avds_TongjiData tongjiData, NativeListAvd nativeListAvd, int position) {
            if (appAdapter == null) {
                Log.e("CpuIconListAd", "appAdapter==null in onAdclick");
                return;
            }
            appAdapter.onClikenativeListAdCcItem(nativeListAvd, position, gridView);
            if (statistics != null) {
                // The total is read with getCountAB and written back with setValueL, so it rises
                // by exactly one per click.
                statistics.setValueL(statistics.getCountAB() + 1);
            }
        }

        @Override
        public void onError(String s, int i) {
            Log.e("CpuIconListAd", "CpuIconListAvd request failure   errorMessage:" + s + " errorCode:" + i);
        }
    }


    int currentIndex = -1;

    Dialog guideDialog;

    private void refreshViews() {


    }

    public void showNotice(MainListener listener, String title, String message, String extra, int type, Context context) {
    }

    public void showTip(String text, Context context) {
    }

    public void onContextReady(Context context) {
    }

    /**
     * Builds a non-cancelable download prompt from the push bundle. The right button closes it and
     * starts the download, while the left button's behaviour depends on showType.
     */
    private void showPushDialog(Bundle bundle) {
        String url = (String) bundle.get("url");
        bundle.getFloat("size", 0);
        String showDialog = (String) bundle.get("showDialog");

        // showType is 1 only when showDialog is exactly "3". For example, "2" gives 0 through the
        // first clause, "3" gives 1, and null or any other text gives 0.
        final int showType = TextUtils.equals(showDialog, "2") || !TextUtils.equals(showDialog, "3") ? 0 : 1;
        Dialog dialog = ApkInstaller.createDownloadDialog(context, bundle, new DialogUtil.DialogClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                // With showType 1 the left button does nothing, so the prompt can only be closed
                // with the right button, which starts the download.
                if (showType == 1) {
                    return;
                }
                if (showType == 0) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                registerDownloadReceiver2();
            }
        });
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The dialog is shown only on a live Activity, because showing a dialog on a finishing
        // Activity fails with a window error.
        if (dialog != null && context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    /**
     * Listens for DownloadManager completion and notification clicks before the download starts,
     * so the finish broadcast cannot be missed. The download starts only when channelName has
     * text.
     */
    protected void registerDownloadReceiver2() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(android.app.DownloadManager.ACTION_NOTIFICATION_CLICKED);
        if (adManager != null) {
            try {
                context.unregisterReceiver(adManager);
            } catch (IllegalArgumentException e) {
            }
        }
        adManager = new DownloadReceiver();
        context.registerReceiver(adManager, intentFilter);
        if (!StringUtils.isEmpty(channelName)&&channelName!=null) {
            ApkInstaller.startDownload(context, channelName);
        }
    }

    /**
     * Recomputes badge counts for every grid item and asks the handler to redraw only when at
     * least one count changed.
     */
    private void refreshBadgeCount() {
        if (!ApkUtils.isInitialized()) {
            Log.d("MainFragment", "checkBadgCount: not init ");
            // Before initialisation, any pending message 26 is removed and a new one is queued for
            // one second later, so only one retry is ever waiting.
            handler.removeMessages(26);
            handler.sendEmptyMessageDelayed(26, 1000L);
            return;
        }
        if (appAdapter != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on a new thread because getBadgeCount unmarshals a Parcel for every
                    // item. The adapter is checked again inside the loop in case it is cleared
                    // meanwhile.
                    boolean needUpdateBadgeCount = false;
                    if (appAdapter != null) {
                        ArrayList<AppItem> mAppList = (ArrayList<AppItem>) appAdapter.getAppInfoList();
                        if (mAppList != null && mAppList.size() > 0 && appAdapter != null) {
                            try {
                                for (AppItem item : mAppList) {
                                    if (appAdapter == null)
                                        break;
                                    // The uid is always 0, so only badges of the first space are
                                    // read here.
                                    int uid = 0;
                                    int newBadgeCount = getBadgeCount(uid, item.getAppPackageName());
                                    if (item.count != newBadgeCount) {
                                        needUpdateBadgeCount = true;
                                        item.count = newBadgeCount;
                                    }
                                }
                            } catch (Exception e) {
                            }

                        }
                    }

                    if (needUpdateBadgeCount) {
                        // Message 32 is replaced rather than added, so changes found in quick
                        // succession lead to a single refresh after 10 ms.
                        handler.removeMessages(32);
                        handler.sendEmptyMessageDelayed(32, 10L);
                    }
                }
            }).start();
        }

    }

    /**
     * 关闭加载对话框
     */
    private void dismissLoadingDialog() {
        // The dialog is cancelled and cleared only while the activity is alive. Otherwise the
        // reference is left in place.
        if (loadingDialog != null
                && activity != null
                && !activity.isFinishing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    /**
     * 读取红点个数
     */
    private int getBadgeCount(int selectedUid, String packageName) {
        // The cached bytes are read as a Parcel: an int flag, and when it is 1, a SparseArray
        // keyed by uid of maps from package name to count. For example, uid 0 mapped to {pkg=3}
        // gives 3 for that package.
        try {
            byte[] payload = AppDataCache.getInstance().getBadgeData();
            if (payload == null) {
                return 0;
            }
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(payload, 0, payload.length);
            parcel.setDataPosition(0);
            if (1 == parcel.readInt()) {
                SparseArray<HashMap<String, Integer>> badges = parcel.readSparseArray(
                        UserSpaceData.class.getClassLoader());
                // A missing uid, a missing package or a flag other than 1 all give 0, the same
                // result as having no cached data.
                HashMap<String, Integer> pkgBadge = badges.get(selectedUid);
                if (pkgBadge == null) {
                    parcel.recycle();
                    return 0;
                }
                Integer count = pkgBadge.get(packageName);
                if (count == null) {
                    parcel.recycle();
                    return 0;
                }
                int c = count;
                parcel.recycle();
                return c;
            } else {
                parcel.recycle();
            }
        } catch (Exception e) {

        }
        return 0;

    }

    private Dialog offlineNoticeDialog;

    /**
     * Shows the forced-offline notice and clears OFFLINE_NOTICE first, so the notice is not raised
     * again from that flag.
     */
    public void showOfflineDialog() {

        offlinePrefs.edit().putBoolean("OFFLINE_NOTICE", false).apply();
        // A notice already on screen is closed before a new one is built, so only one is visible.
        if (offlineNoticeDialog != null && offlineNoticeDialog.isShowing()) {
            offlineNoticeDialog.dismiss();
        }
        String dialog_offline = NotchUtils.getString(context, "force_off_line");
        String dialog_cancel = NotchUtils.getString(context, "dialog_cancel");
        String user_login = NotchUtils.getString(context, "user_login");
        offlineNoticeDialog = DialogUtil.createConfirmDialog(context, dialog_offline, false, dialog_cancel, user_login, new DialogUtil.DialogClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                // Cancel puts back the main_vip icon and rebuilds the views. Login opens
                // LoginActivity instead.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (iconImage != null) {
                    iconImage.setImageResource(NotchUtils.getDrawableId(context, "main_vip"));
                }
                initViews();
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
        });
        if (offlineNoticeDialog != null) {
            offlineNoticeDialog.setCancelable(false);
        }
        if (offlineNoticeDialog != null && !offlineNoticeDialog.isShowing()) {
            offlineNoticeDialog.show();
        }

    }

    /**
     * 关闭引导对话框
     */
    private void dismissGuideDialog() {
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
        }
    }

    /**
     * View ids are looked up by resource name at runtime, and 0 means the name was not found, so
     * that view is left unset.
     */
    private void initGuideViews() {
        int rl_guide = NotchUtils.getViewId(context, "rl_guide");
        if (rl_guide != 0 && rootView != null) {
            adContainer = rootView.findViewById(rl_guide);
            if (adContainer != null) {
                // A tap anywhere on the guide overlay moves the guide forward one step.
                adContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        completeGuideStep();
                    }
                });
            }
        }
        int id_tv_app_add = NotchUtils.getViewId(context, "tv_app_add");
        if (id_tv_app_add != 0) {
            addAppText = rootView.findViewById(id_tv_app_add);
        }
        int id_tv_bt_add = NotchUtils.getViewId(context, "tv_bt_add");
        if (id_tv_bt_add != 0) {
            addBtText = rootView.findViewById(id_tv_bt_add);
        }
    }

    /**
     * Returns true when a visible guide step was consumed and hidden, and false when the guide is
     * not on screen or its views are missing.
     */
    private boolean completeGuideStep() {
        if (adContainer == null
                || adContainer.getVisibility() != View.VISIBLE
                || addAppText == null
                || addBtText == null) {
            return false;
        }
        // The add-button hint wins over the text hint. The text hint is told apart only by
        // comparing its text with the click_add_multi_app or click_start_multi_app strings.
        if (addBtText.getVisibility() == View.VISIBLE) {
            addBtText.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
            guidePrefs.edit().putBoolean("add_multi_app", true).apply();
            return true;
        } else if (addAppText.getVisibility() == View.VISIBLE
                && TextUtils.equals(addAppText.getText().toString(), NotchUtils.getString(context, "click_add_multi_app"))) {
            addAppText.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
            guidePrefs.edit().putBoolean("add_multi_app", true).apply();
            return true;
        } else if (addAppText.getVisibility() == View.VISIBLE
                && TextUtils.equals(addAppText.getText().toString(), NotchUtils.getString(context, "click_start_multi_app"))) {
            addAppText.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
            // The start step also records start_multi_app and has_entered, so it marks the guide
            // as finished, not just the add step.
            guidePrefs.edit().putBoolean("add_multi_app", true).apply();
            guidePrefs.edit().putBoolean("start_multi_app", true).apply();
            guidePrefs.edit().putBoolean("has_entered", true).apply();
            return true;
        }
        return false;
    }

    /**
     * Deletes the file whose name matches exactly in an apk folder. That folder is under external
     * Downloads when storage is mounted, and under the app data dir otherwise. For example,
     * "a.apk" on mounted storage resolves to <external>/Download/apk/a.apk.
     */
    private void deleteApkFiles(final String name) {
        String downloadPath;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            downloadPath = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
        } else {
            downloadPath = context.getApplicationInfo().dataDir + "/";
        }
        downloadPath = downloadPath + "apk/";
        File apkDir = new File(downloadPath);
        if (apkDir.exists()) {
            File[] files = apkDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.equals(name);
                }
            });
            // listFiles returns null when the directory cannot be read, so that case counts as
            // zero files. Results of delete are ignored.
            int length = files != null ? files.length : 0;
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    files[i].delete();
                }
            }
        }
    }

    public interface MainListener {

    }

    /**
     * Adds one to the show counter for slot index, read with getValueP and written with setValueI,
     * and creates and initialises the shared store on first use.
     */
    private void recordAdShow(int index) {
        if (statistics != null) {
            int count = statistics.getValueP(index, 1);
            count++;
            statistics.setValueI(count, index, 1);
        } else {
            statistics = SettingsStoreFactory.create();
            statistics.initStore(context);
            int count = statistics.getValueP(index, 1);
            count++;
            statistics.setValueI(count, index, 1);
        }
    }

    /**
     * Shows the ad platform and id as a toast, only when the ad_debug flag in user_phone_info is
     * true.
     */
    private void logAdDebug(int position, String id) {
        boolean showDebug = PrefsUtil.getBoolean(context, "user_phone_info", "ad_debug", false);
        if (showDebug) {
            String info = "平台:" + position + ", Id:" + id;
            ToastUtil.show(context, info);
        }
    }

    /**
     * Adds one to the click counter, read with getValueW and written with setValueM, but only when
     * the store already exists.
     */
    private void recordAdClick(int index) {
        if (statistics != null) {
            int count = statistics.getValueW(index, 1);
            count++;
            statistics.setValueM(count, index, 1);
        }
    }

    /**
     * Sends event 175 with a count of 1 for a non-empty url. A failure while sending is only
     * printed.
     */
    private void reportStat(String logUrl, int time) {
        if (!TextUtils.isEmpty(logUrl)) {
            try {
                EventTracker.getInstance().newEvent().setEventId(175)
                        .setTime(time).setCount(1).setUrl(logUrl).send(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private int newsSwitch = 0;
    private SharedPreferences newsPreferences;
    private Dialog newsDialog;

    /**
     * Decides whether news may show. It must not be switched off by the iconnews value, must be
     * enabled in NewsConfig, and the user must be neither paid nor VIP.
     */
    private boolean shouldShowNews() {
        String stringExtra = context.getSharedPreferences("jrttStream", Context.MODE_PRIVATE).getString("jrttNewsAndChannels", "");
        if (!TextUtils.isEmpty(stringExtra)) {
            try {
                JSONObject jsonObject = new JSONObject(stringExtra);
                JSONArray jsonarr = jsonObject.optJSONArray("switch");
                if (jsonarr != null) {
                    if (jsonarr.length() > 0) {
                        // Each element overwrites newsSwitch, so the last one wins. For example,
                        // [{iconnews:1},{iconnews:0}] leaves 0 and does not switch news off.
                        for (int i = 0; i < jsonarr.length(); i++) {
                            JSONObject jsonObject1 = (JSONObject) jsonarr.get(i);
                            newsSwitch = jsonObject1.optInt("iconnews");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // newsSwitch is a field, so when the stored JSON is empty or fails to parse, the value
        // from an earlier call is still used.
        return newsSwitch != 1 && NewsConfig.getInstance().isNewsEnabled(context) && !PayUtil.isPaid(context) && !VipManager.isVip(context);
    }

    /**
     * Asks for confirmation before hiding news. Paid or VIP users have the view hidden and the
     * news preference set to 0, and everyone else is sent to PayActivity.
     */
    public void showNewsHideDialog(final Context dialogContext) {
        Log.d("MainFragment", "showCustomDialog = " + newsDialog);
        // Any earlier dialog is closed first so two prompts never stack.
        dismissNewsDialog();
        dialogContext.getResources();
        String info = "确定要隐藏新闻吗";
        String cancel = "取消";
        String yes = "确定";
        newsDialog = DialogUtil.createConfirmDialog(dialogContext, info, false, cancel, yes, new DialogUtil.DialogClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                dismissNewsDialog();
            }

            @Override
            public void onClickRight(Dialog dialog) {
                dismissNewsDialog();
                if (PayUtil.isPaid(dialogContext) || VipManager.isVip(dialogContext)) {
                    adViewLayout.setVisibility(View.GONE);
                    newsPreferences.edit().putInt("news", 0).apply();
                } else {
                    startTargetActivity(dialogContext, PayActivity.class);
                }
            }
        });
        // Clears the field however the dialog closes, so showDialogIfAlive and dismissNewsDialog
        // never act on a stale dialog.
        newsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (newsDialog == dialog) {
                    newsDialog = null;
                }
            }
        });
        showDialogIfAlive(dialogContext);
    }

    /**
     * Shows newsDialog only for a live Activity context that is not already showing it. A failure
     * from show is logged, not thrown.
     */
    private void showDialogIfAlive(Context context) {
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = ((Activity) context);
        if (!newsDialog.isShowing() && activity != null && !activity.isFinishing()) {
            try {
                newsDialog.show();
            } catch (Exception e) {
                Log.e("MainFragment", "showDialog", e);
            }
        }
    }

    /**
     * The reference is cleared after a dismiss or a failure. A dialog that is not showing stays
     * referenced until its dismiss listener runs.
     */
    public void dismissNewsDialog() {
        try {
            if (newsDialog != null && newsDialog.isShowing()) {
                newsDialog.dismiss();
                newsDialog = null;
            }
        } catch (Exception e) {
            Log.e("MainFragment", "dismissDialog()", e);
            newsDialog = null;
        }
    }

    /**
     * Raises the stored user_max_space_num to uid when uid is above the current limit, and never
     * lowers it. For example, a limit of 3 with uid 5 stores 5, while uid 2 changes nothing.
     */
    private void checkUidSpace(int uid) {
        int limit = AppLauncher.getMaxSpaceNum(context);
        Log.d("MainFragment", String.format("MainFragment/checkUid:thread(%s) uid (%s) currentMax(%s) add uid",
                Thread.currentThread().getName(), uid, limit));
        if (uid > limit) {
            SharedPreferences preferences = context.getSharedPreferences("space_data", Context.MODE_PRIVATE);
            preferences.edit().putInt("user_max_space_num", uid).apply();
        }
    }

    /**
     * Adds only the first package of the list. height is used as the target uid, and width selects
     * extra behaviour: 100 checks for an existing entry, and 2 records the path and drops
     * recommended icons.
     */
    public void addInstalledPackages(List<String> pkgList, int width, int height) {
        Log.d("MainFragment", "createListForInstall: " + width + ", " + height);
        if (pkgList == null || pkgList.isEmpty()) {
            Log.d("MainFragment", "createListForInstall: pkgList is empty");
            return;
        }

        if (context == null) {
            context = r();
        }
        String pkgName = pkgList.get(0);
        int uid = height;
        // With width 100, uid 0 also includes the type-1 list. A package already present is
        // highlighted and the method returns without adding a duplicate.
        if (width == 100 && pkgList != null && pkgList.isEmpty() == false) {
            if (TextUtils.equals(pkgName, "com.tencent.mm")) {
                ApkDownloadManager.getInstance().setWechatAdded(true);
            }
            InitialData initialData = InitialData.getInstance(context);
            ArrayList<AppItem> infoList = initialData.getAppList(-1, uid);
            if (uid == 0) {
                InitialData d0 = InitialData.getInstance(context);
                ArrayList<AppItem> infoListDsp = d0.getAppListByType(1);
                if (infoListDsp != null) {
                    infoList.addAll(infoListDsp);
                }
            }
            for (AppItem item : infoList) {
                if (TextUtils.equals(item.getAppPackageName(), pkgName)) {
                    hasInstalled = true;
                    Log.d("MainFragment", "createListForInstall: has install");
                    highlightInstalledApp(uid, pkgName);
                    return;
                }
            }
        }
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(pkgName, 0);
            if (info != null) {
                Drawable icon = null;
                ApplicationInfo applicationInfo = info.applicationInfo;
                String str = applicationInfo.loadLabel(pm).toString();
                // The installed APK path is used unless an imported copy is recorded and still
                // exists on disk, in which case that file is used and the item is flagged as
                // imported.
                String path = ApkUtils.getInstance().getApkPath(pkgName);
                boolean hasImported = false;
                if (ApkDownloadManager.hasImportedApk(context, pkgName)
                        && ApkDownloadManager.getImportedInfo(context, pkgName) != null) {
                    String importPath = ApkDownloadManager.getImportedApkPath(context, pkgName);
                    File file = new File(importPath);
                    if (file.exists()) {
                        path = importPath;
                        hasImported = true;
                    }
                }
                AppItem sItem = new AppItem(context);
                sItem.setUid(uid);
                sItem.setAppName(str);
                sItem.setAppPackageName(pkgName);
                sItem.setPath(path);
                sItem.setImportFromSdCard(hasImported);
                VersionManager versionManager = VersionManager.getInstance();
                versionManager.init(context);
                String iconPath = versionManager.getBasePath() + "game_res/3rd/icon/" + pkgName + ".png";
                File file = new File(iconPath);
                // A bundled icon file takes priority. Only when it is missing is the system icon
                // loaded and turned into a bitmap, and the icon path is set either way.
                if (!file.exists()) {
                    icon = applicationInfo.loadIcon(pm);
                    if (icon != null) {
                        Bitmap bitmap = ApkUtils.drawableToBitmap(icon);
                        if (bitmap != null) {
                            sItem.setIcon(bitmap);
                        }
                    }
                }
                sItem.setIconPath(iconPath);
                sItem.setWaitInstall(1);

                if (width == 2) {
                    PathRecorder.recordType(width);
                    PathRecorder.recordPackage(sItem.getAppPackageName());
                    deleteRecommIcon();
                }

                // For uid 0 the item is placed at position 0 when absent, and the grid is notified
                // only if the list actually changed.
                if (appAdapter != null && uid == 0) {
                    List<AppItem> items = appAdapter.getAppInfoList();
                    if (sItem.getAppPackageName() == null) {
                        return;
                    }
                    boolean add = addIfAbsent(items, sItem, 0);
                    if (emptyLayout != null && emptyLayout.getVisibility() == View.GONE) {
                        setAdContainerVisibility(View.VISIBLE);
                    }
                    if (add) {
                        appAdapter.notifyDataSetChanged();
                    }
                }
                hasInstalled = true;
                // Every uid goes through addAppToGridView. The icon animation and last-used
                // highlight below apply only to uid 0.
                addAppToGridView(sItem, uid);
                if (appAdapter != null && uid == 0) {
                    ListAdAdapter adapter = appAdapter.getIconAnimation();
                    Log.d("MainFragment", "addAppToUid0: " + adapter);
                    if (adapter != null) {
                        adapter.setPlaying(true);
                    }

                    appAdapter.setInstallingLastUseItem(true);
                    appAdapter.lastUseItemAnimation();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Empties the shared recommendation list in place, saves has_delete_recomm_mm so the clearing
     * is remembered, and redraws the grid.
     */
    private void deleteRecommIcon() {
        List<AppInfo> recommList = AppShortcutGridAdapter.recommNum;
        if (recommList != null && recommList.size() > 0) {
            recommList.clear();
            AppShortcutGridAdapter.recommNum = recommList;
        }
        PrefsUtil.putBoolean(context, "has_delete_recomm_mm", "has_delete_recomm_mm", true);

        Log.d("MainFragment", "deleteRecommIcon: AppShortcutGridAdapter.recommNum");
        if (appAdapter != null)
            appAdapter.notifyDataSetChanged();
    }


    /**
     * Responds only to the action made of the package name plus ".homekey.pressed", and toggles
     * homeKeyPressed on each one.
     */
    class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String itemAction = intent.getAction();
            String targetAction = context.getPackageName() + ".homekey.pressed";
            if (itemAction != null && itemAction.equals(targetAction)) {
                // Icons refresh only when the flag goes from false to true. So the first broadcast
                // refreshes, the second just resets the flag, and the third refreshes again.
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
