package com.mibelor.maid.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import androidx.fragment.app.Fragment;
import com.android.app.content.avds.AvdImageFilterManager;
import com.android.app.content.avds.NativeListAvd;
import com.mibelor.maid.ActionState;
import com.mibelor.maid.AppManager;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.RecommendItem;
import com.mibelor.maid.helper.AppAdminChecker;
import com.mibelor.maid.helper.AppPathResolver;
import com.mibelor.maid.ad.AdManager;
import com.mibelor.maid.main.ad.AppListItem;
import com.mibelor.maid.ad.AppLoadCallback;
import com.mibelor.maid.ad.AppUidRequest;
import com.mibelor.maid.ad.FlsAdHelper;
import com.mibelor.maid.ad.GridItemView;
import com.mibelor.maid.ad.LaunchAnimationManager;
import com.mibelor.maid.ad.LowEndDeviceCheck;
import com.mibelor.maid.main.ad.PrivacyManager;
import com.mibelor.maid.main.ad.VipChecker;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ChannelHelper;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragment extends Fragment implements View.OnClickListener, MainPageListener, BannerLoadListener {
    public static List<AppListItem> appList = new ArrayList<>();
    public static boolean busy = false;
    private final static String TAG = "MainFragment";
    private Context context;
    public View contentView;
    private AppAdapter adapter;
    private Activity activity;
    private GridView gridView2;
    private boolean flagK = false;
    private boolean flagL = true;
    private long[] clickTimes = new long[2];
    private boolean homeKeyPressed = false;
    int adState = -1;
    boolean isActive = true;
    int lastIndex = -1;
    private AdManager adController;
    public AppInfo mSelectedApp;
    private int adLoadState = -1;
    private boolean adLoading = false;
    private static final int MSG_FETCH_ADS = 36;
    private int adLoadCount = 0;
    ArrayList<AppInfo> allApps = new ArrayList<>();
    private AppUidRequest appLoader;
    private AppLoadCallback gridAdapter;
    ArrayList<NativeListAvd> nativeAds = new ArrayList<>();
    private SharedPreferences preferences;
    private boolean factoryInitialized = false;
    private static boolean activityIconPullEnabled = false;
    private CpuIconAdCallBack cpuAdListener = new CpuIconAdCallBack();
    public List<RecommendItem> beans = new ArrayList<>();
    private ArrayList<AppInfo> activityIconList;
    private boolean hasInstalledApp;
    private boolean adRefreshing = false;
    private int requestCount = 0;

    /**
     * Ad loading runs as a state machine on adLoadState: -1 means the ad factories are not set up,
     * 0 means setup is in progress and 1 means banners and the CPU ad may be requested. Every
     * re-post first removes any pending MSG_FETCH_ADS, so at most one fetch is queued at a time.
     */
    private void fetchAds() {
        if (adLoadState == 1) {
            if (adController == null) {
                return;
            }
            // While a load is in flight, the fetch is retried every 50 ms. When idle, banners are
            // requested only if adRefreshing is set, and the flag is cleared before the requests
            // so one refresh gives one load.
            if (!adLoading) {
                if (!adRefreshing) {
                    return;
                }
            } else {
                Log.d(TAG, "MSG_FETCH_ADS delay");
                mHandler.removeMessages(MSG_FETCH_ADS);
                mHandler.sendEmptyMessageDelayed(MSG_FETCH_ADS, 50);
                return;
            }
            adRefreshing = false;
            Log.d(TAG, "MSG_FETCH_ADS fetBannerAd");
            adController.loadAllBanners(context, MainFragment.this);
            Log.d(TAG, "MSG_FETCH_ADS fetCpuAd");
            adController.loadCpuAd(context, (ViewGroup) getView(), cpuAdListener);
            Log.d(TAG, "MSG_FETCH_ADS final");
        } else if (adLoadState == 0) {
            mHandler.removeMessages(MSG_FETCH_ADS);
            mHandler.sendEmptyMessageDelayed(MSG_FETCH_ADS, 50);
        } else {
            // The state moves to 0 before factory setup, so a fetch arriving meanwhile only waits.
            // If factoryInitialized is set, the method returns with the state still at 0 and
            // nothing queued.
            adLoadState = 0;
            if (factoryInitialized) {
                return;
            }
            Log.d(TAG, "MSG_FETCH_ADS initFactory");
            adController.loadAdFactories(context);
            if (factoryInitialized) {
                return;
            }
            Log.d(TAG, "MSG_FETCH_ADS initFactory final");
            adLoadState = 1;
            mHandler.removeMessages(MSG_FETCH_ADS);
            mHandler.sendEmptyMessageDelayed(MSG_FETCH_ADS, 50);
        }
    }

    /**
     * 安装完成后，在ui层进行相应处理
     */
    public void onInstallOver(Message message) {
        // SearchGameListUtil.recommendedApps works as an install queue: its head is the app that
        // just finished, and it is dropped here. Whatever remains decides between installing the
        // next queued app and reloading the list and launching.
        boolean addFlag = AddFlagState.isAddFlag();
        Log.d(TAG, "installOver: " + "addFlag = " + addFlag);
        if (SearchGameListUtil.recommendedApps != null && SearchGameListUtil.recommendedApps.size() > 0) {
            SearchGameListUtil.recommendedApps.get(0).setWaitInstall(0);
            SearchGameListUtil.recommendedApps.remove(0);
        }
        boolean appWaittingInstall = SearchGameListUtil.recommendedApps != null && SearchGameListUtil.recommendedApps.size() > 0;
        LogUtil.debug(TAG, "installOver: isAdding = " + AppManager.loaded + ", appWaittingInstall = " + appWaittingInstall);
        if (adapter != null) {
            adapter.setInstallingLastUseItem(false);
            if (!appWaittingInstall) {
                loadInitialApps();
                adapter.notifyDataSetChanged();
            }
        }
        LaunchAnimationManager.getInstance().reset();
        ActionState.isInstalling = false;
        if (gridAdapter != null) {
            gridAdapter.setItemsEnabled(true);
        }
        refreshAppViews();
        // arg1 carries the uid. Negative values skip the uid refresh but still reach the launch
        // logic.
        int uid = message.arg1;
        if (appLoader != null) {
            if (uid >= 0) {
                appLoader.refreshUid(uid);
            }
        }
        String pkgName = null;
        if (message.obj instanceof Bundle) {
            pkgName = ((Bundle) message.obj).getString("pkg");
        } else if (message.obj instanceof String) {
            pkgName = (String) message.obj;
        }
        if (addFlag) {
            AddFlagState.setAddFlag(false);
            InstallResultReporter.reportAddFinished(context);
        }
        if (!appWaittingInstall) {
            boolean launchAppSuccess = SpUtil.getBoolean(context, "user_phone_info", "launch_app_success", false);
            Log.d(TAG, "installOver: " + uid + ", " + pkgName + ", " + launchAppSuccess + ", " + hasInstalledApp);
            // Until a launch has been recorded as successful in "launch_app_success", every
            // finished install forces an auto-launch.
            if (!launchAppSuccess) {
                hasInstalledApp = true;
            }
            // hasInstalledApp 是判定是否需要拉起应用
            if (hasInstalledApp) {
                performAppClick(uid, pkgName);
            }
        } else {
            addAppToUid0Pre(true, 1, 0);
        }
        // pkgName is reassigned above, so a final copy is needed for the anonymous Runnable.
        final String pkgCopy = pkgName;
        // The 500 ms delay lets the list reloaded above settle before its first item is inspected.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!LowEndDeviceCheck.isLowEndDevice(context) && GuideAddUtil.hasUsedGuideApp()) {
                    LogUtil.debug(TAG, "hasUsedGuidApp = " + GuideAddUtil.hasUsedGuideApp());
                    // 如果没有过初始化，先初始化
                    if (!ChannelHelper.getInstance().isChecked(context)) {
                        ChannelHelper.getInstance().check(context);
                    }
                    GuideAddUtil.setUsedGuideApp(false);
                    boolean canAutoStart;
                    // When more apps are queued, auto-start is refused for installs that
                    // realInstallApp flagged as icon-only. The key format
                    // "add_path_only_icon_<uid>_<pkg>" must match the one written there.
                    if (SearchGameListUtil.recommendedApps.size() > 0) {
                        canAutoStart = !SpUtil.getBoolean(context, "statistic", "add_path_only_icon_" + uid + "_" + pkgCopy, false);
                    } else {
                        canAutoStart = true;
                    }
                    LogUtil.debug(TAG, "installOver: canAutoStart = " + canAutoStart);
                    if (canAutoStart) {
                        // 点击第一个图标，过滤掉非预期的包名
                        if (adapter != null && adapter.getAppInfoList() != null && adapter.getAppInfoList().size() > 0) {
                            AppInfo app = adapter.getAppInfoList().get(0);
                            LogUtil.debug(TAG, "installOver: click the first app which imports from the guide = " + app.getWaitInstall());
                            // The click happens only when the first list item is the package just
                            // installed. The success flag is written only after such a click.
                            if (app != null && pkgCopy != null && pkgCopy.equals(app.getAppPackageName())) {
                                performAppClick(0, app.getAppPackageName());
                                SpUtil.putBoolean(context, "user_phone_info", "launch_app_success", true);
                            }
                        }
                    }
                }
            }
        }, 500);
    }

    /**
     * 点击指定uid下该包名对应的图标
     */
    public void performAppClick(int uid, String pkgName) {
        // Both flags are cleared first, so one install triggers at most one click.
        PendingLaunch.setPending(false);
        hasInstalledApp = false;
        if (uid == 0) {
            if (adapter != null && gridView2 != null) {
                int startIndex = adapter.getItemViewStartIndexByType(0);
                int indexFromList = adapter.getAppIndexFromList(pkgName, uid);
                if (indexFromList != -1) {
                    // The grid position is the start index of type-0 items plus the app's index
                    // within them. For example, start 2 and index 3 give child 5. An index of -1
                    // means the package is not listed, and nothing is clicked.
                    final int position = startIndex + indexFromList;
                    gridView2.post(new Runnable() {
                        @Override
                        public void run() {
                            performChildClick(gridView2, position);
                        }
                    });
                }
            }
        } else if (gridAdapter != null) {
            for (int i = 0; i < gridAdapter.getGridViewListSize(); i++) {
                final GridItemView itemView = gridAdapter.getGridView(i);
                // Each grid view's tag must hold an integer string, or parseInt throws. Only the
                // first view whose tag equals the uid is used.
                if (itemView != null && Integer.parseInt(itemView.getTag().toString()) == uid) {
                    final int position = itemView.getAppIndex(pkgName, uid);
                    itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            performChildClick(itemView, position);
                        }
                    });
                    return;
                }
            }
        }
    }

    private void performChildClick(ViewGroup group, int index) {
        if (group != null) {
            // ViewGroup.getChildAt returns null for an out-of-range index, so a bad position
            // results in no click.
            View childAt = group.getChildAt(index);
            Log.d(TAG, "installOver: childAt=" + childAt + ",indexFromList=" + index);
            if (childAt != null) {
                childAt.performClick();
            }
        }
    }

    private void installApp(Message msg) {
        // msg.obj is expected to be {savePath, packageName} and arg1 the target uid.
        final String[] parts = (String[]) msg.obj;
        final int uid = msg.arg1;
        if (parts != null) {
            final String pkg = parts[1];
            final String[] paths = new String[]{parts[0]};
            ThreadUtil.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    AppManager.getInstance().preparePackage(pkg);
                    boolean isSavePath;
                    AppManager.getInstance().preparePackage(pkg);
                    // isSavePath marks an icon-only add, where no app is installed. Store packages
                    // get it when ApkChecker says no app needs to be made; other packages get it
                    // when the path lies under this app's package name.
                    if (PackageUtils.isFromStore(context, pkg)) {
                        isSavePath = !ApkChecker.needMakeApp(context, pkg, paths[0]);
                    } else {
                        isSavePath = paths[0].contains(context.getPackageName());
                    }
                    Log.d(TAG, "installApp: notMakeApp = " + isSavePath);
                    PostInstallHelper.checkNeedEnableGms(context, pkg);
                    realInstallApp(isSavePath, uid, parts, false);
                }
            });
        } else {
            if (adapter != null)
                adapter.setInstallingLastUseItem(false);
        }
    }

    private void realInstallApp(boolean isSavePath, final int uid, String[] parts, boolean inAssistant) {
        String savePath = parts[0];
        String pkgName = parts[1];
        Log.d(TAG, "realInstallApp notMakeApp: " + isSavePath + ", uid = " + uid + ", pkgName = " + pkgName + ", installToAssistant = " + inAssistant);
        boolean success = PackageUtils.isSystemInstalled(context, pkgName);
        boolean result;
        boolean isPkgImportFromSd = false;
        // On the icon-only path, result stays false. afterInstall is then skipped and the report
        // carries dstatus 8.
        if (isSavePath) {
            String pkg = InstallTracker.getPendingPackage();
            // The pending package is cleared only when it matches, so an unrelated pending install
            // keeps its entry.
            if (TextUtils.equals(pkg, pkgName)) {
                InstallTracker.setPendingPackage("");
                InstallTracker.getInstance(context).saveUid(uid, pkg);
            }
            InstallResultReporter.reportIconOnly(context, pkgName, uid, savePath, success);
            InstallResultReporter.reportIconOnlyResult(context, pkgName, uid, savePath, success);
            // This flag is read back in onInstallOver to block auto-start for icon-only adds. The
            // install branch below writes false under the same key.
            SpUtil.putBoolean(context, "statistic",
                    "add_path_only_icon_" + uid + "_" + pkgName,
                    true);
            result = false;
        } else {
            InstallResultReporter.reportInstall(context, pkgName, uid, savePath, success);
            SpUtil.putBoolean(context, "statistic",
                    "add_path_only_icon_" + uid + "_" + pkgName,
                    false);
            if (!TextUtils.isEmpty(savePath) && new File(savePath).exists() && savePath.contains(context.getPackageName())) {
                isPkgImportFromSd = true;
            } else {
                isPkgImportFromSd = false;
            }
            // The final argument tells installApk that the APK came from the download directory.
            result = AppManager.getInstance().installApk(context, savePath, isPkgImportFromSd, uid, true, true, true, true, inAssistant, false, savePath.contains("packages/downloadDir"));
        }
        CommonParams params = CommonParams.getInstance();
        params.init(context);
        if ((result) && CommonParams.isReady(pkgName)) {
            AppManager.getInstance().afterInstall(context, savePath, pkgName, uid);
        }

        if (!ChannelHelper.getInstance().isChecked(context))
            ChannelHelper.getInstance().check(context);

        PostInstallHelper.checkSpeedModeRemind(context, pkgName, uid);
        if (params.shouldReport(pkgName, -1, 0, uid)) {
            Map<String, String> map = new HashMap<>();
            map.put("savepath", savePath);
            map.put("dstatus", String.valueOf(result ? 1 : 8));
            map.put("importFromSdCard", String.valueOf(isPkgImportFromSd));
            map.put("inAssistant", String.valueOf(inAssistant));
            Log.d(TAG, "realInstallApp: savePath = " + savePath + ", " + isPkgImportFromSd);
            if (result) {
                // The download record is cleared only after a successful install of an APK from
                // packages/downloadDir.
                if (savePath.contains("packages/downloadDir")) {
                    AppPathResolver.clearDownloadRecord(context, pkgName);
                }
            }
            params.report("", pkgName, map, params.getUidTag(uid), true);
        }
        //记录安装过应用标识
        SharedPreferences sf = context.getSharedPreferences("first_animation", 0);
        boolean save = sf.getBoolean("not_first_animation", false);
        if (!save)
            sf.edit().putBoolean("not_first_animation", true).apply();
        PackageUtils.getInstance().onAppInstalled(context, pkgName, uid);
        // Message 22 carries the uid and package. Any earlier one is removed, so only the latest
        // install is delivered.
        mHandler.removeMessages(22);
        Message msg = mHandler.obtainMessage();
        msg.what = 22;
        msg.arg1 = uid;
        msg.obj = pkgName;

        // With an animation target, the message is sent at once. Without one, the launching flags
        // for the uid's grids are cleared and the message is delayed by 1000 ms.
        if (LaunchAnimationManager.getInstance().animationTarget != null) {
            mHandler.sendMessage(msg);
        } else {
            if (gridAdapter != null) {
                for (int i = 0; i < gridAdapter.getGridViewListSize(); i++) {
                    GridItemView gridItemView = gridAdapter.getGridView(i);
                    if (Integer.parseInt(gridItemView.getTag().toString()) == uid) {
                        gridItemView.launching = false;
                        ActionState.isLaunching = false;
                    }
                }
            }
            mHandler.sendMessageDelayed(msg, 1000);
        }
        ArrayList<AppInfo> shareApp = InitialData.getInstance(activity).getShareApps();
        ArrayList<AppInfo> shareAppList = new ArrayList<>();
        int maxUid = AppManager.getMaxUid(context);
        // This collects apps for uids 1 through maxUid inclusive; for example, maxUid 3 gives uids
        // 1, 2 and 3. Shared apps are appended after them.
        for (int i = 1; i < maxUid + 1; i++) {
            shareAppList.addAll(InitialData.getInstance(activity).getApps(-1, i));
        }
        shareAppList.addAll(shareApp);
        checkShareApps(shareAppList);
    }

    private void refreshBannerAd(boolean online) {
        Log.d(TAG, "refreshBannerAd: " + adController + ", " + adLoadState + ", " + adLoading + ", " + adRefreshing);
        if (adController == null) {
            return;
        }
        if (online) {
            adController.loadAdFactories(context);
        }
        adController.resumeAds();
        AvdImageFilterManager.getInstance().cleanBannerList();
        adController.recordShownBanner();
        // Resetting to -1 makes the next fetch run factory setup again. The banner request itself
        // still needs adLoading or adRefreshing once the state reaches 1.
        adLoadState = -1;
        mHandler.removeMessages(MSG_FETCH_ADS);
        mHandler.sendEmptyMessageDelayed(MSG_FETCH_ADS, 100);
    }

    private void parseActivityIconContent() {
        Log.d(TAG, "parseActivityIconContent: ");
        if (getActivity() == null || getActivity().isFinishing())
            return;
        // Cached content takes priority. The network is queried only when the cache is empty and
        // pulling is enabled, and a non-empty reply is cached after it is parsed.
        String content = SpUtil.getString(context, "activity_icon_sp_file", "activity_icon_content", "");
        if (!TextUtils.isEmpty(content)) {
            parseActivityIconJson(content);
        } else {
            Log.d(TAG, "pull ActivityIcon config is empty " + activityIconPullEnabled);
            if (activityIconPullEnabled) {
                CommonParams params = CommonParams.getInstance();
                params.init(context);
                params.requestActivityIcons(new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(String content) {
                        Log.d(TAG, "success");
                        if (!TextUtils.isEmpty(content)) {
                            parseActivityIconJson(content);
                            SpUtil.putString(context, "activity_icon_sp_file", "activity_icon_content", content);
                        }
                    }

                    @Override
                    public void onFailed(String errorMsg) {
                        Log.d(TAG, "onFailed = " + errorMsg);
                    }
                });
            }
        }
    }

    private void parseActivityIconJson(String content) {
        // Restricted devices leave the current activity icons unchanged.
        if (AppAdminChecker.isRestricted(context)) {
            return;
        }
        Log.d(TAG, "parseActivityIconContentNew: ");
        try {
            JSONObject jsonObject = new JSONObject(content);
            Log.d(TAG, "jsonObject = " + jsonObject);
            Log.d(TAG, "appAdapter = " + adapter);
            JSONArray iconArray = jsonObject.optJSONArray("activityIcon");
            Log.d(TAG, "activityArray = " + iconArray);
            // A missing or empty "activityIcon" array clears the adapter's icons. The adapter is
            // notified only if the list was not already empty.
            if (iconArray == null || iconArray.length() == 0) {
                if (adapter != null) {
                    List<AppInfo> iconList = adapter.getActivityIconList();
                    if (iconList != null && iconList.size() != 0) {
                        adapter.setActivityIconList(new ArrayList<AppInfo>());
                        adapter.notifyDataSetChanged();
                    }
                }
                return;
            }
            activityIconList = new ArrayList<>();
            for (int i = 0; i < iconArray.length(); i++) {
                JSONObject iconObject = iconArray.optJSONObject(i);
                Log.d(TAG, "iconObject=" + iconObject);
                // If an array element is not an object, iconObject is null. The resulting
                // exception ends the whole parse, and the adapter keeps its previous list.
                String type = iconObject.optString("type");
                // 跳过不在ACTIVITY_ICONS中的类型
                if (adapter != null) {
                    // Despite its name, isValid true means the type is absent from ACTIVITY_ICONS,
                    // and such entries are skipped. The check applies only while an adapter
                    // exists.
                    String[] exists = AppAdapter.ACTIVITY_ICONS;
                    boolean isValid = true;
                    for (String exist : exists) {
                        if (exist.equals(type)) {
                            isValid = false;
                            break;
                        }
                    }
                    if (isValid) {
                        continue;
                    }
                }

                if (NetworkUtil.isLimitedNetwork(context) || VipChecker.isVip(context) || NetworkUtil.isOverseasNetwork(context)) {
                    // vipNoShow defaults to 1, so on limited, VIP or overseas networks an icon is
                    // hidden unless the config sets it to 0. The value stored through setVipRemove
                    // defaults to 0 instead.
                    int vipNoShow = iconObject.optInt("vipNoShow", 1);
                    if (vipNoShow == 1) {
                        continue;
                    }
                }

                if (!PrivacyManager.getInstance().shouldShowPrivacyDialog(context)) {
                    // newUserNoShow also defaults to 1. When the privacy dialog is not due, an
                    // icon shows only if the config sets it to 0.
                    int newUserNoShow = iconObject.optInt("newUserNoShow", 1);
                    if (newUserNoShow == 1) {
                        continue;
                    }
                }

                AppInfo appInfo = new AppInfo(context);
                appInfo.setTag(iconObject.optInt("ownres", 0));
                appInfo.setLongClickRemove(iconObject.optInt("longClickRemove", 1));
                appInfo.setVipRemove(iconObject.optInt("vipNoShow"));
                String iconId = iconObject.optString("iconId");
                String url = iconObject.optString("url");
                if ("6".equals(type)) {
                    if (!PrivacyManager.getInstance().shouldShowPrivacyDialog(context)) continue;
                    if (VipChecker.isVipValid(context) || NetworkUtil.isOverseasNetwork(context))
                        continue;
                    String subType = iconObject.optString("subType");
                    // Type 6 with subType 2, and type 11, are served through requestRecommend
                    // instead of the list. Without an adapter they fall through and are added as
                    // ordinary icons.
                    if ("2".equals(subType)) {
                        if (adapter != null) {
                            adapter.needActivityIcon = true;
                            requestRecommend(type, iconId);
                            continue;
                        }
                    }
                } else if ("11".equals(type)) {
                    if (!PrivacyManager.getInstance().shouldShowPrivacyDialog(context)) continue;
                    if (VipChecker.isVipValid(context) || NetworkUtil.isOverseasNetwork(context))
                        continue;
                    if (adapter != null) {
                        adapter.needActivityIcon = true;
                        requestRecommend(type, iconId);
                        continue;
                    }
                }
                if (TextUtils.equals(iconId, "10036")) {
                    if (FlsAdHelper.getConfig(context) == null) {
                        continue;
                    }
                    // The url must split into exactly three parts: two keys, then the value passed
                    // to register. "a&b&c" qualifies, while "a&b&" splits into two parts, because
                    // String.split drops trailing empty strings, and is skipped.
                    String[] split = url.split("&");
                    LogUtil.debug(TAG, "parseActivityIconContentNew: split=" + Arrays.toString(split));
                    if (split.length == 3) {
                        FlsAdHelper.saveKeys(context, split[0], split[1]);
                        FlsAdHelper.register(context, CommonParams.getInstance().getToken(), split[2]);
                    } else {
                        continue;
                    }
                }
                Log.d(TAG, "TYPE = " + type);
                appInfo.setType(type);
                appInfo.setSubType(iconObject.optString("subType"));
                appInfo.setIndex(iconObject.optString("index"));
                appInfo.setGameId(iconId);
                appInfo.setAppName(iconObject.optString("iconName"));
                appInfo.setIconPath(iconObject.optString("iconPath"));
                appInfo.setUrl(url);
                activityIconList.add(appInfo);
                addIconShowStatistic(context, type, iconId, appInfo.getTag());
            }
            Log.d(TAG, "activityList size = " + activityIconList.size());
            if (adapter != null) {
                if (activityIconList.size() > 0) {
                    adapter.needActivityIcon = true;
                }
                adapter.setActivityIconList(activityIconList);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception", e);
        }
    }

    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(context.getPackageName() + ".homekey.pressed")) {
                // Each broadcast toggles the flag, so icons refresh on the first, third and later
                // odd presses only.
                if (homeKeyPressed) {
                    homeKeyPressed = false;
                } else {
                    homeKeyPressed = true;
                    refreshActivityIcons();
                }
            }
        }
    }

    private void registerDownloadReceiver2() {
        IntentFilter filter = new IntentFilter();
        // Both action names are prefixed with this app's package name, so senders must use the
        // same prefix.
        filter.addAction(context.getPackageName() + ".download.progress");
        filter.addAction(context.getPackageName() + ".download.finished");
        context.registerReceiver(downloadReceiver, filter);
    }

    private class ItemCallback implements com.mibelor.maid.main.ad.ItemCallback {
        @Override
        public void onAppSelected(AppInfo appInfo) {
            // The selection is forwarded under the app's own uid.
            sendAppStatusMessage(appInfo, appInfo.getUid());
        }
    }
}
