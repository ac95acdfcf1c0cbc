/*
 * Hosts the main grid of apps and ad items, and does nearly all of its work in a handler on the
 * main looper that switches on integer message codes. Ad loading is gated by adState: whichever of
 * messages 36 (banner and CPU ads) or 41 (splash ad) runs first loads the ad config, and the other
 * reposts itself until adState reaches 1. Message 20 rebuilds adList from InitialData, finds the
 * first items with adt "2" and adt "1", and records their indices in secondUid and firstUid;
 * messages 12 and 13 later use those indices to reorder the list before giving it to appAdapter.
 * The splash path posts showMainRunnable after splashDelayMillis, so setupMainView runs even when
 * a splash ad is requested. Download, app-list and refresh work that may take time goes to other
 * threads, while adapter and view updates stay on the handler.
 */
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import androidx.fragment.app.Fragment;

import com.mibelor.maid.AppManager;
import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.AppLauncher;
import com.mibelor.maid.SystemUtil;
import com.mibelor.maid.main.util.AdConfig;
import com.mibelor.maid.pay.AdManager;
import com.mibelor.maid.pay.CpuIconListAd;
import com.mibelor.maid.pay.FinishAnimationManager;
import com.mibelor.maid.pay.LaunchWindowAnimation;
import com.mibelor.maid.pay.PayUtil;
import com.galtenor.kxqp.avds.AvdListCallBack;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.Avds_TongjiData;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.avds.NativeListAvd;
import com.galtenor.kxqp.pay.VipManager;
import com.mibelor.maid.main.RidProvider;
import com.galtenor.kxqp.rid.listener.OnRidListener;
import com.galtenor.kxqp.ui.InitialData;
import java.util.ArrayList;

/**
 * The fragment passes itself as the listener to adCarouselManager (fetchNativeListAd,
 * fetchBannerAd) and to appAdapter.setDataChangeListener, so results from those calls come back
 * through its AdDataListener and AdActionListener methods.
 */
public class MainFragment extends Fragment implements View.OnClickListener, AdDataListener, AdActionListener {

    /**
     * Static, so it is shared by all instances. Messages 31 and 41 post showMainRunnable this many
     * milliseconds (4 s) after a splash ad request succeeds, so setupMainView runs then unless the
     * runnable is removed first.
     */
    private static int splashDelayMillis = 4000;
    /**
     * Static and shared by all instances. Every use checks it for null, so no clicks or shows are
     * counted while it is unset.
     */
    private static AdStatistics statistics;
    /**
     * Message 59 calls handleRefresh on it from a worker thread, not from the main looper.
     */
    public MainController mainController;
    /**
     * Compared with the "isCheckVn" preference in message 10. When it is empty, an optional update
     * (showDialog "2") counts as already checked and shows no dialog.
     */
    private String lastCheckedVersion;
    /**
     * Most handler cases use this without a null check, so it must be set before any message is
     * sent to the handler.
     */
    private Context context;
    private Activity activity;
    private MainPageHelper pageHelper;
    private BroadcastReceiver homeKeyReceiver;
    private GridView gridView;
    /**
     * Messages 12, 13 and 21 use it without a null check, so it must exist before those messages
     * are sent. The other cases skip their adapter work when it is null.
     */
    private ListAdAdapter appAdapter;
    /**
     * Only read by messages 36 to choose the retry delay: 100 ms when true, 50 ms when false.
     */
    private boolean badgeRequested;
    /**
     * Loads the ad config and fetches splash, banner, CPU and native list ads. Messages 12, 20,
     * 31, 36 and 41 call it, and some of them call it without a null check.
     */
    private AdManager adCarouselManager;
    /**
     * Opened lazily with the "USERINFO" name and mode 0 by messages 27, 28 and 33. Whichever of
     * them runs first creates it, and the others reuse it.
     */
    private SharedPreferences offlinePrefs;
    /**
     * Messages 12 and 20 reopen it each time before they write the numeric adp values of the
     * trylucky and ic items.
     */
    private SharedPreferences adSwitcherPrefs;
    public View contentView;
    /**
     * Set by message 20 to the first adList item with adt "2". It is not cleared when no such item
     * exists, so it can still point to an item from an earlier list.
     */
    public AppInfo tryluckyItem;
    /**
     * Set by message 20 to the first item with adt "1", and removed from adList before the native
     * list ad is fetched. Like tryluckyItem, it keeps its old value when no match is found.
     */
    public AppInfo icItem;
    /**
     * Passed to fetchSplashAd by messages 31 and 41.
     */
    public SplashAdCallback splashCallback = new SplashAdCallback();
    int currentIndex = -1;
    /**
     * Message 20 replaces this list instead of clearing it. Messages 12, 13 and 25 read and
     * reorder whatever list it holds at the time.
     */
    private ArrayList<AppInfo> adList = new ArrayList<>();
    private long adIntervalMillis = 900000L;

    /**
     * Holds -1 until the config is loaded, 0 while adCarouselManager.loadConfig is running, and 1
     * afterwards. Messages 36 and 41 share it, and while it is 0 they keep reposting themselves.
     */
    private int adState = -1;

    /**
     * Message 41 sets it to false after its splash step, including when mainShownDelayed skips
     * that step. Message 36 reposts itself every 50 ms while it is true, so banner and CPU ads are
     * requested only after the splash step.
     */
    private boolean bannerLoaded = false;
    /**
     * Checked by messages 36 and 41 before and after loadConfig, and by the RID callback, so that
     * no further ad or state work starts once it is true.
     */
    private boolean destroyed = false;
    /**
     * Posted with a delay by messages 31 and 41 as the fallback that shows the main view. Message
     * 41 removes any pending copy first, so at most one is queued from that path.
     */
    final Runnable showMainRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v("MainFragment", "showMainRunnable");
            setupMainView();
        }
    };
    /**
     * Index in adList of the first item with adt "1" at the time of the last scan by message 12 or
     * 20, or -1 if none was found or message 20 already removed that item. Readers check it
     * against the list size before using it.
     */
    private int firstUid = -1;
    /**
     * Index of the first item with adt "2" from the same scans. Message 13 reads the item at this
     * index before it removes anything, because a removal would shift the index.
     */
    private int secondUid = -1;
    /**
     * Passed to fetchCpuAd by message 36. Clicks on the CPU icon list ad come back through it.
     */
    private CpuIconListAdCallBack adCallback = new CpuIconListAdCallBack();

    /**
     * 是否刷新了所有广告
     */
    private boolean allAdRefreshed = false;
    /**
     * When true, message 41 does not fetch a splash ad. It only clears bannerLoaded, which lets
     * message 36 go ahead.
     */
    private boolean mainShownDelayed = false;
    /**
     * Reset to 0 by message 20 each time the ad list is rebuilt.
     */
    private int adCounter = 0;

    public interface MainListener {
    }

    /**
     * Receives CPU icon list ad events. Clicks are forwarded to appAdapter together with gridView
     * and counted as native ad clicks. Errors are only logged and never retried here.
     */
    public class CpuIconListAdCallBack extends AvdListCallBack {

        public CpuIconListAd adItem;

        @Override
        public void onAdLoaded(ViewGroup parentView, Avds_TongjiData tongjiData) {
        }

        @Override
        public void onAdclick(Avds_TongjiData tongjiData, NativeListAvd avd, int position) {
            // A click that arrives while there is no adapter is dropped and not counted.
            if (appAdapter == null) {
                Log.e("CpuIconListAd", "appAdapter==null in onAdclick");
                return;
            }
            appAdapter.onClikenativeListAdCcItem(avd, position, gridView);
            if (statistics != null) {
                statistics.setNativeAdClickCount(statistics.getNativeAdClickCount() + 1);
            }
        }

        @Override
        public void onError(String errorMsg, int code) {
            Log.e("CpuIconListAd", "CpuIconListAvd request failure   errorMessage:" + errorMsg + " errorCode:" + code);
        }

    }

    /**
     * Acts on every other home-key broadcast. The first one sets homeKeyPressed and refreshes the
     * activity icons, the second only resets the flag, and the third refreshes again.
     */
    class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the action built from this app's package name plus ".homekey.pressed" is
            // handled. A null action is ignored.
            if (action != null && action.equals(context.getPackageName() + ".homekey.pressed")) {
                if (homeKeyPressed) {
                    homeKeyPressed = false;
                } else {
                    homeKeyPressed = true;
                    refreshActivityIcons();
                }
            }
        }
    }

    /**
     * Bound to the main looper, so every case runs on the UI thread and may touch views and the
     * adapter. Messages 26, 36, 41 and 69 poll by reposting themselves, and they call
     * removeMessages first so that at most one copy of each is pending.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    onRequestFinish();
                    break;
                case 6: {
                    PackageManager pm = context.getPackageManager();
                    // Enables or disables the launcher component for each clone. When arg1 is 1,
                    // msg.obj holds a semicolon-separated list of clone names that should stay
                    // visible. Any other arg1 value disables the fixed component and every clone
                    // reported by ApkUtils.getCloneCount.
                    boolean useSpaceMode = (msg.arg1 == 1);
                    if (useSpaceMode) {
                        boolean[] visible = new boolean[4];
                        // A null list in space mode leaves every component unchanged.
                        String strCustomVisible = (String) msg.obj;
                        if (strCustomVisible != null) {
                            boolean bError = false;
                            // Empty parts are skipped. For example, "a;;b" splits into "a", "" and
                            // "b". If "a" maps to 0 and "b" maps to 2, clones 0 and 2 are enabled
                            // and clones 1 and 3 are disabled. Any part for which getCloneIndex
                            // returns a negative value sets bError.
                            String[] indices = strCustomVisible.split(";");
                            if (indices != null) {
                                for (int i = 0; i < indices.length; ++i) {
                                    if (indices[i].length() > 0) {
                                        int index = ApkUtils.getCloneIndex(indices[i]);
                                        if (index >= 0) {
                                            // visible has four slots, so getCloneIndex must return
                                            // less than 4 for this to work.
                                            visible[index] = true;
                                        } else {
                                            bError = true;
                                        }
                                    }
                                }
                            }
                            // If any listed name could not be mapped to a clone, the fixed
                            // component is enabled. Otherwise it is disabled. DONT_KILL_APP keeps
                            // the process running while components change.
                            if (bError) {
                                pm.setComponentEnabledSetting(new ComponentName(context.getPackageName(),
                                        "com.mibelor.maid.tii97zm69npbh"),
                                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                            } else {
                                pm.setComponentEnabledSetting(new ComponentName(context.getPackageName(),
                                        "com.mibelor.maid.tii97zm69npbh"),
                                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                            }
                            // In space mode exactly four clone components are set, while the other
                            // branch uses getCloneCount.
                            for (int i = 0; i < visible.length; ++i) {
                                if (visible[i]) {
                                    pm.setComponentEnabledSetting(new ComponentName(context.getPackageName(),
                                            ApkUtils.getCloneComponentName(i)),
                                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                                } else {
                                    pm.setComponentEnabledSetting(new ComponentName(context.getPackageName(),
                                            ApkUtils.getCloneComponentName(i)),
                                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                                }
                            }
                        }
                    } else {
                        pm.setComponentEnabledSetting(new ComponentName(context.getPackageName(),
                                "com.mibelor.maid.tii97zm69npbh"),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        int totalClone = ApkUtils.getCloneCount();
                        for (int i = 0; i < totalClone; ++i) {
                            pm.setComponentEnabledSetting(new ComponentName(context.getPackageName(),
                                    ApkUtils.getCloneComponentName(i)),
                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        }
                    }
                    break;
                }
                case 8:
                    handleApkInstall(msg);
                    break;
                case 10: {
                    // Reads the server version and dialog mode from the bundle as strings. An
                    // empty serverVersionCode clears the "isNewVersion" flag and stops here. A
                    // non-numeric serverVersionCode makes Integer.parseInt throw
                    // NumberFormatException out of handleMessage.
                    Bundle bundle = msg.getData();
                    String serverVersionCode = (String) bundle.get("serverVersionCode");
                    Log.d("MainFragment", "serverVersionCode = " + serverVersionCode);
                    String showDialog = (String) bundle.get("showDialog");//2版本有更新，3必须更新
                    if (StringUtil.isEmpty(serverVersionCode)) {
                        PrefsHelper.getInstance(context).remove("isNewVersion");
                        return;
                    }
                    int currentVersionCode = UpdateChecker.getInstance(context).getLocalVersionCode();
                    Boolean isNewVersion = UpdateChecker.getInstance(context).isNewerVersion(currentVersionCode, Integer.parseInt(serverVersionCode));
                    PrefsHelper.getInstance(context).putBoolean("isNewVersion", isNewVersion);
                    String isCheckVn = PrefsHelper.getInstance(context).getString("isCheckVn", "");
                    // without a last checked version the dialog counts as already checked
                    boolean isDialogChecked = true;
                    // For example, with lastCheckedVersion "5" and isCheckVn "5", the dialog
                    // counts as checked, so showDialog "2" shows nothing while "3" still shows the
                    // dialog. Any other showDialog value never shows one.
                    if (!TextUtils.isEmpty(lastCheckedVersion)) {
                        isDialogChecked = TextUtils.equals(isCheckVn, lastCheckedVersion);
                    }
                    //有新版本
                    if (isNewVersion) {
                        bundle.getFloat("size", 0);
                        Log.d("MainFragment", "showDialog = " + showDialog);
                        if (TextUtils.equals(showDialog, "2")) {//选择更新
                            if (!isDialogChecked) {
                                showPushDialog(bundle);
                            }
                        } else if (TextUtils.equals(showDialog, "3")) {
                            showPushDialog(bundle);
                        }

                        // Whenever a newer version exists, this broadcast is sent, whether or not
                        // a dialog was shown. It carries showDialog and from "main".
                        Intent intent = new Intent();
                        intent.setAction("HaveNewVersion");
                        intent.putExtra("msg", "msg");
                        intent.putExtra("showDialog", showDialog);
                        intent.putExtra("from", "main");
                        context.sendBroadcast(intent);
                    }
                    break;
                }
                case 12:
                    // Rescans the current adList without rebuilding it, looking only at the first
                    // item with adt "2" and the first with adt "1". An adp made only of digits is
                    // stored under the pref key from InitFactory.getPref. An empty or non-digit
                    // adp leaves the pref unchanged, and digits beyond int range make parseInt
                    // throw.
                    if (adList != null && adList.size() > 0) {
                        adSwitcherPrefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
                        for (int k = 0; k < adList.size(); k++) {
                            String adt = adList.get(k).getAdt();
                            if (adt == null || !adt.equals("2")) {
                                continue;
                            }
                            //trylucky
                            secondUid = k;
                            String adp = adList.get(k).getAdp();
                            if (!TextUtils.isEmpty(adp) && TextUtils.isDigitsOnly(adp)) {
                                adSwitcherPrefs.edit().putInt(InitFactory.getPref("trylucky", 1),
                                        Integer.parseInt(adp)).apply();
                            }
                            break;
                        }
                        boolean hasIconConfig = false;
                        //通过adt标识ic广告
                        for (int k = 0; k < adList.size(); k++) {
                            String adt = adList.get(k).getAdt();
                            if (adt == null || !adt.equals("1")) {
                                continue;
                            }
                            //图标广告cpuicon
                            firstUid = k;
                            String ad = adList.get(k).getAdp();
                            if (!TextUtils.isEmpty(ad) && TextUtils.isDigitsOnly(ad)) {
                                adSwitcherPrefs.edit().putInt(InitFactory.getPref("ic", 1), Integer.parseInt(ad))
                                        .apply();
                            }
                            hasIconConfig = true;
                            break;
                        }
                        // With an icon item, the list is left for the native list ad path. Without
                        // one, the trylucky item moves to the end. For example, [A, T, B] becomes
                        // [A, B, T], and the list is shown with needBdAd false.
                        if (hasIconConfig) {
                            adCarouselManager.fetchNativeListAd(MainFragment.this);
                        } else {
                            if (secondUid > -1 && adList != null && secondUid < adList.size()) {
                                AppInfo tryluckyAd = adList.get(secondUid);
                                adList.remove(tryluckyAd);
                                adList.add(tryluckyAd);
                            }
                            appAdapter.needAdv = true;
                            appAdapter.needBdAd = false;
                            appAdapter.setOffLineData(adList);
                            appAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 13:
                    // Stores the current time as "bdIconLastTime". The preference mode is 4
                    // (Context.MODE_MULTI_PROCESS) on API 11 and later, and 0 before that.
                    context.getSharedPreferences("statistics", Build.VERSION.SDK_INT < 11 ? 0 : 4).edit()
                            .putLong("bdIconLastTime", System.currentTimeMillis())
                            .apply();
                    if (adList != null && adList.size() > 0) {
                        // The trylucky item is read by index before the icon item is removed,
                        // because that removal would shift later indices. Then the icon item is
                        // dropped, the trylucky item moves to the end, and the list is shown with
                        // needBdAd true.
                        AppInfo tryluckyAd = null;
                        if (secondUid > -1 && secondUid < adList.size()) {
                            tryluckyAd = adList.get(secondUid);
                        }
                        if (firstUid > -1 && adList != null && firstUid < adList.size()) {
                            AppInfo iconAd = adList.get(firstUid);
                            adList.remove(iconAd);
                        }
                        if (tryluckyAd != null) {
                            adList.remove(tryluckyAd);
                            adList.add(tryluckyAd);
                        }
                        appAdapter.needAdv = true;
                        appAdapter.needBdAd = true;
                        appAdapter.setOffLineData(adList);
                        if (statistics != null) {
                            appAdapter.setStatistics(statistics);
                        }
                        appAdapter.notifyDataSetChanged();
                    }
                    break;
                case 20:
                    // && binds tighter than ||, so this runs when the user is neither paid nor a
                    // JD VIP, or when the Baidu ad has not been deleted.
                    if (!PayUtil.isPayedOrModuleEnabled(context) && !VipManager.isJdVip(context)
                            || !AdConfig.getInstance().isBaiduAdDeleted(context)) {
                        adCounter = 0;
                        if (appAdapter != null) {
                            removeOfflineItems();
                            // Either way, addAll starts from an empty list. A non-empty old list
                            // is swapped for a new object rather than cleared.
                            if (adList != null && adList.size() > 0) {
                                adList = new ArrayList<>();
                            }
                            adList.addAll(InitialData.getInstance(activity).getAdList());
                            if (adList != null && adList.size() > 0) {//获取广告的统计数据
                                // Items with adt "0" or "3" are counted per game id, and every
                                // other item is counted as another ad show. For example, [g1 adt
                                // 0, g1 adt 3, x adt 1] adds 2 to g1 and 1 to the other count.
                                for (int k = 0; k < adList.size(); k++) {
                                    AppInfo item = adList.get(k);
                                    if (item != null && ("0".equals(item.getAdt()) || "3".equals(item.getAdt()))) {
                                        if (statistics != null) {
                                            String name = item.getGameId();
                                            int value = statistics.getGameAdShowCount(name);
                                            statistics.setGameAdShowCount(name, value + 1);
                                        }
                                    } else if (statistics != null) {
                                        statistics.setOtherAdShowCount(statistics.getOtherAdShowCount() + 1);
                                    }
                                }
                            }

                            // Repeats the scan from message 12, but also keeps references to the
                            // matched items. The icon item is removed before the native list ad is
                            // fetched, so it does not appear as an ordinary grid item.
                            if (adList != null && adList.size() > 0) {
                                adSwitcherPrefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
                                for (int k = 0; k < adList.size(); k++) {
                                    String adt = adList.get(k).getAdt();
                                    if (adt == null || !adt.equals("2")) {
                                        continue;
                                    }
                                    //trylucky
                                    secondUid = k;
                                    tryluckyItem = adList.get(k);
                                    String adp = adList.get(k).getAdp();
                                    if (!TextUtils.isEmpty(adp) && TextUtils.isDigitsOnly(adp)) {
                                        adSwitcherPrefs.edit().putInt(InitFactory.getPref("trylucky", 1),
                                                Integer.parseInt(adp)).apply();
                                    }
                                    break;
                                }
                                boolean hasIconConfig = false;
                                //通过adt标识ic广告
                                for (int k = 0; k < adList.size(); k++) {
                                    String adt = adList.get(k).getAdt();
                                    if (adt == null || !adt.equals("1")) {
                                        continue;
                                    }
                                    //图标广告cpuicon
                                    firstUid = k;
                                    icItem = adList.get(k);
                                    String ad = adList.get(k).getAdp();
                                    if (!TextUtils.isEmpty(ad) && TextUtils.isDigitsOnly(ad)) {
                                        adSwitcherPrefs.edit().putInt(InitFactory.getPref("ic", 1), Integer.parseInt(ad))
                                                .apply();
                                    }
                                    hasIconConfig = true;
                                    break;
                                }
                                if (hasIconConfig) {
                                    adList.remove(icItem);
                                    firstUid = -1;
                                    adCarouselManager.fetchNativeListAd(MainFragment.this);
                                } else {
                                    // The contains check stops a tryluckyItem left over from an
                                    // earlier list from being added to this one.
                                    if (secondUid > -1 && adList != null && secondUid < adList.size() && tryluckyItem != null && adList.contains(
                                            tryluckyItem)) {
                                        adList.remove(tryluckyItem);
                                        adList.add(tryluckyItem);
                                    }
                                    appAdapter.needAdv = true;
                                    appAdapter.needBdAd = false;
                                    appAdapter.setOffLineData(adList);
                                    appAdapter.notifyDataSetChanged();
                                }
                            } else if (adList != null && adList.size() == 0) {
                                appAdapter.setOffLineData(adList);
                                appAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 21: {
                    // Attaches the adapter to the grid before loading the app list, then closes
                    // the loading dialog.
                    gridView.setAdapter(appAdapter);
                    loadAppList();
                    AppInfo info = (AppInfo) msg.obj;
                    dismissLoadingDialog();
                    break;
                }
                case 22:
                    onInstallOver(msg);
                    break;
                case 23: {
                    final String keyword = (String) msg.obj;
                    // When arg2 is 1, the message is ignored. Otherwise the item named by msg.obj
                    // gets download status 6 with progress -1.
                    boolean isBusy = msg.arg2 == 1;
                    if (isBusy) {
                        return;
                    } else {
                        if (appAdapter != null) {
                            appAdapter.setDownloadProgress(keyword, 6, -1);
                        }
                    }
                    break;
                }
                case 24: {
                    final String pkgNameProgress = (String) msg.obj;
                    final int progress = msg.arg1;
                    // When arg2 is 1, the message is ignored. At progress 100 the item gets status
                    // 1, and the app list is reloaded on a new thread rather than on this
                    // main-looper handler. Other progress values update status 0 only for a
                    // non-empty package name.
                    boolean isNotify = (msg.arg2 == 1);
                    if (isNotify) {
                        return;
                    } else {
                        if (progress == 100) {
                            if (appAdapter != null) {
                                appAdapter.setDownloadProgress(pkgNameProgress, 1, progress);
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Category 3 is used when SystemUtil.isGdEnabled is true, and
                                    // 1 otherwise. Both numeric arguments are 30000.
                                    int runAppCategory = SystemUtil.isGdEnabled() ? 3 : 1;
                                    AppManager appManager = AppManager.getInstance();
                                    appManager.init(context);
                                    appManager.getAppList(runAppCategory, 30000, 30000);
                                }
                            }).start();

                        } else {
                            if (pkgNameProgress != null && pkgNameProgress.length() > 0 && appAdapter != null) {
                                appAdapter.setDownloadProgress(pkgNameProgress, 0, progress);
                            }
                        }
                    }

                    break;
                }
                case 25: {
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                    // Downloads resume only on an available, connected Wi-Fi network. Other
                    // network types and no network do nothing.
                    boolean networkConnected = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI &&
                            networkInfo.isAvailable() && networkInfo.isConnected();
                    //检测到网络已联接
                    if (networkConnected) {
                        int size = adList.size();
                        AppManager appManager = AppManager.getInstance();
                        appManager.init(context);
                        for (int i = 0; i < size; i++) {
                            AppInfo item = adList.get(i);
                            String adt = item.getAdt();
                            // && binds tighter than ||, so an item qualifies when it has adt "0"
                            // and status 6, or when it has status 2 whatever its adt. For example,
                            // in [a adt0/6, b adt1/2, c adt1/6], a and b start downloading and c
                            // is skipped.
                            if (adt != null && "0".equals(adt) && item.getDownloadStatus() == 6
                                    || item.getDownloadStatus() == 2) {
                                // no storage path means there is not enough space left
                                if (appManager.getStoragePath(item.getAppSize()) == null) {
                                    // The loop stops at the first item without a storage path, so
                                    // later items are not tried either.
                                    break;
                                }
                                appManager.downloadApp(item.getGameId());
                                if (appAdapter != null) {
                                    appAdapter.setDownloadProgress(item.getGameId(), 2, 0);
                                }
                            }
                        }
                    }
                    break;
                }
                case 26:
                    // Polls every 500 ms until ApkUtils reports ready, then refreshes the badge
                    // count once.
                    if (!ApkUtils.isReady()) {
                        handler.removeMessages(26);
                        handler.sendEmptyMessageDelayed(26, 500);
                        break;
                    }
                    refreshBadgeCount();
                    break;
                case 27:
                    if (offlinePrefs == null) {
                        offlinePrefs = context.getSharedPreferences("USERINFO", 0);
                    }
                    RequestParamsBuilder.getInstance().update(offlinePrefs, context);
                    showOfflineDialog();
                    break;
                case 28:
                    if (offlinePrefs == null) {
                        offlinePrefs = context.getSharedPreferences("USERINFO", 0);
                    }
                    checkLoginStatus(offlinePrefs);
                    break;
                case 29:
                    // The callback checks destroyed and context first, so the RID-fetched flag and
                    // user state are not updated once the fragment is torn down.
                    RidProvider.getInstance().requestRid(context, new OnRidListener() {
                        @Override
                        public void onRidReady() {
                            if (!destroyed && context != null) {
                                PrivacyStateManager.getInstance().setRidFetched(context, true);
                                refreshUserState();
                            }
                        }
                    });
                    break;
                case 30:
                    prepareSplashContainer();
                    break;
                case 31: {
                    // When getView returns null, neither a splash ad nor the main view is set up.
                    // Unlike message 41, this does not remove an earlier pending showMainRunnable
                    // before posting a new one.
                    prepareSplashContainer();
                    ViewGroup group = (ViewGroup) getView();
                    if (group != null) {
                        if (!adCarouselManager.fetchSplashAd(group, splashCallback)) {
                            setupMainView();
                        } else {
                            handler.postDelayed(showMainRunnable, splashDelayMillis);
                        }
                    }
                    break;
                }
                case 32://刷新数据
                    if (appAdapter != null) {
                        appAdapter.notifyDataSetChanged();
                    }
                    break;
                case 33: {
                    int lastTime = msg.arg1;
                    if (offlinePrefs == null) {
                        offlinePrefs = context.getSharedPreferences("USERINFO", 0);
                    }
                    Log.d("MainFragment", "lastTime = " + lastTime);
                    showExpiryDialog(lastTime, offlinePrefs);
                    break;
                }
                case 34: {
                    String value = (String) msg.obj;
                    int arg = msg.arg1;
                    showImportDialog(value, arg);
                    break;
                }
                case 35:
                    refreshSpaceApps();
                    break;
                case 36:
                    Log.d("MainFragment", "handleMessage: MSG_FETCH_ADS = " + destroyed + ", " + adState);
                    if (destroyed) {
                        return;
                    }
                    // With the config loaded: if bannerLoaded is true, the message retries every
                    // 50 ms. If it is false and allAdRefreshed is true, banner and CPU ads are
                    // fetched once and the flag is cleared. If both are false, nothing happens
                    // until allAdRefreshed is set again.
                    if (adState == 1) {
                        if (adCarouselManager != null) {
                            if (!bannerLoaded) {
                                if (allAdRefreshed) {
                                    allAdRefreshed = false;
                                    Log.d("MainFragment", "MSG_FETCH_ADS fetBannerAd");
                                    adCarouselManager.fetchBannerAd(MainFragment.this);
                                    Log.d("MainFragment", "MSG_FETCH_ADS fetCpuAd");
                                    adCarouselManager.fetchCpuAd((ViewGroup) getView(), adCallback);
                                    Log.d("MainFragment", "MSG_FETCH_ADS final");
                                } else {
                                    return;
                                }
                            } else {
                                Log.d("MainFragment", "MSG_FETCH_ADS delay");
                                handler.removeMessages(36);
                                handler.sendEmptyMessageDelayed(36, 50);
                            }
                        }
                    } else if (adState == 0) {
                        handler.removeMessages(36);
                        handler.sendEmptyMessageDelayed(36, badgeRequested ? 100 : 50);
                    } else {
                        // The first message to see -1 marks loading, loads the config
                        // synchronously on the main thread, then sets 1 and reposts. For example,
                        // the next run 50 ms later fetches ads if bannerLoaded is false and
                        // allAdRefreshed is true.
                        adState = 0;
                        if (destroyed) {
                            return;
                        }
                        Log.d("MainFragment", "MSG_FETCH_ADS initFactory");
                        adCarouselManager.loadConfig();
                        if (destroyed) {
                            return;
                        }
                        Log.d("MainFragment", "MSG_FETCH_ADS initFactory final");
                        adState = 1;
                        handler.removeMessages(36);
                        handler.sendEmptyMessageDelayed(36, badgeRequested ? 100 : 50);
                    }
                    break;
                case 37: {
                    // Starts UploadService with the upload action. Nothing here waits for its
                    // result.
                    final Intent serviceIntent = new Intent(context, UploadService.class);
                    serviceIntent.setAction("com.galtenor.kxqp.action.upload");
                    context.startService(serviceIntent);
                    break;
                }
                case 38:
                    if (appAdapter != null) {
                        appAdapter.setmFragment(MainFragment.this);
                        if (statistics != null) {
                            appAdapter.setStatistics(statistics);
                        }
                        appAdapter.needAddPlus = false;
                        // needAddPriv is cleared when the privacy state is 1, or when the private
                        // dialog, free pay or paid condition holds. It is never cleared for state
                        // 0 or when privacy is restricted. For example, state -1 with free pay and
                        // no restriction clears it and saves state 1.
                        int has = PrivacyStateManager.getInstance().getPrivacyState(context);
                        boolean privateDialog = AdConfig.getInstance().shouldShowPrivateDialog(context);
                        if ((has == 1 || privateDialog || PayUtil.isFreePay
                                (context) || PayUtil
                                .isPayedOrModuleEnabled(context))
                                && has != 0 && !ApkUtils.isPrivacyRestricted(context)) {
                            appAdapter.needAddPriv = false;
                            if (has == -1) {
                                PrivacyStateManager.getInstance().setPrivacyState(context, 1);
                            }
                        }
                        // Spaces 1 through maxSpaceNum are collected first and space 0 is appended
                        // last. With maxSpaceNum 2, the order is getAppList(-1, 1), then (-1, 2),
                        // then (-1, 0). A positive count also schedules message 35 one second
                        // later, replacing any pending one.
                        ArrayList<AppInfo> gdtList = InitialData.getInstance(activity).getAppList(-1, 0);
                        ArrayList<AppInfo> list = new ArrayList<>();
                        int maxSpaceNum = AppLauncher.getMaxSpaceNum(context);
                        for (int i = 1; i < maxSpaceNum + 1; i++) {
                            list.addAll(InitialData.getInstance(activity).getAppList(-1, i));
                        }
                        if (maxSpaceNum > 0) {
                            handler.removeMessages(35);
                            Message message = handler.obtainMessage(35);
                            handler.sendMessageDelayed(message, 1000);
                        }
                        list.addAll(gdtList);
                        updateShareApps(list);
                        appAdapter.setDataChangeListener(MainFragment.this);
                    }
                    break;
                case 40: {
                    // msg.obj is passed on as a raw ArrayList, so the sender must put a list of
                    // AppInfo in it.
                    final ArrayList listGdt = (ArrayList) msg.obj;
                    updateShareApps(listGdt);
                    break;
                }
                case 41:
                    if (destroyed) {
                        return;
                    }
                    // When the main view display has been delayed, no splash ad is fetched, and
                    // clearing bannerLoaded lets message 36 fetch banner and CPU ads.
                    if (mainShownDelayed) {
                        bannerLoaded = false;
                        return;
                    }
                    if (adState == 1) {
                        if (adCarouselManager != null) {
                            Log.d("MainFragment", "MSG_FETCH_SPLASH fetSplashAd");
                            boolean isFetSplashAd = adCarouselManager.fetchSplashAd((ViewGroup) getView(), splashCallback);
                            bannerLoaded = false;
                            Log.d("MainFragment", "MSG_FETCH_SPLASH isFetSplashAd = " + isFetSplashAd);
                            // The pending fallback is removed first in both branches. Without a
                            // splash ad the main view is shown now, and with one it is shown
                            // splashDelayMillis later.
                            if (!isFetSplashAd) {
                                handler.removeCallbacks(showMainRunnable);
                                setupMainView();
                            } else {
                                handler.removeCallbacks(showMainRunnable);
                                handler.postDelayed(showMainRunnable, splashDelayMillis);
                            }
                        }
                    } else if (adState == 0) {
                        // While another message is loading the config, this one retries every 10
                        // ms.
                        handler.removeMessages(41);
                        handler.sendEmptyMessageDelayed(41, 10);
                    } else {
                        adState = 0;
                        if (destroyed) {
                            return;
                        }
                        Log.d("MainFragment", "MSG_FETCH_SPLASH initFactory");
                        adCarouselManager.loadConfig();
                        Log.d("MainFragment", "MSG_FETCH_SPLASH initFactory final");
                        adState = 1;

                        handler.removeMessages(41);
                        if (destroyed) {
                            return;
                        }
                        handler.sendEmptyMessageDelayed(41, 10);
                    }
                    break;
                case 54:
                    // The launch dialog is dismissed only while the launch status is set. Finish
                    // animations are cleared every time.
                    if (LaunchWindowAnimation.getInstance().isLaunchStatus()) {
                        Logger.d("MainFragment", "handleMessage: LaunchWindowAnimation disMissDialog: ");
                        LaunchWindowAnimation.getInstance().setLaunchStatus(false).dismissDialog();
                    }

                    FinishAnimationManager.getInstance().clear();

                    break;
                case 59:
                    // handleRefresh runs on a worker thread, so it must not touch views directly.
                    ThreadUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            mainController.handleRefresh();
                        }
                    });
                    break;
                case 69: {
                    // Polls every 300 ms until InitFactory returns factories for types 1, 17 and
                    // 31, then refreshes the banner ad once. Any pending copy is removed in both
                    // branches, so only one retry is queued.
                    AvdsFactory iconFactory = InitFactory.getFactoryByType(context, 1);
                    AvdsFactory listFactory = InitFactory.getFactoryByType(context, 17);
                    AvdsFactory searchFactory = InitFactory.getFactoryByType(context, 31);
                    Log.d("MainFragment", "handleMessage: ACTION_REFRESH_ALL_AD MSG_REFRESH_ALL_AD = " + iconFactory + "\n "
                            + listFactory + "\n " + searchFactory);
                    if (iconFactory != null && listFactory != null && searchFactory != null) {
                        handler.removeMessages(69);
                        refreshBannerAd(true);
                    } else {
                        handler.removeMessages(69);
                        Message msg1 = handler.obtainMessage(69);
                        handler.sendMessageDelayed(msg1, 300);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

}
