package com.mibelor.maid.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.VirtualAppManager;
import com.mibelor.maid.ad.AdConfigProvider;
import com.mibelor.maid.main.ad.AdController;
import com.mibelor.maid.ad.AdManager;
import com.mibelor.maid.main.ad.AppEntry;
import com.mibelor.maid.main.ad.ConfigManager;
import com.mibelor.maid.ad.DownloadTaskManager;
import com.mibelor.maid.main.ad.ItemCallback;
import com.mibelor.maid.ad.LaunchAnimationManager;
import com.mibelor.maid.main.ad.VipChecker;
import com.galtenor.kxqp.broadcast.HaveNewVersionReceiver;
import com.galtenor.kxqp.splash.bean.ParallelStrategyBean;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ChannelHelper;
import com.galtenor.kxqp.util.LogUtil;
import java.util.ArrayList;
import java.util.List;

// Home screen fragment holding the app grid; its handler routes messages to ad placement,
// downloads, update prompts and user-state refreshes.
public class MainFragment extends Fragment implements View.OnClickListener, AdUpdateListener, DataChangeListener {

    private static final String TAG = "MainFragment";
    private static final int MSG_UPDATE_DAY_COUNT = 1;
    private static final int MSG_PACKAGES_CHANGED = 6;
    private static final int MSG_INSTALL_APP = 8;
    private static final int MSG_SHOW_NEW_VERSION_DIALOG = 10;
    private static final int MSG_RECOMMEND_LIST = 12;
    private static final int MSG_AD_REFRESHED = 13;
    private static final int MSG_GET_AD_INFO_FAILED = 20;
    private static final int MSG_SET_ADAPTER = 21;
    private static final int MSG_INSTALL_OVER = 22;
    private static final int MSG_DOWNLOADED = 23;
    private static final int MSG_DOWNLOAD_PROGRESS = 24;
    private static final int MSG_NETWORK_CHANGE = 25;
    private static final int MSG_REFRESH_CACHED_APK = 26;
    private static final int MSG_AUTH_FAILURE = 27;
    private static final int MSG_REFRESH_USER_STATUS = 28;
    private static final int MSG_SHOW_GLOBAL_GUID = 0x1d;
    private static final int MSG_DISMISS_GLOBAL_GUID = 0x1e;
    private static final int MSG_NOTIFY_ICON_CHANGED = 32;
    private static final int MSG_SHOW_EXPIRE_DIALOG = 33;
    private static final int MSG_ADD_APP_SUCCESS = 34;
    private static final int MSG_CHECK_EMPTY_USER = 35;
    private static final int MSG_FETCH_ADS = 36;
    private static final int MSG_PRIVILEGES_LIST = 38;
    private static final int MSG_ALL_APPS_LIST = 40;
    private static final int MSG_LAUNCH_WINDOW_ANIMATION = 54;
    private static final int MSG_REFRESH_ALL_AD = 0x45;

    /**
     * Static, so it outlives any single fragment instance.
     */
    public static List<AppEntry> appList = new ArrayList<>();
    public static boolean isShown;
    public AppInfo mSelectedApp;
    public AppInfo ad;
    public View contentView;
    public static boolean fromUninstall;
    private HaveNewVersionReceiver mNewVersionReceiver;
    int adState = -1;
    int lastIndex = -1;
    private Context context;
    private Activity activity;
    private GridView gridView2;
    private AppAdapter adapter;
    private BroadcastReceiver homeKeyReceiver;
    private SharedPreferences preferences;
    private View rootView;
    private ArrayList<AppInfo> items = new ArrayList<>();
    private LinearLayout bannerLayout;
    private AdManager adController;
    private SharedPreferences mPrefs;
    private int adLoadState = -1;
    private boolean adLoading = false;
    private boolean factoryInitialized = false;
    /**
     * pos1 and locateAd index into items as it stood when scanned; -1 means no such entry was
     * found yet.
     */
    private int pos1 = -1;
    private int locateAd = -1;
    private AdConfigProvider adRequester;
    private boolean needRefreshFactory = false;
    private String cachedTag;
    boolean statisticalLaunch = true;
    private int adLoadCount = 0;
    private SharedPreferences adPrefs;

    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // Only the package-scoped action is handled; any other action, or none, is
                // ignored.
                String str1 = context.getPackageName() + ".homekey.pressed";
                if (action.equals(str1)) {
                    // The flag alternates, so icons refresh on the first broadcast and every
                    // second one after it.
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

    private class ItemClickCallback implements ItemCallback {
        @Override
        public void onAppSelected(AppInfo app) {
            // Forwards the selection with the app's own uid.
            sendAppStatusMessage(app, app.getUid());
        }
    }

    /**
     * Bound to the main looper, so every case runs on the UI thread. items, adapter and the slot
     * indices are touched only from here.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_DAY_COUNT: {
                    updateDayCount();
                    break;
                }
                case MSG_PACKAGES_CHANGED: {
                    PackageManager pm = context.getPackageManager();
                    // arg1 == 1 means obj holds a semicolon-separated package list and each alias
                    // is enabled or disabled to match it. Any other arg1 disables the extra
                    // component and every alias. A null obj changes nothing.
                    if (msg.arg1 == 1) {
                        // Exactly four flags, so getAliasIndex must return 0 to 3 for a known
                        // package; a larger index throws ArrayIndexOutOfBoundsException. Unlisted
                        // aliases end up disabled.
                        boolean[] f = {false, false, false, false};
                        String val = (String) msg.obj;
                        if (val != null) {
                            boolean isShowGame = false;
                            String[] pks = val.split(";");
                            if (pks != null) {
                                for (int i = 0; i < pks.length; i++) {
                                    // Empty segments from ";;" or a trailing ";" are skipped. For
                                    // example, "p;q;" where p maps to 2 and q is unknown enables
                                    // alias 2 and the extra component, and disables aliases 0, 1
                                    // and 3.
                                    if (pks[i].length() > 0) {
                                        int index = PackageUtils.getAliasIndex(pks[i]);
                                        if (index >= 0) {
                                            f[index] = true;
                                        } else {
                                            isShowGame = true;
                                        }
                                    }
                                }
                            }
                            if (isShowGame) {
                                // DONT_KILL_APP keeps this process running while its own launcher
                                // components are toggled.
                                pm.setComponentEnabledSetting(new ComponentName(
                                        context.getPackageName(),
                                        "com.mibelor.maid.tii97zm69npbh"),
                                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                        PackageManager.DONT_KILL_APP);
                            } else {
                                pm.setComponentEnabledSetting(new ComponentName(
                                        context.getPackageName(),
                                        "com.mibelor.maid.tii97zm69npbh"),
                                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                        PackageManager.DONT_KILL_APP);
                            }
                            for (int i = 0; i < f.length; i++) {
                                if (f[i]) {
                                    pm.setComponentEnabledSetting(new ComponentName(
                                            context.getPackageName(),
                                            PackageUtils.getAliasName(i)),
                                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                            PackageManager.DONT_KILL_APP);
                                } else {
                                    pm.setComponentEnabledSetting(new ComponentName(
                                            context.getPackageName(),
                                            PackageUtils.getAliasName(i)),
                                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                            PackageManager.DONT_KILL_APP);
                                }
                            }
                        }
                    } else {
                        pm.setComponentEnabledSetting(new ComponentName(
                                context.getPackageName(),
                                "com.mibelor.maid.tii97zm69npbh"),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP);
                        // This branch walks getAliasCount() aliases, while the list branch always
                        // walks the four flags.
                        int channelCount = PackageUtils.getAliasCount();
                        for (int i = 0; i < channelCount; i++) {
                            pm.setComponentEnabledSetting(new ComponentName(
                                    context.getPackageName(),
                                    PackageUtils.getAliasName(i)),
                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                    PackageManager.DONT_KILL_APP);
                        }
                    }
                    break;
                }
                case MSG_INSTALL_APP: {
                    installApp(msg);
                    break;
                }
                case MSG_SHOW_NEW_VERSION_DIALOG: {
                    Bundle bundle = msg.getData();
                    String serverVn = (String) bundle.get("serverVersionCode");

                    Log.d(TAG, "serverVersionCode = " + serverVn);
                    String showDialog = (String) bundle.get("showDialog");

                    // serverVersionCode must be a decimal int string; anything else makes parseInt
                    // throw NumberFormatException.
                    if (!StringUtils.isEmpty(serverVn)) {
                        int versionCode = AppUpdateChecker.getInstance(context).getVersionCode();
                        Boolean isGreater = AppUpdateChecker.getInstance(context).isGreater(versionCode, Integer.parseInt(serverVn));

                        SpHelper.getInstance(context).putBoolean("isNewVersion", isGreater.booleanValue());

                        String cacheTag = SpHelper.getInstance(context).getString("isCheckVn", "");
                        // Without a cached tag the optional prompt counts as already checked
                        boolean isCheckVN = true;
                        if (!TextUtils.isEmpty(cachedTag)) {
                            isCheckVN = TextUtils.equals(cacheTag, cachedTag);
                        }

                        // showDialog "2" prompts only when the stored "isCheckVn" value differs
                        // from cachedTag, "3" always prompts, and any other value shows nothing.
                        // The broadcast below goes out in every case where the server version is
                        // greater.
                        if (isGreater) {
                            float size = bundle.getFloat("size", 0);
                            Log.d(TAG, "showDialog = " + showDialog);
                            if (TextUtils.equals(showDialog, "2")) {
                                if (!isCheckVN)
                                    showDialogFromBundle(bundle);
                            } else if (TextUtils.equals(showDialog, "3")) {
                                showDialogFromBundle(bundle);
                            }

                            Intent intent = new Intent();
                            intent.setAction("HaveNewVersion");
                            intent.putExtra("msg", "msg");
                            intent.putExtra("showDialog", showDialog);
                            intent.putExtra("from", "main");
                            context.sendBroadcast(intent);
                        }
                    } else {
                        // An empty server version clears the flag, so a stale "isNewVersion" is
                        // not kept.
                        SpHelper.getInstance(context).remove("isNewVersion");
                    }
                    break;
                }
                case MSG_RECOMMEND_LIST: {
                    if (items != null && items.size() > 0) {
                        // Only the first entry of each type is used, because each scan breaks on
                        // its first match.
                        adPrefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
                        // adt "2" marks the lucky-draw slot, adt "1" the icon ad
                        for (int i = 0; i < items.size(); i++) {
                            String adt = items.get(i).getAdt();
                            if (adt != null && adt.equals("2")) {
                                pos1 = i;
                                String adp = items.get(i).getAdp();
                                // adp is stored only when it is all digits; a digit string beyond
                                // int range still makes parseInt throw.
                                if (!TextUtils.isEmpty(adp) && TextUtils.isDigitsOnly(adp)) {
                                    adPrefs.edit().putInt(InitFactory.getPref("trylucky", 1),
                                            Integer.parseInt(adp)).apply();
                                }
                                break;
                            }
                        }

                        boolean hasAdverResponse = false;
                        for (int i = 0; i < items.size(); i++) {
                            String adt = items.get(i).getAdt();
                            if (adt != null && adt.equals("1")) {
                                locateAd = i;
                                String adp = items.get(i).getAdp();
                                if (!TextUtils.isEmpty(adp) && TextUtils.isDigitsOnly(adp)) {
                                    adPrefs.edit().putInt(InitFactory.getPref("ic", 1),
                                            Integer.parseInt(adp)).apply();
                                }
                                hasAdverResponse = true;
                                break;
                            }
                        }
                        // With an icon ad slot, list rearrangement waits for the ad load. Without
                        // one, the lucky-draw entry moves to the end now, turning [A, L, B] into
                        // [A, B, L].
                        if (hasAdverResponse) {
                            adController.load(context, MainFragment.this);
                        } else {
                            if (pos1 > -1 && items != null && pos1 < items.size()) {
                                AppInfo appInfo = items.get(pos1);
                                items.remove(appInfo);
                                items.add(appInfo);
                            }
                            adapter.needAdv = true;
                            adapter.needBdAd = false;
                            adapter.setOffLineData(items);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case MSG_AD_REFRESHED: {
                    if (items != null && items.size() > 0) {
                        AppInfo needBdAd = null;
                        if (pos1 > -1 && pos1 < items.size()) {
                            needBdAd = items.get(pos1);
                        }
                        if (locateAd > -1 && items != null && locateAd < items.size()) {
                            AppInfo locateAppInfo = items.get(locateAd);
                            items.remove(locateAppInfo);
                        }
                        if (needBdAd != null) {
                            items.remove(needBdAd);
                            items.add(needBdAd);
                        }
                        adapter.needAdv = true;
                        adapter.needBdAd = true;
                        adapter.setOffLineData(items);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                case MSG_GET_AD_INFO_FAILED: {
                    // When the user is a VIP or the network is up, and ads are configured, the
                    // current list is kept. Otherwise it is rebuilt from offline data.
                    boolean isVip = VipChecker.isVip(context);
                    if (isVip || NetworkUtil.isAvailable(context)) {
                        if (ConfigManager.getInstance().isAdConfigured(context)) {
                            break;
                        }
                    }
                    adLoadCount = 0;
                    if (adapter != null) {
                        refreshOffLineList();
                        if (items != null && items.size() > 0) {
                            // A non-empty list is replaced rather than appended to, so the rebuilt
                            // list holds only offline entries.
                            items = new ArrayList<>();
                        }
                        items.addAll(InitialData.getInstance(activity).getOfflineApps());
                        if (items != null && items.size() > 0) {
                            for (int i = 0; i < items.size(); i++) {
                                String adt = items.get(i).getAdt();
                                if (adt != null && adt.equals("2")) {
                                    pos1 = i;
                                    mSelectedApp = items.get(i);
                                    String adp = items.get(i).getAdp();
                                    if (!TextUtils.isEmpty(adp) && TextUtils.isDigitsOnly(adp)) {
                                        adPrefs.edit().putInt(InitFactory.getPref("trylucky", 1),
                                                Integer.parseInt(adp)).apply();
                                    }
                                    break;
                                }
                            }
                            boolean hasAdverResponse = false;
                            for (int i = 0; i < items.size(); i++) {
                                String adt = items.get(i).getAdt();
                                if (adt != null && adt.equals("1")) {
                                    locateAd = i;
                                    ad = items.get(i);
                                    String adp = items.get(i).getAdp();
                                    if (!TextUtils.isEmpty(adp) && TextUtils.isDigitsOnly(adp)) {
                                        adPrefs.edit().putInt(InitFactory.getPref("ic", 1),
                                                Integer.parseInt(adp)).apply();
                                    }
                                    hasAdverResponse = true;
                                    break;
                                }
                            }
                            if (hasAdverResponse) {
                                items.remove(ad);
                                adController.load(context, MainFragment.this);
                            } else {
                                if (pos1 > -1 && items != null && pos1 < items.size()
                                        && mSelectedApp != null && items.contains(mSelectedApp)) {
                                    items.remove(mSelectedApp);
                                    items.add(mSelectedApp);
                                }
                                adapter.needAdv = true;
                                adapter.needBdAd = false;
                                adapter.setOffLineData(items);
                                adapter.notifyDataSetChanged();
                            }
                        } else if (items != null && items.size() == 0) {
                            adapter.setOffLineData(items);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case MSG_SET_ADAPTER: {
                    gridView2.setAdapter(adapter);
                    loadInitialApps();
                    AppInfo appInfo = (AppInfo) msg.obj;
                    cancelPendingDialog();
                    break;
                }
                case MSG_INSTALL_OVER: {
                    onInstallOver(msg);
                    break;
                }
                case MSG_DOWNLOADED: {
                    String title = (String) msg.obj;
                    // arg2 == 1 marks a cancelled task, and the adapter is left untouched.
                    boolean isCancel = (msg.arg2 == 1)? true : false;
                    if (isCancel) {
                        return;
                    }
                    if (adapter != null){
                        adapter.setDownloadProgress(title, 6, -1);
                    }

                    break;
                }
                case MSG_DOWNLOAD_PROGRESS: {
                    String title = (String) msg.obj;
                    int progress = msg.arg1;
                    boolean isCancel = (msg.arg2 == 1)? true : false;
                    if (isCancel) {
                        return;
                    }
                    // Below 100, a progress update needs a non-empty title. At 100 it is sent as
                    // status 1 whatever the title.
                    if (progress != 100) {
                        if (title!= null && title.length() > 0){
                            if (adapter != null){
                                adapter.setDownloadProgress(title, 0, progress);
                            }
                        }
                    } else {
                        if (adapter != null){
                            adapter.setDownloadProgress(title, 1, progress);
                        }
                    }
                    break;
                }
                case MSG_NETWORK_CHANGE: {
                    ConnectivityManager manager = (ConnectivityManager) context.
                            getSystemService(Context.CONNECTIVITY_SERVICE);
                    boolean connect = false;
                    NetworkInfo info = manager.getActiveNetworkInfo();
                    // Only an available, connected Wi-Fi network counts. Mobile data leaves
                    // connect false, so no download resumes over it.
                    if (info == null || (!(info.getType() == ConnectivityManager.TYPE_WIFI &&
                            info.isAvailable() && info.isConnected()))) {
                        connect = false;
                    } else {
                        connect = true;
                    }

                    if (connect) {
                        int count = items.size();
                        CommonParams commonParams = CommonParams.getInstance();
                        commonParams.init(context);
                        for (int i = 0; i < count; i++) {
                            AppInfo info2 = items.get(i);
                            String adt = info2.getAdt();
                            // The && parts bind first, so an entry resumes when it is adt "0" in
                            // status 6, or in status 2 whatever its adt. Status 6 is the value
                            // MSG_DOWNLOADED writes to the adapter.
                            if ((adt != null && "0".equals(adt) && info2.getDownloadStatus() == 6)
                                    || info2.getDownloadStatus() == 2) {
                                // break, not continue: the first entry with no storage path stops
                                // the loop, so later entries are not resumed either.
                                if (commonParams.getStoragePath((long) info2.getAppSize()) == null) {
                                    break;
                                }
                                commonParams.downloadApp(info2.getGameId());
                                if (adapter != null) {
                                    adapter.setDownloadProgress(info2.getGameId(), 2, 0);
                                }
                            }
                        }
                    }
                    break;
                }
                case MSG_REFRESH_CACHED_APK: {
                    if (PackageUtils.isReady()) {
                        refreshBadgeCount();
                    } else {
                        // Polls every 500 ms until PackageUtils reports ready. Removing the
                        // pending copy first keeps a single poll in the queue.
                        mHandler.removeMessages(MSG_REFRESH_CACHED_APK);
                        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_CACHED_APK, 500);
                    }
                    break;
                }
                case MSG_AUTH_FAILURE: {
                    // "USERINFO" prefs are loaded lazily and shared by the auth, status and expiry
                    // cases.
                    if (mPrefs == null) {
                        mPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                    }
                    UserUtil.getInstance().clearLocalUserInfo(mPrefs, context);
                    showOfflineDialog();
                    break;
                }
                case MSG_REFRESH_USER_STATUS: {
                    if (mPrefs == null) {
                        mPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                    }
                    checkUserStatus(mPrefs);
                    break;
                }
                case MSG_SHOW_GLOBAL_GUID: {
                    FreeTrialManager.getInstance().show(context, new GuideHelper.Callback() {
                        @Override
                        public void onFinish() {
                            // The guide callback can run after the fragment changes state, so it
                            // does nothing once the factory is initialized or context is gone.
                            if (!factoryInitialized && context != null) {
                                ChannelHelper.getInstance().setGuideShown(context, true);
                                refreshAccountState();
                            }
                        }
                    });
                    break;
                }
                case MSG_DISMISS_GLOBAL_GUID: {
                    dismissGuideDialog();
                    break;
                }
                case MSG_NOTIFY_ICON_CHANGED: {
                    if (adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                case MSG_SHOW_EXPIRE_DIALOG: {
                    int lastTime = msg.arg1;
                    if (mPrefs == null) {
                        mPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                    }
                    Log.d("MainFragment", "lastTime = " + lastTime);
                    showExpireDialog(lastTime, mPrefs);
                    break;
                }
                case MSG_ADD_APP_SUCCESS: {
                    String launchUrl = (String) msg.obj;
                    int uid = msg.arg1;
                    showAddAppDialog(launchUrl, uid);
                    break;
                }
                case MSG_CHECK_EMPTY_USER: {
                    checkEmptyUser();
                    break;
                }
                case MSG_FETCH_ADS: {
                    Log.d(TAG, "handleMessage: MSG_FETCH_ADS = " + factoryInitialized + ", " + adLoadState);
                    // Once the factory is initialized, later fetch requests are ignored.
                    if (factoryInitialized) {
                        return;
                    }
                    ParallelStrategyBean.ParallelBean bean = AdController.getParallelBean(context);
                    LogUtil.d(TAG, "handleMessage: mAdState=" + adLoadState + ", " + adLoading + ", "
                            + needRefreshFactory + ", " + bean);
                    // When a parallel strategy bean exists, only the controller is swapped and
                    // fetchAds is skipped.
                    if (bean != null && adController != null && adRequester != null) {
                        AdController controller = adRequester.getController(context, 1);
                        adController.setController(controller);
                        return;
                    }
                    fetchAds();
                    break;
                }
                case MSG_PRIVILEGES_LIST: {
                    if (adapter != null) {
                        adapter.setmFragment(MainFragment.this);
                        adapter.needAddPlus = false;
                        int channelModel = ChannelHelper.getInstance().getMode(context);
                        // needAddPriv is only cleared when a privilege condition holds, mode is
                        // not 0 and the package is not restricted. Mode -1 is then stored as 1, so
                        // the next pass takes the mode == 1 route directly.
                        if (channelModel == 1
                          || ConfigManager.getInstance().isFeatureEnabled(context)
                          || VipChecker.hasPrivilege(context)
                          || VipChecker.isVip(context)) {
                            if (channelModel != 0
                                && !PackageUtils.isRestricted(context)) {
                                adapter.needAddPriv = false;
                                if (channelModel == -1) {
                                    ChannelHelper.getInstance().setMode(context, 1);
                                }
                            }
                        }
                        ArrayList<AppInfo> appInfos = InitialData.getInstance(activity).getApps(-1, 0);

                        ArrayList<AppInfo> emuList = new ArrayList<>();
                        int maxUid = VirtualAppManager.getMaxUid(context);
                        // User ids run from 1 through maxUid inclusive, and the uid 0 list is
                        // appended last. With maxUid 2 the order is user 1, user 2, then user 0.
                        for (int i = 1; i < maxUid + 1; i++) {
                            ArrayList<AppInfo> tempList = InitialData.getInstance(activity).getApps(-1, i);
                            emuList.addAll(tempList);
                        }
                        // The empty-user check runs once, 1 s later. Removing any queued copy
                        // first keeps repeated list builds from stacking checks.
                        if (maxUid > 0) {
                            mHandler.removeMessages(MSG_CHECK_EMPTY_USER);
                            Message message = mHandler.obtainMessage(MSG_CHECK_EMPTY_USER);
                            mHandler.sendMessageDelayed(message, 1000);
                        }
                        emuList.addAll(appInfos);
                        checkShareApps(emuList);
                        adapter.setDataChangeListener(MainFragment.this);
                    }
                    break;
                }
                case MSG_ALL_APPS_LIST: {
                    ArrayList listApps = (ArrayList) msg.obj;
                    checkShareApps(listApps);
                    break;
                }
                case MSG_LAUNCH_WINDOW_ANIMATION: {
                    if (DownloadTaskManager.getInstance().isShowing()) {
                        LogUtil.d(TAG, "handleMessage: LaunchWindowAnimation disMissDialog: ");
                        // The download dialog is dismissed without animation before the launch
                        // animation finishes.
                        DownloadTaskManager.getInstance().setAnimated(false).dismiss();
                    }
                    LaunchAnimationManager.getInstance().finish();
                    break;
                }
                case MSG_REFRESH_ALL_AD: {
                    AvdsFactory factory = InitFactory.initAdFactory(context, 1);
                    AvdsFactory factory17 = InitFactory.initAdFactory(context, 17);
                    AvdsFactory factory31 = InitFactory.initAdFactory(context, 31);
                    Log.d(TAG, "handleMessage: ACTION_REFRESH_ALL_AD MSG_REFRESH_ALL_AD = " + factory + "\n " + factory17 +
                            "\n " + factory31);
                    // Retries every 300 ms until factories 1, 17 and 31 are all non-null. Clearing
                    // the queue first leaves at most one retry pending.
                    if (factory != null && factory17 != null && factory31 != null) {
                        mHandler.removeMessages(MSG_REFRESH_ALL_AD);
                        refreshBannerAd(true);
                    } else {
                        mHandler.removeMessages(MSG_REFRESH_ALL_AD);
                        Message message = mHandler.obtainMessage(MSG_REFRESH_ALL_AD);
                        mHandler.sendMessageDelayed(message, 300);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

}
