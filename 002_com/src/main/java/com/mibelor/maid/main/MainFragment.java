package com.mibelor.maid.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdImageFilterManager;
import com.android.app.content.avds.AvdListCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.FactoryData;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.NativeListAvd;
import com.android.util.encrypt.AES;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.broadcast.HaveNewVersionReceiver;
import com.galtenor.kxqp.info.AppInfoHelper;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.splash.bean.ParallelStrategyBean;
import com.galtenor.kxqp.stream.bean.StreamChannelBean;
import com.galtenor.kxqp.stream.util.StreamManager;
import com.galtenor.kxqp.stream.util.TouTiaoStreamNet;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ChannelHelper;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.JsonUtil;
import com.galtenor.kxqp.util.ProcessConfig;
import com.galtenor.kxqp.util.Reflecting;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.mibelor.maid.ActionState;
import com.mibelor.maid.AppInstallUtil;
import com.mibelor.maid.AppManager;
import com.mibelor.maid.BadgeInfo;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.DownloadService;
import com.mibelor.maid.DownloadTracker;
import com.mibelor.maid.GameInfo;
import com.mibelor.maid.HelpDataLoader;
import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.R;
import com.mibelor.maid.RecommendItem;
import com.mibelor.maid.ShareActivity;
import com.mibelor.maid.UidHelper;
import com.mibelor.maid.ViewBackgroundUtil;
import com.mibelor.maid.VirtualAppManager;
import com.mibelor.maid.ad.AdConfigProvider;
import com.mibelor.maid.ad.AdManager;
import com.mibelor.maid.ad.ApkDownloadTask;
import com.mibelor.maid.ad.AdController;
import com.mibelor.maid.ad.AppLoadCallback;
import com.mibelor.maid.ad.AppUidRequest;
import com.mibelor.maid.ad.BannerItem;
import com.mibelor.maid.ad.BannerPager;
import com.mibelor.maid.ad.ChannelManager;
import com.mibelor.maid.ad.DownloadTaskManager;
import com.mibelor.maid.ad.FloatView;
import com.mibelor.maid.ad.FlsAdHelper;
import com.mibelor.maid.ad.GridItemView;
import com.mibelor.maid.ad.HideNewsActivity;
import com.mibelor.maid.ad.LaunchAnimationManager;
import com.mibelor.maid.ad.LowEndDeviceCheck;
import com.mibelor.maid.ad.ShareHelper;
import com.mibelor.maid.ad.SpaceNotifier;
import com.mibelor.maid.admin.AppAdminChecker;
import com.mibelor.maid.common.AppPathResolver;
import com.mibelor.maid.main.BaseTask;
import com.mibelor.maid.main.ad.BannerParallelStrategy;
import com.mibelor.maid.main.ad.FloatViewManager;
import com.mibelor.maid.main.ad.GuideListener;
import com.mibelor.maid.main.ad.GuideOverlay;
import com.mibelor.maid.main.ad.HeaderView;
import com.mibelor.maid.main.ad.PayActivity;
import com.mibelor.maid.main.ad.VipChecker;
import com.mibelor.maid.main.ad.VipPayActivity;
import com.mibelor.maid.ad.CpuNativeAd;
import com.mibelor.maid.process.VmLoader;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

// Home screen fragment holding the app grid; its handler routes messages to ad placement,
// downloads, update prompts and user-state refreshes.
// Main screen fragment: adding apps, the news, offline and guide dialogs, and badge counts.
// Main screen fragment: banner and icon ad callbacks, home key handling and app selection.
/**
 * 游戏空间主页面
 * 主界面首页。
 * 负责应用网格、横幅广告、新手引导以及流式频道管理。
 * Main screen fragment. It wires up the home-key receiver, the app list and ads, and checks the
 * account with the server, which can raise a VIP expiry dialog.
 * Fragment for the main app grid. Broadcast receivers are registered in several places, and
 * onDestroy releases each one inside its own try so that one failure does not stop the rest.
 */
public class MainFragment extends Fragment implements View.OnClickListener, DataChangeListener,
        PageVisibleListener, AppListRefresher {


    private static final String TAG = "MainFragment";
    /**
     * Codes for mHandler's switch. Several callers send raw numbers instead, and these map onto
     * the constants: 1 day count, 6 packages changed, 8 install, 20 ad info failed, 21 set
     * adapter, 22 install over, 23 and 24 download error and progress, 25 network, 26 cached apk,
     * 27 auth failure, 28 user status, 32 icon changed, 35 empty user, 36 fetch ads, 40 all apps,
     * 54 launch animation, 69 refresh all ads.
     */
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
    /**
     * 0x1d is 29; onPageVisible sends 29 the first time the page becomes visible after each stop,
     * which shows the global guide dialog. 0x1e is 30 and dismisses it.
     */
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
    /**
     * 0x45 is 69, the same code appActionReceiver reposts every 300 ms while any of the three ad
     * factories is still missing.
     */
    private static final int MSG_REFRESH_ALL_AD = 0x45;

    public static List<AppInfo> appList = new ArrayList<>();
    public static boolean isShown;
    /**
     * Entry with adt "2" found by MSG_GET_AD_INFO_FAILED; that path and
     * NativeListCallBack.onAdLoaded move this object to the end of items so the lucky-draw slot
     * sits last.
     */
    public AppInfo mSelectedApp;
    /**
     * Entry with adt "1" found by MSG_GET_AD_INFO_FAILED; it is removed from items before the ad
     * controller loads real icon ads in its place.
     */
    public AppInfo ad;
    public View contentView;
    public static boolean fromUninstall;
    private HaveNewVersionReceiver mNewVersionReceiver;
    /**
     * Read from AbTestConfig.getWidthLevel in onAttach and set back to -1 by the account-switch
     * thread in refreshInitial.
     */
    int adState = -1;
    /**
     * Display style from AbTestConfig, read in onAttach; initDisplayStyle only logs it.
     */
    int lastIndex = -1;
    private Context context;
    private Activity activity;
    private GridView gridView2;
    private AppAdapter adapter;
    private BroadcastReceiver homeKeyReceiver;
    private SharedPreferences preferences;
    private View rootView;
    /**
     * The list pushed to the adapter with setOffLineData. The handler cases for recommended,
     * refreshed and failed ads rebuild and reorder it, NativeListCallBack appends ad entries to
     * it, and onDestroy clears it.
     */
    private ArrayList<AppInfo> items = new ArrayList<>();
    private LinearLayout bannerLayout;
    /**
     * AdManager singleton. In this class only init(Context) assigns it, while fetchAds,
     * initViews3, onResume and onDestroy use it, so init must run before those.
     */
    private AdManager adController;
    private SharedPreferences mPrefs;
    /**
     * State for fetchAds: -1 means factories are not loaded, 0 means loading is under way, 1 means
     * factories are ready and banners can be requested. refreshBannerAd resets it to -1 to start
     * over.
     */
    private int adLoadState = -1;
    /**
     * While true in state 1, fetchAds reposts MSG_FETCH_ADS every 50 ms instead of loading, so a
     * load already running is not started twice.
     */
    private boolean adLoading = false;
    /**
     * When true, MSG_FETCH_ADS returns at once, fetchAds stops before loading factories, the guide
     * callback skips its account refresh and initWindowAndViews skips the scroll reset.
     */
    private boolean factoryInitialized = false;
    /**
     * Index in items of the first entry whose adt is "2", or -1 until one is found; handler cases
     * use it to move that entry to the end of the list.
     */
    private int pos1 = -1;
    /**
     * Index in items of the first entry whose adt is "1"; MSG_AD_REFRESHED removes the entry at
     * this index once real ads are in.
     */
    private int locateAd = -1;
    /**
     * Created in onAttach. onResume reads its lastQueryTime and getQueryInterval to decide when to
     * pull ads again, onPause stamps lastPauseTime and onDestroy destroys it.
     */
    private AdConfigProvider adRequester;
    private boolean needRefreshFactory = false;
    /**
     * Version tag compared with the stored "isCheckVn" and "seeVn" values; while it is empty the
     * optional update prompt counts as already seen.
     */
    private String cachedTag;
    boolean statisticalLaunch = true;
    /**
     * Counts ad list callbacks since the last reset: the first load replaces allApps, the second
     * may merge into it, later loads change nothing. Reset in MSG_GET_AD_INFO_FAILED and
     * onDestroy.
     */
    private int adLoadCount = 0;
    /**
     * The "adSwitcher" preferences; the handler stores the "trylucky" and "ic" positions here, and
     * refreshInitial clears them all for paying users.
     */
    private SharedPreferences adPrefs;

    /**
     * Reacts only to ".homekey.pressed", though registerHomeKeyReceiver also subscribes it to
     * ".homekey.stream.refresh". Each press flips homeKeyPressed and only the flip to true
     * refreshes activity icons, so icons refresh on the first, third, fifth press and so on.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action string is built from the package name at receive time, matching what
            // registerHomeKeyReceiver registered.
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
     * Bound to the main looper, so every case may touch views even when the message came from a
     * receiver or a worker thread. Callers usually call removeMessages before sending, which keeps
     * only the newest request of each kind queued.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Updates the day-count text; updateDayCount then schedules dayCounterTask 24
                // hours later, which sends this message again.
                case MSG_UPDATE_DAY_COUNT: {
                    updateDayCount();
                    break;
                }
                // Sent by checkShareApps. arg1 is 1 when at least one listed app can receive
                // ACTION_SEND, and obj holds the matching package names joined by ';'. A package
                // that PackageUtils maps to an alias index enables that launcher alias; a package
                // without an alias enables the component named by the string below. Everything not
                // enabled is disabled.
                case MSG_PACKAGES_CHANGED: {
                    PackageManager pm = context.getPackageManager();
                    if (msg.arg1 == 1) {
                        // One flag per alias index 0 to 3, so getAliasIndex must return below 4
                        // for any matched package.
                        boolean[] f = {false, false, false, false};
                        String val = (String) msg.obj;
                        if (val != null) {
                            boolean isShowGame = false;
                            // Example: obj "a;;b" where a maps to alias 2 and b to none sets the
                            // flag for alias 2 and isShowGame; the empty middle part is skipped.
                            String[] pks = val.split(";");
                            if (pks != null) {
                                for (int i = 0; i < pks.length; i++) {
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
                                // DONT_KILL_APP changes the launcher state without stopping the
                                // running process.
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
                            // Each of the four aliases is set explicitly, so an alias enabled by
                            // an earlier message is turned off when its package no longer
                            // qualifies.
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
                        // No share-capable app: the shared component and every alias up to
                        // getAliasCount are disabled.
                        pm.setComponentEnabledSetting(new ComponentName(
                                context.getPackageName(),
                                "com.mibelor.maid.tii97zm69npbh"),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP);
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
                // obj is a String[] of {apkPath, packageName} and arg1 is the target uid;
                // installApp treats shorter arrays as a no-op.
                case MSG_INSTALL_APP: {
                    installApp(msg);
                    break;
                }
                // The bundle carries "serverVersionCode" and "showDialog" as strings, plus "size"
                // and "url" used by the download dialog.
                case MSG_SHOW_NEW_VERSION_DIALOG: {
                    Bundle bundle = msg.getData();
                    String serverVn = (String) bundle.get("serverVersionCode");

                    Log.d(TAG, "serverVersionCode = " + serverVn);
                    String showDialog = (String) bundle.get("showDialog");

                    if (!TextUtils.isEmpty(serverVn)) {
                        int versionCode = AppUpdateChecker.getInstance(context).getVersionCode();
                        // Integer.parseInt requires serverVersionCode to be a plain decimal
                        // number; isGreater compares the local code with it.
                        Boolean isGreater = AppUpdateChecker.getInstance(context).isGreater(versionCode, Integer.parseInt(serverVn));

                        // Stored so other screens can read whether an update exists.
                        PrefsHelper.getInstance(context).putBoolean("isNewVersion", isGreater.booleanValue());

                        String cacheTag = PrefsHelper.getInstance(context).getString("isCheckVn", "");
                        // Without a cached tag the optional prompt counts as already checked
                        boolean isCheckVN = true;
                        if (!TextUtils.isEmpty(cachedTag)) {
                            isCheckVN = TextUtils.equals(cacheTag, cachedTag);
                        }

                        // Mode "2" prompts only when the stored "isCheckVn" tag differs from
                        // cachedTag, mode "3" prompts every time, other modes never prompt here.
                        // Any newer version still broadcasts HaveNewVersion with from "main",
                        // which actionReceiver turns into the about dot.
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
                        // No server version: the earlier update flag is forgotten.
                        PrefsHelper.getInstance(context).remove("isNewVersion");
                    }
                    break;
                }
                // Takes the first adt "2" entry as the lucky-draw slot and the first adt "1" entry
                // as the icon-ad slot, saving each one's numeric adp under "trylucky" and "ic".
                // With an icon-ad slot the ad controller loads and its callbacks finish the list;
                // without one the list is shown now with needBdAd false.
                case MSG_RECOMMEND_LIST: {
                    if (items != null && items.size() > 0) {
                        adPrefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
                        // adt "2" marks the lucky-draw slot, adt "1" the icon ad
                        for (int i = 0; i < items.size(); i++) {
                            String adt = items.get(i).getAdt();
                            if (adt != null && adt.equals("2")) {
                                pos1 = i;
                                String adp = items.get(i).getAdp();
                                // adp is stored only when it is non-empty and made only of digits.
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
                        if (hasAdverResponse) {
                            // The list is not shown here; an ad callback or MSG_AD_REFRESHED
                            // reorders and shows it later.
                            adController.load(context, MainFragment.this);
                        } else {
                            // Example: items [A, L, B] with L at pos1 1 becomes [A, B, L].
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
                // Real ads are ready: the icon-ad placeholder at locateAd is dropped, the
                // lucky-draw entry moves to the end and the list is shown with both ad flags set.
                case MSG_AD_REFRESHED: {
                    if (items != null && items.size() > 0) {
                        // The lucky-draw entry is fetched by index before the placeholder is
                        // removed, because that removal shifts later indices down by one. Example:
                        // [A, P, L] with locateAd 1 and pos1 2 gives [A, L].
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
                // Fallback when ads could not be fetched, also sent by iconClickUrl broadcasts and
                // by onResume after the pull interval. It rebuilds items from the offline app list
                // and repeats the slot search of MSG_RECOMMEND_LIST.
                case MSG_GET_AD_INFO_FAILED: {
                    boolean isVip = VipChecker.isVip(context);
                    // With VIP or a network connection, the privacy-dialog state ends the case
                    // before anything is rebuilt.
                    if (isVip || NetworkUtil.isAvailable(context)) {
                        if (ShareHelper.getInstance().shouldShowPrivacyDialog(context)) {
                            break;
                        }
                    }
                    // So the next ad callback counts as the first load and replaces allApps.
                    adLoadCount = 0;
                    if (adapter != null) {
                        // Drops non-ad entries from the adapter's second ad list and asks for
                        // native list ads again.
                        refreshOffLineList();
                        // A non-empty list is replaced rather than cleared, so any holder of the
                        // old list keeps its contents; an empty list is reused.
                        if (items != null && items.size() > 0) {
                            items = new ArrayList<>();
                        }
                        items.addAll(InitialData.getInstance(activity).getOfflineApps());
                        if (items != null && items.size() > 0) {
                            for (int i = 0; i < items.size(); i++) {
                                String adt = items.get(i).getAdt();
                                if (adt != null && adt.equals("2")) {
                                    pos1 = i;
                                    // Kept so the no-ad branch below can move this same object to
                                    // the end.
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
                                    // Unlike the recommend path, this entry is removed from items
                                    // before loading, so the real ads take its place.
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
                                // Moved only while the object is still in items.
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
                            // An empty offline list is still pushed so the adapter drops what it
                            // showed.
                            adapter.setOffLineData(items);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                // Sent 200 ms after the add dialog confirms: rebinds the grid to the adapter,
                // reloads the main user's apps and closes any loading dialog.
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
                // Sent for download-component errors: obj is the game id and arg2 1 marks an icon
                // download, which is ignored. Otherwise the adapter shows state 6 for that id.
                case MSG_DOWNLOADED: {
                    String title = (String) msg.obj;
                    boolean isCancel = (msg.arg2 == 1)? true : false;
                    if (isCancel) {
                        return;
                    }
                    if (adapter != null){
                        adapter.setDownloadProgress(title, 6, -1);
                    }

                    break;
                }
                // arg1 is the percent. Below 100 the adapter shows state 0 with the percent, at
                // 100 it shows state 1; arg2 1 marks an icon download, which is ignored.
                case MSG_DOWNLOAD_PROGRESS: {
                    String title = (String) msg.obj;
                    int progress = msg.arg1;
                    boolean isCancel = (msg.arg2 == 1)? true : false;
                    if (isCancel) {
                        return;
                    }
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
                // Only an active, available and connected Wi-Fi network counts. On Wi-Fi, items
                // with adt "0" and status 6, or with status 2, are downloaded again and shown as
                // state 2 at 0 percent.
                case MSG_NETWORK_CHANGE: {
                    ConnectivityManager manager = (ConnectivityManager) context.
                            getSystemService(Context.CONNECTIVITY_SERVICE);
                    boolean connect = false;
                    NetworkInfo info = manager.getActiveNetworkInfo();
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
                            if ((adt != null && "0".equals(adt) && info2.getDownloadStatus() == 6)
                                    || info2.getDownloadStatus() == 2) {
                                // The loop stops, rather than skipping, at the first item with no
                                // storage path for its size, so later items wait for the next
                                // network change.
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
                // Polls every 500 ms until PackageUtils is ready, then refreshes badges once.
                case MSG_REFRESH_CACHED_APK: {
                    if (PackageUtils.isReady()) {
                        refreshBadgeCount();
                    } else {
                        mHandler.removeMessages(MSG_REFRESH_CACHED_APK);
                        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_CACHED_APK, 500);
                    }
                    break;
                }
                // Also reached as MSG_TO_SERVER when the server reports flag 2: local user data is
                // cleared and the forced-offline dialog is shown.
                case MSG_AUTH_FAILURE: {
                    if (mPrefs == null) {
                        mPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                    }
                    UserUtil.getInstance().clearLocalUserInfo(mPrefs, context);
                    showOfflineDialog();
                    break;
                }
                // Sent 800 ms after onActivityCreated; mPrefs is loaded lazily because this can
                // run before onResume sets it.
                case MSG_REFRESH_USER_STATUS: {
                    if (mPrefs == null) {
                        mPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                    }
                    checkUserStatus(mPrefs);
                    break;
                }
                // Shows the guide; its onFinish marks the guide as shown and refreshes account
                // state, but only while factoryInitialized is false and context is set.
                case MSG_SHOW_GLOBAL_GUID: {
                    mGuideDialog = GuideHelper.show(context, new GuideHelper.Callback() {
                        @Override
                        public void onFinish() {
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
                // arg1 is the number of days left; 0 means the membership has already ended.
                case MSG_SHOW_EXPIRE_DIALOG: {
                    int lastTime = msg.arg1;
                    if (mPrefs == null) {
                        mPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                    }
                    Log.d("MainFragment", "lastTime = " + lastTime);
                    showExpireDialog(lastTime, mPrefs);
                    break;
                }
                // obj is passed as the package and arg1 as the uid of the add-app dialog.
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
                // Entry point of ad loading. With a banner parallel-strategy bean, the controller
                // for slot 1 is handed to AdManager and fetchAds is skipped.
                case MSG_FETCH_ADS: {
                    Log.d(TAG, "handleMessage: MSG_FETCH_ADS = " + factoryInitialized + ", " + adLoadState);
                    if (factoryInitialized) {
                        return;
                    }
                    ParallelStrategyBean.ParallelBean bean = BannerParallelStrategy.loadBannerBean(context);
                    LogUtil.d(TAG, "handleMessage: mAdState=" + adLoadState + ", " + adLoading + ", "
                            + needRefreshFactory + ", " + bean);
                    if (bean != null && adController != null && adRequester != null) {
                        AdController controller = adRequester.getController(context, 1);
                        adController.setAdController(controller);
                        return;
                    }
                    fetchAds();
                    break;
                }
                // Hides the add-plus entry, hides the privilege entry under the same channel rules
                // as initViews2, then checks share apps over extra users' apps followed by the
                // main user's.
                case MSG_PRIVILEGES_LIST: {
                    if (adapter != null) {
                        adapter.setmFragment(MainFragment.this);
                        adapter.needAddPlus = false;
                        int channelModel = ChannelHelper.getInstance().getMode(context);
                        // Example: mode -1 for a VIP user passes the first test, and since -1 is
                        // not 0 and the mode is not restricted, the entry is hidden and the mode
                        // saved as 1. Mode 0 always keeps the entry.
                        if (channelModel == 1
                          || ShareHelper.getInstance().shouldShowPrivacyDialog(context)
                          || VipChecker.hasPrivilege(context)
                          || VipChecker.isVip(context)) {
                            if (channelModel != 0
                                && !com.mibelor.maid.config.AppConfig.isRestrictedMode(context)) {
                                adapter.needAddPriv = false;
                                if (channelModel == -1) {
                                    ChannelHelper.getInstance().setMode(context, 1);
                                }
                            }
                        }
                        ArrayList<AppInfo> appInfos = InitialData.getInstance(activity).getApps(-1, 0);

                        ArrayList<AppInfo> emuList = new ArrayList<>();
                        int maxUid = VirtualAppManager.getMaxUid(context);
                        // Extra users are uids 1 to maxUid inclusive; with maxUid 0 the loop and
                        // the empty-user check are skipped.
                        for (int i = 1; i < maxUid + 1; i++) {
                            ArrayList<AppInfo> tempList = InitialData.getInstance(activity).getApps(-1, i);
                            emuList.addAll(tempList);
                        }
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
                // Retry posted by checkShareApps while AppInstallUtil was not loaded; obj is the
                // list to check.
                case MSG_ALL_APPS_LIST: {
                    ArrayList listApps = (ArrayList) msg.obj;
                    checkShareApps(listApps);
                    break;
                }
                // Posted 300 ms after the stop-animation broadcast: hides the download task dialog
                // if it is showing and ends the launch animation.
                case MSG_LAUNCH_WINDOW_ANIMATION: {
                    if (DownloadTaskManager.getInstance().isShowing(context)) {
                        LogUtil.d(TAG, "handleMessage: LaunchWindowAnimation disMissDialog: ");
                        DownloadTaskManager.getInstance().setActive(false).hide();
                    }
                    LaunchAnimationManager.getInstance().finish();
                    break;
                }
                // Waits until the ad factories for slots 1, 17 and 31 all exist, polling every 300
                // ms, then reloads banners online.
                case MSG_REFRESH_ALL_AD: {
                    AvdsFactory factory = InitFactory.initAdFactory(context, 1);
                    AvdsFactory factory17 = InitFactory.initAdFactory(context, 17);
                    AvdsFactory factory31 = InitFactory.initAdFactory(context, 31);
                    Log.d(TAG, "handleMessage: ACTION_REFRESH_ALL_AD MSG_REFRESH_ALL_AD = " + factory + "\n " + factory17 +
                            "\n " + factory31);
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
    public static boolean busy = false;
    private boolean flagK = false;
    private boolean flagL = true;
    /**
     * Times of the last two clicks, used by onClick to drop a click that follows the one before
     * within 300 ms.
     */
    private long[] clickTimes = new long[2];
    /**
     * Flipped by HomeKeyReceiver on every home press.
     */
    private boolean homeKeyPressed = false;
    /**
     * True until the grid's guide is first shown; onGuideShown clears it.
     */
    boolean isActive = true;
    /**
     * Ad entries shown in the adapter's second ad list; filled by CpuIconAdCallBack and
     * NativeList2CallBack and paired with nativeAds.
     */
    ArrayList<AppInfo> allApps = new ArrayList<>();
    /**
     * The new_center panel shown instead of the banner layout on low-end devices; it takes
     * compact-panel additions and per-uid refreshes.
     */
    private AppUidRequest appLoader;
    /**
     * The layout_container view holding one GridItemView per extra user; each view's tag is its
     * uid as a string, parsed with Integer.parseInt wherever it is read.
     */
    private AppLoadCallback gridAdapter;
    /**
     * Ad sources backing allApps, in the same order as their entries.
     */
    ArrayList<NativeListAvd> nativeAds = new ArrayList<>();
    /**
     * When true and no activity-icon config is cached, parseActivityIconContent fetches the config
     * from the network.
     */
    private static boolean activityIconPullEnabled = false;
    private CpuIconAdCallBack cpuAdListener = new CpuIconAdCallBack();
    /**
     * Recommendations found while deferIconSave was false; onResume hands each one to
     * HelpDataLoader and empties the list.
     */
    public List<RecommendItem> beans = new ArrayList<>();
    private ArrayList<AppInfo> activityIconList;
    /**
     * When true after an install, onInstallOver clicks the new icon; performAppClick resets it.
     */
    private boolean hasInstalledApp;
    /**
     * Set by onStart and the refresh-all-ad broadcast; fetchAds in state 1 loads banners only when
     * it is set, then clears it.
     */
    private boolean adRefreshing = false;
    private int requestCount = 0;

    /**
     * Same values as MSG_SHOW_EXPIRE_DIALOG (33) and MSG_AUTH_FAILURE (27), so messages sent under
     * these names land in those cases.
     */
    private static final int MSG_EXPIRE_DIALOG = 33;
    private static final int MSG_TO_SERVER = 27;
    /**
     * Copied from MainActivity.firstStart in onAttach; onResume posts the Wi-Fi download check
     * only while it is false.
     */
    private static boolean hasShownPromo;

    private Resources resources;
    private GridView gridView;
    private AppUidRequest appListPanel;
    private SharedPreferences iconPrefs;
    private boolean adShown;
    private boolean mActive;
    /**
     * Set by initDisplayStyle; refreshOffLineList does nothing until it is set.
     */
    private AdManager adManager;
    private Dialog expireDialog;
    private SharedPreferences platformPrefs;

    /**
     * Own package name, the prefix of every action registerAppActionReceiver listens for.
     */
    private String mActionPrefix = null;
    /**
     * 控制毫秒秒数
     */
    private long delayMillis = 2000L;
    /**
     * The "gameCenterBillingType" preference. When positive, up to 3 recommendations are shown on
     * first start and 5 afterwards; otherwise 2.
     */
    private int billingType = -1;
    /**
     * Per-key shown flags for markShown and isShown; cleared in onDestroy.
     */
    private Map<Integer, Boolean> mPendingChecks = new HashMap<>();

    private long startTime = 0L;
	/**
	 * Appended to the package name to form the action of the intent that starts SmtServService.
	 */
	private static final String ACTION_PULL = ".action.PULL_INFO_ALARM";
	/**
	 * Appended to the package name for the broadcast sent when a tap should leave delete mode.
	 */
	private static final String ACTION_DELE = ".action.dele";
	private RelativeLayout fullLayout;
	private Button addButton;
	private ImageView addButton2;
	private RelativeLayout emptyLayout;

	private DrawerLayout drawerLayout;
	private DownloadReceiver mDownloadReceiver;

	/**
	 * The "use_guide" preferences, set in onActivityCreated and, if still null, by the first-guide
	 * callback.
	 */
	private SharedPreferences useGuidePrefs;

	/**
	 * The "private_toggle" preferences; key "news" at 0 hides the news entry.
	 */
	private SharedPreferences configPrefs;
	/**
	 * Menu button whose tag is "ib_menuorcontent" or "edit_over"; animateMenuButton swaps between
	 * the two.
	 */
	private Button button;
	/**
	 * The shadow_view; updateStreamLayout sets its height to 0 or 300 dp to match the stream
	 * panel.
	 */
	private View noticeView;

	private FloatView floatView;
	private StreamAdFragment streamFragment;
	private String[] mPendingArgs = new String[3];
	private String tag;
	/**
	 * Set whenever an app is added; onPageVisible consumes it to play the add animation once.
	 */
	private boolean appInfoChanged = false;
	/**
	 * Cleared on pause. When true, requestRecommend hands a found recommendation to HelpDataLoader
	 * at once; otherwise it waits in beans.
	 */
	private boolean deferIconSave = false;

    /**
     * Posted 24 hours after each day-count update to send message 1 again.
     */
    private MessageRunnable dayCounterTask = new MessageRunnable();
    /**
     * Transition resources set by initBottomButtons. On the low-end layout that method does not
     * run, both stay 0, and overridePendingTransition(0, 0) means no animation.
     */
    private int slideInAnim;
    private int slideOutAnim;
    private TextView dayText;

    private TextView menuTitle;
    private long exitIntervalMs = 2 * 1000;
    private ImageView iconImage;

    private LinearLayout adLayout;
    private LinearLayout newsLayout;
    private LinearLayout vipLayout;
    private ImageView vipEntranceImage;
    private ImageView searchImage;
    private ImageView shareImage;

    private BroadcastReceiver actionReceiver;

    private TextView vipText;
    /**
     * Set when the about dot is shown for a new version; refreshBanner then leaves the dot until
     * "isSeeAbout" is true.
     */
    private boolean hasNewVersion = false;
    /**
     * The dot on the about entry in the side menu.
     */
    private ImageView aboutBanner;
    public AppInfo currentItem;

    private MainScrollView mainScroller;
    /** 主页静态状态变量 */
    public static boolean fromInstall;
    /**
     * Overlay built by showGuideLayer.
     */
    private GuideOverlay guideLayer;
    private ImageView headerIcon;
    private TextView headerTitle;
    private LinearLayout headerLayout;
    private HeaderView headerView;
    private ChannelPagerAdapter streamHolder;
    /**
     * Created on first resume; checkFloatConfig turns the float view on or off through it, and
     * onDestroy turns it off.
     */
    private FloatViewManager mStatusManager;
    private IntentFilter homeFilter;

    /** 状态标记 */
    private boolean fetchBanner = false;
    /**
     * When true, onResume skips adapter.onResume.
     */
    private boolean fetchIcon = false;
    private boolean isDestroyView = false;
    private boolean isFirstResume = false;
    /**
     * False until the first onResume completes, so the ad and icon interval checks run only on
     * later resumes.
     */
    private boolean isResume = false;
    private boolean iconAnimated = false;
    private boolean hasInternet;
    /**
     * Start of the visible period; onStop records the seconds since.
     */
    private long resumeTime;
    /**
     * Package whose download starts when registerDownloadReceiver runs; ignored while empty or
     * null.
     */
    private String currentPkg;
    private String pendingPkg;
    public AppInfo selectedItem;

    /** 广告状态变量 */
    int newAdState = -1;
    /**
     * Icon re-pull interval in ms, 15 minutes by default; onResume replaces it with the
     * "rePullAdTime" preference times 1000.
     */
    private long queryAdInterval = 15 * 60 * 1000;
    private long queryAdIntervalFailed = 2000;
    private List<StreamChannelBean> streamChannels = new ArrayList<>();
    private BroadcastReceiver mHomeKeyReceiver;
    private PopupWindow mPopupWindow;
    private long adIntervalMs = 15 * 60 * 1000L;
    private long retryDelayMs = 2000;
	private Dialog mNewsDialog;
	public static boolean fromLaunch = false;
	private boolean isPausedFlag = false;
	private Dialog loadingDialog = null;
	/**
	 * Last "iconnews" value read by shouldShowNews; 1 hides news. It keeps its value when the
	 * cached config is missing.
	 */
	private int pendingCount = 0;
	private Dialog mAddDialog;
	private Dialog mOfflineDialog;
	/**
	 * Dialog from GuideHelper.show, closed by MSG_DISMISS_GLOBAL_GUID.
	 */
	Dialog mGuideDialog;
	private FrameLayout mGuideLayout;
	private TextView mAddAppText, mAddBtText;
	private HaveNewVersionReceiver newVersionReceiver;
	private ImageView imageView;
	public AppInfo currentAppInfo;
    private String stateText;
    private boolean stateFlag = false;
    private long requestTimeout = 2000L;
    public static int bannerCount;
    public static int iconCount;
    private MainHelper mainHelper;
    private String featType;
    private boolean loaded;
    int selectedIndex = -1;
    /**
     * When above -1, NativeListCallBack appends ad entries to items.
     */
    private int mSecondaryAdIndex = -1;

    /**
     * Tracks the download of the first activity icon of type "6" or "11" and drives its progress
     * view (adapter.cpView). Registered by registerDownloadReceiver2 and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arriving before the adapter exists are dropped.
            if (intent == null || intent.getAction() == null || adapter == null) {
                return;
            }
            String action = intent.getAction();
            String pkg = intent.getStringExtra("pkg");
            String url = intent.getStringExtra("urlpath");
            int progress = intent.getIntExtra("progress", 0);
            intent.getStringExtra("filename");

            List<AppInfo> list = adapter.getActivityIconList();
            AppInfo cpItem = null;
            // Only the first matching icon is tracked.
            for (int i = 0; i < list.size(); i++) {
                if ("6".equals(list.get(i).getType()) || "11".equals(list.get(i).getType())) {
                    cpItem = list.get(i);
                    break;
                }
            }

            LogUtil.d("MainFragment", "onReceive: appAdapter.cpView=" + adapter.cpView + ", " + pkg + ", " + url + ", " + progress);

            // Nothing to update without a tracked icon and its progress view.
            if (cpItem == null || adapter.cpView == null) {
                return;
            }
            // The broadcast belongs to this icon when its url matches, or when its package matches
            // and YybPackageUtil.isYybPackage is false for that package.
            if (!TextUtils.equals(cpItem.getUrl(), url) && !(!com.galtenor.kxqp.yingyongbao.ui.util.YybPackageUtil.isYybPackage(pkg) &&
                    TextUtils.equals(cpItem.getAppPackageName(), pkg))) {
                return;
            }
            if (TextUtils.equals(action, context.getPackageName() + ".download.progress")) {
                // At 100 percent the view hides, but the status is still stored as 2 and passed to
                // DownloadTracker.
                if (progress >= 100) {
                    adapter.cpView.setVisibility(View.GONE);
                } else {
                    adapter.cpView.setVisibility(View.VISIBLE);
                    adapter.cpView.setProgress(progress);
                }
                cpItem.setDownloadStatus(2);
                DownloadTracker.update(cpItem);
            } else if (TextUtils.equals(action, context.getPackageName() + ".download.finished")) {
                // Finished: the view hides, the next recommendation for the same slot is requested
                // and the icon is marked status 1.
                adapter.cpView.setVisibility(View.GONE);
                requestRecommend(cpItem.getType(), cpItem.getGameId());
                cpItem.setDownloadStatus(1);
            }
        }
    };
    /**
     * 应用发生状态改变后的动作广播接收器
     */
    private BroadcastReceiver appActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent bcIntent) {
            // Handles every action from both filters of registerAppActionReceiver; activity must
            // be set, since its package name builds the action strings.
            String action = bcIntent.getAction();
            String localPackageName = activity.getPackageName();
            if (action.equals(localPackageName + CommonParams.MAIN_ACTION)) {
                // The "type" extra picks the list change: add, uninstall, add to the compact
                // panel, or refresh.
                int type = bcIntent.getIntExtra("type", 0);
                Log.d("MainFragment", "onReceive: --------------type:" + type);
                if (type == CommonParams.RESULT_TYPE_ADD_TO_LIST) {
                    // The "game" extra is turned into an item; a null item stops here.
                    String gameInfo = bcIntent.getStringExtra("game");
                    boolean arm64 = bcIntent.getBooleanExtra("arm64", false);
                    AppInfo item = AppItemFactory.create(context, gameInfo, arm64);
                    if (item == null) {
                        return;
                    }
                    //用于判断是否已经存在于应用列表当中了
                    boolean isContain = false;
                    // 1 when the app list could be loaded, else 0
                    int listOffset = 0;
                    // Duplicate check by exact package name against the type -1 list and, if still
                    // absent, the type 1 list. getAppsByType(1) is used without a null check
                    // whenever the first list exists.
                    ArrayList<AppInfo> appItems = InitialData.getInstance(activity).getAppsByType(-1);
                    ArrayList<AppInfo> cloudList = InitialData.getInstance(activity).getAppsByType(1);
                    if (appItems != null) {
                        listOffset = 1;
                        //判断即将安装的应用是否已经存在
                        if (appItems.size() > 0) {
                            for (AppInfo appItem : appItems) {
                                if (appItem.getAppPackageName().equals(item.getAppPackageName())) {
                                    isContain = true;
                                }
                            }
                        }
                        if (!isContain && cloudList.size() > 0) {
                            for (AppInfo appItem : cloudList) {
                                if (appItem.getAppPackageName().equals(item.getAppPackageName())) {
                                    isContain = true;
                                }
                            }
                        }
                    }
                    boolean isPay = bcIntent.getBooleanExtra("pay", false);
                    LogUtil.d("MainFragment", "onReceive: pay = " + isPay + ", isContain = " + isContain);
                    // A new, unpaid app: a copy with uid 0 goes into the adapter list, the
                    // container is shown, and addAppToGridView queues its install for uid 0.
                    if (!(isContain || isPay)) {
                        appInfoChanged = true;
                        List<AppInfo> list = adapter != null ? adapter.getAppInfoList() : null;
                        String pkg = item.getAppPackageName();
                        if (pkg == null) {
                            return;
                        }
                        // addAppIfAbsent compares package names ignoring case and adds a copy, so
                        // the adapter never holds the broadcast's own object.
                        boolean newItem = list != null && addAppIfAbsent(list, item, 0);
                        if (emptyLayout != null && emptyLayout.getVisibility() == View.GONE) {
                            setContainerVisibility(View.VISIBLE);
                        }
                        //如果列表中无该项则更新列表
                        if (newItem) {
                            adapter.notifyDataSetChanged();
                        }
                        addAppToGridView(item, 0);
                        if (adapter != null) {
                            IconAnimator iconAnim = adapter.getIconAnimation();
                            if (iconAnim != null) {
                                iconAnim.setRunning(true);
                            }
                            adapter.setInstallingLastUseItem(true);
                        }
                    } else {//付费应用或者当前已存在列表中的应用
                        // Paid or already listed. When the recommend feature is on, grids flagged
                        // not visible are counted so they are left out of the slot count.
                        int hiddenSize = 0;
                        if (FeatureChecker.isRecommendEnabled(context)) {
                            for (int i = 0; i < gridAdapter.visibleFlags.length; i++) {
                                if (!gridAdapter.visibleFlags[i]) {
                                    hiddenSize++;
                                }
                            }
                        }
                        // Where the app goes depends on the grid slots left over
                        int diff = gridAdapter.getGridViewListSize() + listOffset - hiddenSize
                                - (gridAdapter.countOf(item) + (isContain ? 1 : 0));
                        // Example: 3 grids, listOffset 1, hiddenSize 0, countOf 2, already
                        // contained: 3 + 1 - 0 - (2 + 1) = 1, so the item is only marked for the
                        // list. With 2 grids the result is 0 and the app is installed into the uid
                        // from getNextUid.
                        if (diff == 1) {
                            item.setPreToList(true);
                            gridAdapter.updateCount(1);
                            updateAppItem(item);
                        } else if (diff == 0) {
                            int nextUid = gridAdapter.getNextUid();
                            gridAdapter.updateCount(1);
                            updateAppItem(item);
                            addAppToGridView(item, nextUid);
                        } else {
                            gridAdapter.updateCount(1);
                            item.setPreToList(true);
                            updateAppItem(item);
                        }
                        // Any result other than 0 marks the list as changed and hides the stream
                        // float view.
                        if (diff != 0) {
                            ActionState.listChanged = true;
                            floatView.setVisibility(View.GONE);
                        }
                    }
                } else if (type == CommonParams.RESULT_TYPE_UNINSTALL) {
                    // Uninstall from the "user" extra. For an extra user, entries of that package
                    // with download status 8 are removed; for the main user the adapter is only
                    // refreshed.
                    int userId = bcIntent.getIntExtra("user", 0);
                    String pkg = bcIntent.getStringExtra("pkg");
                    List<AppInfo> list = adapter != null ? adapter.getAppInfoList() : null;
                    if (pkg == null || pkg.length() == 0) {
                        return;
                    }
                    if (list != null && userId != 0) {
                        Iterator<AppInfo> iter = list.iterator();
                        boolean removed = false;
                        while (iter.hasNext()) {
                            AppInfo app = iter.next();
                            if (app == null || !pkg.equals(app.getAppPackageName())) {
                                continue;
                            }
                            if (app.getDownloadStatus() == 8) {
                                iter.remove();
                                removed = true;
                            }
                        }
                        if (removed) {
                            loadInitialApps();
                            adapter.notifyData();
                        }
                    } else if (adapter != null) {
                        adapter.notifyData();
                    }
                    // Reloads every extra-user grid except userId's, then scrolls to userId's
                    // grid.
                    refreshOtherGridView(userId);
                    CommonParams params = CommonParams.getInstance();
                    params.init(activity);
                    // Raises the stored maximum uid if userId is above it.
                    saveMaxSpaceNum(userId);

                    // If game info for the package still exists under this uid, message 8 queues
                    // installing its apk into the same uid.
                    final GameInfo gi = params.getGameInfo(pkg, userId);
                    if (gi != null) {
                        final String[] args = new String[]{gi.apkPath, gi.packageName};
                        Message msg = mHandler.obtainMessage(8);
                        msg.obj = args;
                        msg.arg1 = userId;
                        mHandler.sendMessage(msg);
                    }
                    ActionState.listChanged = false;
                } else if (type == CommonParams.RESULT_TYPE_ADD_TO_MINIFY) {
                    // Adds to the compact panel, handled only while appLoader is visible; the item
                    // is built with createSimple and always marked for the list.
                    Log.d("lyl", "receive msg RESULT_TYPE_ADD_TO_MINIFY....");
                    bcIntent.getIntExtra("user", 0);
                    bcIntent.getStringExtra("pkg");
                    if (appLoader != null && appLoader.getVisibility() == View.VISIBLE) {
                        String data = bcIntent.getStringExtra("game");
                        AppInfo item = AppItemFactory.createSimple(context, data);
                        if (item == null) {
                            return;
                        }
                        bcIntent.getBooleanExtra("pay", false);
                        item.setPreToList(true);
                        // The uid for a minify addition comes from StreamUidHelper rather than
                        // the grid adapter.
                        int nextUid = com.mibelor.maid.home.support.StreamUidHelper.getNextUidForApp(context, item);
                        Log.d("MainFragment", "minify nextUid:" + nextUid);
                        appLoader.addApp(item, nextUid);
                    }
                }

                // Separate from the chain above, this runs only when type is RESULT_TYPE_REFRESH.
                // Low-end devices refresh the compact panel; others refresh all grids for
                // refreshtype 1, or every grid but uid 0's for refreshtype 2.
                if (type == CommonParams.RESULT_TYPE_REFRESH) {
                    if (LowEndDeviceCheck.isLowEnd(context)) {
                        appLoader.refresh(true);
                    } else {
                        int refreshtype = bcIntent.getIntExtra("refreshtype", 0);
                        if (refreshtype == 1) {
                            gridAdapter.refresh();
                        } else if (refreshtype == 2) {
                            refreshOtherGridView(0);
                        }
                    }

                    ArrayList<AppInfo> appItems = InitialData.getInstance(activity).getAllApps();
                    String installedApkPath = bcIntent.getStringExtra("apkPath");
                    String dlPkg = bcIntent.getStringExtra("pkg");
                    // An apk path queues message 8. Without "pkg" the array has one element, and
                    // installApp then only clears the installing flag.
                    if (installedApkPath != null && installedApkPath.length() > 0) {
                        appInfoChanged = true;
                        String[] args;
                        if (dlPkg != null) {
                            args = new String[2];
                            args[0] = installedApkPath;
                            args[1] = dlPkg;
                        } else {
                            args = new String[1];
                            args[0] = installedApkPath;
                        }
                        Message msg = mHandler.obtainMessage(8);
                        msg.obj = args;
                        mHandler.sendMessage(msg);
                        if (adapter != null) {
                            IconAnimator iconAnim = adapter.getIconAnimation();
                            if (iconAnim != null) {
                                iconAnim.setRunning(true);
                            }
                            adapter.setInstallingLastUseItem(true);
                        }
                    }

                    // A "dlPkg" extra rebuilds the offline list through message 20.
                    String installedAppPkg = bcIntent.getStringExtra("dlPkg");
                    if (installedAppPkg != null) {
                        mHandler.removeMessages(20);
                        mHandler.sendEmptyMessage(20);
                    }

                    // Extra users' apps first, uids 1 to userCount inclusive.
                    ArrayList<AppInfo> newList = new ArrayList<>();
                    int userCount = VirtualAppManager.getUserCount(context);
                    for (int i = 1; i < userCount + 1; i++) {
                        List<AppInfo> temp = InitialData.getInstance(activity).getAppList(-1, i);
                        newList.addAll(temp);
                    }

                    // With extra users, empty ones are checked for removal one second later.
                    if (userCount > 0) {
                        mHandler.removeMessages(35);
                        mHandler.sendEmptyMessageDelayed(35, 1000);
                    }

                    // The combined list holds the per-user lists first, then the whole app list,
                    // before the share apps are checked against it.
                    newList.addAll(appItems);
                    checkShareApps(newList);
                    if (appItems != null) {
                        boolean refreshRecomm = bcIntent.getBooleanExtra("refreshRecomm", false);
                        Log.e("MainFragment", "refreshRecomm" + refreshRecomm);
                        if (refreshRecomm) {
                            // Example: billingType 1 after first start allows 5; with 2 apps
                            // listed, 3 recommendations are loaded. billingType 0 allows 2, and a
                            // negative gap becomes 0.
                            int maxRecommendItem = billingType > 0 ? (!MainActivity.firstStart ? 5 : 3) : 2;
                            int loadCount = maxRecommendItem - appItems.size();
                            loadCount = Math.max(loadCount, 0);
                            loadRecommend(loadCount);
                        }

                        // Rebinds the grid and reloads the main user's apps after the refresh.
                        if (adapter != null) {
                            gridView2.setAdapter(adapter);
                            loadInitialApps();
                        }
                        if (gridAdapter != null) {
                            gridAdapter.refreshGrid(true);
                        }
                    }
                }

            } else if (action.equals(localPackageName + "add_game")) {
                // add_game broadcasts need no handling here
            } else if (action.equals(localPackageName + "com.galtenor.kxqp.downloadcomponent.error")) {
                // Posts message 23 (MSG_DOWNLOADED) with the game id; arg2 1 marks an icon
                // download, which the handler ignores.
                String gameId = bcIntent.getStringExtra("gameid");
                bcIntent.getStringExtra("error");
                Message msg = mHandler.obtainMessage(23);
                msg.obj = gameId;
                boolean isIcon = bcIntent.getBooleanExtra("isicon", false);
                msg.arg2 = isIcon ? 1 : 0;
                msg.sendToTarget();
            } else if (action.equals(localPackageName + "com.galtenor.kxqp.downloadcomponent.progress")) {
                // Posts message 24 (MSG_DOWNLOAD_PROGRESS) with the id in obj and the percent in
                // arg1.
                String gameId = bcIntent.getStringExtra("gameid");
                int progress = bcIntent.getIntExtra("progress", 0);
                Message msg = mHandler.obtainMessage(24);
                msg.obj = gameId;
                msg.arg1 = progress;
                boolean isIcon = bcIntent.getBooleanExtra("isicon", false);
                msg.arg2 = isIcon ? 1 : 0;
                msg.sendToTarget();
            } else if (action.equals(localPackageName + ".action.switch.button")) {
                // behavior 1 re-renders a grid or the main list and toggles the menu button, 2
                // shows or hides the bottom container, 3 applies VIP state, 4 rebuilds the main
                // grid.
                int behavior = bcIntent.getIntExtra("behavior", 0);
                Log.d("MainFragment", "behavior = " + behavior);
                int userId = bcIntent.getIntExtra("uid", 0);
                switch (behavior) {
                    case 1:
                        // A non-zero uid re-renders that user's grid; uid 0 refreshes the main
                        // adapter.
                        if (gridAdapter != null && userId != 0) {
                            GridItemView gridItemView = gridAdapter.findItemView(userId);
                            if (gridItemView != null) {
                                gridItemView.render();
                            }
                        }
                        if (adapter != null && userId == 0) {
                            adapter.notifyDataSetChanged();
                        }
                        animateMenuButton();
                        break;
                    case 2:
                        // setContainerVisibility acts only on VISIBLE and GONE, so INVISIBLE
                        // changes nothing.
                        int visible = bcIntent.getIntExtra("view_gone_visible", 0);
                        setContainerVisibility(visible);
                        break;
                    case 3:
                        // Any VIP type above 0 shows the privilege entry and tells the compact
                        // panel.
                        int vipId = ChannelHelper.getInstance().getVipType(context);
                        boolean vip = vipId > 0;
                        if (adapter != null) {
                            adapter.needAddPriv = vipId > 0;
                            if (adapter.needAddPriv && emptyLayout != null && emptyLayout.getVisibility() == View.GONE) {
                                setContainerVisibility(View.VISIBLE);
                            }
                            adapter.notifyData();
                        }
                        if (appLoader != null) {
                            appLoader.updatePriv(vip);
                        }
                        break;
                    case 4:
                        Log.d("MainFragment", "BEHAVIOR_ADD_RECOM");
                        // Registers appActionReceiver again and rebuilds the main grid.
                        registerAppActionReceiver();
                        initViews2();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 500);
                        break;
                }
            } else if (action.equals(localPackageName + ".action.BADGE_REPORT")) {
                // Recounts badges on a worker thread.
                refreshBadgeCount();
            } else if (action.equals(localPackageName + "iconClickUrl")) {
                mHandler.removeMessages(20);
                mHandler.sendEmptyMessage(20);
            } else if ((localPackageName + ".action.refresh_all_ad").equals(action)) {
                // The refresh runs at once only when factories for slots 1, 17 and 31 exist;
                // otherwise message 69 polls every 300 ms. adRefreshing lets the next fetchAds in
                // state 1 load.
                AvdsFactory homeRvHolder = InitFactory.initAdFactory(context, 1);
                AvdsFactory homeBannerFactory = InitFactory.initAdFactory(context, 17);
                AvdsFactory homeFloatFactory = InitFactory.initAdFactory(context, 31);
                Log.d("MainFragment", "onReceive: ACTION_REFRESH_ALL_AD " + homeRvHolder + "\n " +
                        homeBannerFactory + "\n " + homeFloatFactory);
                adRefreshing = true;
                if (homeRvHolder != null && homeBannerFactory != null && homeFloatFactory != null) {
                    ThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshBannerAd(true);
                        }
                    });
                } else {
                    mHandler.removeMessages(69);
                    Message msg = mHandler.obtainMessage(69);
                    mHandler.sendMessageDelayed(msg, 300);
                }
            } else if ((localPackageName + ".action.refresh.app").equals(action)) {
                // Reloads the main list and the compact panel while the activity is alive.
                refreshAppInfo();
            } else if (action.equals(localPackageName + ".b64.action.addList.done")) {
                // Sent by the 64-bit assistant after it added an app: the matching pending package
                // is cleared, the add is reported, then either the recommend animation stops (from
                // 1) or install-over is posted (from 0).
                int from = bcIntent.getIntExtra("from", -1);
                String pkgFromIntent = bcIntent.getStringExtra("pkg");
                int userId = bcIntent.getIntExtra("user", 0);
                Log.d("MainFragment", "boadcast .b64.action.addList.done from=" + from + ", " + pkgFromIntent + ", " + userId);

                String pkgFromTracker = InstallTracker.getPendingPackage();
                // Only the pending package recorded by InstallTracker is marked as added for this
                // user.
                if (TextUtils.equals(pkgFromTracker, pkgFromIntent)) {
                    InstallTracker.setPendingPackage("");
                    InstallTracker.getInstance(context).markAdded(userId, pkgFromTracker);
                }
                EventTracker.getInstance().builder()
                        .setTitle("添加应用成功")
                        .setType(4000)
                        .setKey(InstallTracker.getLabel(context, pkgFromIntent, userId))
                        .setParams(EventParamsBuilder.getInstance().newParams()
                                .put("pkg", pkgFromIntent)
                                .put("uid", "" + userId)
                                .put("path", InstallTracker.getInstance(context).getPath(userId, pkgFromIntent))
                                .build())
                        .report(context);
                if (bcIntent.getIntExtra("from", -1) == 1) {
                    if (adapter != null) {
                        adapter.stopRecAnim();
                    }
                } else if (bcIntent.getIntExtra("from", -1) == 0) {
                    // Message 22 runs onInstallOver with the uid in arg1 and the package in obj.
                    mHandler.removeMessages(22);
                    Message msg = mHandler.obtainMessage();
                    msg.what = 22;
                    msg.arg1 = userId;
                    msg.obj = pkgFromIntent;
                    mHandler.sendMessage(msg);
                }
            } else if (action.equals(localPackageName + ".b64.action.stop.animation")) {
                // Stops the animations and schedules message 54 300 ms later to close the download
                // dialog and end the launch animation.
                AnimationHelper.stopAnimation(context);
                AnimationHelper.stopAnimationFrom(context, 1);
                AnimationHelper.stopAnimationFrom(context, 2);
                mHandler.removeMessages(54);
                mHandler.sendEmptyMessageDelayed(54, 300);
            }
        }
    };

    /**
     * Sets context and the AdManager and loads the "extractInfo" preferences once; onAttach also
     * sets context, to the host activity.
     */
    public void init(Context context) {
        this.context = context;
        adController = AdManager.getInstance();
        if (preferences == null) {
            preferences = context.getSharedPreferences("extractInfo", Context.MODE_PRIVATE);
        }
    }

    /**
     * Adapter callback: recounts badges, hides the bottom container once the main list is empty
     * and redraws the user grids.
     */
    @Override
    public void onDataChanged() {
        refreshBadgeCount();
        if (adapter != null && adapter.getCount() == 0) {
            setContainerVisibility(View.GONE);
        }
        if (gridAdapter != null) {
            gridAdapter.refreshGrid(true);
        }
    }

    /**
     * Redraws the user grids and the main grid's child views without rebinding data.
     */
    private void refreshAppViews() {
        if (gridAdapter != null) {
            gridAdapter.refreshGrid(true);
        }
        if (gridView2 != null) {
            gridView2.invalidateViews();
        }
    }

    /**
     * Forgets the stream channels and holder; getStreamFragment then returns the existing fragment
     * or a new one.
     */
    private void initStreamPanel() {
        streamChannels.clear();
        streamHolder = null;
        getStreamFragment();
    }

    /**
     * Applies the visibility only while the main list has items; updateAppItem passes 0, which is
     * View.VISIBLE.
     */
    private void showStreamLayout2(int visibility) {
        if (adapter != null && adapter.getCount() > 0) {
            setContainerVisibility(visibility);
        }
    }

    private void hideGuideLayer2() {
        if (mGuideLayout != null) {
            mGuideLayout.setVisibility(View.GONE);
        }
    }

    private void hideGuideLayerSafely() {
        if (guideLayer != null) {
            hideGuideLayer();
        }
    }


    /**
     * State machine over adLoadState. From -1: set 0, load factories on this thread, set 1 and
     * repost in 50 ms. In state 1: wait while adLoading, return unless adRefreshing, otherwise
     * clear adRefreshing and load banners and the CPU icon ad. State 0 only reposts.
     */
    private void fetchAds() {
        if (adLoadState == 1) {
            if (adController == null) {
                return;
            }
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
            // getView must be non-null, so this needs onCreateView to have run.
            adController.loadCpuAd(context, (ViewGroup) getView(), cpuAdListener);
            Log.d(TAG, "MSG_FETCH_ADS final");
        } else if (adLoadState == 0) {
            mHandler.removeMessages(MSG_FETCH_ADS);
            mHandler.sendEmptyMessageDelayed(MSG_FETCH_ADS, 50);
        } else {
            // 0 is set before the load so a message handled in between sees state 0 and waits.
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
        // Runs on message 22 after an app is added. It pops the finished entry from the pending
        // install queue, re-enables the grids, and either clicks the new icon or starts the next
        // queued app.
        boolean addFlag = AddFlagState.isAddFlag();
        Log.d(TAG, "installOver: " + "addFlag = " + addFlag);
        // The queue head is the app just finished; its wait state is cleared before it leaves the
        // queue.
        if (SearchGameListUtil.recommendedApps != null && SearchGameListUtil.recommendedApps.size() > 0) {
            SearchGameListUtil.recommendedApps.get(0).setWaitInstall(0);
            SearchGameListUtil.recommendedApps.remove(0);
        }
        boolean appWaittingInstall = SearchGameListUtil.recommendedApps != null && SearchGameListUtil.recommendedApps.size() > 0;
        LogUtil.debug(TAG, "installOver: isAdding = " + VirtualAppManager.loaded + ", appWaittingInstall = " + appWaittingInstall);
        if (adapter != null) {
            adapter.setInstallingLastUseItem(false);
            // The main list is reloaded only when nothing else waits, so the placeholders set by
            // addAppToUid0Pre stay until the queue is done.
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
        // arg1 is the uid; a negative value skips the compact panel refresh.
        int uid = message.arg1;
        if (appLoader != null) {
            if (uid >= 0) {
                appLoader.refreshUid(uid);
            }
        }
        // obj is either a Bundle with "pkg" or the package name itself.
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
            // Until "launch_app_success" is stored true, every finished install clicks its icon.
            boolean launchAppSuccess = SpUtil.getBoolean(context, "user_phone_info", "launch_app_success", false);
            Log.d(TAG, "installOver: " + uid + ", " + pkgName + ", " + launchAppSuccess + ", " + hasInstalledApp);
            if (!launchAppSuccess) {
                hasInstalledApp = true;
            }
            // hasInstalledApp 是判定是否需要拉起应用
            if (hasInstalledApp) {
                performAppClick(uid, pkgName);
            }
        } else {
            // More apps wait: the next one is installed after 120 ms.
            addAppToUid0Pre(true, 1, 0);
        }
        final String pkgCopy = pkgName;
        // Half a second later, after a one-tap guide add on a non-low-end device, the first
        // main-list icon is clicked if it is the package just installed.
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
                    // With apps still queued, auto start is skipped when realInstallApp stored the
                    // icon-only flag for this uid and package.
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
                            // Only an exact package match is clicked, so a different app at the
                            // top is never started.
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
        // Clears the pending install state and hasInstalledApp, then clicks the icon of pkgName
        // for uid. For uid 0 the child index is the type-0 start index plus the package's list
        // index, minus the first visible position; for other uids the grid whose tag equals uid is
        // searched.
        InstallState.setPending(false);
        hasInstalledApp = false;
        if (uid == 0) {
            if (adapter != null && gridView2 != null) {
                int startIndex = adapter.getItemViewStartIndexByType(0);
                int indexFromList = adapter.getAppIndexFromList(pkgName, uid);
                if (indexFromList != -1) {
                    // Example: start index 2, list index 3, first visible position 1: child 4 is
                    // clicked.
                    final int position = startIndex + indexFromList;
                    // Posted so the click happens after the grid has laid out its children.
                    gridView2.post(new Runnable() {
                        @Override
                        public void run() {
                            performChildClick(gridView2, position - gridView2.getFirstVisiblePosition());
                        }
                    });
                }
            }
        } else if (gridAdapter != null) {
            for (int i = 0; i < gridAdapter.getGridViewListSize(); i++) {
                final GridItemView itemView = gridAdapter.getGridView(i);
                // Each grid's tag must be its uid as a decimal string.
                if (itemView != null && Integer.parseInt(itemView.getTag().toString()) == uid) {
                    final int position = itemView.getAppIndex(pkgName, uid);
                    itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            performChildClick(itemView, position);
                        }
                    });
                    // Only the first grid with this uid is used.
                    return;
                }
            }
        }
    }

    /**
     * getChildAt returns null for a position not on screen, and then nothing is clicked.
     */
    private void performChildClick(ViewGroup group, int index) {
        if (group != null) {
            View childAt = group.getChildAt(index);
            Log.d(TAG, "installOver: childAt=" + childAt + ",indexFromList=" + index);
            if (childAt != null) {
                childAt.performClick();
            }
        }
    }

    /**
     * Handles message 8: obj is {apkPath, packageName}, arg1 the uid. Whether to install or only
     * record the app is decided on a background thread before realInstallApp.
     */
    private void installApp(Message msg) {
        final String[] parts = (String[]) msg.obj;
        final int uid = msg.arg1;
        if (parts != null && parts.length > 1) {
            final String pkg = parts[1];
            final String[] paths = new String[]{parts[0]};
            ThreadUtil.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    PackageUtils.getInstance().preInstall(pkg);
                    boolean isSavePath;
                    PackageUtils.getInstance().preInstall(pkg);
                    // Store packages are only recorded when ApkChecker says no app needs to be
                    // made; others are only recorded when the path lies under this app's own
                    // package directory.
                    if (PackageUtils.isFromStore(context, pkg)) {
                        isSavePath = !ApkChecker.needMakeApp(context, pkg, paths[0]);
                    } else {
                        isSavePath = paths[0].contains(context.getPackageName());
                    }
                    Log.d(TAG, "installApp: notMakeApp = " + isSavePath);
                    SpeedModeUtil.checkNeedEnableGms(context, pkg);
                    realInstallApp(isSavePath, uid, parts, false);
                }
            });
        } else {
            // A short array only clears the installing flag so the grid does not stay busy.
            if (adapter != null)
                adapter.setInstallingLastUseItem(false);
        }
    }

    /**
     * Runs on the background thread from installApp. isSavePath true records the app without
     * installing (result false); false installs the apk into uid. It then reports, stores the
     * install record and posts message 22, at once when a launch animation target exists, else
     * after one second.
     */
    private void realInstallApp(boolean isSavePath, final int uid, String[] parts, boolean inAssistant) {
        String savePath = parts[0];
        String pkgName = parts[1];
        Log.d(TAG, "realInstallApp notMakeApp: " + isSavePath + ", uid = " + uid + ", pkgName = " + pkgName + ", installToAssistant = " + inAssistant);
        // Whether the package is installed on the device, used only in the reports.
        boolean success = PackageUtils.isInstalled(context, pkgName);
        boolean result;
        boolean isPkgImportFromSd = false;
        // A matching pending package gets its uid saved and is cleared.
        if (isSavePath) {
            String pkg = InstallTracker.getPendingPackage();
            if (TextUtils.equals(pkg, pkgName)) {
                InstallTracker.setPendingPackage("");
                InstallTracker.getInstance(context).saveUid(uid, pkg);
            }
            InstallResultReporter.reportIconOnly(context, pkgName, uid, savePath, success);
            InstallResultReporter.reportIconOnlyResult(context, pkgName, uid, savePath, success);
            // The icon-only flag read by onInstallOver; set true here and false in the install
            // branch.
            SpUtil.putBoolean(context, "statistic",
                    "add_path_only_icon_" + uid + "_" + pkgName,
                    true);
            result = false;
        } else {
            InstallResultReporter.reportInstall(context, pkgName, uid, savePath, success);
            SpUtil.putBoolean(context, "statistic",
                    "add_path_only_icon_" + uid + "_" + pkgName,
                    false);
            // True when the path exists and lies under this app's package name; passed to
            // installApk as the import flag.
            if (!TextUtils.isEmpty(savePath) && new File(savePath).exists() && savePath.contains(context.getPackageName())) {
                isPkgImportFromSd = true;
            } else {
                isPkgImportFromSd = false;
            }
            // The last argument is true for apks from the packages/downloadDir directory.
            result = VirtualAppManager.getInstance().installApk(context, savePath, isPkgImportFromSd, uid, true, true, true, true, inAssistant, false, savePath.contains("packages/downloadDir"));
        }
        CommonParams params = CommonParams.getInstance();
        params.init(context);
        // afterInstall runs only after a successful install of a package CommonParams reports
        // ready.
        if ((result) && CommonParams.isReady(pkgName)) {
            VirtualAppManager.getInstance().afterInstall(context, savePath, pkgName, uid);
        }

        if (!ChannelHelper.getInstance().isChecked(context))
            ChannelHelper.getInstance().check(context);

        SpeedModeUtil.checkSpeedModeRemind(context, pkgName, uid);
        if (params.shouldReport(pkgName, -1, 0, uid)) {
            Map<String, String> map = new HashMap<>();
            map.put("savepath", savePath);
            // dstatus is 1 on success and 8 on failure.
            map.put("dstatus", String.valueOf(result ? 1 : 8));
            map.put("importFromSdCard", String.valueOf(isPkgImportFromSd));
            map.put("inAssistant", String.valueOf(inAssistant));
            Log.d(TAG, "realInstallApp: savePath = " + savePath + ", " + isPkgImportFromSd);
            if (result) {
                // The download cache is cleared only after a successful install from the download
                // directory.
                if (savePath.contains("packages/downloadDir")) {
                    AppPathResolver.clearDownloadCache(context, pkgName);
                }
            }
            params.report("", pkgName, map, params.getUidKey(uid), true);
        }
        //记录安装过应用标识
        SharedPreferences sf = context.getSharedPreferences("first_animation", 0);
        // Marks that an app was added once; onPageVisible then plays the lighter animation.
        boolean save = sf.getBoolean("not_first_animation", false);
        if (!save)
            sf.edit().putBoolean("not_first_animation", true).apply();
        PackageUtils.getInstance().saveInstallRecord(context, pkgName, uid, false);
        mHandler.removeMessages(22);
        Message msg = mHandler.obtainMessage();
        msg.what = 22;
        msg.arg1 = uid;
        msg.obj = pkgName;

        // With a launch animation target, install-over is handled at once; otherwise the grid of
        // this uid stops showing launching and install-over waits one second.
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
        // Rechecks share-capable apps over extra users' apps followed by the share-app list.
        ArrayList<AppInfo> shareApp = InitialData.getInstance(activity).getShareApps();
        ArrayList<AppInfo> shareAppList = new ArrayList<>();
        int maxUid = VirtualAppManager.getMaxUid(context);
        for (int i = 1; i < maxUid + 1; i++) {
            shareAppList.addAll(InitialData.getInstance(activity).getApps(-1, i));
        }
        shareAppList.addAll(shareApp);
        checkShareApps(shareAppList);
    }

    /**
     * Restarts ad loading: optionally reloads factories, resumes ads, clears the banner filter and
     * records shown banners, then sets state -1 and posts MSG_FETCH_ADS in 100 ms so fetchAds
     * starts again from the factory step.
     */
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
        adLoadState = -1;
        mHandler.removeMessages(MSG_FETCH_ADS);
        mHandler.sendEmptyMessageDelayed(MSG_FETCH_ADS, 100);
    }

    /**
     * Uses the cached activity-icon config when present; otherwise fetches it only when
     * activityIconPullEnabled is true, then parses and caches the response.
     */
    private void parseActivityIconContent() {
        Log.d(TAG, "parseActivityIconContent: ");
        if (getActivity() == null || getActivity().isFinishing())
            return;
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
                            // Cached only after a non-empty response has been parsed.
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

    /**
     * Builds the adapter's activity icons from a JSON object with an "activityIcon" array; a
     * missing or empty array clears them. Each entry needs a type listed in
     * AppAdapter.ACTIVITY_ICONS and must pass the VIP, new-user and type rules; type "6" with
     * subType "2" and type "11" are filled by requestRecommend instead of a static entry.
     */
    private void parseActivityIconJson(String content) {
        if (com.mibelor.maid.config.AppConfig.isRestrictedMode(context)) {
            return;
        }
        Log.d(TAG, "parseActivityIconContentNew: ");
        try {
            JSONObject jsonObject = new JSONObject(content);
            Log.d(TAG, "jsonObject = " + jsonObject);
            Log.d(TAG, "appAdapter = " + adapter);
            JSONArray iconArray = jsonObject.optJSONArray("activityIcon");
            Log.d(TAG, "activityArray = " + iconArray);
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
                String type = iconObject.optString("type");
                // 跳过不在ACTIVITY_ICONS中的类型
                if (adapter != null) {
                    // isValid ends true when the type is not listed, and such entries are skipped.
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

                // For limited, VIP or overseas users an entry is hidden unless it sets vipNoShow
                // to 0.
                if (NetworkUtil.isLimitedNetwork(context) || VipChecker.isVip(context) || NetworkUtil.isOverseasNetwork(context)) {
                    int vipNoShow = iconObject.optInt("vipNoShow", 1);
                    if (vipNoShow == 1) {
                        continue;
                    }
                }

                // Outside the privacy-dialog state an entry is hidden unless it sets newUserNoShow
                // to 0.
                if (!ShareHelper.getInstance().shouldShowPrivacyDialog(context)) {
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
                // Type "6" needs the privacy-dialog state and neither valid VIP nor an overseas
                // network; other subTypes fall through to a static entry.
                if ("6".equals(type)) {
                    if (!ShareHelper.getInstance().shouldShowPrivacyDialog(context)) continue;
                    if (VipChecker.isVipValid(context) || NetworkUtil.isOverseasNetwork(context))
                        continue;
                    String subType = iconObject.optString("subType");
                    if ("2".equals(subType)) {
                        if (adapter != null) {
                            adapter.needActivityIcon = true;
                            requestRecommend(type, iconId);
                            continue;
                        }
                    }
                } else if ("11".equals(type)) {
                    if (!ShareHelper.getInstance().shouldShowPrivacyDialog(context)) continue;
                    if (VipChecker.isVipValid(context) || NetworkUtil.isOverseasNetwork(context))
                        continue;
                    if (adapter != null) {
                        adapter.needActivityIcon = true;
                        requestRecommend(type, iconId);
                        continue;
                    }
                }
                // This icon needs the helper config and a url of exactly three '&'-separated
                // parts: the first two are saved as keys, the third goes to register together with
                // the token.
                if (TextUtils.equals(iconId, "10036")) {
                    if (FlsAdHelper.getConfig(context) == null) {
                        continue;
                    }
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
                // Each static entry reports show and request events.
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
            // A parse error is logged and the adapter keeps its previous icons.
            e.printStackTrace();
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Subscribes downloadReceiver to the package's download progress and finished actions;
     * onDestroy unregisters it through activity, which onAttach sets to the same object as
     * context.
     */
    private void registerDownloadReceiver2() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(context.getPackageName() + ".download.progress");
        filter.addAction(context.getPackageName() + ".download.finished");
        context.registerReceiver(downloadReceiver, filter);
    }

    /**
     * Keeps only ad entries (appType -2) in the adapter's second ad list, then requests native
     * list ads with this fragment as listener. Runs only after initDisplayStyle set adManager.
     */
    private void refreshOffLineList() {
        if (adManager != null) {
            List<AppInfo> offLineDataCc = adapter.getOffLineDataCc();
            if (offLineDataCc != null && offLineDataCc.size() > 0) {
                Iterator<AppInfo> iterator = offLineDataCc.iterator();
                while (iterator.hasNext()) {
                    AppInfo next = iterator.next();
                    if (next.appType != -2) {
                        iterator.remove();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            adManager.loadNativeList2Ad(context, this);
        }
    }

    /**
     * Reloads the main list and the compact panel, only while the activity is alive.
     */
    private void refreshAppInfo() {
        if (!AssistantGate.isActivityAlive(getActivity())) {
            return;
        }
        if (adapter != null) {
            loadInitialApps();
            adapter.notifyData();
        }
        if (appLoader != null) appLoader.refresh(true);
    }

    public void markShown(Integer integer) {
        mPendingChecks.put(integer, true);
    }

    /**
     * Unknown keys read as false.
     */
    public boolean isShown(Integer integer) {
        if (mPendingChecks.get(integer) == null) {
            return false;
        }
        return mPendingChecks.get(integer);
    }

    public boolean isFlagSet() {
        return mActive;
    }

    public void setFlagSet(boolean active) {
        mActive = active;
    }

    /**
     * Records the start time, installs the class loader for Reflecting once, and caches resources,
     * the host activity as context, the package prefix and the preferences later code reads.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        startTime = System.currentTimeMillis();
        if (Reflecting.mClassLoader == null) {
            Reflecting.mClassLoader = context.getClassLoader();
        }
        this.resources = getResources();
        this.context = getActivity();
        this.activity = getActivity();

        mActionPrefix = getActivity().getPackageName();

        if (preferences == null) {
            preferences = this.context.getSharedPreferences("extractInfo", Context.MODE_PRIVATE);
        }
        // Read again in onResume so a billing change applies on return.
        billingType = preferences.getInt("gameCenterBillingType", -1);

        adState = AbTestConfig.getWidthLevel(this.context);
        lastIndex = AbTestConfig.getDisplayStyle(this.context);
        // Later gates version checks, ad fetching and stream release.
        adShown = AppInfoHelper.isAdShown(this.context);
        adPrefs = this.context.getSharedPreferences(
                "adSwitcher", Context.MODE_PRIVATE);
        iconPrefs = this.context.getSharedPreferences(
                "adSwitcherTime", Context.MODE_PRIVATE);
        hasShownPromo = MainActivity.firstStart;
        initDisplayStyle();
        platformPrefs = this.context.getSharedPreferences(
                "platform",
                Context.MODE_PRIVATE
        );

        // Created here so onResume and onPause can use it.
        adRequester = new AdConfigProvider();
    }

    private void initDisplayStyle() {
        Log.v("MainFragment", "defDisplayStyle:" + lastIndex);

        // Takes the AdManager singleton and pauses the banner; refreshInitial calls this again
        // after an account switch.
        adManager = AdManager.getInstance();
        adManager.pauseBanner();
    }

    /**
     * The host must be MainActivity, since it is cast for drawer, action bar and status bar
     * settings.
     */
    private void initWindowAndViews() {
        ((MainActivity) activity).setDrawerEnabled(true);
        ((MainActivity) activity).setActionBarEnabled(false);
        ((MainActivity) activity).applyStatusBarColor(activity, R.color.add_title_bg);

        // Posted to run after layout: scrolls to the top unless factoryInitialized or
        // ActionState.running is set.
        activity.getWindow().getDecorView()
                .post(new Runnable() {
                    @Override
                    public void run() {
                        if (!factoryInitialized) {
                            if (mainScroller != null && !ActionState.running) {
                                mainScroller.scrollTo(0, 0);
                            }
                        }
                    }
                });

        // Returning false removes the idle handler after its first run.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // 处理弹出添加快捷方式权限提醒
                handlePermissionShortcut();

                return false;
            }
        });
        RelativeLayout full_layout = (RelativeLayout) rootView.findViewById(R.id.full_layout);
        full_layout.setVisibility(View.VISIBLE);

        // 限免过期判断
        FreeTrialManager.getInstance().checkNoAdFreeTimeout(context);

        // Pulls the VM config and may show its update dialog.
        VmLoader.pullConfigAndShowVmUpdateDialog(getActivity());
    }

    /**
     * 处理添加快捷方式之后的权限提醒
     */
    private void handlePermissionShortcut() {
        // Removes a shortcut recorded under "shortcut_name" and sets "not_remind" when removal
        // returns 0. When ShortcutState is -1 after an add-icon flow, the permission dialog is
        // shown and the flow keys cleared. onResume runs a similar check that also needs "isHome".
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("permissionSp", Context.MODE_PRIVATE);
        String from = preferences.getString("from", "");
        String shortcutName = preferences.getString("shortcut_name", "");
        String pkg = preferences.getString("pkg", "");
        if (!TextUtils.isEmpty(shortcutName)) {
            // 根据名称移除桌面快捷方式
            int result = PackageUtils.removeShortcut(context, shortcutName);
            preferences.edit().remove("shortcut_name").apply();
            if (result == 0) {
                preferences.edit().putBoolean("not_remind", true).apply();
            }
        }
        final int state = ShortcutState.getState();
        if (state == -1
                && TextUtils.equals(from, "addIcon")) {
            HomeKeyWatcher.showPermissionDialog(context, 2, pkg);
            preferences.edit().remove("from").apply();
            preferences.edit().remove("pkg").apply();
        }

    }

    /**
     * Attaches the download task manager, registers the home key watcher and receiver, creates the
     * version receiver and loads the process config 500 ms later. Each risky registration sits in
     * its own try so one failure leaves the others.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            DownloadTaskManager.getInstance().attach(context);
        } catch (Exception e) {
            Log.d("MainFragment", "context confusion :" + e);
        }
        try {
            HomeKeyWatcher.registerReceiver(context);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MainFragment", "exception = " + e.getMessage());
        }

        registerHomeKeyReceiver();
        mNewVersionReceiver = new HaveNewVersionReceiver(context);
        final ProcessConfig instance = ProcessConfig.getInstance();
        instance.setIs64Bit(AbiChecker.is64BitProcess());
        ThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                instance.load(context);
            }
        }, 500L);

    }

    /**
     * Decides whether to ask the server about the account. result is true for a pay flow: logged
     * out with either pay flag, or logged in with a pay success under an hour old. The server is
     * called for result, or when logged in without a pending offline notice; otherwise a positive
     * VIP value clears local user info.
     */
    private void checkUserStatus(SharedPreferences sp) {
        boolean loginStatus = ChannelHelper.getInstance().readBoolean(sp, CommonData.USER_STATUS);
        boolean offline_notice = mPrefs.getBoolean("OFFLINE_NOTICE", false);
        Boolean isPayPreLogin = SpUtil.getBoolean(context, "pay_pre_use_file", "user_pay_success", false);
        long payPreSuccessTime = SpUtil.getLong(context, "pay_pre_use_file", "user_pay_success_time", 0L);
        // Within one hour either way: |now - time| <= 3,600,000 ms. Example: paid 30 minutes ago
        // gives true, 2 hours ago gives false.
        boolean result1 = Math.abs(System.currentTimeMillis() - payPreSuccessTime) <= 60 * 60 * 1000L;
        Boolean isPayPreNoLogin = SpUtil.getBoolean(context, "alipay", "pay_aciton_with_no_login", false);

        boolean result = (!loginStatus && (isPayPreLogin || isPayPreNoLogin)) || (isPayPreLogin && loginStatus && result1);
        Log.d("MainFragment", "toServer: result = " + result + ", loginStatus = " + loginStatus + ", offline_notice = " + offline_notice);

        if (result || (loginStatus && !offline_notice)) {
            String ss = UserUtil.getInstance().buildUserInfoString(sp, context);
            if (TextUtils.isEmpty(ss)) {
                String str = ResUtil.getString(context, R.string.server_exception);
                ToastUtil.show(context, str);
                return;
            }
            // The user info string is AES-encrypted to Base64; a pay flow posts to
            // diffloginUidUrl, otherwise to switchDeviceUrl.
            final String eString = AES.encryptToBase64(ss);
            String url = CommonData.switchDeviceUrl;
            if (result) {
                url = CommonData.diffloginUidUrl;
            }
            // An effectively final copy so the callback can read it.
            boolean finalResult = result;
            HttpClient.getInstance().post(url, eString, new HttpClient.ResponseCallback() {

                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int flag = jsonObject.optInt("flag");
                        Log.d("MainFragment", "flag = " + flag);
                        int vip = jsonObject.optInt("vip");
                        Log.d("MainFragment", "v_p_" + vip);

                        // 支付完成之后的登录请求
                        if (finalResult) {
                            // Stores the VIP level; any level above 0 other than 4 marks the
                            // payment and opens the login page.
                            ChannelHelper.getInstance().writeInt(mPrefs, "USER_V001", vip);
                            if (vip > 0 && vip != 4) {
                                SpUtil.putBoolean(context, "pay_pre_use_file", "user_pay_success", true);
                                Map<String, Object> map = new HashMap<>();
                                map.put("payPreToLogin", true);
                                map.put("form", "main");
                                PackageUtils.launchLoginPage(activity, map);
                            }
                            return;
                        }

                        // Flag 2: the offline notice is stored and MSG_TO_SERVER (27) clears the
                        // user and shows the offline dialog.
                        if (flag == 2) {
                            if (mPrefs == null) {
                                mPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                            }
                            mPrefs.edit().putBoolean("OFFLINE_NOTICE", true).apply();//开启离线通知
                            mHandler.removeMessages(MSG_TO_SERVER);
                            mHandler.sendEmptyMessage(MSG_TO_SERVER);
                        } else if (flag == 0) {
                            Log.d("MainFragment", "缺少必要的参数没有上传");
                        } else if (flag == 1) {
                            // Flag 1: the unprefixed DUE_321_TIME is copied under the user key and
                            // then removed.
                            ChannelHelper.getInstance().writeInt(mPrefs, "USER_V001", vip);
                            Log.d("MainFragment", "无其他设备登录该账号");
                            String product = ChannelHelper.getInstance().getUserKey(context);
                            mPrefs.edit().putInt(product + "DUE_321_TIME", mPrefs.getInt("DUE_321_TIME", 0)).apply();
                            mPrefs.edit().remove("DUE_321_TIME").apply();
                            // Levels 0 and 1 need no expiry handling.
                            if (vip == 1 || vip == 0) {
                                return;
                            }
                            // Level 4 is handled as expired: stores 4 and shows the expired dialog
                            // unless HASEXPIRATION is already 2, the value showExpireDialog stores
                            // after showing it.
                            if (vip == 4) {
                                mPrefs.edit().putInt(product + "DUE_321_TIME", 4).apply();

                                if (mPrefs.getInt(product + "HASEXPIRATION", 0) != 2) {
                                    Log.d("MainFragment", "----到期----");
                                    Message msg = mHandler.obtainMessage(MSG_EXPIRE_DIALOG);
                                    msg.arg1 = 0;
                                    mHandler.removeMessages(MSG_EXPIRE_DIALOG);
                                    mHandler.sendMessage(msg);
                                }
                            } else if (ChannelHelper.getInstance().isVip(context)) {
                                String current = jsonObject.optString("current", "0");
                                String endTime = jsonObject.optString("endtime", "0");
                                // computeRemainingDays throws on non-numeric times, which the
                                // outer catch logs.
                                int result = computeRemainingDays(current, endTime);//剩余天数
                                Log.d("MainFragment", "lastTime = " + result);
                                // Example: 2 days left stores 2 and shows the warning while
                                // HASEXPIRATION is still 0; 10 days stores 0.
                                if (result > 0 && result <= 3) {
                                    Log.d("MainFragment", "----最后几天----");
                                    mPrefs.edit().putInt(ChannelHelper.getInstance().getUserKey(context) + "DUE_321_TIME", result).apply();
                                    if (mPrefs.getInt(product + "HASEXPIRATION", 0) == 0) {
                                        Message msg = mHandler.obtainMessage(MSG_EXPIRE_DIALOG);
                                        msg.arg1 = result;
                                        mHandler.removeMessages(MSG_EXPIRE_DIALOG);
                                        mHandler.sendMessage(msg);
                                    }
                                } else {
                                    mPrefs.edit().putInt(ChannelHelper.getInstance().getUserKey(context) + "DUE_321_TIME", 0).apply();
                                }
                            } else {
                                Log.d("MainFragment", "is not vip");
                            }

                        } else if (flag == 3) {
                            Log.d("MainFragment", "未查到该账号登录的信息");

                            // Flag 3: no login found for the account; the level is reset, local
                            // user data cleared and the account state refreshed.
                            ChannelHelper.getInstance().writeInt(mPrefs, "USER_V001", 0);
                            UserUtil.getInstance().clearLocalUserInfo(mPrefs, context);
                            refreshAccountState();
                            String result = ResUtil.getString(context, R.string.can_not_find_current_useing_account);
                            if (!TextUtils.isEmpty(result)) {
                                ToastUtil.show(context, result);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("MainFragment", "json exception");
                    }
                }

                @Override
                public void onFailure(String info) {
                    Log.d("MainFragment", "onFailed info = " + info);
                }
            });
        } else {
            int vpValue = NetworkUtil.getVipValue(context, true);
            Log.d("MainFragment", "toServer: vpValue = " + vpValue);
            if (vpValue > 0) {
                Log.d("MainFragment", "toServer: clear");
                UserUtil.getInstance().clearLocalUserInfo(mPrefs, context);
            }
        }

    }

    /**
     * lastTime 0 shows the expired dialog and stores HASEXPIRATION 2; 1 to 3 shows the days-left
     * warning and stores 1. Other values only log. An open expiry dialog is dismissed first, and
     * both dialogs ignore back and outside taps.
     */
    private void showExpireDialog(int lastTime, SharedPreferences sp) {


        if (sp == null) return;

        if (expireDialog != null) {
            if (expireDialog.isShowing()) {
                expireDialog.dismiss();
            }
        }

        String noCare = ResUtil.getString(context, R.string.not_care);
        String toPay = ResUtil.getString(context, R.string.to_pay);
        String product = ChannelHelper.getInstance().getUserKey(context);
        switch (lastTime) {
            case 0:
                String result = ResUtil.getString(context, R.string.vip_has_due_time);
                expireDialog = DialogBuilder.showSimpleDialog(context, result, false, noCare, toPay, new DialogBuilder.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        EventTracker.getInstance().newEvent().category(121000).action(13).build().send(context);
                        Log.d("MainFragment", "点击了忽略");
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        EventTracker.getInstance().newEvent().category(121000).action(12).build().send(context);
                        Log.d("MainFragment", "点击了续费");

                        //VIP充值
                        Intent intent = new Intent(context, VipPayActivity.class);
                        startActivity(intent);
                    }
                });
                if (expireDialog != null) {
                    expireDialog.setCancelable(false);
                }
                if (expireDialog != null && !expireDialog.isShowing()) {
                    expireDialog.show();
                }

                EventTracker.getInstance().newEvent().category(121000).action(11).build().send(context);
                // Makes checkUserStatus skip this dialog next time.
                sp.edit().putInt(product + "HASEXPIRATION", 2).apply();
                break;
            case 1:
            case 2:
            case 3:
                // to_no_vip is a format string taking the number of days.
                String format = String.format(ResUtil.getString(context, R.string.to_no_vip), lastTime);
                expireDialog = DialogBuilder.showSimpleDialog(context, format, false, noCare, toPay, new DialogBuilder.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.d("MainFragment", "点击了忽略");
                        EventTracker.getInstance().newEvent().category(121000).action(16).build().send(context);
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.d("MainFragment", "点击了续费");

                        //VIP充值
                        Intent intent = new Intent(context, VipPayActivity.class);
                        startActivity(intent);
                        EventTracker.getInstance().newEvent().category(121000).action(15).build().send(context);
                    }
                });
                if (expireDialog != null) {
                    expireDialog.setCancelable(false);
                }
                if (expireDialog != null && !expireDialog.isShowing()) {
                    expireDialog.show();
                }
                EventTracker.getInstance().newEvent().category(121000).action(14).build().send(context);
                sp.edit().putInt(product + "HASEXPIRATION", 1).apply();
                break;
            default:
                Log.d("MainFragment", "剩余时间 = " + lastTime);
        }
    }

    /**
     * 计算vip有效期剩余的天数
     *
     * @return 剩余的天数 0:到期 -1参数有问题
     * @throws Exception 参数类型异常
     */
    private int computeRemainingDays(String current, String endTime) throws Exception {
        // Times are seconds, since the difference is divided by 86,400. Example: endTime - current
        // = 90,000 gives 1.04, rounded up to 2 days; a difference of 0 gives 0 and a negative one
        // -1.
        Log.d("MainFragment", "current = " + current + "  endTime = " + endTime);
        if (TextUtils.isEmpty(current) || TextUtils.isEmpty(endTime) ||
                TextUtils.equals(current, "0") || TextUtils.equals(endTime, "0")) {
            Log.d("MainFragment", "参数有问题");
            return -1;
        } else {
            long currentTime = Long.parseLong(current);
            long lastDuration = Long.parseLong(endTime) - currentTime;
            int lastDays = (int) Math.ceil(lastDuration * 1.0 / (24 * 60 * 60));
            if (lastDays < 0) {
                Log.d("MainFragment", "参数有问题");
                return -1;
            }
            return lastDays;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("MainFragment", "onCreateView");
        // Inflated without a parent; the host attaches the returned view.
        rootView = inflater.inflate(R.layout.jp0, null);
        // AbiChecker calls back here to reload the app lists.
        AbiChecker.setCallBackForReFreshAppInfo(new AbiChecker.Callback() {
            @Override
            public void onRefresh() {
                refreshAppInfo();
            }
        });

        // Reports the page-ready event once, plus a second event when no shortcut exists and the
        // user is not VIP.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return false;
                }
                // 完成之后统计
                EventTracker.getInstance().newEvent().category(121000).action(21).build().send(context);
                if (!ShortcutUtil.isShortcutAdded(context) && !NetworkUtil.isVip(context)) {
                    EventTracker.getInstance().newEvent().category(121000).action(25).build().send(context);
                }
                return false;
            }
        });
        return rootView;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        // User status is checked 800 ms later through MSG_REFRESH_USER_STATUS.
        mHandler.removeMessages(28);
        mHandler.sendEmptyMessageDelayed(28, 800);

		// Starts SmtServService explicitly with the pull action; a failure to start is logged.
		Intent serv = new Intent(context.getPackageName() + ACTION_PULL);
		serv.setComponent(new ComponentName(activity.getPackageName(), SmtServService.class.getName()));
		try {
			activity.startService(serv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "action serv pull");
        useGuidePrefs = context.getSharedPreferences("use_guide", Context.MODE_PRIVATE);
        configPrefs = context.getSharedPreferences("private_toggle", Context.MODE_PRIVATE);
		// Builds the views; it needs the preferences set just above.
		initViews3();

		// With ads shown, the version check and VM flag pull start a second later.
		if (adShown) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
							AppUpdateChecker.getInstance(context).startVersionCheckService(context);
                        }
                    });
					// 预拉取接口
					VmFlagManager.getInstance(context).pullFlagConfig();
                }
            },1000);
		}

		// Activity icons are parsed once the queue is idle.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				parseActivityIconContent();
				return false;
			}
		});

		registerDownloadReceiver2();
		if (hasShownPromo) {
			Log.e(TAG, "firstStart");
			initWindowAndViews();
		} else {
			initWindowAndViews();
		}
		// With ads shown, ad fetching starts 100 ms later through MSG_FETCH_ADS.
		if (adShown) {
			mHandler.removeMessages(36);
			mHandler.sendEmptyMessageDelayed(36, 100);
		}
	}

	/**
	 * Re-requests recommendations for each icon that requestRecommend fills.
	 */
	public void refreshActivityIcons() {
		if(adapter == null) {
			return;
		}
		List<AppInfo> items = adapter.getActivityIconList();
		if(items != null && items.size() > 0) {
			for(int i = 0; i < items.size(); i++) {
				AppInfo item = items.get(i);
				// && binds tighter than ||, so the test is (type "6" and subType "2") or type
				// "11".
				if(TextUtils.equals(item.getType(), "6") && TextUtils.equals(item.getSubType(), "2") ||
						TextUtils.equals(item.getType(), "11")) {
					requestRecommend(item.getType(), item.getGameId());
				}
			}
		}
	}

	/**
	 * <p>根据类型决定请求的推荐和推荐位的序号</p>
	 * @param type 推荐类型
	 * @param gameId 游戏id
	 */
	public void requestRecommend(String type, String gameId) {
		// Fills the activity icon of the given type with one recommended app. It runs only in the
		// privacy-dialog state, without VIP, and on phones without flow limits; the search itself
		// runs through ThreadUtil.post.
		if(adapter == null) {
			return;
		}
		if (!ShareHelper.getInstance().shouldShowPrivacyDialog(context)) return;
		if (com.mibelor.maid.ad.VipChecker.isVip(context)) return;
		if (NetworkUtil.isPad(context) || NetworkUtil.isFlowLimited(context)) return;

		//每天只能填充一次不同的推荐，用于防止重复填充同一个
		int time = SpUtil.getInt(context, "activity_icon_sp_file", "cache_clear_time", 0);
		// Seconds since the epoch. When the stored time is 0 or more than 86,400 seconds old, the
		// list of packages already shown is cleared and the time restarted.
		int second = (int) (System.currentTimeMillis() / 1000);
		if (time == 0 || Math.abs(second - time) > 60 * 60 * 24) {
			SpUtil.remove(context, "activity_icon_sp_file", "cache_pkg");
			SpUtil.putInt(context, "activity_icon_sp_file", "cache_clear_time", second);
		}
		ThreadUtil.post(new Runnable() {
			@Override
			public void run() {
				if(adapter == null) {
					return;
				}
				List<AppInfo> activityIcons = adapter.getActivityIconList();
				LogUtil.d(TAG, "requestRecommData run: activityIconList=" + activityIcons);

				AppInfo activityIcon = null;
				// No break, so the last icon of this type wins.
				for (int i = 0; i < activityIcons.size(); i++) {
					AppInfo item = activityIcons.get(i);
					if (TextUtils.equals(item.getType(), type)) {
						activityIcon = item;
					}
				}

				// With no icon of this type, an item still downloading (status 2) is put back into
				// the list on the main thread instead of fetching a new one.
				if (activityIcon == null) {
					AppInfo activityIconDownLoad = DownloadTracker.getDownloadingItem();
					LogUtil.d(TAG, "run: activityIconDownLoad=" + activityIconDownLoad);
					if (activityIconDownLoad != null && activityIconDownLoad.getDownloadStatus() == 2) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								activityIcons.add(activityIconDownLoad);
								mHandler.removeMessages(32);
								mHandler.sendEmptyMessage(32);
							}
						});
						return;
					}
				}

				// An icon whose download is running keeps its current app.
				if (activityIcon != null && activityIcon.getDownloadStatus() == 2) {
					return;
				}

				// Type "6" asks category 1/3 and type "11" category 2/1; other types query 0/0.
				int cid = 0, subCid = 0;
				if (TextUtils.equals(type, "6")) {
					cid = 1;
					subCid = 3;
				} else if (TextUtils.equals(type, "11")) {
					cid = 2;
					subCid = 1;
				}

				String lastPkg = SpUtil.getString(context, "activity_icon_sp_file", "cache_pkg", "");
				// At most one result, excluding the packages already shown today.
				List<RecommendItem> recommends = DownloadTracker.queryRecommList(context, cid, subCid, lastPkg, 1, false);
				if (recommends != null && recommends.size() > 0) {
					RecommendItem bean = recommends.get(0);
					// A new icon is added to the adapter list on the main thread; its fields are
					// filled below before message 32 redraws.
					if (activityIcon == null) {
						activityIcon = new AppInfo(context);
						activityIcon.setType(type);
						if (TextUtils.equals(type, "6")) {
							activityIcon.setSubType("2");
						}
						activityIcon.setGameId(gameId);
						final AppInfo newIcon = activityIcon;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								activityIcons.add(newIcon);
							}
						});
					} else {
						//旧的会占位，需要清除旧占位
						Iterator<RecommendItem> iterator = DownloadTracker.getRecommItems().iterator();
						// The old app's entries leave the recommend list so they stop holding a
						// place.
						while (iterator.hasNext()) {
							RecommendItem listItem = iterator.next();
							if (TextUtils.equals(activityIcon.getAppPackageName(), listItem.packageName)) {
								iterator.remove();
							}
						}
					}
					activityIcon.setAppName(bean.name);
					activityIcon.setIconPath(bean.icon);
					activityIcon.setUrl(bean.downloadUrl);
					activityIcon.setAppPackageName(bean.packageName);
					activityIcon.setDownloadStatus(0);
					activityIcon.appType = bean.versionCode;
					activityIcon.fileSize = bean.bytes;
					mHandler.removeMessages(32);
					mHandler.sendEmptyMessage(32);

					// Example: "a" becomes "a,b" after b is shown; the list is the exclusion for
					// the next query today.
					String newPkgs = TextUtils.isEmpty(lastPkg) ? bean.packageName : lastPkg + "," + bean.packageName;
					SpUtil.putString(context, "activity_icon_sp_file", "cache_pkg", newPkgs);
					// While deferIconSave is true the item is reported now; otherwise it waits in
					// beans for onResume.
					if (deferIconSave) {
						HelpDataLoader.handleRecommend(context, 1, bean);
					} else {
						beans.add(bean);
					}
					addIconShowStatistic(context, type, activityIcon.getGameId(), activityIcon.getTag());
				}
			}
		});
	}

	/**
	 * Reports a show and a request event for the icon; gameId must be a decimal number for
	 * Integer.parseInt.
	 */
	private void addIconShowStatistic(Context context, String type, String gameId, int tag) {
		Log.d(TAG, "addIconShowStatistic: type = " + type + ", gameId = " + gameId + ", " + tag);
		if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(gameId)) {
			EventTracker.builder().setDescription("icon\u4f4d\u5c55\u793a").setEventId(63000).setAction(3)
					.setGameId(Integer.parseInt(gameId)).setTag(tag).build().report(context);
			EventTracker.builder().setDescription("icon\u4f4d\u8bf7\u6c42").setEventId(63000).setAction(2)
					.setGameId(Integer.parseInt(gameId)).setTag(tag).build().report(context);
		}
	}

	/**
	 * Builds or rebuilds the whole view tree; refreshInitial, the offline dialog and the lock
	 * toggle call it again. Low-end devices get only the compact panel; others get the main grid,
	 * user grids, click handling, bottom buttons and guides. The stream fragment is then placed in
	 * stream_container.
	 */
	private void initViews3() {
		if(rootView == null) {
			return;
		}
		Log.d(TAG, "initial" );
		// The drawer lives in the activity layout, not in this fragment's.
		drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.main_drawerlayout);
		initViews();
		// Banners stay hidden for ad-free or flow-limited users; isNewUi picks the layout.
		adController.initBannerView(context, (ViewGroup) getView(), VipChecker.isAdFree(context) || NetworkUtil.isFlowLimited(context), VipChecker.isNewUi(context));
		initAddButton();//初始化添加按钮
		initStreamPanel();
		// initLayoutContainer uses the adapter that initViews2 creates, so this order matters.
		if (LowEndDeviceCheck.isLowEnd(context)) {
			switchCenterLayout(true);
		} else {
			switchCenterLayout(false);
			initViews2();
			initLayoutContainer();
			bindClickListeners();
			initBottomButtons();
			initGuideViews();
		}
        // The layout must contain stream_drag_layout, since setStreamPositionCallBack below has no
        // null check.
        floatView = (FloatView) rootView.findViewById(R.id.stream_drag_layout);
		if (floatView != null) {
			floatView.setDraggable(false);
		}
		updateStreamLayout();
		// Each call replaces the container's fragment with the same StreamAdFragment instance.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.stream_container, getStreamFragment())
				.commit();
		// Consumes every touch so none passes to views below the stream container.
		rootView.findViewById(R.id.stream_container).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Keeps the stream title buttons in step with the panel's collapse state.
		floatView.setStreamPositionCallBack(new FloatView.StreamPositionCallBack() {
			@Override
			public void onCollapsed() {
				if (streamFragment != null) {
					streamFragment.changeTitleButtonStatus(false);
				}
			}

			@Override
			public void onExpanded() {
				if (streamFragment != null) {
					streamFragment.changeTitleButtonStatus(true);
				}
			}
		});
	}

	private void updateStreamLayout() {
		// The stream shows only under the package name "com.mibelor.maid" in the privacy-dialog
		// state, and never on pads or flow-limited devices.
		boolean inForeignChannel = TextUtils.equals(context.getPackageName(), "com.mibelor.maid") && ShareHelper.getInstance().shouldShowPrivacyDialog(context);
		boolean isPadState = NetworkUtil.isPad(context) || NetworkUtil.isFlowLimited(context);
		boolean needShowStream = !isPadState && inForeignChannel;
		// Hidden stream: the notice view stays visible with height 0; shown stream: it takes 300
		// dp.
		if (!needShowStream) {
			floatView.setVisibility(View.GONE);
			if (noticeView != null) {
				noticeView.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams layoutParams = noticeView.getLayoutParams();
				layoutParams.height = 0;
				noticeView.setLayoutParams(layoutParams);
			}
		} else {
			if (noticeView != null) {
				noticeView.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams layoutParams = noticeView.getLayoutParams();
				layoutParams.height = DensityUtil.dpToPx(context, 300.0F);
				noticeView.setLayoutParams(layoutParams);
			}
			floatView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Created once and reused for the fragment's lifetime.
	 */
	public StreamAdFragment getStreamFragment() {
		if (streamFragment == null) {
			streamFragment = new StreamAdFragment();
		}
		return streamFragment;
	}

	public void hideStreamLayout() {
		if (floatView != null) {
			floatView.setVisibility(View.GONE);
		}
	}

	public void showStreamLayout() {
		if (floatView != null) {
			floatView.expand();
		}
	}

	/**
	 * useNew true shows the compact panel (new_center) and hides the banner layout (old_center);
	 * false does the reverse. Both scales go back to 1, which undoes animateSwitch's scaling.
	 */
	private void switchCenterLayout(boolean useNew) {
		if(bannerLayout == null) {
			bannerLayout = (LinearLayout) rootView.findViewById(R.id.old_center);
		}
		if(appLoader == null) {
			appLoader = (AppUidRequest) rootView.findViewById(R.id.new_center);
			// The compact-panel callback is attached only when the panel is first looked up.
			appLoader.setMinifyCallback(new MinifyItemCallback());
		}

		if (useNew) {
			bannerLayout.setVisibility(View.GONE);
			appLoader.setVisibility(View.VISIBLE);
		} else {
			appLoader.setVisibility(View.GONE);
			bannerLayout.setVisibility(View.VISIBLE);
		}

		bannerLayout.setScaleX(1);
		bannerLayout.setScaleY(1);
		appLoader.setScaleX(1);
		appLoader.setScaleY(1);
	}

	/**
	 * Releases the stream services only in the state they run in: privacy-dialog state, ads shown,
	 * not ad-free and not flow-limited.
	 */
	private void releaseStream() {
		if (!ShareHelper.getInstance().shouldShowPrivacyDialog(context)
				|| !adShown
				|| VipChecker.isAdFree(context)
				|| NetworkUtil.isFlowLimited(context)) {
			return;
		}
		TouTiaoStreamNet.getInstance(context).destroy();
		ChannelManager.getInstance().release();
		StreamManager.getInstance().removeDelayedMsg();
	}

	/**
	 * First comma-separated field of Initializer.getConfig as an int; Integer.valueOf throws if it
	 * is not numeric.
	 */
	private int getStoredFirstValue() {
		return Integer.valueOf(Initializer.getConfig(context).split(",")[0]);
	}

	/**
	 * Taps on the background or the shadow view leave delete mode by broadcasting ACTION_DELE.
	 */
	private void bindClickListeners() {
		fullLayout = (RelativeLayout) rootView.findViewById(R.id.full_layout);
		fullLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MainActivity.deleteEnabled) {
					Intent it = new Intent(context.getPackageName() + ACTION_DELE);
					context.sendBroadcast(it);
				}
			}
		});
		noticeView = rootView.findViewById(R.id.shadow_view);
		noticeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MainActivity.deleteEnabled) {
					Intent it = new Intent(context.getPackageName() + ACTION_DELE);
					context.sendBroadcast(it);
				}
			}
		});
	}

	private void initAddButton() {
		addButton = (Button) rootView.findViewById(R.id.add_but);
		new RelativeLayout.LayoutParams(
				Initializer.dpToPx(context, 90f), Initializer.dpToPx(context, 90f));
		addButton2 = (ImageView) rootView.findViewById(R.id.m_add);
		// Only the new UI uses the m_add button; add_but is hidden there, and admin installs keep
		// m_add invisible.
		if (VipChecker.isNewUi(context)) {
			addButton.setVisibility(View.GONE);
			addButton2.setVisibility(AppAdminChecker.isAdmin(context) ? View.INVISIBLE : View.VISIBLE);

			addButton2.setOnClickListener(new View.OnClickListener() {
				// 点击添加按钮事件
				@Override
				public void onClick(View v) {
					// Blocked editing ignores the tap. Otherwise delete mode is left, the add is
					// reported, and AddGameActivity opens once permission to read installed apps
					// is granted.
					if (StoreUtil.isEditingBlocked(context)) {
						return;
					}
					ActionRecorder.getInstance().record(context, 4);
					if (adapter != null) {
						adapter.setIsDelete(false);
						sendDeleteBroadcast(); //修改时取消删除状态
					}
					InstallResultReporter.report(context);
					PermissionUtil.requestInstalledAppListPermission(context, new PermissionCallback() {
						@Override
						public void onPermissionGranted() {
							Intent intent = new Intent(context, AddGameActivity.class);
							context.startActivity(intent);
							if (context instanceof Activity) {
								((Activity) context).overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
							}
						}

						@Override
						public void onPermissionDenied() {
							ToastUtil.show(context, R.string.not_agree_permission);
						}
					});
				}
			});
		}

	}

	/**
	 * gridAdapter is the layout_container view itself; it listens to the main adapter, so
	 * initViews2 must have created the adapter.
	 */
	private void initLayoutContainer() {
		gridAdapter = (AppLoadCallback) rootView.findViewById(R.id.layout_container);
		gridAdapter.init(context);
		gridAdapter.setAppListListener(adapter);
	}

	/**
	 * Removes every entry marked for the list from the main list, reloads the list if any went,
	 * and redraws the grids.
	 */
	public void removePreToListItems() {
		if (adapter == null) {
			return;
		}
		List<AppInfo> list = adapter.getAppInfoList();
		boolean deleted = false;
		for (Iterator<AppInfo> i = list.iterator(); i.hasNext();) {
			AppInfo item = i.next();
			if (item != null && item.isPreToList()) {// 清理添加到列表状态
				i.remove();
				deleted = true;
			}
		}
		if (deleted) {
			loadInitialApps();
			adapter.notifyData();
		}
		if(gridAdapter != null) {
			gridAdapter.refreshGrid(true);
		}
	}

	/**
	 * Reloads every extra-user grid whose uid differs from tag and scrolls to the grid with that
	 * uid. When updateItems returns true, offset grows and later grids are read one position
	 * lower. Example: grids for uids 1, 2, 3, tag 2, updateItems true for uid 1 as that grid
	 * leaves: uid 2 is then read at index 0 and scrolled to.
	 */
	public void refreshOtherGridView(int tag) {
		try {
			int offset = 0;
			int count = gridAdapter.getGridViewListSize();
			int scroll = -1;
			for (int i = 0; i < count; i++) {
				int index = i - offset;
				int fid = Integer.parseInt(gridAdapter.getGridItem(index).getTag().toString());
				if (tag != fid) {
					ArrayList<AppInfo> items = InitialData.getInstance(activity).getAppList(-1, fid);
					gridAdapter.setData(items, fid);
					if (gridAdapter.updateItems(items, index)) {
						offset++;
					}
				} else {
					scroll = index;
				}
			}
			if (scroll != -1) {
				gridAdapter.scrollToPosition(scroll);
			}
		} catch (Exception e) {
			// Any failure, such as a non-numeric tag, is logged and the refresh stops.
			e.printStackTrace();
			Log.e(TAG, "refresh Other GridView :" + e);
		}
	}

	/**
	 * Adds appItem to the main list when no status-1 app has its package, then adds it to each
	 * user grid with that grid's uid. Grids flagged hidden are skipped unless the item is marked
	 * for the list.
	 */
	public void updateAppItem(AppInfo appItem) {
		appInfoChanged = true;
		//数据层更新
		List<AppInfo> list = adapter.getAppInfoList();
		// 查找原始列表中是否存在
		String pkg = appItem.getAppPackageName();
		if(pkg == null) {
			return;
		}
		boolean isAbsent = isPackageAbsent(pkg);
		if (isAbsent) {
			if(addAppIfAbsent(list, appItem, 0)) {
				adapter.notifyDataSetChanged();
				if (emptyLayout != null && emptyLayout.getVisibility() == View.GONE) {
					// 0 is View.VISIBLE.
					showStreamLayout2(0);
				}
			}
		}
		//列表更新
		if(gridAdapter == null) {
			return;
		}
		for (int i = 0; i < gridAdapter.getGridViewListSize(); i++) {
			GridItemView gridView = gridAdapter.getGridItem(i);
			// A missing grid view ends the loop for all later grids.
			if(gridView == null) {
				return;
			}
			if (FeatureChecker.isRecommendEnabled(context) &&
					!appItem.isPreToList() &&
					i < gridAdapter.visibleFlags.length &&
					!gridAdapter.visibleFlags[i]) {
				continue;
			}
			int tag = Integer.parseInt(gridView.getTag().toString());
			ArrayList<AppInfo> items = InitialData.getInstance(activity).getAppList(-1, tag);
			if(items == null) {
				items = new ArrayList<>();
			}
			if (addAppIfAbsent(items, appItem, tag)) {
				gridAdapter.updateItems(items, i);
			}
		}
	}

	/**
	 * True when no app with list status 1 has exactly this package name.
	 */
	private boolean isPackageAbsent(String pkg) {
		List<AppInfo> items = InitialData.getInstance(activity).getAppListByStatus(1);
		boolean absent = true;
		for (AppInfo item : items) {
			if (item.getAppPackageName().equals(pkg)) {
				absent = false;
				break;
			}
		}
		return absent;
	}

    /**
     * Adds a copy of originApp with the given uid unless an entry with the same package, ignoring
     * case, is already there; returns true only when it added one. Every listed entry must have a
     * non-null package name.
     */
    private boolean addAppIfAbsent(List<AppInfo> list, AppInfo originApp, int uid) {
        if (list == null || originApp == null) {
            return false;
        }
        AppInfo item = new AppInfo(originApp);
        boolean isExist = false;

        for (int i = 0; i < list.size(); i++) {
            AppInfo compare = list.get(i);

            String packageName = compare.getAppPackageName();
            if (!packageName.equalsIgnoreCase(item.getAppPackageName())) {
                continue;
            }

            isExist = true;
            break;
        }
        if (!isExist) {
            item.setUid(uid);
            list.add(item);
            return true;
        }
        return false;

    }

    // 计算有益游戏天数
    private void updateDayCount() {
        // Days since first start; the first call stores the start time. Example: 3 days and 5
        // hours gives 3, because the division truncates.
        String text = (String) dayText.getText();
        long curTime = System.currentTimeMillis();
        long installTime = preferences.getLong("firstStartTime", 0l);
        if (installTime == 0) {
            installTime = curTime;
            //首次启动APP，记录时间到sp中
            preferences.edit().putLong("firstStartTime", installTime).apply();
        }

        long countTime = curTime - installTime;
        long countDay = countTime / (24 * 60 * 60 * 1000);
        int iCountDay = (int) countDay;

        //存在多语言配置的版本需要根据多语言模板去更新陪玩天数
        int dayLasting = ResourceUtil.getIdOfString(context, "day_lasting");
        // A "day_lasting" string resource is the template when it exists; otherwise the first run
        // of digits in the current text is replaced.
        if (dayLasting != 0) {
            text = String.format(context.getResources().getString(dayLasting), iCountDay);
        } else {
            text = text.replaceFirst("[\\d]+", iCountDay + "");
        }

        dayText.setText(text);
        // Re-arms the update for the next day.
        mHandler.postDelayed(dayCounterTask, 24 * 60 * 60 * 1000);
    }

    /**
     * Toggles the menu button between the menu icon (tag "ib_menuorcontent") and the done text
     * (tag "edit_over"): it shrinks horizontally in 200 ms, swaps look and tag, then grows back.
     * In the new UI the header icons hide while editing and return afterwards.
     */
    public void animateMenuButton() {
        if (VipChecker.isNewUi(context)) {
            addButton2.setVisibility(View.GONE);
            searchImage.setVisibility(View.GONE);
            shareImage.setVisibility(View.GONE);
            vipEntranceImage.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            ViewBackgroundUtil.setBackground(button, null);
            button.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        //先把按钮横向缩小
        ObjectAnimator animIb = ObjectAnimator.ofFloat(button, "scaleX", 1f, 0f);
        animIb.setDuration(200);
        animIb.start();
        // Added after start, but the end event comes on a later frame, so it is still delivered.
        animIb.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The button tag must be set, or toString fails.
                String tag = button.getTag().toString();
                if (tag.equalsIgnoreCase("ib_menuorcontent")) {
                    ViewGroup.LayoutParams params1 = button.getLayoutParams();
                    params1.height = Initializer.dp2px(context, 24);
                    params1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    //变成文本还原时，背景也应该还原
                    ViewBackgroundUtil.setBackground(button, null);
                    button.setBackgroundColor(getResources().getColor(R.color.transparent));
                    button.setText(R.string.menu_over);
                    button.setTag("edit_over");
                } else if (tag.equalsIgnoreCase("edit_over")) {
                    ViewGroup.LayoutParams params1 = button.getLayoutParams();
                    params1.height = Initializer.dp2px(context, 24);
                    params1.width = Initializer.dp2px(context, 24);
                    Drawable drawable = resources.getDrawable(R.drawable.th0);
                    button.setText("");

                    if (!VipChecker.isNewUi(context)) {
                        ViewBackgroundUtil.setBackground(button, drawable);
                    }

                    button.setTag("ib_menuorcontent");
                    if (VipChecker.isNewUi(context)) {
                        addButton2.setVisibility(View.VISIBLE);
                        searchImage.setVisibility(View.GONE);
                        shareImage.setVisibility(View.VISIBLE);
                        vipEntranceImage.setVisibility(View.VISIBLE);
                        button.setVisibility(View.GONE);
                    }
                }
                // Second half: the button grows back to full width in 200 ms.
                button.clearAnimation();
                ObjectAnimator animIb = ObjectAnimator.ofFloat(button, "scaleX", 0f, 1f);
                animIb.setDuration(200);
                animIb.start();
            }
        });
    }

    /**
     * 设置最底部进行推荐的相关内容的显示或隐藏
     */
    public void setContainerVisibility(int vis) {
        // Only View.VISIBLE and View.GONE are applied; INVISIBLE and other values are ignored.
        if (emptyLayout != null) {
            if (vis == View.VISIBLE) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else if (vis == View.GONE) {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    private void initViews() {
        mainScroller = rootView.findViewById(R.id.main_scroller);
        menuTitle = rootView.findViewById(R.id.menu_top_title);
        button = rootView.findViewById(R.id.ib_menuorcontent);
        // The menu button starts hidden; animateMenuButton shows it while editing.
        if (button != null) {
            button.setOnClickListener(new MenuClickListener());
            button.setVisibility(View.GONE);
        }
        // Both registrations run on every initViews call; registerActionReceiver unregisters its
        // earlier receiver first.
        registerActionReceiver();
        registerAppActionReceiver();
        aboutBanner = rootView.findViewById(R.id.notification_img);
        iconImage = rootView.findViewById(R.id.m_menu);
        iconImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (StoreUtil.isClickBlocked(context)) {
                    return;
                }
                EventTracker.getInstance().newBuilder().setPageId(121000).setActionId(6).build().report(context);
                // Toggles the activity's drawer from the start edge.
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });
        //如果有自有的侧边栏按钮就用自有按钮，如果没有就显示自带的侧边栏按钮
        iconImage.setVisibility(DialogSizeUtil.hasCustomMenuButton ? View.GONE : View.VISIBLE);
        vipEntranceImage = rootView.findViewById(R.id.icon_vip_entrance);
        vipEntranceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StoreUtil.isClickBlocked(context)) {
                    return;
                }
                EventTracker.getInstance().newBuilder().setPageId(121000).setActionId(17).build().report(context);
                launchActivity(context, PayActivity.class);
            }
        });
        // Restricted mode hides both the VIP and menu entry points.
        if (com.mibelor.maid.config.AppConfig.isRestrictedMode(context)) {
            vipEntranceImage.setVisibility(View.GONE);
            iconImage.setVisibility(View.GONE);
        }
    }

    private void initBottomButtons() {
        // Sizes come from the first stored config value. Example at density 3 with value 1080:
        // base = (1080 - 84) / 3 = 332 and smallBase = 1080 - 72 - 332 = 676.
        int base = (getStoredFirstValue() - Initializer.dp2px(context, 28)) / 3;
        int smallBase = getStoredFirstValue() - Initializer.dp2px(context, 24) - base;
        adLayout = (LinearLayout) findView(R.id.ll_main_adView);
        newsLayout = (LinearLayout) findView(R.id.ll_main_news);
        newsLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showHideNewsDialog(context);
                // Returning true consumes the long press, so the normal click on this view does
                // not follow it.
                return true;
            }
        });
        // Width smallBase, height base.
        resizeView(newsLayout, smallBase, base);
        setClickTag(newsLayout, 1);
        vipLayout = (LinearLayout) findView(R.id.ll_main_vip);
        resizeView(vipLayout, base, base);
        setClickTag(vipLayout, 6);


        searchImage = (ImageView) findView(R.id.m_search);
        setClickTag(searchImage, 7);
        shareImage = (ImageView) findView(R.id.m_share);
        setClickTag(shareImage, 8);
        if (com.mibelor.maid.config.AppConfig.isRestrictedMode(context)) {
            shareImage.setVisibility(View.GONE);
        }
        vipText = (TextView) findView(R.id.tv_main_vip);

        // No VIP and no network: the ad entry hides and the VIP entry routes to payment as tag 6.
        if (!VipChecker.isVip(context) && !NetworkUtil.isNetworkAvailable(context)) {
            adLayout.setVisibility(View.GONE);
            //没有网络时点击跳转到支付页面，所以显示为开通VIP
            String text = "开通VIP";
            vipText.setText(text);
            vipLayout.setTag(6);// 6代表点击会进入PayActivity
        } else {
            // With "news" at its default 1 the VIP entry gets its own label and tag 9; otherwise
            // the ad entry hides.
            int news = configPrefs.getInt("news", 1);
            if (news == 1) {
                String text = "我的VIP";
                vipText.setText(text);
                vipLayout.setTag(9);// 9代表点击会进入PayActivity
            } else {
                adLayout.setVisibility(View.GONE);
            }
        }

        slideInAnim = R.anim.slide_left_in;
        slideOutAnim = R.anim.slide_left_out;
    }

    /**
     * 获得指定id的view
     */
    private View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * 给view设置tag和onclick监听
     */
    private void setClickTag(View view, int tag) {
        // onClick reads the integer tag to pick the target screen.
        if (view == null) {
            return;
        }

        view.setOnClickListener(this);
        view.setTag(tag);
    }

    /**
     * 启动activity
     */
    private void launchActivity(Context context, Class<?> clazz) {
        // Starts clazz with the slide transition.
        if (context == null || clazz == null) {
            return;
        }

        Intent intent = new Intent(context, clazz);
        startIntent(intent);
    }

    private void startIntent(Intent intent) {
        startIntentAnimated(intent, true);
    }

    /**
     * The transition applies only after startActivity, using the resources from initBottomButtons.
     */
    private void startIntentAnimated(Intent intent, boolean isAnimated) {
        if (intent == null) {
            return;
        }

        startActivity(intent);
        if (isAnimated) {
            activity.overridePendingTransition(slideInAnim, slideOutAnim);
        }
    }

    /**
     * 重新设置布局的大小
     */
    private void resizeView(View view, int width, int height) {
        // The view's parent must be a LinearLayout, since its params are cast.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * 首页点击事件
     */
    @Override
    public void onClick(View v) {
        // Blocked clicks are ignored. The last two click times shift on every click, even dropped
        // ones. Example: clicks at 1,000, 1,200 and 1,400 ms: the second and third are each within
        // 300 ms of the one before and are dropped.
        if (StoreUtil.isClickBlocked(context)) {
            return;
        }
        // 过滤快速重复点击
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        if ((clickTimes[1] - clickTimes[0]) < 300) {
            return;
        }

        // Tag 1 (news entry) and 7 (search icon) open search, 6 and 9 (VIP entry) open payment, 8
        // opens sharing.
        int tag = Integer.valueOf(v.getTag().toString());
        switch (tag) {
            case 1:
                EventTracker.getInstance().newBuilder().setType(122).setPageId(1003).build().report(context);
                launchActivity(context, SearchActivity.class);
                break;
            case 6:
                launchActivity(context, PayActivity.class);
                break;
            case 7:
                EventTracker.getInstance().newBuilder().setType(122).setPageId(1003).build().report(context);
                Intent intent7 = new Intent(context, SearchActivity.class);
                intent7.putExtra("from", "mainFragment");
                startIntentAnimated(intent7, true);
                break;
            case 8:
                launchActivity(context, ShareActivity.class);
                break;
            case 9:
                launchActivity(context, PayActivity.class);
                break;
        }
    }

    /**
     * Listens for new-version, info-request and banner actions. An earlier receiver is
     * unregistered first because initViews3 can run more than once. Registered as not exported.
     */
    private void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("HaveNewVersion");
        intentFilter.addAction(context.getPackageName() + ".action.requestinfo");
        intentFilter.addAction(context.getPackageName() + ".action.htcbanner");
        if (actionReceiver != null) {
            try {
                context.unregisterReceiver(actionReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        actionReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("HaveNewVersion")) {
                    // The "msg" extra must be present, since equals is called on it.
                    String msg = intent.getStringExtra("msg");
                    String from = intent.getStringExtra("from");
                    String showDialog = intent.getStringExtra("showDialog");
                    if (msg.equals("msg")) {
                        // 显示侧边记录栏的关于那儿的小红点
                        if (aboutBanner != null) {
                            //来自关于页面的通知就展示小红点
                            if (TextUtils.equals(from, "about")) {
                                // From the about page the dot always shows and the seen markers
                                // are cleared.
                                aboutBanner.setVisibility(View.VISIBLE);
                                hasNewVersion = true;
                                PrefsHelper.getInstance(context).remove("isSeeAbout");
                                PrefsHelper.getInstance(context).remove("seeVn");
                            } else if (TextUtils.equals(from, "main")) {
                                //from为main且showDialog为1、2或3时，版本名称与已记录的不同才显示
                                if (TextUtils.equals(showDialog, "1") || TextUtils.equals(showDialog, "2") || TextUtils.equals(showDialog, "3")) {
                                    // From the main check, modes 1 to 3 show the dot only when the
                                    // last seen version differs from cachedTag.
                                    String lastVersionName = PrefsHelper.getInstance(context).getString("seeVn", "");
                                    if (!TextUtils.equals(lastVersionName, cachedTag)) {
                                        aboutBanner.setVisibility(View.VISIBLE);
                                        hasNewVersion = true;
                                        PrefsHelper.getInstance(context).remove("isSeeAbout");
                                        PrefsHelper.getInstance(context).remove("seeVn");
                                    } else {
                                        aboutBanner.setVisibility(View.GONE);
                                    }
                                } else {
                                    aboutBanner.setVisibility(View.GONE);
                                }
                            } else {
                                aboutBanner.setVisibility(View.GONE);
                            }
                        }

                    }
                } else if (intent.getAction().equals(context.getPackageName() + ".action.requestinfo")) {
                    // Building the reply reads package data, so it runs on a new thread.
                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {
                            sendReceiveInfo(context, intent);
                        }

                    };
                    new Thread(runnable).start();
                } else if (intent.getAction().equals(context.getPackageName() + ".action.htcbanner")) {
                    FragmentActivity fragmentActivity = getActivity();
                    if (fragmentActivity != null && !fragmentActivity.isFinishing() && adController != null) {

                        // The task carries the url, position, name, icon, flag and bid from the
                        // broadcast, with ad source fixed at 3.
                        ApkDownloadTask itemTask = new ApkDownloadTask(context);
                        itemTask.setUrl(intent.getStringExtra("url"));
                        itemTask.setPosition(intent.getIntExtra("pos", -1));
                        itemTask.setName(intent.getStringExtra("name"));
                        itemTask.setAd_source(3);
                        itemTask.setIconUrl(intent.getStringExtra("ic"));
                        itemTask.setAd_flag_upload(intent.getIntExtra("flag", -1));
                        itemTask.setAd_bid(intent.getStringExtra("bid"));
                        int v60State = itemTask.checkState(context);
                        itemTask.state = v60State;
                        Log.v("MainFragment", "onReceive\thtcbanner_pos: " + itemTask.getPosition());
                        // Added to the banner 300 ms later, and only when a position was given.
                        if (itemTask.getPosition() != -1) {
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    adController.addHtcBanner(context, itemTask);
                                }

                            }, 300);
                        }

                    }
                }
            }

            // Answers a comma-separated request of keys with "key=value" pairs joined by '&', sent
            // back as a broadcast limited to this package. Example: "chid,pkg" gives "chid=<main
            // channel>&pkg=<package name>". Unknown or empty keys add only their '&' separator.
            private void sendReceiveInfo(Context context, Intent intent) {
                StringBuilder receive_sb = new StringBuilder();
                String request_parms = intent.getStringExtra("request_parms");
                Log.v("MainFragment", "parms:" + request_parms);
                if (request_parms != null) {
                    String[] request_values = request_parms.split(",");
                    if (request_values != null && request_values.length > 0) {
                        CommonParams commonParams = CommonParams.getInstance();
                        commonParams.init(context);
                        PackageUtils.getInstance().init(context);
                        for (int i = 0; i < request_values.length; i++) {
                            if (i > 0) {
                                receive_sb.append("&");
                            }
                            String value = request_values[i];
                            if (!TextUtils.isEmpty(value)) {
                                if (value.equals("chid")) {
                                    receive_sb.append(value + "=" + DualaidApkInfoUser.getApkMainCh(context));
                                } else if (value.equals("subchid")) {
                                    receive_sb.append(value + "=" + DualaidApkInfoUser.getApkSubCh(context));
                                } else if (value.equals("sdkver")) {
                                    receive_sb.append(value + "=" + DualaidApkInfoUser.getOTAVersion(context));
                                } else if (value.equals("apkver")) {
                                    receive_sb.append(value + "=" + DualaidApkInfoUser.getApkVersion(context));
                                } else if (value.equals("vn")) {
                                    receive_sb.append(value + "=" + DualaidApkInfoUser.getApkVersionName(context));
                                } else if (value.equals("compver")) {
                                    receive_sb.append(value + "=" + DualaidApkInfoUser.getCompVersion(context));
                                } else if (value.equals("mainver")) {
                                    receive_sb.append(value + "=" + DualaidApkInfoUser.getCurrentMainVersion(context));
                                } else if (value.equals("pkg")) {
                                    receive_sb.append(value + "=" + context.getPackageName());
                                } else if (value.equals("vc")) {
                                    receive_sb.append(value + "=" + DualaidApkInfoUser.getApkVersion(context));
                                } else if (value.equals("uid")) {
                                    receive_sb.append(value + "=" + commonParams.getUid());
                                } else if (value.equals("inslist")) {
                                    receive_sb.append(value + "=" + CommonParams.getInstalledList(context));
                                }
                            }
                        }
                    }
                }
                Log.v("MainFragment", "receive:" + receive_sb.toString());
                Intent receive = new Intent(context.getPackageName() + ".action.receiveinfo");
                // setPackage keeps the reply inside this app.
                receive.setPackage(context.getPackageName());
                receive.putExtra("receive_parms", receive_sb.toString());
                receive.putExtra("request_parms", request_parms);
                context.sendBroadcast(receive);
            }
        };
        try {
            ContextCompat.registerReceiver(context, actionReceiver, intentFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        Log.d("MainFragment", "onStart");
        super.onStart();
        // Lets the next fetchAds in state 1 load banners.
        adRefreshing = true;
        if (adapter != null) {
            adapter.onStart();
        }
    }

    @Override
    public void onResume() {
        // Start of the visible period measured by onStop.
        resumeTime = System.currentTimeMillis();
        checkFloatConfig();

        /** 处理快捷方式创建回流 */
        SharedPreferences spForAdd = context.getSharedPreferences("permissionSp", Context.MODE_MULTI_PROCESS);
        // MODE_MULTI_PROCESS reads values another process may have written.
        String from = spForAdd.getString("from", "");
        boolean isHome = spForAdd.getBoolean("isHome", false);
        String itemId = spForAdd.getString("shortcut_name", "");
        String pkgForAdd = spForAdd.getString("pkg", "");
        if (!TextUtils.isEmpty(itemId)) {
            int type = PackageUtils.removeShortcut(context, itemId);
            spForAdd.edit().remove("shortcut_name").apply();
            if (type == 0) {
                spForAdd.edit().putBoolean("not_remind", true).apply();
            }
        }
        // Needs "isHome" in addition to the rules handlePermissionShortcut checks.
        if (ShortcutState.getState() == -1 && TextUtils.equals(from, "addIcon") && isHome) {
            HomeKeyWatcher.showPermissionDialog(context, 2, pkgForAdd);
            spForAdd.edit().remove("from").apply();
            spForAdd.edit().remove("isHome").apply();
            spForAdd.edit().remove("pkg").apply();
        }
        if (adRequester != null) {
            adRequester.refresh(context);
        }
        // refreshBanner may hide the about dot.
        refreshBanner();
        if (mPrefs == null) {
            mPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        }
        Boolean userStatus = ChannelHelper.getInstance().getBoolean(mPrefs, CommonData.USER_STATUS);
        // Logged in: a pending offline notice leads to the offline dialog through message 27, and
        // an account without a phone number keeps the about dot visible.
        if (userStatus) {
            boolean hasOfflineNotice = mPrefs.getBoolean("OFFLINE_NOTICE", false);
            Log.d("MainFragment", "isOffline = " + hasOfflineNotice);
            if (hasOfflineNotice) {
                mHandler.removeMessages(27);
                mHandler.sendEmptyMessage(27);
            }
            String phone = ChannelHelper.getInstance().getString(mPrefs, CommonData.USER_PHONENUMBER);
            if (aboutBanner != null) {
                if (!TextUtils.isEmpty(phone)) {
                    refreshBanner();
                } else {
                    aboutBanner.setVisibility(View.VISIBLE);
                }
            }
            refreshAccountState();
        } else {
            refreshBanner();
            refreshAccountState();
        }

        // VIP, super VIP and no-ad users lose the shadow view.
        if (VipChecker.isVip(context) || VipChecker.isSuperVip(context) || NetworkUtil.isNoAdUser(context)) {
            if (noticeView != null && noticeView.getVisibility() == View.VISIBLE) {
                noticeView.setVisibility(View.GONE);
            }
            refreshAccountState();
        }
        hasInternet = AppInfoHelper.hasNetwork(context);
        isFirstResume = true;

        // Reports half the banner's play time as progress when a banner is playing.
        if (adController.bannerPager != null && adController.bannerPager.isPlaying()) {
            adController.bannerPager.reportProgress(adController.bannerPager.getPlayDuration() / 2, "onResume");
        }
        super.onResume();
        if (adapter != null && !fetchIcon) {
            adapter.onResume();
        }
        Log.d("MainFragment", "onResume");
        PackageUtils.setForeground(true);
        Log.d("MainFragment", "onResume1");
        // Runs only on resumes after the first.
        if (isResume) {
            Log.e("MainFragment", "hasNet:" + hasInternet);
            if (hasInternet) {
                SharedPreferences sp = context.getSharedPreferences("isClickTime", Context.MODE_PRIVATE);
                long SpClickTime = sp.getLong("clickTime", 0);
                long currentTime = System.currentTimeMillis();
                // Minutes since the last stored click; at 2 or more AppAdapter.isClicked is reset.
                long diffTime = (currentTime - SpClickTime) / (1000 * 60);
                Log.d("MainFragment",
                        "clickTime:_" + SpClickTime + " currentTime:_ diffTime:_" + diffTime);
                if (diffTime >= 2) {
                    AppAdapter.isClicked = false;
                }
                if (!AppAdapter.isClicked) {
                    AppAdapter.isClicked = false;
                }
                // lastQueryTime -1 means no query yet. Example: an interval of 900 seconds is
                // 900,000 ms, so 16 minutes after the last query the banners reload and the
                // offline list is rebuilt.
                if (adRequester.lastQueryTime != -1) {
                    /** 广告拉取间隔 */
                    currentTime = System.currentTimeMillis();
                    long queryAdInterval = adRequester.getQueryInterval(context) * 1000;
                    long absTime = Math.abs(currentTime - adRequester.lastQueryTime);
                    Log.d("MainFragment", "onResume: absTime=" + absTime);
                    if (absTime > queryAdInterval) {
                        Log.v("MainFragment", "-------rePullAd-------queryAdInterval>>>" + queryAdInterval);
                        refreshBannerAd(false);
                        mHandler.sendEmptyMessage(20);
                    }
                }
            }
            long currentTime = System.currentTimeMillis();
            // A missing "bdIconLastTime" defaults to now, which makes the gap 0 and skips the
            // re-pull.
            Long subTime = currentTime - iconPrefs.getLong("bdIconLastTime", currentTime);
            if (hasInternet) {
                /** 拉取图标检测是否超时 */
                long time = adPrefs.getLong("rePullAdTime", queryAdInterval / 1000);
                // "rePullAdTime" is in seconds and defaults to the current interval.
                long rePullIcon = time * 1000;
                if (rePullIcon != queryAdInterval) {
                    queryAdInterval = rePullIcon;
                }
                // Past the interval, the offline list is rebuilt through message 20.
                if (Math.abs(subTime) > queryAdInterval) {
                    Log.v("MainFragment", "-------rePullICON-------QUERY_AD_INTERVAL>>>" + queryAdInterval);
                    mHandler.sendEmptyMessage(20);
                }
            }
        }
        isResume = true;
        billingType = preferences.getInt("gameCenterBillingType", -1);

        preferences.getBoolean("vipFirstResume", true);
        mHandler.removeMessages(14);
        mHandler.sendEmptyMessage(14);
        // While hasShownPromo is false and the network is up, message 25 runs two seconds later to
        // resume downloads on Wi-Fi.
        if (!hasShownPromo) {
            if (hasInternet) {
                mHandler.removeMessages(25);
                mHandler.sendEmptyMessageDelayed(25, 2000);
            }
        }
        ((MainActivity) getActivity()).setFocusListener(this::onPageVisible);
        if (beans != null && beans.size() > 0) {
            // Iterates from the end so each removal does not skip the next item.
            for (int i = beans.size() - 1; i >= 0; i--) {
                RecommendItem bean = beans.get(i);
                HelpDataLoader.handleRecommend(context, 1, bean);
                beans.remove(bean);
            }
        }
        boolean hasNet = NetworkUtil.isNetworkAvailable(context, true);
        Boolean userStatus1 = SpUtil.getBoolean(context, "pay_pre_use_file", "user_pay_success", false);
        Log.d("MainFragment", "onResume: userStatus = " + userStatus + ", " + " " + hasNet + ",  " + userStatus1);
        // A payment made while logged out leads to the login page once the network is up.
        if (!userStatus && hasNet && (userStatus1)) {
            Map<String, Object> loginDatas = new HashMap<>();
            loginDatas.put("payPreToLogin", true);
            loginDatas.put("form", "main");
            PackageUtils.launchLoginPage(activity, loginDatas);
        }
    }

    /**
     * 校验悬浮窗配置，控制开关。
     */
    private void checkFloatConfig() {
        // The float view shows only with a float config, after a stored app launch success, and
        // for users whose ads are on; mode 2 is passed to FloatViewManager.update.
        LogUtil.info("MainFragment", "checkFlsConfig:  " + NetworkUtil.isAdRemoved(context));
        boolean showHao = false;
        boolean phoneLoginSuccess = SpUtil.getBoolean(context, "user_phone_info", "launch_app_success", false);
        if (FlsAdHelper.getConfig(context) != null) {
            if (phoneLoginSuccess) {
                if (!NetworkUtil.isAdRemoved(context) && !NetworkUtil.isNoAdUser(context)) {
                    showHao = true;
                }
            }
        }
        Log.d("MainFragment", "checkXiaomanConfig: needShowFloat=" + showHao);
        if (mStatusManager == null) {
            mStatusManager = new FloatViewManager();
        }
        mStatusManager.update(context, showHao, 2);
    }

    /**
     * 按需隐藏“关于”入口的提示图标，返回是否已隐藏。
     */
    private boolean refreshBanner() {
        // Returns false and leaves the dot when a new version is unseen, when aboutBanner is
        // missing, or when a phone must be bound and none is stored.
        Boolean bySee = PrefsHelper.getInstance(context).getBoolean("isSeeAbout", false);
        Boolean isBindPhone = ChannelHelper.getInstance().needBindPhone(context);
        if (mPrefs == null) {
            mPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        }
        String phone = ChannelHelper.getInstance().getString(mPrefs, CommonData.USER_PHONENUMBER);
        if (hasNewVersion && !bySee) {
            return false;
        }
        if (aboutBanner == null) {
            return false;
        }
        if (isBindPhone && TextUtils.isEmpty(phone)) {
            return false;
        }
        aboutBanner.setVisibility(View.GONE);
        return true;
    }

    private void refreshAccountState() {
        refreshInitial(false);
    }

    /**
     * 账户初始化或切换时刷新列表和广告数据。
     */
    public void refreshInitial(boolean force) {
        if (mPrefs == null) {
            mPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        }
        // Acts only after an account switch or when forced.
        boolean isSwitchAccount = ChannelHelper.getInstance().getBoolean(mPrefs, "SWITCH_ACCOUNT");
        if (isSwitchAccount || force) {
            // Paying or ad-free users skip the ad reset and later get their ad lists cleared.
            boolean checkPayResult = (VipChecker.isPayUser(context) || NetworkUtil.isAdRemoved(context) || NetworkUtil.isNoAdUser(context));
            Log.d("MainFragment", "refreshInitial: checkPayResult=" + checkPayResult);
            if (!checkPayResult) {
                if (adController != null) {
                    adController.resetAds();
                }
            }
            // getUserCenterFragment's result is cast to UserCenterFragment.
            if (getActivity() instanceof MainActivity) {
                UserCenterFragment fragment = (UserCenterFragment) ((MainActivity) getActivity()).getUserCenterFragment();
                fragment.refresh();
            }
            // Views are rebuilt after the switch, then the switch flag is cleared so later calls
            // do nothing.
            initDisplayStyle();
            initViews3();
            ChannelHelper.getInstance().setSwitchAccount(context, false);
            if (checkPayResult) {
                if (adapter != null) {
                    ArrayList<AppInfo> list = new ArrayList<>();
                    adapter.setOffLineData(list);
                    adapter.notifyDataSetChanged();
                }
                BannerPager banner = rootView.findViewById(R.id.cb);
                if (banner != null) {
                    // Clears every "adSwitcher" value, including the stored positions.
                    adPrefs.edit().clear().apply();
                    banner.reset();
                    try {
                        // Starts DownloadService explicitly; failures are ignored.
                        Intent intents = new Intent(context.getPackageName() + ".action.downloadcomp");
                        intents.setPackage(context.getPackageName());
                        intents.setComponent(new ComponentName(context.getPackageName(), DownloadService.class.getName()));
                        context.startService(intents);
                    } catch (Exception e) {
                    }
                    Log.d("MainFragment", "cb isContainAD:" + banner.isContainAd());
                }
            } else {
                // With news showing, ad entries (appType -2) leave the second ad list.
                if (shouldShowNews()) {
                    if (adapter != null) {
                        List<AppInfo> cc = adapter.getOffLineDataCc();
                        if (cc != null && cc.size() > 0) {
                            for (Iterator<AppInfo> it = cc.iterator(); it.hasNext(); ) {
                                AppInfo bean = it.next();
                                if (bean.appType == -2) {
                                    it.remove();
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
                boolean needShow = VipChecker.isPayUser(context) || NetworkUtil.isAdRemoved(context) || NetworkUtil.isNoAdUser(context);
                if (!needShow) {
                    // Ad switches are queried on a new thread; with network, ad fetching restarts
                    // in 100 ms.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AdConfigUtil.getInstance().queryAdSwitcherNew(context);
                            Log.d("MainFragment", "hasNet = " + hasInternet);
                            if (hasInternet) {
                                adState = -1;
                                Log.d("MainFragment", "fetBanner for switch account mAdState =" + adState);
                                mHandler.removeMessages(36);
                                mHandler.sendEmptyMessageDelayed(36, 100);
                            }
                        }
                    }).start();
                }
                parseActivityIconContent();
            }
        }
    }

    @Override
    public void onPageVisible() {
        // Posts message 29 (show global guide) once per visible period; onStop clears
        // iconAnimated.
        if (!iconAnimated) {
            iconAnimated = true;
            mHandler.removeMessages(29);
            mHandler.sendEmptyMessage(29);
        }

        // VIP and super VIP users get the fly-in animation; others get a scroll and the last-used
        // animation.
        boolean checkPayResult = (VipChecker.isSuperVip(context) || VipChecker.isVip(context));
        if (checkPayResult) {
            if (appInfoChanged) {
                appInfoChanged = false;
                SharedPreferences firstAnimation = context.getSharedPreferences("first_animation", Context.MODE_PRIVATE);
                boolean notFirstAnimation = firstAnimation.getBoolean("not_first_animation", false);
                List<AppInfo> appInfoList = adapter.getAppInfoList();
                if (gridAdapter != null && gridView2 != null) {
                    // Before the first add animation has played, the newest main-list cell flies
                    // to the last cell of the first user grid.
                    if (!notFirstAnimation && appInfoList != null && appInfoList.size() > 0) {
                        GridItemView itemView = gridAdapter.getGridItem(0);
                        if (itemView != null) {
                            // Example: 4 apps and a head gap of 2 give firstIndex 6, so child 5 is
                            // the last app's cell.
                            int firstIndex = appInfoList.size() + adapter.getHeadGap();
                            View firstView = null;
                            if (appInfoList.get(appInfoList.size() - 1).isPreToList()) {
                                firstView = gridView2.getChildAt(firstIndex - 1);
                            }
                            List<AppInfo> gridList = itemView.getList();
                            View itemGrid = itemView.getChildAt(gridList.size() - 1);
                            if (itemGrid != null && mainScroller != null) {
                                ActionState.pendingAnimation = true;
                                LaunchAnimationManager.getInstance().start(context, firstView, itemGrid, mainScroller);
                            }
                        }
                    } else if (notFirstAnimation) {
                        // After the first animation, only a pending-animation flag is set when the
                        // last item of a list is marked for the list.
                        if (appInfoList != null && appInfoList.size() > 0 && appInfoList.get(appInfoList.size() - 1).isPreToList()) {
                            ActionState.pendingAnimation = true;
                        }
                        for (int i = 0; i < gridAdapter.getGridViewListSize(); i++) {
                            GridItemView itemView = gridAdapter.getGridItem(i);
                            List<AppInfo> list = itemView.getList();
                            if (list != null && list.size() > 0 && list.get(list.size() - 1).isPreToList()) {
                                ActionState.pendingAnimation = true;
                            }
                        }
                    }
                }
            }
        } else {
            if (appInfoChanged) {
                // With no user grids, the page scrolls far past the bottom so its end shows.
                if (gridAdapter != null && gridAdapter.getGridViewListSize() == 0) {
                    mainScroller.scrollToPosition(0, mainScroller.getBottom() * 2);
                }
                appInfoChanged = false;
                if (adapter != null) {
                    adapter.lastUseItemAnimation();
                }
            }
        }

        // Shows the bottom container whenever the main list has items.
        if (emptyLayout != null && emptyLayout.getVisibility() == View.GONE) {
            if (adapter != null) {
                if (adapter.getCount() > 0) {
                    setContainerVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 展示首页新手引导蒙层，帮助用户完成首次添加应用。
     */
    private void showGuideLayer() {
        // Shown once; AppAdminChecker records whether it was shown.
        if (AppAdminChecker.hasShownGuide(context)) {
            return;
        }
        guideLayer = rootView.findViewById(R.id.guide_layout);
        guideLayer.setVisibility(View.VISIBLE);
        // Hand image used by both guide steps.
        Bitmap hand = BitmapFactory.decodeResource(getResources(), R.drawable.vi2);
        int index;
        if (gridView2 != null) {
            // Index of the first recommend cell, which receives the start guide; adapter must
            // exist whenever gridView2 does.
            index = adapter.getItemViewStartIndexByType(1);
            String gameName;
            gameName = ResUtil.getString(context, R.string.wx);
            // The first recommended game's name replaces the default name when present.
            List<GameInfo> list = AppAdapter.recommNum;
            if (list != null && list.size() > 0) {
                gameName = list.get(0).getName();
            }
            View startButton = gridView2.getChildAt(index);
            Log.d("MainFragment", "run: index=" + index);
            String hint = String.format(ResUtil.getString(context, R.string.add_and_start_multi_app),
                    gameName);
            final View targetView = startButton;
            GuideOverlay.Builder startGuideBuilder = new GuideOverlay.Builder(context)
                    .setTarget(startButton, 0).setHand(hand, 102)
                    .setPosition(2).setHint(hint)
                    .setTextSize(11)
                    .setListener(new GuideOverlay.Listener() {
                        @Override
                        public void onCircleClick() {
                            Log.d("MainFragment", "onCircleClick: Start");
                            // flagAddAndStart is set before the click so the adapter adds and
                            // starts the app.
                            AppAdapter.flagAddAndStart = true;
                            targetView.performClick();
                            hideGuideLayer();
                        }
                    });
            guideLayer.addGuide(startGuideBuilder);
        }
        String hint = ResUtil.getString(context, R.string.add_more_multi_app);
        GuideOverlay.Builder builder = new GuideOverlay.Builder(context)
                .setTarget(addButton2, DensityUtil.dip2px(context, 5.0F)).setHand(hand, 103)
                .setPosition(0).setHint(hint)
                .setTextSize(11)
                .setListener(new GuideOverlay.Listener() {
                    @Override
                    public void onCircleClick() {
                        Log.d("MainFragment", "onCircleClick: add");
                        addButton2.performClick();
                        hideGuideLayer();
                    }
                });
        guideLayer.addGuide(builder);
        // A tap anywhere else closes the guide.
        guideLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MainFragment", "onClick: ");
                hideGuideLayer();
            }
        });
        guideLayer.invalidate();
    }

    private void hideGuideLayer() {
        guideLayer.setVisibility(View.GONE);
    }

    /**
     * Reloads the main user's initial app list into the adapter and recounts badges; adapter must
     * exist once the activity is alive.
     */
    private void loadInitialApps() {
        if (!AssistantGate.isActivityAlive(getActivity())) {
            return;
        }
        adapter.addList(InitialData.getInstance(activity).getInitialList(-1, 0));
        refreshBadgeCount();
        adapter.notifyData();
        if (emptyLayout != null && emptyLayout.getVisibility() == View.GONE) {
            if (adapter != null) {
                if (adapter.getCount() > 0) {
                    setContainerVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Releases stream channel fragments; commitAllowingStateLoss because the state may already
        // be saved.
        isDestroyView = true;
        ActionState.editingIndex = -1;
        if (streamChannels != null && streamChannels.size() > 0) {
            for (StreamChannelBean streamChannel : streamChannels) {
                ChannelFragment streamChannelFragment = streamChannel.getJrttChannelFragment();
                if (streamChannelFragment != null) {
                    streamChannelFragment.release();
                    getChildFragmentManager().beginTransaction().remove(streamChannelFragment).commitAllowingStateLoss();
                }
            }
            streamChannels.clear();
        }
        if (streamHolder != null) {
            streamHolder = null;
        }
        // Stops the stream services if they were started.
        releaseStream();
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Records the visible time in seconds since onResume.
        long currentTime = System.currentTimeMillis();
        ActionRecorder.recordDuration(context, 1, (currentTime - resumeTime) / 1000);
        iconAnimated = false;
        // Leaving while editing restores the menu button and ends grid editing.
        if (ActionState.editingIndex != -1) {
            animateMenuButton();
            ActionState.editingIndex = -1;
            if (gridAdapter != null) {
                gridAdapter.setEditing(false);
            }
        }
        if (ActionState.needRefresh) {
            ActionState.needRefresh = false;
        }
        if (adapter != null) {
            IconAnimator animation = adapter.getIconAnimation();
            if (animation != null) {
                animation.stop();
            }
            adapter.onStop();
        }
        Log.d("MainFragment", "onStop");
        // Hides guides and the compact panel if an exit was pending.
        handleExitFlag();
        LaunchAnimationManager launchAnimationManager = LaunchAnimationManager.getInstance();
        Log.d("MainFragment", "finishAnimation instance = " + launchAnimationManager);
        launchAnimationManager.finish();
        launchAnimationManager.release();
        dismissPopup();
        // Tells other code this page has stopped.
        ActionState.stopped = true;
    }

    /**
     * Registered on the application context, so unregisterHomeKeyReceiver must use that same
     * context to remove it.
     */
    private void registerHomeKeyReceiver() {
        try {
            if (context != null) {
                if (mHomeKeyReceiver == null) {
                    mHomeKeyReceiver = new HomeKeyReceiver();
                }
                IntentFilter filter = new IntentFilter();
                filter.addAction(context.getPackageName() + ".homekey.stream.refresh");
                filter.addAction(context.getPackageName() + ".homekey.pressed");
                context.getApplicationContext().registerReceiver(mHomeKeyReceiver, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterHomeKeyReceiver() {
        try {
            if (context != null && mHomeKeyReceiver != null) {
                context.getApplicationContext().unregisterReceiver(mHomeKeyReceiver);
                mHomeKeyReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.log("MainFragment", "onDestroy: ");
        adLoadCount = 0;
        try {
            DownloadTaskManager.getInstance().detach(context);
        } catch (Exception e) {
            Log.d("MainFragment", "context confusion :" + e);
        }
        try {
            HomeKeyWatcher.unregisterReceiver(context);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MainFragment", "exception = " + e.getMessage());
        }
        try {
            activity.unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            activity.unregisterReceiver(appActionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (gridView2 != null) {
                if (adapter != null) {
                    activity.unregisterReceiver(adapter.receiver);
                    adapter.onDestroy();
                    adapter = null;
                }
                gridView2.setAdapter(null);
            }
            if (gridView != null) {
                gridView.setAdapter(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        unregisterHomeKeyReceiver();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        try {
            if (mDownloadReceiver != null) {
                activity.unregisterReceiver(mDownloadReceiver);
                mDownloadReceiver = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mNewVersionReceiver != null) {
                mNewVersionReceiver.release(context);
            }
            activity.unregisterReceiver(homeKeyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mActive = false;
        mPendingChecks.clear();
        adController.releaseAll();
        if (items != null) {
            items.clear();
        }
        if (downloadReceiver != null) {
            activity.unregisterReceiver(downloadReceiver);
        }
        if (mStatusManager != null) {
            mStatusManager.toggleFloatView(context, false);
        }
        if (adRequester != null) {
            adRequester.destroy();
        }
    }

    public boolean handleBackPressed() {
        if (floatView != null && floatView.getScrollY() > 0) {
            hideStreamLayout();
            return true;
        }
        if (guideLayer != null && guideLayer.getVisibility() == View.VISIBLE) {
            hideGuideLayer();
            return true;
        }
        if (appLoader != null && appLoader.collapse(true)) {
            return true;
        }
        boolean guideVisible = onGuideClicked();
        if (guideVisible) {
            return guideVisible;
        }
        if (ActionState.editingIndex != -1) {
            ActionState.editingIndex = -1;
            animateMenuButton();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (gridAdapter != null) {
                gridAdapter.setEditMode(false);
            }
            return true;
        }
        if (handleExitFlag()) {
            return true;
        }
        boolean blocked = StoreUtil.isEditingBlocked(context);
        Log.d("MainFragment", "backPressed: globalStatus = " + blocked);
        if (blocked) {
            return true;
        }
        if (adapter != null) {
            IconAnimator iconAnimation = adapter.getIconAnimation();
            if (iconAnimation != null) {
                iconAnimation.cancel();
            }
            boolean dismissPopWindow = adapter.dismissPopWindow();
            boolean ret;
            LaunchAnimationManager launchAnimationManager = LaunchAnimationManager.getInstance();
            boolean launching = ActionState.isLaunching;
            boolean showing = launchAnimationManager.showing;
            ret = dismissPopWindow | (showing || launching);
            if (showing) {
                launchAnimationManager.hide();
            }
            if (launching) {
                launchAnimationManager.reset();
            }
            if (ret) {
                return ret;
            }
        }
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    private boolean handleExitFlag() {
        if (ActionState.exitPending) {
            hideGuideLayer2();
            hideGuideLayerSafely();
            if (appLoader != null && appLoader.getVisibility() == View.VISIBLE) {
                appLoader.hide();
            }
            ActionState.exitPending = false;
            return true;
        }
        return false;
    }

    private void initViews2() {
        gridView2 = (GridView) getView().findViewById(R.id.gv_useapp);
        ImageView img2 = (ImageView) getView().findViewById(R.id.hat_1);
        img2.setVisibility(View.VISIBLE);
        int dsWidth = DialogSizeUtil.getScreenWidth(context);
        dsWidth = dsWidth - Initializer.dpToPx(context, 26.0F);
        int width = dsWidth / 3;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img2.getLayoutParams();
        if (NetworkUtil.isRestricted(context)) {
            lp.leftMargin = 0;
        } else {
            lp.leftMargin = width;
        }
        img2.setLayoutParams(lp);
        TextView textview = (TextView) getView().findViewById(R.id.hat_tv_1);
        textview.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) textview.getLayoutParams();
        if (NetworkUtil.isRestricted(context)) {
            lp3.leftMargin = DimenUtil.dpToPx(context, 5.0F);
        } else {
            lp3.leftMargin = width + DimenUtil.dpToPx(context, 5.0F);
        }
        textview.setLayoutParams(lp3);
        emptyLayout = (RelativeLayout) getView().findViewById(R.id.first_relative);

        if (gridView2 instanceof GuideGridView) {
            ((GuideGridView) gridView2).setGuideListener(new GuideListener() {
                @Override
                public void onGuideShown() {
                    checkArguments();
                    if (isActive) {
                        isActive = false;
                        useGuidePrefs.getBoolean("has_entered", false);
                    }
                }
            });
            ((GuideGridView) gridView2).setSpliteLineColor(context.getResources().getColor(com.mibelor.maid.R.color.new_gridview_item_edge));
        }
        gridView2.requestFocus();
        if (gridView2 != null) {
            gridView2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MainActivity.deleteEnabled && event.getAction() == MotionEvent.ACTION_DOWN) {
                        Intent intent = new Intent("dele.app.icon");
                        context.sendBroadcast(intent);
                        return true;
                    }
                    return false;
                }
            });
            if (adapter == null) {
                adapter = new AppAdapter(context);
            }
            adapter.setmFragment(this);
            mHandler.sendEmptyMessage(20);

            adapter.needVipEntrance = !(NetworkUtil.isRestricted(context));
            if (AppAdminChecker.isAdmin(context)) {
                adapter.needVipEntrance = false;
            }

            adapter.needAddPlus = false;
            int isCnChannel = ChannelHelper.getInstance().getChannelState(context);
            if ((isCnChannel == 1
                    || (ShareHelper.getInstance().shouldShowPrivacyDialog(context) || VipChecker.isVip(context) || VipChecker.isTrialVip(context)))
                    && isCnChannel != 0) {
                adapter.needAddPriv = false;
                if (isCnChannel == -1) {
                    ChannelHelper.getInstance().setChannelState(context, 1);
                }
            }
            // Apps of the main user first, then those of the extra users
            ArrayList<AppInfo> list2 = InitialData.getInstance(activity).getAppList(-1, 0);
            ArrayList<AppInfo> list3 = new ArrayList<AppInfo>();
            int accountNum = VirtualAppManager.getUserCount(context);
            for (int i = 1; i < (accountNum + 1); i++) {
                list3.addAll(InitialData.getInstance(activity).getAppList(-1, i));
            }

            if (accountNum > 0) {
                mHandler.removeMessages(35);
                Message msg = mHandler.obtainMessage(35);
                mHandler.sendMessageDelayed(msg, 1000);
            }
            list3.addAll(list2);

            SharedPreferences sp = context.getSharedPreferences("permissionSp", Context.MODE_MULTI_PROCESS);
            boolean remindEnabled = sp.getBoolean("not_remind", false);
            if (!remindEnabled) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AppInstallUtil.getInstance().checkPermissions(list3, context);
                    }
                }).start();
            }
            checkShareApps(list3);
            int count = list2 == null ? 0 : list2.size();
            int need = 2;
            if (billingType > 0) {
                need = MainActivity.firstStart ? 3 : 5;
            }
            loadRecommend((need - count) > 0 ? (need - count) : 0);

            adapter.setDataChangeListener(this);
            gridView2.setAdapter(adapter);
            int resId = ResourceUtil.getId(context, "useapp_bottom_divider");
            View spliteLayout = getView().findViewById(resId);
            if (spliteLayout != null) {
                if (adapter.getCount() > 0) {
                    spliteLayout.setVisibility(View.VISIBLE);
                } else {
                    spliteLayout.setVisibility(View.GONE);
                }
            }
            if (ActionState.loadOnInit) {
                loadInitialApps();
            }
        }
    }

    private void loadRecommend(int count) {
        Log.d("MainFragment", "handleRecomData: " + count);
        if (com.mibelor.maid.config.AppAdminChecker.isRecommendDisabled(context)) {
            return;
        }
        List<GameInfo> list = SearchGameListUtil.getRecommendAppList(context, count);
        if (count > 0 && list != null) {
            // Installed games are left out of the recommendations
            List<GameInfo> installed = new ArrayList<GameInfo>();
            for (Iterator<GameInfo> iterator = list.iterator(); iterator.hasNext();) {
                GameInfo gameinfo = iterator.next();
                if (PackageUtils.isInstalled(context, gameinfo.packageName)) {
                    installed.add(gameinfo);
                }
            }
            if (!installed.isEmpty()) {
                for (GameInfo gameinfo : installed) {
                    if (gameinfo != null) {
                        list.remove(gameinfo);
                    }
                }
            }
        }
        if (adapter != null && list != null && !list.isEmpty()) {
            adapter.setRecommNum(list);
        }
    }

    private void registerAppActionReceiver() {
        homeFilter = new IntentFilter();
        homeFilter.addAction(mActionPrefix + CommonParams.MAIN_ACTION);
        homeFilter.addAction(mActionPrefix + ".action.switch.button");
        homeFilter.addAction(mActionPrefix + "add_game");
        homeFilter.addAction(mActionPrefix + "com.galtenor.kxqp.downloadcomponent.progress");
        homeFilter.addAction(mActionPrefix + "com.galtenor.kxqp.downloadcomponent.error");
        homeFilter.addAction(mActionPrefix + ".action.BADGE_REPORT");
        homeFilter.addAction(mActionPrefix + "iconClickUrl");
        homeFilter.addAction(mActionPrefix + ".action.refresh.app");
        AvdsFactory gdtnewFactory = null;
        int gdtNewVersion = DualaidApkInfoUser.getFirstApkVersion(context);
        int currentVersion = DualaidApkInfoUser.getCurrentApkVersion(context);
        if (gdtNewVersion < currentVersion) {
            gdtnewFactory = InitFactory.initAdFactory(context, 31);
            Log.d("MainFragment", "initRecomm: gdtnewFactory = " + gdtnewFactory);
            if (gdtnewFactory == null) {
                Log.d("MainFragment", "initRecomm: ACTION_REFRESH_ALL_AD");
                homeFilter.addAction(mActionPrefix + ".action.refresh_all_ad");
            }
        }
        ContextCompat.registerReceiver(activity, appActionReceiver, homeFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // The 64-bit assistant (AbiChecker.getAssistantPkgName) is another package: its actions stay exported.
        IntentFilter b64Filter = new IntentFilter();
        b64Filter.addAction(mActionPrefix + ".b64.action.addList.done");
        b64Filter.addAction(mActionPrefix + ".b64.action.stop.animation");
        ContextCompat.registerReceiver(activity, appActionReceiver, b64Filter,
                ContextCompat.RECEIVER_EXPORTED);
    }

    public void checkShareApps(final ArrayList<AppInfo> list) {
        Log.d("MainFragment", "checkShareApps: start");
        boolean loaded = AppInstallUtil.isLoaded();
        if (!loaded) {
            Log.d("MainFragment", "checkShareApps not loaded");
            this.mHandler.removeMessages(40);
            Message msg = this.mHandler.obtainMessage(40);
            msg.obj = list;
            this.mHandler.sendMessageDelayed(msg, 1500);
            return;
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                int needShowShareAppsNumber = 0;
                int count = list == null ? 0 : list.size();
                mHandler.removeMessages(6);
                Message updateshareappsMessage = mHandler.obtainMessage(6);
                StringBuilder sHighNumberPkgNames = new StringBuilder();
                if (count > 0) {
                    // Collect the listed apps that can receive a share intent
                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("*/*");
                    try {
                        for (Integer assistCode : AutoInstallManager.getInstance().getUserIds()) {
                            List<ResolveInfo> activities = AutoInstallManager.getInstance().queryActivities(context, assistCode, intent);
                            if (activities != null && activities.size() > 0) {
                                for (ResolveInfo info : activities) {
                                    if (info != null && info.resolvePackageName != null) {
                                        String packageName = info.resolvePackageName;
                                        for (AppInfo appInfo : list) {
                                            if (appInfo != null && packageName.equals(appInfo.getAppPackageName())) {
                                                needShowShareAppsNumber = 1;
                                                if (sHighNumberPkgNames.length() == 0) {
                                                    sHighNumberPkgNames.append(appInfo.getAppPackageName());
                                                } else {
                                                    sHighNumberPkgNames.append(";" + appInfo.getAppPackageName());
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                updateshareappsMessage.arg1 = needShowShareAppsNumber;
                updateshareappsMessage.obj = sHighNumberPkgNames.toString();
                Log.d("MainFragment", "checkShareApps: end");
                mHandler.sendMessageDelayed(updateshareappsMessage, 10);
            }
        });
    }

    /**
     * 检查用户是否为空
     */
    public void checkEmptyUser() {
        boolean loaded = AppInstallUtil.isLoaded();
        if (!loaded) {
            Log.d("MainFragment", "checkEmptyUser not loaded");
            mHandler.removeMessages(35);
            Message msg = mHandler.obtainMessage(35);
            mHandler.sendMessageDelayed(msg, 1000);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    int accountNum = VirtualAppManager.getUserCount(context);
                    for (int i = 1; i < (accountNum + 1); i++) {
                        ArrayList<AppInfo> list3 = InitialData.getInstance(activity).getAppList(-1, i);
                        if (list3 == null || list3.size() == 0) {
                            VirtualAppManager.getInstance().removeUser(context, i);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    private void animateSwitch(final boolean showBanner) {
        parseActivityIconContent();
        final View outView;
        final View inView;
        if (showBanner) {
            outView = appLoader;
            inView = bannerLayout;
            switchCenterLayout(true);
        } else {
            outView = bannerLayout;
            inView = appLoader;
            switchCenterLayout(false);
        }
        if (appLoader != null) {
            appLoader.collapse(false);
            appLoader.reset(true);
        }

        if (adapter != null) {
            loadInitialApps();

            if (emptyLayout != null && emptyLayout.getVisibility() == View.GONE) {
                if (adapter.getCount() > 0) {
                    setContainerVisibility(View.VISIBLE);
                }
            }
        }

        if (gridAdapter != null) {
            gridAdapter.refresh();
        }

        if (outView != null && inView != null) {
            // Shrink the current view, then grow the other one in its place
            AnimatorSet animSet = new AnimatorSet();
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(outView, "scaleX", 1.0f, 0.0f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(outView, "scaleY", 1.0f, 0.0f);
            final View view = inView;
            animSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator pEffect) {
                    switchCenterLayout(!showBanner);
                    ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(view, "scaleX", 0.0f, 1.0f);
                    ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(view, "scaleY", 0.0f, 1.0f);
                    AnimatorSet animSet = (AnimatorSet) pEffect;
                    animSet.play(scaleX2).with(scaleY2);
                    pEffect.setDuration(200);
                    pEffect.removeListener(this);
                    pEffect.start();
                }
            });
            animSet.play(scaleX).with(scaleY);
            animSet.setDuration(200);
            animSet.start();
        } else {
            switchCenterLayout(!showBanner);
        }
    }

    private boolean sendDeleteBroadcast() {
        if (MainActivity.deleteEnabled) {
            Intent intent = new Intent(context.getPackageName() + ".action.dele");
            context.sendBroadcast(intent);
            return true;
        }
        return false;
    }

    private void dismissPopup() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

	public void addAppToGridView(AppInfo info, int uid) {
		CommonParams commonParams = CommonParams.getInstance();
		commonParams.init(activity);
		saveMaxSpaceNum(uid);
		GameInfo appInfo = commonParams.getGameInfo(info.getAppPackageName(), uid);
		if (appInfo != null) {
			if (uid > 0 && gridAdapter != null) {
				for (int i = 0; i < gridAdapter.getGridViewListSize(); i++) {
					GridItemView gridView = gridAdapter.getItemView(i);
					Object tag = gridView.getTag();
					int uid2 = Integer.parseInt(tag.toString());
					if (uid2 == uid) {
						gridView.added = true;
						ActionState.appAdded = true;
						isPausedFlag = true;
						ArrayList<AppInfo> list = InitialData.getInstance(activity).getAppList(-1, uid2);
						Log.d("MainFragment", "addToGridView: size = " + (list != null ? list.size() : 0));
						gridAdapter.updateItem(list, i);
					}
				}
			}
			// Handler message 8 carries {apkPath, packageName} in obj, as installApp reads it, and
			// the uid in arg1. It is posted only when game info exists for this package and uid.
			String[] strings = {appInfo.apkPath, appInfo.packageName};
			Message message = mHandler.obtainMessage(8);
			message.obj = strings;
			message.arg1 = uid;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * 应用添加状态后续逻辑
	 */
	private void sendAppStatusMessage(AppInfo info, int uid) {
		try {
			CommonParams commonParams = CommonParams.getInstance();
			commonParams.init(activity);
			saveMaxSpaceNum(uid);
			GameInfo appInfo = commonParams.getGameInfo(info.getAppPackageName(), uid);
			if (appInfo != null) {
				SpaceNotifier.getInstance().notifySpace(context, uid);
				String[] strings = {appInfo.apkPath, appInfo.packageName};
				Message message = mHandler.obtainMessage(8);
				message.obj = strings;
				message.arg1 = uid;
				mHandler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void refreshAppList() {

		Intent intent = new Intent("com.galtenor.kxqp.action.init.finish");
		intent.putExtra("action", "deleteUseAPP");
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);

		ArrayList<AppInfo> gameList = InitialData.getInstance(activity).getGameList();
		ArrayList<AppInfo> list = new ArrayList<>();
		int maxUid = UidHelper.getMaxUid(context);
		for (int i = 1; i < maxUid + 1; i++) {
			list.addAll(InitialData.getInstance(activity).getAppList(-1, i));
		}
		list.addAll(gameList);
		List<String> pkgs = new ArrayList<>();
		for (AppInfo info : list) {
			pkgs.add(info.getAppPackageName());
		}

		deleteRecommIcon(pkgs);
	}

	@Override
	public void onPause() {
		deferIconSave = false;
		isPausedFlag = false;
		Log.d("MainFragment", "onPause");
		super.onPause();
		if (adController != null && adController.bannerPager != null
				&& adController.bannerPager.isPlaying()) {
			adController.bannerPager.pause();
		}
		if (adapter != null) {
			adapter.onPause();
		}
		PackageUtils.setForeground(false);
		if (appLoader != null) {
			appLoader.stop();
		}
		adRequester.lastPauseTime = System.currentTimeMillis();
	}

	/**
	 * 显示应用添加弹窗
	 *
	 * @param pkg 包名
	 * @param uid 分身索引
	 */
	public void showAddAppDialog(final String pkg, final int uid) {
		if (mAddDialog != null && mAddDialog.isShowing()) {
			mAddDialog.dismiss();
		}
		String rightBtn = ResUtil.getString(context, R.string.import_now);
		String leftBtn = ResUtil.getString(context, R.string.dialog_cancel);
		String msg = ResUtil.getString(context, R.string.import_line_camera);
		mAddDialog = DialogBuilder.showSimpleDialog(context, msg,
				false, leftBtn, rightBtn,
				new DialogBuilder.ClickListener() {
					@Override
					public void onClickLeft(Dialog dialog) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							mAddDialog = null;
						}
					}

					@Override
					public void onClickRight(Dialog dialog) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							mAddDialog = null;
						}
						int resId;
						boolean result = CommonParams.getInstance().addGameInfo(pkg, uid) != null;
						if (result) {
							resId = R.string.add_success;
						} else {
							resId = R.string.add_fail;
						}
						context.getResources().getString(resId);
						Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_SHORT).show();
						mHandler.removeMessages(21);
						Message message = mHandler.obtainMessage(21);
						mHandler.sendMessageDelayed(message, 200);
					}
				});
		if (mAddDialog != null) {
			mAddDialog.setCancelable(false);
		}
		if (mAddDialog != null && !mAddDialog.isShowing()) {
			mAddDialog.show();
		}
	}

	/**
	 * 弹窗显示
	 */
	private void showDialogFromBundle(Bundle data) {
		final String url = (String) data.get("url");
		float size = data.getFloat("size", 0.0f);
		final String remindType = (String) data.get("showDialog");
		final int dialogType;
		if (TextUtils.equals(remindType, "2")) {
			dialogType = 0;
		} else if (TextUtils.equals(remindType, "3")) {
			dialogType = 1;
		} else {
			dialogType = 0;
		}
		Dialog dialog = DialogUtils.createDownloadDialog(context, data,
				new DialogBuilder.ClickListener() {
					@Override
					public void onClickLeft(Dialog dialog) {
						if (dialogType == 1) {
							//do nothing
						} else if (dialogType == 0) {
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
						registerDownloadReceiver();
					}
				});
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (dialog != null) {
			if (context instanceof Activity) {
				if (!((Activity) context).isFinishing()) {
					dialog.setCancelable(false);
					dialog.show();
				}
			}
		}
	}

	protected void registerDownloadReceiver() {
		IntentFilter mc = new IntentFilter();
		mc.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		mc.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		mDownloadReceiver = new DownloadReceiver();
		context.registerReceiver(mDownloadReceiver, mc);

		if (!TextUtils.isEmpty(currentPkg) && currentPkg != null) {
			DialogUtils.startDownload(context, currentPkg);
		}
	}

	/**
	 * 应用角标更新
	 */
	private void refreshBadgeCount() {
		if (PackageUtils.isReady()) {
			if (adapter != null) {
				ThreadUtil.runInBackground(new Runnable() {
					public void run() {
						ArrayList<AppInfo> appInfos = null;
						if (adapter != null) {
							appInfos = (ArrayList<AppInfo>) adapter.getAppInfoList();
						}
						boolean appInfoChange = false;
						if (appInfos != null && appInfos.size() > 0 && adapter != null) {
							try {
								Iterator<AppInfo> iterator = appInfos
										.iterator();
								while (iterator.hasNext() && adapter != null) {
									AppInfo appInfo = iterator.next();
									int badge = getBadgeCount(0, appInfo.getAppPackageName());
									if (appInfo.count != badge) {
										appInfo.count = badge;
										appInfoChange = true;
									}
								}
							} catch (Exception e) {
							}
						}
						if (appInfoChange) {
							mHandler.removeMessages(32);
							mHandler.sendEmptyMessageDelayed(32, 10);
						}
					}
				});
			}
		} else {
			Log.d("MainFragment", "checkBadgCount: not init ");
			mHandler.removeMessages(26);
			mHandler.sendEmptyMessageDelayed(26, 1000);
		}
	}

	private void cancelPendingDialog() {
		if (loadingDialog != null) {
			if (activity != null && !activity.isFinishing()) {
				loadingDialog.cancel();
				loadingDialog = null;
			}
		}
	}

	private int getBadgeCount(int userId, String pkgName) {
		try {
			byte[] data = AutoInstallManager.getInstance()
					.getBadgeData();
			if (data != null) {
				Parcel in = Parcel.obtain();
				int count = 0;
				in.unmarshall(data, 0, data.length);
				in.setDataPosition(0);
				boolean exist = 1 == in.readInt();
				if (!exist) {
					in.recycle();
					return 0;
				}
				SparseArray<HashMap<String, Integer>> sarray = in.readSparseArray(BadgeInfo.class
						.getClassLoader());
				HashMap<String, Integer> hashMap = sarray.get(userId);
				if (hashMap != null) {
					Integer i = hashMap.get(pkgName);
					if (i == null) {
						in.recycle();
						return 0;
					}
					count = i.intValue();
				}
				in.recycle();
				return count;
			}
			return 0;
		} catch (Exception ex) {
			return 0;
		}
	}

	public void showOfflineDialog() {
		mPrefs.edit().putBoolean("OFFLINE_NOTICE", false).apply();
		if (mOfflineDialog != null && mOfflineDialog.isShowing()) {
			mOfflineDialog.dismiss();
		}
		String msg = ResUtil.getString(context, R.string.force_off_line);
		String leftBtn = ResUtil.getString(context, R.string.dialog_cancel);
		String rightBtn = ResUtil.getString(context, R.string.user_login);
		mOfflineDialog = DialogBuilder.showSimpleDialog(context, msg,
				false, leftBtn, rightBtn,
				new DialogBuilder.ClickListener() {
					@Override
					public void onClickLeft(Dialog dialog) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						initViews3();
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
		if (mOfflineDialog != null) {
			mOfflineDialog.setCancelable(false);
		}
		if (mOfflineDialog != null && !mOfflineDialog.isShowing()) {
			mOfflineDialog.show();
		}
	}

	/**
	 * 关闭引导弹窗
	 */
	private void dismissGuideDialog() {
		if (mGuideDialog != null && mGuideDialog.isShowing()) {
			mGuideDialog.dismiss();
		}
	}

	private void initGuideViews() {
		if (rootView != null) {
			mGuideLayout = rootView.findViewById(R.id.rl_guide);
			if (mGuideLayout != null) {
				mGuideLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onGuideClicked();
					}
				});
			}
		}
		mAddAppText = rootView.findViewById(R.id.tv_app_add);
		mAddBtText = rootView.findViewById(R.id.tv_bt_add);
	}

	private boolean onGuideClicked() {
		if (mGuideLayout != null && mGuideLayout.getVisibility() == View.VISIBLE
				&& mAddAppText != null && mAddBtText != null) {
			if (mAddBtText.getVisibility() == View.VISIBLE) {
				mAddBtText.setVisibility(View.GONE);
				mGuideLayout.setVisibility(View.GONE);
				useGuidePrefs.edit().putBoolean("add_multi_app", true).apply();
				return true;
			} else if (mAddAppText.getVisibility() == View.VISIBLE
					&& TextUtils.equals(mAddAppText.getText().toString(),
					ResUtil.getString(context, R.string.click_add_multi_app))) {
				mAddAppText.setVisibility(View.GONE);
				mGuideLayout.setVisibility(View.GONE);
				useGuidePrefs.edit().putBoolean("add_multi_app", true).apply();
				return true;
			} else if (mAddAppText.getVisibility() == View.VISIBLE
					&& TextUtils.equals(mAddAppText.getText().toString(),
					ResUtil.getString(context, R.string.click_start_multi_app))) {
				mAddAppText.setVisibility(View.GONE);
				mGuideLayout.setVisibility(View.GONE);
				useGuidePrefs.edit().putBoolean("add_multi_app", true).apply();
				useGuidePrefs.edit().putBoolean("start_multi_app", true).apply();
				useGuidePrefs.edit().putBoolean("has_entered", true).apply();
				return true;
			}
		}
		return false;
	}

	private void deleteApkFiles(final String apkName) {
		String absPath;
		String sdcardState = Environment.getExternalStorageState();
		if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
			absPath = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
		} else {
			absPath = context.getApplicationInfo().dataDir + "/";
		}
		String in = absPath + "apk/";
		File inFile = new File(in);
		if (inFile.exists()) {
			File[] outpath = inFile.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.equals(apkName);
				}
			});
			if (outpath != null && outpath.length > 0) {
				for (int i = 0; i < outpath.length; i++) {
					outpath[i].delete();
				}
			}
		}
	}

	private boolean shouldShowNews() {
		SharedPreferences mShared = context.getSharedPreferences("jrttStream", 0);
		String json = mShared.getString("jrttNewsAndChannels", "");
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				JSONArray array = obj.optJSONArray("switch");
				if (array != null && array.length() > 0) {
					JSONObject jsonObj = null;
					for (int i = 0; i < array.length(); i++) {
						jsonObj = (JSONObject) array.get(i);
						pendingCount = jsonObj.optInt("iconnews");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return (pendingCount != 1 && ShareHelper.getInstance()
				.shouldShowPrivacyDialog(context) && !com.mibelor.maid.ad.VipChecker.isVip(context) && !NetworkUtil.isRestricted(context));
	}

	public void showHideNewsDialog(final Context context) {
		Log.d("MainFragment", "showCustomDialog = " + mNewsDialog);
		dismissNewsDialog();
		context.getResources();
		String message = "确定要隐藏新闻吗";
		String leftBtn = "取消";
		String rightBtn = "确定";
		mNewsDialog = DialogBuilder.showSimpleDialog(context, message,
				false, leftBtn, rightBtn,
				new DialogBuilder.ClickListener() {
					@Override
					public void onClickLeft(Dialog dialog) {
						dismissNewsDialog();
					}

					@Override
					public void onClickRight(Dialog dialog) {
						dismissNewsDialog();
						if (com.mibelor.maid.ad.VipChecker.isVip(context)
								|| NetworkUtil.isRestricted(context)) {
							adLayout.setVisibility(View.GONE);
							configPrefs.edit().putInt("news", 0).apply();
						} else {
							launchActivity(context, HideNewsActivity.class);
						}
					}
				});
		mNewsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mNewsDialog = null;
			}
		});
		showNewsDialog(context);
	}

	private void showNewsDialog(Context context) {
		if (context == null) {
			return;
		}
		if (!(context instanceof Activity)) {
			return;
		}
		Activity activity = (Activity) context;
		if (!mNewsDialog.isShowing() && activity != null && !activity.isFinishing()) {
			try {
				mNewsDialog.show();
			} catch (Exception e) {
				Log.e("MainFragment", "showDialog", e);
			}
		}
	}

	public void dismissNewsDialog() {
		try {
			if (mNewsDialog != null && mNewsDialog.isShowing()) {
				mNewsDialog.dismiss();
				mNewsDialog = null;
			}
		} catch (Exception e) {
			Log.e("MainFragment", "dismissDialog()", e);
			mNewsDialog = null;
		}
	}

	/**
	 * 保存最大空间索引
	 *
	 * @param uid 空间索引
	 */
	private void saveMaxSpaceNum(int uid) {
		int maxUid = UidHelper.getMaxUid(context);
		Log.d("MainFragment", String.format("MainFragment/checkUid:thread(%s) uid (%s) currentMax(%s) add uid",
				Thread.currentThread().getName(), uid, maxUid));
		if (uid > maxUid) {
			context.getSharedPreferences("space_data", Context.MODE_PRIVATE)
					.edit().putInt("user_max_space_num", uid).apply();
		}
	}

    public void createListForInstall(final List<String> list, int installType, final int uid) {
        Log.d("MainFragment", "createListForInstall: " + installType + ", " + uid);
        if (list == null || list.isEmpty()) {
            Log.d("MainFragment", "createListForInstall: pkgList is empty");
            return;
        }
        if (context == null) {
            context = getActivity();
        }
        String firstPkg = list.get(0);
        if (installType == 100) {
            if (list != null && !list.isEmpty()) {
                if (TextUtils.equals(firstPkg, "com.tencent.mm")) {
                    WechatState.getInstance().setSelected(true);
                }
                //\u68c0\u67e5\u662f\u5426\u5df2\u7ecf\u5b89\u88c5\uff0c\u5982\u679c\u5df2\u7ecf\u5b89\u88c5\uff0c\u76f4\u63a5\u5904\u7406\u5386\u53f2\u7eaa\u5f55
                ArrayList<AppInfo> listAppInfo = InitialData.getInstance(context).queryAppList(-1,
                        uid);
                if (uid == 0) {
                    ArrayList<AppInfo> list0 = InitialData.getInstance(context).queryExtraAppList(1);
                    if (list0 != null) {
                        listAppInfo.addAll(list0);
                    }
                }

                for (AppInfo appInfo : listAppInfo) {
                    if (TextUtils.equals(appInfo.getAppPackageName(), firstPkg)) {
                        hasInstalledApp = true;
                        Log.d("MainFragment", "createListForInstall: has install");
                        performAppClick(uid, firstPkg);
                        return;
                    }
                }
            }
        }
        SearchGameListUtil.recommendedApps.clear();
        for (int i = 0; i < list.size(); i++) {
            String pkg = list.get(i);
            AppInfo info;
            if (TextUtils.equals(pkg, "com.tencent.mm")) {
                info = SearchGameListUtil.buildWechatAppItem(context, uid);
            } else {
                info = SearchGameListUtil.buildAppItem(context, uid, pkg);
            }
            if (info != null) {
                info.setWaitInstall(1);
                SearchGameListUtil.recommendedApps.add(info);
            }
        }
        if (SearchGameListUtil.recommendedApps.isEmpty()) {
            return;
        }
        //\u627e\u5230\u6570\u636e\u540e\u7acb\u5373\u5f00\u59cb\u66f4\u65b0
        ThreadUtil.runAsync(new Runnable() {
            @Override
            public void run() {
                //\u5206\u53d1\u5305\u9700\u8981\u70ed\u66f4\u65b0
                AppUpdateChecker.getInstance(context).setExtraPackages(list);
                AppUpdateChecker.getInstance(context).checkUpdate(context, false);
                AppUpdateChecker.getInstance(context).setExtraPackages((List<String>) null);
            }
        });


        AppInfo info = SearchGameListUtil.recommendedApps.get(0);
        if (installType == 2) {
            InstallTracker.setSource(installType);
            //\u8bb0\u5f55\u5f85\u5b89\u88c5\u7684\u8f6f\u4ef6
            InstallTracker.setPendingPackage(info.getAppPackageName());
        }
        //\u5220\u9664\u684c\u9762\u4e0a\u6240\u6709\u5feb\u6377\u56fe\u6807 \u751f\u6548\u5219\u5220\u9664\u684c\u9762\u56fe\u6807
        deleteRecommIcon(list);
        if (uid == 0 && !LowEndDeviceCheck.isLowEnd(context)) {
            addAppToUid0Pre(installType == 100 ? true : false, installType, uid);
        }
    }

    private void addAppToUid0Pre(boolean delay, final int type, final int uid) {
        LogUtil.info("MainFragment", "addAppToUid0Pre: " + delay + ", " + type + ", " + (SearchGameListUtil
                .recommendedApps != null ? SearchGameListUtil.recommendedApps.size() : null) + ", "
                        + uid);
        ArrayList<AppInfo> listApp =
                InitialData.getInstance(activity).queryAppList(-1, uid);
        for (AppInfo app : SearchGameListUtil.recommendedApps) {
            boolean foundInList = false;
            for (AppInfo kapp : listApp) {
                if (app.getUid() == kapp.getUid() && app.getAppPackageName().equalsIgnoreCase(kapp
                        .getAppPackageName())) {
                    foundInList = true;
                    break;
                }
            }
            if (!foundInList) {
                listApp.add(app);
            }
        }
        final List<String> pkgList = new ArrayList<>();
        if (adapter != null) {
            adapter.waitAppList = SearchGameListUtil.recommendedApps;
            List<AppInfo> appList = adapter.getAppInfoList();
            appList.clear();
            appList.addAll(listApp);
        }
        if (listApp != null && adapter != null && adapter.getCount() > 0) {
            //            \u8bbe\u7f6eui\u4e0a\u53ef\u89c1p
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SearchGameListUtil.recommendedApps.size() > 0) {
                    AppInfo info = SearchGameListUtil.recommendedApps.get(0);
                    InstallTracker.setSource(type);
                    //\u8bb0\u5f55\u5f85\u5b89\u88c5\u7684\u8f6f\u4ef6
                    InstallTracker.setPendingPackage(info.getAppPackageName());
                    info.setWaitInstall(2);
                    LogUtil.info("MainFragment", "addAppToUid0Pre: appAdapter = "
                            + adapter);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    addAppToUid0(info);
                    if (adapter != null) {
                        if (uid == 0) {
                            adapter.lastUseItemAnimation();
                        }
                    }
                }
            }
        }, delay ? 120 : 0);
    }

    private void addAppToUid0(final AppInfo info) {
        appInfoChanged = true;
        LogUtil.info("MainFragment", "addAppToUid0 RESULT_TYPE_QUERY_DONE arm64 = ");
        addAppToGridView(info, info.getUid());
        if (info.getUid() > 0) {
            if (gridAdapter != null) {
                gridAdapter.setChanged(true);
            }
        }
        if (adapter != null) {
            IconAnimator iconAnimation = adapter.getIconAnimation();
            LogUtil.debug("MainFragment", "addAppToUid0: " + iconAnimation);
            if (iconAnimation != null) {
                iconAnimation.setRunning(true);
            }
            adapter.setInstallingLastUseItem(true);
        }
    }

    private void deleteRecommIcon(List<String> list) {
        List<RecommendItem> recommNum = AppShortcutGridAdapter.recommNum;
        if (recommNum == null) {
            return;
        }
        if (list.size() >= recommNum.size()) {
            recommNum.clear();
            SpUtil.putBoolean(context, "has_delete_recomm_mm",
                    "has_delete_recomm_mm", true);
        } else {
            if (!recommNum.isEmpty()) {
                int indexIcon = 0;//\u9700\u8981\u5220\u9664\u5feb\u6377\u56fe\u6807\u7684\u5339\u914d\u6b21\u6570
                Iterator<RecommendItem> iterator = recommNum.iterator();
                while (iterator.hasNext()) {
                    RecommendItem pkgInfo = iterator.next();
                    boolean contain = !list.isEmpty() && TextUtils.equals(list.get(0), pkgInfo.packageName);
                    if (contain) {
                        String key = "has_delete_recomm_mm" + "_" + pkgInfo.getName();
                        SpUtil.putBoolean(context, "has_delete_recomm_mm", key,
                                true);
                        iterator.remove();//\u5728\u9894\u58f3\u4e0a\u6807\u5df2\u5220\u9664
                        indexIcon++;
                    }
                }
                //\u5176\u4f59\u672cAPP\u4e0a\u9700\u5220\u9664
                recommNum = recommNum.subList(0, Math.max(recommNum.size() - (list.size() -
                        indexIcon), 0));
            }
        }

        AppShortcutGridAdapter.recommNum = recommNum;
        Log.d("MainFragment", "deleteRecommIcon: AppShortcutGridAdapter.recommNum");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean showFirstGuideDialog(Context context) {
        if (AppAdminChecker.isAdmin(context) || InstallEnvChecker.isAbnormal(context) || !FeatureConfig.canShowGuide(context)) {
            //appAdmin\u6216\u5b89\u88c5\u73af\u5883\u4e0d\u6b63\u786e\u4e0d\u5f39\u4e00\u952e\u53cc\u5f00\u5f15\u5bfc
            //\u8bbe\u7f6e\u4e3afalse
            SpUtil.putBoolean(context, "sundry_config",
                    "first_guide_dialog", false);
        } else {
            //\u5f3a\u884c\u5f39\u4e0a\u4e00\u952e\u53cc\u5f00\u5f15\u5bfc
            boolean needShowGuide = SpUtil.getBoolean(context, "sundry_config",
                    "first_guide_dialog", true);
            if (needShowGuide) {
                ThreadUtil.runOnPool(new Runnable() {
                    @Override
                    public void run() {//\u9884\u52a0\u8f7dnovac\u72b6\u6001
                        SpeedModeUtil.checkInitSpeedModeStatus(context);
                    }
                });
                GuideAddUtil guideAddUtil = GuideAddUtil.getInstance();
                GuideAddUtil.Callback jump = new GuideAddUtil.Callback() {
                    @Override
                    public void onFinish(List<String> success) {
                        if (success != null) {
                            if (useGuidePrefs == null) {
                                useGuidePrefs = context.getSharedPreferences("use_guide", Context
                                        .MODE_PRIVATE);
                            }
                            useGuidePrefs.edit().putBoolean("has_entered", true).apply();
                        }
                        LogUtil.info("MainFragment", "onResult: \u4e00\u952e\u53cc\u5f00" +
                                success);
                        if (success != null && success.size() > 0) {
                            StringBuilder sb = new StringBuilder();
                            for (String s : success) {
                                sb.append(s);
                                sb.append(";");
                            }
                            LogUtil.info("MainFragment", "onResult: pkgSb = " + sb
                                    .toString());
                            //\u4e0a\u62a5\u4e00\u952e\u53cc\u5f00\u5b89\u88c5\u5e94\u7528
                            GuideReporter.report(context, sb.toString());
                        }
                        if (success == null || success.size() == 0) {
                            return;
                        }
                        LogUtil.debug("MainFragment", "onResult: getappInfo start");
                        createListForInstall(success, 1, 0);
                    }

                    @Override
                    public void onCancel() {
                        Log.d("MainFragment", "onJumpClick: ");
                        showGuideLayer();
                    }
                };
                guideAddUtil.init(context, jump);
                SpUtil.putBoolean(context, "sundry_config", "first_guide_dialog",
                        false);
                return true;
            }
        }
        return false;
    }

    private void checkArguments() {
        Bundle bundle = getArguments();
        Log.d("MainFragment", "checkArgument: " + bundle);
        if (bundle != null) {
            String from = bundle.getString("from");
            Log.d("MainFragment", "queueIdle: from = " + from);
            if (TextUtils.equals(from, "UIWrapperProvider")) {
                List<String> list = new ArrayList<>();
                int uid = bundle.getInt("uid", 0);
                String pkgName = bundle.getString("pkgName");
                if (!TextUtils.isEmpty(pkgName)) {
                    list.add(pkgName);
                    createListForInstall(list, 100, uid);
                }
            }
            setArguments(null);
        }
    }

	class MessageRunnable implements Runnable {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(1);
		}
	}

	private class MinifyItemCallback implements com.mibelor.maid.ad.ItemCallback {

		@Override
		public void onAppSelected(AppInfo bean) {
			sendAppStatusMessage(bean, bean.getUid());
		}
	}

    class NotifyRunnable implements Runnable {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(1);
        }
    }

    public class CpuIconAdCallBack extends AvdListCallBack {

        public CpuNativeAd nativeAd;

        @Override
        public void onAdLoaded(ViewGroup viewGroup, Avds_TongjiData avds_tongjiData) {
            if (shouldShowNews()) {
                return;
            }
            if (null == adapter) {
                Log.e("CpuIconListAd", "appAdapter==null in onAdLoaded");
                return;
            }
            Log.v("CpuIconListAd", "MainCpuIconCallBack onAdLoaded:");
            ArrayList<AppInfo> nativeAdData = new ArrayList();
            if (nativeAd != null && nativeAd.getCount() > 0) {
                for (int i = 0; i < nativeAd.getCount(); i++) {
                    nativeAd.initElement(i);
                    AppInfo item = new AppInfo(activity);
                    item.appType = -2;
                    item.setAppName(nativeAd.getAd_title());
                    item.setIconPath(nativeAd.getAd_iconUrl());
                    item.advIconIndex = i;
                    item.setAdt("1");//1\u662fcpu\u5e7f\u544a
                    nativeAdData.add(item);
                }
            }
            adLoadCount++;
            if (null != allApps) {
                if (adLoadCount == 1) {
                    allApps.clear();
                    nativeAds.clear();
                    allApps.addAll(nativeAdData);
                    adapter.setOffLineDataCc(allApps);
                    if (nativeAd != null && nativeAd.getCount() > 0) {
                        nativeAds.add(nativeAd);
                        adapter.setNativeListAdCcList(nativeAds);
                    }
                } else if (adLoadCount == 2) {
                    if (null != allApps && allApps.size() > 0 && nativeAdData.size() > 0) {
                        if (!allApps.get(0).getAppName().equals(nativeAdData.get(0).getAppName())) {
                            allApps.addAll(0, nativeAdData);
                            adapter.setOffLineDataCc(allApps);
                            if (nativeAd != null && nativeAd.getCount() > 0) {
                                nativeAds.add(0, nativeAd);
                                adapter.setNativeListAdCcList(nativeAds);
                            }
                        }
                    }
                }
            }
            if (allApps.size() > 0 && nativeAds.size() > 0) {
                if (emptyLayout != null && emptyLayout.getVisibility() != View.VISIBLE) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onAdclick(Avds_TongjiData avds_tongjiData, NativeListAvd nativeListAvd, int
                i) {
            if (null == adapter) {
                Log.e("CpuIconListAd", "appAdapter==null in onAdclick");
                return;
            }
            adapter.onClikenativeListAdCcItem(nativeListAvd, i, gridView2);
        }

        @Override
        public void onError(String s, int i) {
            Log.e("CpuIconListAd", "CpuIconListAvd request failure   errorMessage:" + s + " " +
                    "errorCode:" + i);
        }
    }

    public class NativeList2CallBack extends AvdListCallBack {
        private NativeListAvd nativeAd;
        public ArrayList<Integer> sourceIds = new ArrayList<>();
        private boolean loading = false;
        private boolean progressing = false;
        private int adSource;

        public NativeList2CallBack(NativeListAvd nativeListAd) {
            this.nativeAd = nativeListAd;
            adSource = nativeListAd.getAd_source();
        }

        @Override
        public void onAdLoaded(ViewGroup viewGroup, Avds_TongjiData tongjiData) {
            if (adapter == null) {
                Log.e("MainFragment", "appAdapter==null in onAdLoaded");
                return;
            }
            Log.v("MainFragment", "IconCallBack2 onAdLoaded:" + nativeAd.getCount());
            Log.v("MainFragment", "source:" + nativeAd.getAd_source());
            ArrayList<AppInfo> offLineDataCc = new ArrayList<>();
            if (nativeAd != null && nativeAd.getCount() > 0) {
                for (int i = 0; i < nativeAd.getCount(); i++) {
                    nativeAd.initElement(i);
                    AppInfo inSideApp = new AppInfo(activity);
                    inSideApp.setAppName(nativeAd.getAd_title());
                    inSideApp.setIconPath(nativeAd.getAd_iconUrl());
                    inSideApp.advIconIndex = i;
                    inSideApp.setAdt("1");
                    offLineDataCc.add(inSideApp);
                }
            }

            if (nativeAd != null && nativeAd.getCount() == 0) {
                nativeAd.initElement(0);
                AppInfo inSideApp = new AppInfo(activity);
                inSideApp.setAppName(nativeAd.getAd_title());
                inSideApp.setIconPath(nativeAd.getAd_iconUrl());
                inSideApp.advIconIndex = 0;
                inSideApp.setAdt("1");
                offLineDataCc.add(inSideApp);
            }
            adLoadCount++;
            if (allApps != null) {
                if (adLoadCount == 1) {
                    allApps.clear();
                    nativeAds.clear();
                    allApps.addAll(offLineDataCc);
                    adapter.setOffLineDataCc(allApps);
                    if (nativeAd != null) {
                        nativeAds.add(nativeAd);
                        adapter.setNativeListAdCcList(nativeAds);
                    }
                } else if (adLoadCount == 2) {
                    // The second load is only appended when it differs from the first one
                    if (allApps != null && allApps.size() > 0 && offLineDataCc.size() > 0) {
                        if (!allApps.get(0).getAppName().equals(offLineDataCc.get(0).getAppName())) {
                            allApps.addAll(offLineDataCc);
                            adapter.setOffLineDataCc(allApps);
                            if (nativeAd != null) {
                                nativeAds.add(nativeAd);
                                adapter.setNativeListAdCcList(nativeAds);
                            }
                        }
                    }
                }
            }
            if (allApps.size() > 0 && nativeAds.size() > 0) {
                if (emptyLayout != null && emptyLayout.getVisibility() != View.VISIBLE) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
            adapter.notifyDataSetChanged();
            if (nativeAd != null && !TextUtils.isEmpty(nativeAd.apkName)) {
                deleteApkFiles(nativeAd.apkName);
            }
        }

        @Override
        public void onError(String s, int i) {
            Log.e("MainFragment", "nativeListAdList2 request failure " + "  " + "errorMessage:" + s + " errorCode:" + i);
        }

        @Override
        public void onRequestInstall() {

        }

        @Override
        public void onProgress(int i, int progress, NativeListAvd nativeAvd) {
            if (adapter == null) {
                Log.e("MainFragment", "appAdapter==null in onAdclick");
                return;
            }
            progressing = false;
            adapter.onProgress(nativeAvd, progress, gridView2, i);

        }

        @Override
        public void onInstallComplete() {

        }

        @Override
        public void onAdclick(Avds_TongjiData tongjiData, NativeListAvd nativeAvd, int i) {
            if (adapter == null) {
                Log.e("MainFragment", "appAdapter==null in onAdclick");
                return;
            }
            adapter.onClikenativeListAdCcItem(nativeAvd, i, gridView2);
        }

        @Override
        public void onDownloadSuccess(String path) {
            loading = false;
            if (nativeAd != null && !TextUtils.isEmpty(nativeAd.apkName)) {
                if (adapter != null && AppInstallUtil.isApkInstalled(nativeAd.apkName, context)) {
                    List<AppInfo> data = adapter.getOffLineData();
                    if (data != null && data.size() > 0) {
                        Iterator<AppInfo> iterator = data.iterator();
                        while (iterator.hasNext()) {
                            AppInfo item = iterator.next();
                            // The apk name without its ".apk" suffix is the package name
                            String appPkg = nativeAd.apkName.substring(0, nativeAd.apkName.length() - 4);
                            if (TextUtils.equals(item.getAppPackageName(), appPkg)) {
                                iterator.remove();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    }

    public class BannerCallBack extends AvdCallBackImp {
        BannerItem element;
        private boolean loading = false;
        public ArrayList<Integer> adSources = new ArrayList<>();
        private int originalAdSource;

        public BannerCallBack(BannerItem carouselement) {
            this.element = carouselement;
            // Fallback ad sources to try one after another when loading fails
            adSources.clear();
            originalAdSource = carouselement.getAd_source();
            if (adController != null) {
                ArrayList<Integer> platforms = adController.getBackupPlatforms(context, carouselement.position);
                if (null != platforms && platforms.size() > 0) {
                    adSources.addAll(platforms);
                } else {
                    adSources.addAll(FactoryData.getOrderAdsFactory(false, context));
                    adSources.remove(new Integer(originalAdSource));
                }
            }
        }

        @Override
        public void onAdLoaded(ViewGroup view, Avds_TongjiData tongjiData) {
            loadBanner(view, tongjiData, null, null);
        }

        public void loadBanner(ViewGroup view, Avds_TongjiData tongjiData, String uuid, NativeAvd nativeAvd) {
            Log.v("MainFragment", "onAdLoadedReal banner in BannerCallBack");
            if (element == null) {
                Log.e("MainFragment", "onAdLoadedRealcarouselement of BannerCallBack is null");
                return;
            }
            Log.v("MainFragment", "onAdLoadedReal carouselement.i:" + element.position);
            Log.v("MainFragment", "onAdLoadedReal carouselement.ad_source:" + element.getAd_source() + ", " + nativeAvd);
            element.isLoading = false;
            String adChoiceUrl = resources.getString(R.string.ic_ad_baidu);
            if (nativeAvd != null) {
                element.nativeAvd = nativeAvd;
            }
            if (element.nativeAvd != null) {
                Log.d("MainFragment", "onAdLoadedReal: " + element.nativeAvd.getAd_title() + ", " + element.nativeAvd.getAd_body());
            }
            element.texts.append(0, element.nativeAvd != null ? element.nativeAvd.getAd_title() : 34);
            element.texts.append(1, adChoiceUrl);
            element.texts.append(2, element.nativeAvd != null ? element.nativeAvd.getAd_body() : "");
            element.adView = view;
            element.bannerId = tongjiData.bannerId;
            if (view == null) {
                Log.v("MainFragment", "view is null");
            } else {
                Button adChoiceImageView = (Button) element.adView.findViewById(R.id.ad_but);
                ImageView iv_close = (ImageView) element.adView.findViewById(R.id.close_ad);
                if (DualaidApkInfoUser.getApkSubCh(context) == 52) {
                    iv_close.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    adChoiceImageView.setLayoutParams(layoutParams);
                    int px = DisplayUtil.dip2px(context, 2.0F);
                    adChoiceImageView.setPadding(px, px, px, px);
                    adChoiceImageView.setTextSize(10);
                    adChoiceImageView.setText(R.string.ad);
                    iv_close.setOnClickListener(AdManager.getInstance().createCloseListener(context));
                } else if (adChoiceImageView != null) {
                    adChoiceImageView.setOnClickListener(AdManager.getInstance().createCloseListener(context));
                }
                element.nativeAvd.registerForViewInteraction(element.adView, null);
                if (adController.bannerPager != null) {
                    if (adController.bannerPager.getMeasuredHeight() < view.getMeasuredHeight()) {
                        Log.v("MainFragment", "cb of height :" + (adController.bannerPager.getMeasuredHeight()) + "  < view of height:" + (view.getMeasuredHeight()));
                    }
                    adController.bannerPager.addBanner(element);
                    adController.showBannerOnePage(context, element);
                    Log.v("MainFragment", "carouselement:" + (element.nativeAvd.getAd_title()));
                }
                int adPlat = tongjiData.supplier;
                if (TextUtils.isEmpty(uuid)) {
                    EventTracker.builder()
                            .setType(164)
                            .setKey(adPlat)
                            .setPosition(element.order)
                            .markShow().send(context);
                }
            }
        }

        @Override
        public void onAdclick(Avds_TongjiData tongjiData) {
            reportAdClickReal(tongjiData, null);
        }

        public void handleError(String errorMessage, int errorcode, String uuid) {
            Log.v("MainFragment", "onErrorReal BannerCallBack " + element.position + "\torigin_ad_source:" + originalAdSource + "\t current_ad_source:" + element.getAd_source());
            Log.v("MainFragment", "errorMessage:" + errorMessage + " errorcode:" + errorcode);
            // Try the next fallback ad source
            if (!adSources.isEmpty()) {
                Integer source = adSources.get(0);
                element.adsFactory = InitFactory.initAdFactory(context, source);
                adSources.remove(0);
                if (element.adsFactory != null) {
                    element.adsFactory.setAd_source(source);
                    element.adsFactory.setAd_flag_upload(element.getAd_flag_upload());
                    element.adsFactory.setAd_bid(element.getAd_bid());
                    element.cloneBaseData(element.adsFactory);
                    element.order++;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AdManager.getInstance().loadBannerAd(context, element, BannerCallBack.this);
                        }
                    });
                } else {
                    element.setAd_source(source);
                    onError("adsfactory is null", -3);
                }
            }
        }

        @Override
        public void onDownloadSuccess(String path) {
            loading = false;
        }

        @Override
        public void onHandle(int eventCode, Map<String, Object> extras) {
            super.onHandle(eventCode, extras);
            if (extras == null) {
                return;
            }
            String uuid = String.valueOf(extras.get("ad_id"));
            Avds_TongjiData tongjiData = (Avds_TongjiData) extras.get("tongji_data");
            JsonUtil.Builder params = JsonUtil.getInstance().builder();
            params.put("apkVer", AppUtil.getApkVersion(context))
                    .put("order", element.order)
                    .put("page", element.position)
                    .put("adId", uuid)
                    .put("netType", NetworkUtil.isWifiConnected(context) ? 1 : 0);
            int adPlat = -1;
            if (tongjiData != null) {
                adPlat = tongjiData.supplier;
            }
            switch (eventCode) {
                case 100:
                    EventTracker.builder().setType(164).setKey(adPlat).setEvent(100).setExtra(params.toJson()).send(context);
                    break;

                case 101:
                    EventTracker.builder().setType(164).setKey(adPlat).setEvent(101).setExtra(params.toJson()).send(context);
                    break;

                case 102:
                    ViewGroup view = (ViewGroup) extras.get("ad_view");
                    NativeAvd nativeAvd = null;
                    Object nativeTemp = extras.get("ad_native");
                    if (null != nativeTemp) {
                        nativeAvd = (NativeAvd) nativeTemp;
                    }
                    element.adPlat = adPlat;

                    Object withObj = extras.get("width");
                    Object heightObj = extras.get("height");
                    Log.d("MainFragment", "onHandle: withObj = " + withObj + ", " + heightObj + ", " + String.valueOf(adController));
                    int width = 0;
                    int height = 0;
                    if (withObj != null) {
                        String withStr = String.valueOf(withObj);
                        Log.d("MainFragment", "onHandle: withStr = " + withStr);
                        width = Integer.valueOf(withStr);
                    }
                    if (heightObj != null) {
                        String heightStr = String.valueOf(heightObj);
                        Log.d("MainFragment", "onHandle: heightStr = " + heightStr);
                        height = Integer.valueOf(heightStr);
                    }
                    Log.d("MainFragment", "onHandle: width = " + width + ", " + height + ", adPlat = " + adPlat);
                    if (adController != null) {
                        if (width > 0 || height > 0) {
                            com.galtenor.kxqp.util.resource.ResourceUtil.dip2px(context, height);
                            adController.showBanner(false);
                        } else {
                            adController.showBanner(true);
                        }
                    }

                    loadBanner(view, tongjiData, uuid, nativeAvd);
                    break;

                case 103:
                    reportAdClickReal(tongjiData, uuid);
                    EventTracker.builder().setType(164).setKey(adPlat).setEvent(103).setExtra(params.toJson()).send(context);
                    if (adPlat == 1012) {
                        EventTracker.builder().setKey(64000).setPosition(14).markShow().send(context);
                    }
                    break;

                case 104:
                    Object adTypeTemp = extras.get("ad_type");
                    int adType = 0;
                    if (adTypeTemp != null) {
                        adType = (int) adTypeTemp;
                    }
                    String suuid = params.put("adType", adType).toJson();
                    EventTracker.builder().setType(164).setKey(adPlat).setEvent(104).setExtra(suuid).send(context);
                    break;

                case 105:
                    String errorMsg = String.valueOf(extras.get("ERROR_MSG"));
                    int errorCode = -1;
                    String errCodeStr = String.valueOf(extras.get("ERROR_CODE"));
                    try {
                        errorCode = Integer.valueOf(errCodeStr);
                    } catch (Exception e) {
                        Log.e("MainFragment", "has exception = " + e.getMessage());
                    }
                    Log.d("MainFragment", "onHandle: error = " + errorMsg + ", " + errorCode);
                    handleError(errorMsg, errorCode, uuid);
                    EventTracker.builder().setType(164).setKey(adPlat).setEvent(105).setExtra(params.toJson()).send(context);
                    break;

                case 106:
                    EventTracker.builder().setType(164).setKey(adPlat).setEvent(106).setExtra(params.toJson()).send(context);
                    break;

                case 107:
                    EventTracker.builder().setType(164).setKey(adPlat).setEvent(107).setExtra(params.toJson()).send(context);
                    break;

                case 109:
                    EventTracker.builder().setType(164).setKey(adPlat).setEvent(109).setExtra(params.toJson()).send(context);
                    break;
            }
        }

        @Override
        public void onAdType(Avds_TongjiData tongjiData, int adType) {
            super.onAdType(tongjiData, adType);
            reportAdTypeReal(tongjiData, adType, null);
        }

        public void reportAdClickReal(Avds_TongjiData tongjiData, String uuid) {
            Log.v("MainFragment", "onAdclickReal BannerCallBack " + element.position);
            if (TextUtils.isEmpty(uuid)) {
                EventTracker.builder()
                        .setType(164)
                        .setKey(tongjiData.supplier)
                        .setPosition(element.order)
                        .markClicked().send(context);
            }
        }

        public void reportAdTypeReal(Avds_TongjiData avds_tongjiData, int adType, String uuid) {
            Log.d("MainFragment", "onAdTypeReal: " + avds_tongjiData + "," + adType + ", " + uuid);
            if (null == avds_tongjiData) return;
            if (TextUtils.isEmpty(uuid)) {
                if (adType == 2) {
                    EventTracker.builder()
                            .setType(164)
                            .setKey(avds_tongjiData.supplier)
                            .markAdTypeTwo().send(context);
                } else if (adType == 1) {
                    EventTracker.builder()
                            .setType(164)
                            .setKey(avds_tongjiData.supplier)
                            .markAdTypeOne().send(context);
                }
            }
        }

        @Override
        public void onError(String s, int i) {
            handleError(s, i, null);
        }

        @Override
        public void onRequestInstall() {

        }

        @Override
        public void onInstallComplete() {

        }

        @Override
        public void onProgress(int i, int progress, NativeListAvd nativeAvd) {

        }
    }

    public class NativeListCallBack extends AvdListCallBack {
        private NativeListAvd nativeAd;
        private int adSource;
        public ArrayList<Integer> sourceIds = new ArrayList<Integer>();

        public NativeListCallBack(NativeListAvd nativeAd) {
            this.nativeAd = nativeAd;
            adSource = this.nativeAd.getAd_source();
            sourceIds.clear();
            sourceIds.addAll(FactoryData.getOrderAdsFactory(false, context, 3));
            sourceIds.remove(new Integer(adSource));
        }

        @Override
        public void onAdLoaded(ViewGroup container, Avds_TongjiData avds_TongjiData) { // nativeListAd资源获取成功
            Log.v("MainFragment", "IconCallBack onAdLoaded:" + nativeAd.getCount());
            Log.v("MainFragment", "source:" + nativeAd.getAd_source());
            if (items != null && items.size() > 0) {
                if (mSecondaryAdIndex > -1) {
                    if (nativeAd != null && nativeAd.getCount() > 0) {
                        for (int i = 0; i < nativeAd.getCount(); i++) {
                            nativeAd.initElement(i);

                            final AppInfo node = new AppInfo(activity);
                            node.setAppName(nativeAd.getAd_title());
                            node.setIconPath(nativeAd.getAd_iconUrl());
                            node.advIconIndex = i;
                            node.setAdt("1");
                            items.add(node);
                        }
                    }

                }

                if (mSelectedApp != null) {
                    items.remove(mSelectedApp);
                    items.add(mSelectedApp);
                }

                adapter.needAdv = true;
                adapter.needBdAd = true;
                adapter.setOffLineData(items);


                if (nativeAd != null && nativeAd.getCount() > 0) {
                    adapter.setNativeListAd(nativeAd);
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onAdclick(Avds_TongjiData avds_TongjiData, NativeListAvd nativeAd, int mGridCount) {
            adapter.onClikenativeListAdItem(nativeAd, mGridCount, gridView2);
        }

        @Override
        public void onError(String eMsg, int eCode) {
            Log.e("MainFragment", "nativeListAdList request failure   errorMessage:" + eMsg + " errorCode:" + eCode);
            if (!sourceIds.isEmpty()) {

                Integer nextSource = sourceIds.get(0);
                Log.v("MainFragment", "nativeListAdList source:" + nextSource);
                AvdsFactory adsFactory = InitFactory.initAdFactory(context, nextSource);
                sourceIds.remove(0);
                if (adsFactory == null) {
                    Log.e("MainFragment", "adsFactory is null ! :" + nextSource);
                }else{
                    adsFactory.setAd_source(nextSource);
                    adsFactory.setAd_flag_upload(nativeAd.getAd_flag_upload());
                    adsFactory.setAd_bid(nativeAd.getAd_bid());
                    nativeAd = (NativeListAvd) adsFactory.getAD(3);
                    if (nativeAd != null) {

                        nativeAd.applyNativeAd(context, this);
                    } else {
                        Log.e("MainFragment", "adsFactory have not nativeList ad!");
                    }
                }
            }

        }
    }

    /** 游戏空间点击相关回调接 */
    private class MenuClickListener extends BaseTask {
        @Override
        public void onClick(View v) {
            final String tag = (String) v.getTag();
            if (!TextUtils.equals(tag, "edit_over")) {
                if (StoreUtil.isEditingBlocked(context)) {
                    return;
                }
            }

            if (appLoader != null) {
                appLoader.setShowing(false);
            }
            dismissPopup();

            if (sendDeleteBroadcast()) return;


            if ("advanced".equals(tag)) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.user.PayMoreCountsActivity"));
                context.startActivity(intent);
            } else if ("taskmanager".equals(tag)) {
                // 任务管理器
                Intent taskIntent = new Intent("show_taskmanager");
                if (Build.VERSION.SDK_INT >= 4) {
                    taskIntent.setPackage(context.getPackageName());
                }

                taskIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(taskIntent);
            } else if ("helpcontent".equals(tag)) {
                // 帮助中心
                Intent intent = new Intent();
                intent.setClass(context, HelpContentActivity.class);
                intent.setPackage(context.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if ("feedback".equals(tag)) {
                // 意见反馈
                Intent feedbackIntent = new Intent("show_feedback");
                if (Build.VERSION.SDK_INT >= 4) {
                    feedbackIntent.setPackage(context.getPackageName());
                }
                feedbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(feedbackIntent);
            } else if ("ic_grade".equals(tag)){
                GradeDialogHelper.showFirstGradeDialog(context, false);
            }else if ("about".equals(tag)) {
                // 关于游戏空间
                Intent aboutIntent = new Intent("show_about");
                if (Build.VERSION.SDK_INT >= 4) {
                    aboutIntent.setPackage(context.getPackageName());
                }
                aboutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(aboutIntent);
            } else if ("editCode".equals(tag)) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(), "com.mibelor.maid.icg52ewf.tev80j.bil79pr40hyxf"));
                context.startActivity(intent);
            }
            else if("edit_over".equals(tag)){
                ActionState.editingIndex = -1;
                animateMenuButton();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (gridAdapter != null) {
                    gridAdapter.setEditMode(false);
                }
            }
            super.onClick(v);
        }

        @Override
        public void onFocusChanged(View v, boolean hasFocus) {
            if (hasFocus) {
                return;
            }
            final String tag = (String) v.getTag();
            final Context con = context;
            if ("ib_lock".equals(tag)) {
                Intent intent = null;
                if (!VipChecker.isVip(con)) {
                    if (!VipChecker.canUseLock(con)) {
                        intent = new Intent(context, VipPayActivity.class);
                    } else {
                        boolean status = LowEndDeviceCheck.isLocked(con);
                        ChannelHelper.getInstance().setLocked(con, !status);
                        v.setSelected(!status);
                        initViews3();
                        animateSwitch(status);
                    }
                } else {
                    boolean status = LowEndDeviceCheck.isLocked(con);
                    ChannelHelper.getInstance().setLocked(con, !status);
                    v.setSelected(!status);
                    initViews3();
                    animateSwitch(status);
                }
                if (intent != null) {
                    intent.setPackage(context.getPackageName());
                    startActivity(intent);
                }


            }
        }
    }
}
