/*
 * Builds and runs the app's main screen. onCreateView inflates a themed layout. onActivityCreated
 * then starts a background pull service, opens several preference files and builds the views: an
 * optional drawer, a banner, and a center area that is either the compact action view or the icon
 * grid, plus a draggable stream panel. It then either shows the main view at once or goes through
 * a splash or banner ad step first. Activity icons are refreshed on alternate home key broadcasts:
 * loadActivityIcon fills an icon slot on a worker thread and sends message 32 to the handler to
 * redraw. A VIP expiry dialog is also driven from a remaining-days calculation. Much of the work
 * is sequenced through handler messages with numeric codes, so the order of sends and removals
 * matters.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.mibelor.maid.ViewUtil;
import com.mibelor.maid.pay.ActionHelper;
import com.mibelor.maid.pay.AdManager;
import com.mibelor.maid.pay.AppActionCallback;
import com.mibelor.maid.pay.ChannelManager;
import com.mibelor.maid.pay.CpuIconListAd;
import com.mibelor.maid.pay.MinifyHelper;
import com.mibelor.maid.main.pay.PayActivity;
import com.mibelor.maid.pay.PayUtil;
import com.mibelor.maid.main.pay.ResUtil;
import com.mibelor.maid.main.pay.ServerApi;
import com.galtenor.kxqp.AdItem;
import com.mibelor.maid.main.IconNotifier;
import com.mibelor.maid.main.IconRepository;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.avds.AvdListCallBack;
import com.galtenor.kxqp.avds.Avds_TongjiData;
import com.galtenor.kxqp.avds.NativeListAvd;
import com.galtenor.kxqp.intercept.AdInterceptor;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.stream.util.StreamManager;
import com.galtenor.kxqp.stream.util.TouTiaoStreamNet;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.view.StreamDragLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainFragment extends Fragment implements View.OnClickListener, MainCallback, UiCallback {

    private SharedPreferences extractInfoPrefs;
    public View contentView;

    /**
     * Static, so it outlives this fragment instance; when it is already true, onActivityCreated
     * skips the splash decision and builds the main view directly.
     */
    private static boolean sInitialized;
    private Activity activity;
    private Context context;

    private DrawerLayout drawerLayout;

    private String[] titleText = new String[3];
    private GridView iconGridView;
    private AppShortcutGridAdapter mAdapter;

    private String packageName = null;
    private Resources resources;

    /**
     * Passed to adCarouselManager.fetchSplashAd only when adState is 1.
     */
    public SplashAdCallback splashCallback = new SplashAdCallback();

    private AdLoader2 adHelper;

    private boolean viewHasInit;

    private SharedPreferences adSwitcherPrefs;

    /**
     * Milliseconds before showMainRunnable replaces a successfully fetched splash ad with the main
     * view.
     */
    private static int splashDelayMillis = 4000;

    private long pauseInterval = 2000L;

    private TextView dayText;

    /**
     * Starts at -1; showSplashOrMain fetches a splash ad only when this is 1, and takes the banner
     * path for every other value.
     */
    private int adState = -1;
    private Button actionButton;
    private IntentFilter actionFilter;
    /**
     * Set to true once showSplashOrMain has taken the banner path instead of the splash ad.
     */
    private boolean bannerLoaded = false;

    private boolean openBaiduViewpager;
    private LinearLayout bannerLayout;
    private TextView jumpTextView;
    private Button menuButton;

    private SharedPreferences guidePrefs;
    private SharedPreferences preferences;
    private SharedPreferences newsPreferences;
    /**
     * Decides whether loadActivityIcon notifies about a fetched ad immediately or queues it in
     * pendingIcons.
     */
    private boolean isResumed = false;

    private View rootView;
    /**
     * Spacer under the stream panel: updateStreamVisibility sets its height to 0 when the stream
     * is hidden and to 300dp when it is shown.
     */
    private View loadingView;
    boolean static_test_p = true;

    private AdManager adCarouselManager;
    private ActionHelper actionHelper;
    /**
     * Gates the splash path, the delayed update and flag checks, message 36 and destroyStream.
     */
    private boolean abTestMode;
    /**
     * Both this and splashAdReady, together with abTestMode, must be true before any splash or
     * banner ad is attempted.
     */
    boolean splashAdEnabled;
    private boolean splashAdReady;
    /**
     * Created lazily by getStreamFragment; the drag layout callbacks switch its title button to
     * match the collapsed or expanded state.
     */
    private StreamAdFragment streamFragment2;
    private StreamDragLayout streamDragLayout;

    private int billingType = -1;

    /**
     * Receives list-ad events; a click is forwarded to the grid adapter with the clicked position,
     * and the click counter is incremented.
     */
    public class CpuIconListCallback extends AvdListCallBack {
        public CpuIconListAd iconListAd;

        @Override
        public void onAdLoaded(ViewGroup group, Avds_TongjiData data) {}

        @Override
        public void onAdclick(Avds_TongjiData data, NativeListAvd avd, int position) {
            // Clicks that arrive before the adapter exists are logged and dropped.
            if (MainFragment.this.mAdapter == null) {
                Log.e("CpuIconListAd", "appAdapter==null in onAdclick");
                return;
            }
            MainFragment.this.mAdapter.onClikenativeListAdCcItem(avd, position, MainFragment.this.iconGridView);
            // The counter is optional; it is updated by reading the count and writing back count +
            // 1.
            if (MainFragment.statistics != null) {
                MainFragment.statistics.setClickCount(MainFragment.statistics.getClickCount() + 1);
            }
        }

        @Override
        public void onError(String message, int code) {
            Log.e("CpuIconListAd", "CpuIconListAvd request failure   errorMessage:" + message + " errorCode:" + code);
        }
    }

    /**
     * Sends what = 1 to the handler, so the refresh can be scheduled from any thread and still be
     * handled on the handler's thread.
     */
    class RefreshRunnable implements Runnable {
        @Override
        public void run() {
            MainFragment.this.handler.sendEmptyMessage(1);
        }
    }

    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is built from the receiving context's package name, so only this app's
            // home key broadcast matches; the null check keeps intents without an action from
            // throwing.
            if (action != null && action.equals(context.getPackageName() + ".homekey.pressed")) {
                // Only every other home key broadcast reloads the activity icons
                if (MainFragment.this.homeKeyPressed) {
                    MainFragment.this.homeKeyPressed = false;
                } else {
                    MainFragment.this.homeKeyPressed = true;
                    MainFragment.this.loadActivityIconConfig();
                }
            }
        }
    }

    /**
     * Used by the compact action view; when it reports a changed app, that app is launched under
     * its own uid.
     */
    private class MinifyCallback implements AppActionCallback {
        @Override
        public void onAppChanged(AppItem currentApp) {
            MainFragment.this.launchApp(currentApp, currentApp.getUid());
        }
    }

    /**
     * Days 0 shows the expired message and days 1 to 3 show a countdown; any other value is only
     * logged. Each shown dialog also stores a per-user flag: 2 after the expired dialog, 1 after
     * the countdown. A null preferences argument makes the whole call a no-op.
     */
    private void showExpirationDialog(int days, SharedPreferences preferences) {
        if (preferences == null) {
            return;
        }
        // Only one expiry dialog is kept on screen; an earlier one is dismissed before it is
        // replaced.
        if (expiryDialog != null && expiryDialog.isShowing()) {
            expiryDialog.dismiss();
        }
        String ignoreText = ResUtil.getString(context, "not_care");
        String payText = ResUtil.getString(context, "to_pay");
        // The user id prefixes the preference key, so each user has a separate expiration flag.
        String userId = UserHelper.getInstance().getUserId(context);
        switch (days) {
            case 0:
                {
                    String message = ResUtil.getString(context, "vip_has_due_time");
                    // The left button only dismisses the dialog; the right button dismisses it and
                    // opens PayActivity.
                    expiryDialog = DialogUtil.createDialog(context, message, false, ignoreText, payText, new DialogUtil.OnDialogClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Log.d("MainFragment", "\u70b9\u51fb\u4e86\u5ffd\u7565");
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Log.d("MainFragment", "\u70b9\u51fb\u4e86\u7eed\u8d39");
                            Intent intent = new Intent(MainFragment.this.context, PayActivity.class);
                            MainFragment.this.startActivity(intent);
                        }
                    });
                    if (expiryDialog != null) {
                        // Not cancelable, so back or an outside tap cannot close it; one of the
                        // two buttons must be pressed.
                        expiryDialog.setCancelable(false);
                    }
                    if (expiryDialog != null && !expiryDialog.isShowing()) {
                        expiryDialog.show();
                    }
                    // A value of 2 records that the expired notice has been shown to this user.
                    preferences.edit().putInt(userId + "HASEXPIRATION", 2).apply();
                    break;
                }
            case 1:
            case 2:
            case 3:
                {
                    // The day count fills the format string; for example, days = 2 gives the
                    // countdown text with 2 inserted.
                    String message = String.format(ResUtil.getString(context, "to_no_vip"), Integer.valueOf(days));
                    expiryDialog = DialogUtil.createDialog(context, message, false, ignoreText, payText, new DialogUtil.OnDialogClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Log.d("MainFragment", "\u70b9\u51fb\u4e86\u5ffd\u7565");
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Log.d("MainFragment", "\u70b9\u51fb\u4e86\u7eed\u8d39");
                            Intent intent = new Intent(MainFragment.this.context, PayActivity.class);
                            MainFragment.this.startActivity(intent);
                        }
                    });
                    if (expiryDialog != null) {
                        expiryDialog.setCancelable(false);
                    }
                    if (expiryDialog != null && !expiryDialog.isShowing()) {
                        expiryDialog.show();
                    }
                    // A value of 1 records that a countdown warning, not the expired notice, has
                    // been shown.
                    preferences.edit().putInt(userId + "HASEXPIRATION", 1).apply();
                    break;
                }
            default:
                {
                    Log.d("MainFragment", "\u5269\u4f59\u65f6\u95f4 = " + days);
                    break;
                }
        }
    }

    // Whole days from current to endTime (both in seconds), rounded up; -1 for invalid input
    private int getRemainingDays(String current, String endTime) throws Exception {
        Log.d("MainFragment", "current = " + current + "  endTime = " + endTime);
        // Empty strings and "0" are both treated as missing and return -1. Non-numeric text makes
        // Long.parseLong throw NumberFormatException, which reaches the caller through the throws
        // clause.
        if (!TextUtils.isEmpty(current) && !TextUtils.isEmpty(endTime) && !TextUtils.equals(current, "0") && !TextUtils.equals(endTime, "0")) {
            long currentTime = Long.parseLong(current);
            double diff = Long.parseLong(endTime) - currentTime;
            Double.isNaN(diff);
            // Example: end - current = 86401 s gives 1.00001, which rounds up to 2 days. Up to one
            // day past the end, for example -43200 s, gives ceil(-0.5) = -0.0, which casts to 0
            // (expired), not -1.
            int days = (int) Math.ceil(diff * 1.0 / 86400.0);
            if (days < 0) {
                Log.d("MainFragment", "\u53c2\u6570\u6709\u95ee\u9898");
                return -1;
            }
            return days;
        }
        Log.d("MainFragment", "\u53c2\u6570\u6709\u95ee\u9898");
        return -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("MainFragment", "onCreateView");
        int layout = resources.getIdentifier("ly_mainfragment", "layout", r().getPackageName());
        if (ConfigUtil.isBlueTheme(context.getApplicationContext())) {
            String layoutName = "ly_mainfragment" + "_blue";
            int bluelayout = resources.getIdentifier(layoutName, "layout", r().getPackageName());
            if (bluelayout != 0) {
                layout = bluelayout;
            }
        }
        // Inflating with a null parent ignores the root's XML layout params; the fragment
        // framework attaches the returned view itself.
        rootView = inflater.inflate(layout, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("MainFragment", "onActivityCreated");
        // Removing pending 28 first keeps a recreated fragment from queuing a second copy of the
        // same message.
        handler.removeMessages(28);
        handler.sendEmptyMessageDelayed(28, 800L);

        Intent pullService = new Intent(context.getPackageName() + ".action.PULL_INFO_ALARM");
        ComponentName componentName = new ComponentName(activity.getPackageName(), SmtServService.class.getName());
        // The explicit component sends the pull action only to this app's SmtServService.
        pullService.setComponent(componentName);
        activity.startService(pullService);
        Log.d("MainFragment", "action serv pull");
        // Mode 0 is Context.MODE_PRIVATE.
        guidePrefs = context.getSharedPreferences("use_guide", 0);
        preferences = context.getSharedPreferences("statistics", 0);
        newsPreferences = context.getSharedPreferences("private_toggle", 0);

        initViews();

        // After one second, the update check runs on a ThreadUtil worker, while pullFlagConfig
        // runs directly on the handler's thread.
        if (abTestMode) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ThreadUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            UpdateChecker checker = UpdateChecker.getInstance(context);
                            checker.checkUpdate(context, true);
                        }
                    });
                    VmFlagManager.getInstance(context).pullFlagConfig();
                }
            }, 1000L);
        }
        initConfig();
        registerDownloadReceiver();

        // On a cold start without abTestMode, and whenever sInitialized is already true, the main
        // view is built immediately; only the first start with abTestMode goes through
        // showSplashOrMain.
        if (!sInitialized) {
            if (!abTestMode) {
                setupMainView();
            } else {
                Log.d("MainFragment", "ABTest:" + ConfigUtil.getAbTestGroup(context));
                showSplashOrMain();
            }
        } else {
            Log.e("MainFragment", "firstStart");
            setupMainView();
        }

        // Message 36 is sent 100 ms later, only when abTestMode and openBaiduViewpager are both
        // set; any earlier pending 36 is removed first.
        if (abTestMode && openBaiduViewpager) {
            handler.removeMessages(36);
            handler.sendEmptyMessageDelayed(36, 100L);
        }
    }

    /**
     * Kept as a single field so showSplashOrMain can cancel the pending instance with
     * removeCallbacks before posting it again.
     */
    final Runnable showMainRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v("MainFragment", "showMainRunnable");
            MainFragment.this.setupMainView();
        }
    };

    /**
     * Time of the last splash attempt. Both branches of showSplashOrMain ignore calls made within
     * 5000 ms of it.
     */
    private long lastClickTime = 0L;

    /**
     * Ads fetched while the fragment is not resumed; loadActivityIcon appends to it from its
     * worker thread.
     */
    public List<AdItem> pendingIcons = new ArrayList<>();

    /**
     * Only type 6 with subtype 2, or type 11, qualifies, and each qualifying entry starts its own
     * background load.
     */
    public void loadActivityIconConfig() {
        if (mAdapter == null) {
            return;
        }
        List<AppItem> activityIconList = mAdapter.getActivityIconList();
        if (activityIconList != null && activityIconList.size() > 0) {
            for (int i = 0; i < activityIconList.size(); i++) {
                AppItem data = activityIconList.get(i);
                if ((TextUtils.equals(data.getType(), "6") && TextUtils.equals(data.getSubType(), "2"))
                        || TextUtils.equals(data.getType(), "11")) {
                    loadActivityIcon(data.getType(), data.getGameId());
                }
            }
        }
    }

    /**
     * Returns early when the private-dialog flag is off or the user is paid, VIP or super VIP, so
     * those users never get a fetched activity icon.
     */
    public void loadActivityIcon(final String type, final String gameId) {
        if (mAdapter == null) {
            return;
        }
        if (!ServerApi.getInstance().shouldShowPrivateDialog(context) || PayUtil.isPayedUser(context) ||
                VipManager.isVip(context) || VipManager.isSuperVip(context)) {
            return;
        }
        // Times are in seconds. For example, cleared at 1000 with now = 87401 gives a difference
        // of 86401 > 86400, so the list is wiped and the clear time is reset to 87401; a stored 0
        // means it was never cleared.
        int times = SpManager.getInt(context, "activity_icon_sp_file", "cache_clear_time", 0);
        int currentTime = (int) (System.currentTimeMillis() / 1000L);
        // The cached package list is cleared once a day
        if (times == 0 || Math.abs(currentTime - times) > 1 * 24 * 60 * 60) {
            SpManager.remove(context, "activity_icon_sp_file", "cache_pkg");
            SpManager.putInt(context, "activity_icon_sp_file", "cache_clear_time", currentTime);
        }
        // The network request and list edits run on a worker thread; the UI refresh is requested
        // through handler message 32.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (mAdapter == null) {
                    return;
                }
                List<AppItem> activityIconList = mAdapter.getActivityIconList();
                Logger.d("MainFragment", "requestRecommData run: activityIconList=" + activityIconList);
                AppItem activityIcon = null;
                // If several items share the type, the last one in the list becomes the slot to
                // fill.
                for (int i = 0; i < activityIconList.size(); i++) {
                    AppItem data = activityIconList.get(i);
                    if (TextUtils.equals(data.getType(), type)) {
                        activityIcon = data;
                    }
                }
                // With no slot for this type, a downloading icon in status 2 is appended back to
                // the list, the grid is refreshed, and no new ad is requested.
                if (activityIcon == null) {
                    AppItem activityIconDownLoad = IconRepository.getDownloadingIcon();
                    Logger.d("MainFragment", "run: activityIconDownLoad=" + activityIconDownLoad);
                    if (activityIconDownLoad != null && activityIconDownLoad.getDownloadStatus() == 2) {
                        activityIconList.add(activityIconDownLoad);
                        handler.removeMessages(32);
                        handler.sendEmptyMessage(32);
                        return;
                    }
                }
                // A slot already in status 2 is left untouched, so an icon in that state is never
                // replaced.
                if (activityIcon != null && activityIcon.getDownloadStatus() == 2) {
                    return;
                }
                // Type 6 maps to market 1 with adType 3, and type 11 to market 2 with adType 1;
                // any other type sends 0 and 0.
                int market = 0;
                int adType = 0;
                if (TextUtils.equals(type, "6")) {
                    adType = 3;
                    market = 1;
                } else if (TextUtils.equals(type, "11")) {
                    adType = 1;
                    market = 2;
                }
                String appPkg = SpManager.getString(context, "activity_icon_sp_file", "cache_pkg", "");
                List<AdItem> adItems = IconRepository.requestApps(context, market, adType, appPkg, 1, false);
                if (adItems != null && adItems.size() > 0) {
                    AdItem adItem = adItems.get(0);
                    // A missing slot is created with the caller's type and gameId; type 6 also
                    // gets subtype 2 so loadActivityIconConfig will match it next time. It is then
                    // appended to the adapter list.
                    if (activityIcon == null) {
                        activityIcon = new AppItem(context);
                        activityIcon.setType(type);
                        if (TextUtils.equals(type, "6")) {
                            activityIcon.setSubType("2");
                        }
                        activityIcon.setGameId(gameId);
                        activityIconList.add(activityIcon);
                    } else {
                        // Before an existing slot is overwritten, any queued ad with the slot's
                        // current package name is removed from the pending list.
                        Iterator<AdItem> it = IconRepository.getPendingList().iterator();
                        while (it.hasNext()) {
                            AdItem enqueuedAdItem = it.next();
                            if (TextUtils.equals(activityIcon.getAppPackageName(), enqueuedAdItem.packageName)) {
                                it.remove();
                            }
                        }
                    }
                    activityIcon.setAppName(adItem.name);
                    activityIcon.setIconPath(adItem.icon);
                    activityIcon.setUrl(adItem.downloadUrl);
                    activityIcon.setAppPackageName(adItem.packageName);
                    // Status 0 resets the slot to not downloaded, even if the previous app was in
                    // another state.
                    activityIcon.setDownloadStatus(0);
                    activityIcon.appType = adItem.versionCode;
                    activityIcon.fileSize = adItem.bytes;
                    // Removing pending 32 before sending it merges refresh requests from several
                    // loads into one.
                    handler.removeMessages(32);
                    handler.sendEmptyMessage(32);
                    // The new package is appended to the day's comma-separated list; for example,
                    // "a,b" plus "c" becomes "a,b,c", and an empty list becomes just "c".
                    String packageName = TextUtils.isEmpty(appPkg) ? adItem.packageName : appPkg + "," + adItem.packageName;
                    SpManager.putString(context, "activity_icon_sp_file", "cache_pkg", packageName);
                    if (isResumed) {
                        IconNotifier.notifyIcon(context, 1, adItem);
                    } else {
                        pendingIcons.add(adItem);
                    }
                }
            }
        });
    }

    /**
     * Three outcomes follow a splash attempt. If the fetch fails, the main view is built at once.
     * If it succeeds, the main view is posted after splashDelayMillis. The banner path schedules
     * neither and only sends message 41.
     */
    private void showSplashOrMain() {
        initSplashTiming();
        if (splashAdEnabled && splashAdReady && abTestMode) {
            if (Math.abs(System.currentTimeMillis() - lastClickTime) > 5000L) {
                int state = this.adState;
                boolean isFetBannerAd = false;
                boolean isFetSplashAd = true;
                if (state == 1) {
                    isFetSplashAd = adCarouselManager.fetchSplashAd((ViewGroup) E(), splashCallback);
                } else {
                    ((MainActivity) activity).setSplashShown(true);
                    bannerLoaded = true;
                    int bannerId = resources.getIdentifier("rsplash", "id", packageName);
                    int bannerBgId = resources.getIdentifier("adv_bg", "drawable", packageName);
                    // Resources are looked up by name; a missing id or drawable (0) skips showing
                    // the banner or setting its background.
                    if (bannerId != 0) {
                        RelativeLayout banner = (RelativeLayout) ((ViewGroup) E()).findViewById(bannerId);
                        if (bannerBgId != 0) {
                            ViewUtil.setBackgroundDrawable(bannerBgId, banner, context);
                        }
                        banner.setVisibility(View.VISIBLE);
                    }
                    handler.removeMessages(41);
                    handler.sendEmptyMessage(41);
                    isFetBannerAd = true;
                }

                Log.d("MainFragment", "fetchSplash isFetSplashAd = " + isFetSplashAd);
                lastClickTime = System.currentTimeMillis();
                if (!isFetSplashAd) {
                    setupMainView();
                } else if (!isFetBannerAd) {
                    handler.removeCallbacks(showMainRunnable);
                    handler.postDelayed(showMainRunnable, splashDelayMillis);
                }
            }
        } else {
            // Without the splash conditions, only the 5000 ms guard applies before the main view
            // is built.
            long lastTime = adSwitcherPrefs.getLong("lasttime", 0L);
            Math.abs(System.currentTimeMillis() - lastTime);
            if (Math.abs(System.currentTimeMillis() - lastClickTime) > 5000L) {
                setupMainView();
            }
        }
    }

    /**
     * The drawer is optional and is only looked up when the id resolves. The banner is set up with
     * the paid or super VIP state and the member state. Compact mode shows only the action view
     * and skips all grid setup. The stream panel is set up in both modes.
     */
    private void initViews() {
        Log.d("MainFragment", "initial");
        int drawerLayout_id = resources.getIdentifier("main_drawerlayout", "id", packageName);
        if (drawerLayout_id > 0) {
            drawerLayout = (DrawerLayout) r().findViewById(drawerLayout_id);
        }
        initMenuViews();
        adCarouselManager.initBanner((ViewGroup) E(), PayUtil.isPayedOrModuleEnabled(context) || VipManager.isSuperVip(context), PayUtil.isMember(context));
        initAddButton();
        registerActionReceivers();
        if (MinifyHelper.isMinifyMode(context)) {
            switchCenterLayout(true);
        } else {
            switchCenterLayout(false);
            initGridView();
            initGridContainer();
            initFullLayout();
            initGuideViews();
            initMainViews();
        }
        streamDragLayout = (StreamDragLayout) rootView.findViewById(R.id.stream_drag_layout);
        if (streamDragLayout != null) {
            streamDragLayout.setDragEnabled(false);
        }
        updateStreamVisibility();
        x().a().b(R.id.stream_container, getStreamFragment()).b();
        // Returning true consumes every touch on the stream container, so touches never reach the
        // views beneath it.
        rootView.findViewById(R.id.stream_container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The stream fragment's title button follows the drag state: collapsed sets it to false,
        // expanded to true.
        streamDragLayout.setStreamPositionCallBack(new StreamDragLayout.PositionCallBack() {
            @Override
            public void onCollapse() {
                if (streamFragment2 != null) {
                    streamFragment2.changeTitleButtonStatus(false);
                }
            }

            @Override
            public void onExpand() {
                if (streamFragment2 != null) {
                    streamFragment2.changeTitleButtonStatus(true);
                }
            }
        });
    }

    private void updateStreamVisibility() {
        // The stream is only shown in the com.mibelor.maid package when not intercepted
        boolean isIntercept = true;
        if (TextUtils.equals(context.getPackageName(), "com.mibelor.maid")) {
            AdInterceptor interceptor = new AdInterceptor(context);
            // intercept(null) returns a Boolean, which is unboxed here.
            isIntercept = interceptor.intercept(null).booleanValue();
        }
        // VIP users and intercepted cases hide the stream and shrink the spacer to height 0;
        // otherwise the spacer is set to 300dp and the stream is shown.
        boolean isVip = VipManager.isVip(context) || VipManager.isSuperVip(context);
        if (isVip || isIntercept) {
            streamDragLayout.setVisibility(View.GONE);
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = loadingView.getLayoutParams();
                layoutParams.height = 0;
                loadingView.setLayoutParams(layoutParams);
            }
        } else {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = loadingView.getLayoutParams();
                layoutParams.height = DisplayUtil.dp2px(context, 300.0F);
                loadingView.setLayoutParams(layoutParams);
            }
            streamDragLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the last expiry dialog so the next showExpirationDialog call can dismiss it first.
     */
    private Dialog expiryDialog;

    /**
     * Returns the same instance on every call, so the fragment added to the container and the one
     * the drag callbacks update are the same object.
     */
    public StreamAdFragment getStreamFragment() {
        if (streamFragment2 == null) {
            streamFragment2 = new StreamAdFragment();
        }
        return streamFragment2;
    }

    public void hideStream() {
        if (streamDragLayout != null) {
            streamDragLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only resets the drag position; visibility is set by updateStreamVisibility and hideStream.
     */
    public void showStream() {
        if (streamDragLayout != null) {
            streamDragLayout.resetPosition();
        }
    }

    /**
     * Both center views are looked up once and cached, and the compact callback is attached on the
     * first lookup. Exactly one of the two is made visible, and both have their scale reset to 1
     * on every call.
     */
    private void switchCenterLayout(boolean isMiniVersion) {
        if (bannerLayout == null) {
            int layoutId = resources.getIdentifier("old_center",
                    "id", packageName);
            bannerLayout = (LinearLayout) rootView.findViewById(layoutId);
        }
        if (actionHelper == null) {
            int actionId = resources.getIdentifier("new_center",
                    "id", packageName);
            actionHelper = (ActionHelper) rootView.findViewById(actionId);
            actionHelper.setMinifyCallback(new MinifyCallback());
        }
        if (isMiniVersion) {
            bannerLayout.setVisibility(View.GONE);
            actionHelper.setVisibility(View.VISIBLE);
        } else {
            actionHelper.setVisibility(View.GONE);
            bannerLayout.setVisibility(View.VISIBLE);
        }
        bannerLayout.setScaleX(1.0f);
        bannerLayout.setScaleY(1.0f);
        actionHelper.setScaleX(1.0f);
        actionHelper.setScaleY(1.0f);
    }

    /**
     * Releases the stream network, channel manager and delayed stream messages, only when the
     * private-dialog flag and abTestMode are on and the user is neither paid or module-enabled nor
     * super VIP.
     */
    private void destroyStream() {
        if (ServerApi.getInstance().shouldShowPrivateDialog(context) && abTestMode) {
            if (!PayUtil.isPayedOrModuleEnabled(context) && !VipManager.isSuperVip(context)) {
                TouTiaoStreamNet.getInstance(context).destroy();
                ChannelManager.getInstance().release();
                StreamManager.getInstance().removeDelayedMsg();
            }
        }
    }

    /**
     * Reads the comma-separated splash config and parses its first field; for example, "3,5" gives
     * 3. A non-numeric first field throws NumberFormatException.
     */
    private int getFirstIntSetting() {
        String time = DensityUtils.getSplashConfig(context);
        String[] data = time.split(",");
        return Integer.valueOf(data[0]);
    }

}
