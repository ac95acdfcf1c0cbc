package com.mibelor.maid.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.NativeListAvd;
import com.mibelor.maid.ActionState;
import com.mibelor.maid.DownloadService;
import com.mibelor.maid.GameInfo;
import com.mibelor.maid.HelpDataLoader;
import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.R;
import com.mibelor.maid.RecommendItem;
import com.mibelor.maid.check.AppAdminChecker;
import com.mibelor.maid.ad.AdConfigProvider;
import com.mibelor.maid.ad.AdManager;
import com.mibelor.maid.ad.BannerPager;
import com.mibelor.maid.main.ad.FloatViewManager;
import com.mibelor.maid.ad.FlsAdHelper;
import com.mibelor.maid.main.ad.GridAdapter;
import com.mibelor.maid.ad.GridItemView;
import com.mibelor.maid.main.ad.GuideOverlay;
import com.mibelor.maid.main.ad.HeaderView;
import com.mibelor.maid.ad.LaunchAnimationManager;
import com.mibelor.maid.main.ad.VipChecker;
import com.galtenor.kxqp.info.AppInfoHelper;
import com.galtenor.kxqp.stream.bean.StreamChannelBean;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ChannelHelper;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ResUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 主界面首页。
 * 负责应用网格、横幅广告、新手引导以及流式频道管理。
 */
public class MainFragment extends Fragment implements View.OnClickListener, FocusListener, PageVisibleListener {
    /** 主页静态状态变量 */
    public static boolean fromInstall;
    public static boolean fromUninstall;
    private static boolean hasShownPromo;
    public static boolean busy = false;

    /** 视图控件引用 */
    public View contentView;
    private View rootView;
    private View noticeView;
    private GuideOverlay guideLayer;
    private ImageView aboutBanner;
    private GridView gridView2;
    private RelativeLayout emptyLayout;
    private ImageView addButton2;
    private MainScrollView mainScroller;
    private ImageView headerIcon;
    private TextView headerTitle;
    private LinearLayout headerLayout;
    private HeaderView headerView;

    /** 核心适配器 */
    private AppAdapter adapter;
    private GridAdapter gridAdapter;
    private ChannelPagerAdapter streamHolder;

    /** 控制器与管理器 */
    private AdManager adController;
    private AdConfigProvider adRequester;
    private FloatViewManager mStatusManager;

    /** 持久化存储 */
    private SharedPreferences preferences;
    private SharedPreferences adPrefs;
    private SharedPreferences iconPrefs;
    private SharedPreferences mPrefs;

    /** 广播接收器 */
    private BroadcastReceiver homeKeyReceiver;
    private IntentFilter homeFilter;

    /** 状态标记 */
    private boolean fetchBanner = false;
    private boolean fetchIcon = false;
    private boolean isDestroyView = false;
    private boolean appInfoChanged = false;
    private boolean isFirstResume = false;
    private boolean hasNewVersion = false;
    private boolean isResume = false;
    private boolean iconAnimated = false;
    private boolean hasInternet;
    private int billingType = -1;
    private long resumeTime;
    private String currentPkg;
    private String pendingPkg;
    private Context context;
    private Activity activity;
    public AppItem selectedItem;

    /** 广告状态变量 */
    int newAdState = -1;
    private int adState = -1;
    private long queryAdInterval = 15 * 60 * 1000;
    private long queryAdIntervalFailed = 2000;

    public List<RecommendItem> beans = new ArrayList<>();
    private List<StreamChannelBean> streamChannels = new ArrayList<>();
    ArrayList<NativeListAvd> nativeAds = new ArrayList<>();

    /** 内部工具类 */
    class MessageRunnable implements Runnable {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(1);
        }
    }

    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action string is the app's package name plus ".homekey.pressed". The flag flips
            // on each matching broadcast, so icons refresh only on the first, third, fifth and
            // later odd broadcasts.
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

    @Override
    public void onResume() {
        resumeTime = System.currentTimeMillis();
        checkFloatConfig();

        /** 处理快捷方式创建回流 */
        SharedPreferences spForAdd = context.getSharedPreferences("permissionSp", Context.MODE_MULTI_PROCESS);
        String from = spForAdd.getString("from", "");
        boolean isHome = spForAdd.getBoolean("isHome", false);
        String itemId = spForAdd.getString("shortcut_name", "");
        String pkgForAdd = spForAdd.getString("pkg", "");
        // shortcut_name is removed right after its state is read, so each pending shortcut is
        // checked on one resume only. A state of 0 sets not_remind.
        if (!TextUtils.isEmpty(itemId)) {
            int type = PackageUtils.getShortcutState(context, itemId);
            spForAdd.edit().remove("shortcut_name").apply();
            if (type == 0) {
                spForAdd.edit().putBoolean("not_remind", true).apply();
            }
        }
        // This runs only when all three hold: ShortcutState is -1, the flow came from addIcon, and
        // it was on the home screen. Clearing from, isHome and pkg afterwards keeps the
        // notification from firing again.
        if (ShortcutState.getState() == -1 && TextUtils.equals(from, "addIcon") && isHome) {
            HomeKeyWatcher.notifyIconAdded(context, 2, pkgForAdd);
            spForAdd.edit().remove("from").apply();
            spForAdd.edit().remove("isHome").apply();
            spForAdd.edit().remove("pkg").apply();
        }
        if (adRequester != null) {
            adRequester.refresh(context);
        }
        refreshBanner();
        if (mPrefs == null) {
            mPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        }
        // userStatus is reused further down to decide whether a paid but logged-out user is sent
        // to login.
        Boolean userStatus = ChannelHelper.getInstance().getBoolean(mPrefs, CommonData.USER_STATUS);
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

        // Users who are VIP, super VIP or no-ad get the notice view hidden and the account state
        // rechecked.
        if (VipChecker.isVip(context) || VipChecker.isSuperVip(context) || NetworkUtil.isNoAdUser(context)) {
            if (noticeView != null && noticeView.getVisibility() == View.VISIBLE) {
                noticeView.setVisibility(View.GONE);
            }
            refreshAccountState();
        }
        hasInternet = AppInfoHelper.hasNetwork(context);
        isFirstResume = true;

        // When a banner is playing, the progress reported is half of its play duration, tagged
        // "onResume".
        if (adController.bannerPager != null && adController.bannerPager.isPlaying()) {
            adController.bannerPager.reportProgress(adController.bannerPager.getPlayDuration() / 2, "onResume");
        }
        super.onResume();
        // The adapter's resume work is skipped while fetchIcon is set.
        if (adapter != null && !fetchIcon) {
            adapter.onResume();
        }
        Log.d("MainFragment", "onResume");
        PackageUtils.setForeground(true);
        Log.d("MainFragment", "onResume1");
        // isResume is false on the first call and is set true further down. So the re-pull checks
        // below run only from the second onResume onward.
        if (isResume) {
            Log.e("MainFragment", "hasNet:" + hasInternet);
            if (hasInternet) {
                SharedPreferences sp = context.getSharedPreferences("isClickTime", Context.MODE_PRIVATE);
                long SpClickTime = sp.getLong("clickTime", 0);
                long currentTime = System.currentTimeMillis();
                // diffTime is in whole minutes. For example, 150,000 ms gives 2, which clears the
                // click flag. A missing clickTime defaults to 0, so the difference is huge and the
                // flag is always cleared.
                long diffTime = (currentTime - SpClickTime) / (1000 * 60);
                Log.d("MainFragment",
                        "clickTime:_" + SpClickTime + " currentTime:_ diffTime:_" + diffTime);
                if (diffTime >= 2) {
                    AppAdapter.isClicked = false;
                }
                if (!AppAdapter.isClicked) {
                    AppAdapter.isClicked = false;
                }
                // A lastQueryTime of -1 skips the interval check.
                if (adRequester.lastQueryTime != -1) {
                    /** 广告拉取间隔 */
                    currentTime = System.currentTimeMillis();
                    // This local shadows the field of the same name. getQueryInterval is in
                    // seconds, so 900 becomes 900,000 ms. The field is not changed here.
                    long queryAdInterval = adRequester.getQueryInterval(context) * 1000;
                    // Math.abs makes a clock set backwards still count as elapsed time.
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
            // If bdIconLastTime is missing, the default is "now", so the difference is 0 and no
            // icon re-pull is triggered.
            Long subTime = currentTime - iconPrefs.getLong("bdIconLastTime", currentTime);
            if (hasInternet) {
                /** 拉取图标检测是否超时 */
                long time = adPrefs.getLong("rePullAdTime", queryAdInterval / 1000);
                long rePullIcon = time * 1000;
                if (rePullIcon != queryAdInterval) {
                    queryAdInterval = rePullIcon;
                }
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
        // The promo message is queued only while hasShownPromo is false and a network is present.
        // Removing it first keeps repeated resumes from stacking copies.
        if (!hasShownPromo) {
            if (hasInternet) {
                mHandler.removeMessages(25);
                mHandler.sendEmptyMessageDelayed(25, 2000);
            }
        }
        ((MainActivity) getActivity()).setPageListener(this);
        if (beans != null && beans.size() > 0) {
            // The loop walks backwards so each processed item can be removed without shifting the
            // unvisited ones. The list is empty afterwards.
            for (int i = beans.size() - 1; i >= 0; i--) {
                RecommendItem bean = beans.get(i);
                HelpDataLoader.process(context, 1, bean);
                beans.remove(bean);
            }
        }
        boolean hasNet = NetworkUtil.isNetworkAvailable(context, true);
        Boolean userStatus1 = SpUtil.getBoolean(context, "pay_pre_use_file", "user_pay_success", false);
        Log.d("MainFragment", "onResume: userStatus = " + userStatus + ", " + " " + hasNet + ",  " + userStatus1);
        // Login opens only for a user who is not logged in, has a network, and has the
        // pay_pre_use_file success flag set.
        if (!userStatus && hasNet && (userStatus1)) {
            Map<String, Object> loginDatas = new HashMap<>();
            loginDatas.put("payPreToLogin", true);
            loginDatas.put("form", "main");
            PackageUtils.openLogin(activity, loginDatas);
        }
    }

    /**
     * 校验悬浮窗配置，控制开关。
     */
    private void checkFloatConfig() {
        LogUtil.info("MainFragment", "checkFlsConfig:  " + NetworkUtil.isAdRemoved(context));
        // The float view shows only when a float config exists, the phone launch succeeded, and
        // ads are neither removed nor disabled for this user. In every other case the manager is
        // updated with false.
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
        // Returns false and leaves the About icon as it is in three cases: there is a new version
        // the user has not seen, the banner view is absent, or phone binding is required and no
        // phone number is stored. Only otherwise is the icon hidden.
        Boolean bySee = SpHelper.getInstance(context).getBoolean("isSeeAbout", false);
        Boolean isBindPhone = ChannelHelper.getInstance().needBindPhone(context);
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
        // Work runs only after an account switch or on a forced call. The switch flag is cleared
        // further down, so each switch is handled once.
        boolean isSwitchAccount = ChannelHelper.getInstance().getBoolean(mPrefs, "SWITCH_ACCOUNT");
        if (isSwitchAccount || force) {
            boolean checkPayResult = (VipChecker.isPayUser(context) || NetworkUtil.isAdRemoved(context) || NetworkUtil.isNoAdUser(context));
            Log.d("MainFragment", "refreshInitial: checkPayResult=" + checkPayResult);
            if (!checkPayResult) {
                if (adController != null) {
                    adController.resetAds();
                }
            }
            if (getActivity() instanceof MainActivity) {
                UserCenterFragment fragment = (UserCenterFragment) ((MainActivity) getActivity()).getUserFragment();
                fragment.refresh();
            }
            initDisplayStyle();
            initViews3();
            ChannelHelper.getInstance().setSwitchAccount(context, false);
            // For paying or no-ad users, the offline list is emptied, the ad prefs are wiped and
            // the banner is reset. The download-completion service start is best-effort, and any
            // exception is ignored.
            if (checkPayResult) {
                if (adapter != null) {
                    ArrayList<AppItem> list = new ArrayList<>();
                    adapter.setOffLineData(list);
                    adapter.notifyDataSetChanged();
                }
                BannerPager banner = rootView.findViewById(R.id.cb);
                if (banner != null) {
                    adPrefs.edit().clear().apply();
                    banner.reset();
                    try {
                        Intent intents = new Intent(context.getPackageName() + ".action.downloadcomp");
                        intents.setPackage(context.getPackageName());
                        intents.setComponent(new ComponentName(context.getPackageName(), DownloadService.class.getName()));
                        context.startService(intents);
                    } catch (Exception e) {
                    }
                    Log.d("MainFragment", "cb isContainAD:" + banner.isContainAd());
                }
            } else {
                if (shouldShowNews()) {
                    if (adapter != null) {
                        List<AppItem> cc = adapter.getOffLineDataCc();
                        if (cc != null && cc.size() > 0) {
                            for (Iterator<AppItem> it = cc.iterator(); it.hasNext(); ) {
                                AppItem bean = it.next();
                                // Items with appType -2 are removed through the iterator, which
                                // avoids a ConcurrentModificationException.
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
                    // The ad switcher query runs off the main thread. Message 36 is posted 100 ms
                    // later, and only if a network was seen at the last resume.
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
        // The icon animation message is sent once per visible period. onStop resets iconAnimated
        // so the next visit plays it again.
        if (!iconAnimated) {
            iconAnimated = true;
            mHandler.removeMessages(29);
            mHandler.sendEmptyMessage(29);
        }

        boolean checkPayResult = (VipChecker.isSuperVip(context) || VipChecker.isVip(context));
        if (checkPayResult) {
            if (appInfoChanged) {
                appInfoChanged = false;
                SharedPreferences firstAnimation = context.getSharedPreferences("first_animation", Context.MODE_PRIVATE);
                boolean notFirstAnimation = firstAnimation.getBoolean("not_first_animation", false);
                List<AppItem> appInfoList = adapter.getAppInfoList();
                if (gridAdapter != null && gridView2 != null) {
                    if (!notFirstAnimation && appInfoList != null && appInfoList.size() > 0) {
                        GridItemView itemView = gridAdapter.getGridItem(0);
                        if (itemView != null) {
                            // Index of the last app in the outer grid. For example, 5 apps and a
                            // head gap of 2 give 7, and the child read is 6. firstView stays null
                            // unless that last app is marked pre-to-list.
                            int firstIndex = appInfoList.size() + adapter.getHeadGap();
                            View firstView = null;
                            if (appInfoList.get(appInfoList.size() - 1).isPreToList()) {
                                firstView = gridView2.getChildAt(firstIndex - 1);
                            }
                            List<AppItem> gridList = itemView.getList();
                            // This is the last child inside the first grid section, which is the
                            // animation's target.
                            View itemGrid = itemView.getChildAt(gridList.size() - 1);
                            if (itemGrid != null && mainScroller != null) {
                                ActionState.pendingAnimation = true;
                                LaunchAnimationManager.getInstance().start(context, firstView, itemGrid, mainScroller);
                            }
                        }
                    } else if (notFirstAnimation) {
                        // On later visits no animation is started, but pendingAnimation is raised
                        // if the last item of the app list or of any grid section is pre-to-list.
                        if (appInfoList != null && appInfoList.size() > 0 && appInfoList.get(appInfoList.size() - 1).isPreToList()) {
                            ActionState.pendingAnimation = true;
                        }
                        for (int i = 0; i < gridAdapter.getGridViewListSize(); i++) {
                            GridItemView itemView = gridAdapter.getGridItem(i);
                            List<AppItem> list = itemView.getList();
                            if (list != null && list.size() > 0 && list.get(list.size() - 1).isPreToList()) {
                                ActionState.pendingAnimation = true;
                            }
                        }
                    }
                }
            }
        } else {
            if (appInfoChanged) {
                if (gridAdapter != null && gridAdapter.getGridViewListSize() == 0) {
                    mainScroller.scrollToPosition(0, mainScroller.getBottom() * 2);
                }
                appInfoChanged = false;
                if (adapter != null) {
                    adapter.lastUseItemAnimation();
                }
            }
        }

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
        // The guide is shown only if AppAdminChecker reports it has not been shown yet.
        if (AppAdminChecker.hasShownGuide(context)) {
            return;
        }
        guideLayer = rootView.findViewById(R.id.guide_layout);
        guideLayer.setVisibility(View.VISIBLE);
        Bitmap hand = BitmapFactory.decodeResource(getResources(), R.drawable.vi2);
        int index;
        if (gridView2 != null) {
            // The start guide targets the first item of view type 1. Its hint uses the first
            // recommended game's name, or the R.string.wx text when the list is empty.
            index = adapter.getItemViewStartIndexByType(1);
            String gameName;
            gameName = ResUtil.getString(context, R.string.wx);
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
                            // flagAddAndStart is set before the simulated click so the click
                            // handler can see it.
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
        // Tapping anywhere outside the circles dismisses the whole overlay.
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

    private void loadInitialApps() {
        // Nothing loads unless AssistantGate accepts the current activity.
        if (!AssistantGate.isValid(getActivity())) {
            return;
        }
        adapter.addList(InitialData.getInstance(activity).getInitialList(-1, 0));
        refreshBadgeCount();
        adapter.notifyData();
        // The container is revealed only when the empty layout is already hidden and the adapter
        // has items.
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
        isDestroyView = true;
        ActionState.selectedIndex = -1;
        if (streamChannels != null && streamChannels.size() > 0) {
            for (StreamChannelBean streamChannel : streamChannels) {
                ChannelFragment streamChannelFragment = streamChannel.getJrttChannelFragment();
                if (streamChannelFragment != null) {
                    streamChannelFragment.release();
                    // commitAllowingStateLoss avoids the IllegalStateException that commit throws
                    // once the state has been saved. The view can be torn down after that point.
                    getChildFragmentManager().beginTransaction().remove(streamChannelFragment).commitAllowingStateLoss();
                }
            }
            streamChannels.clear();
        }
        if (streamHolder != null) {
            streamHolder = null;
        }
        releaseStream();
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        long currentTime = System.currentTimeMillis();
        // Time on screen is recorded in whole seconds. For example, 90,500 ms since resume records
        // 90.
        ActionRecorder.recordDuration(context, 1, (currentTime - resumeTime) / 1000);
        iconAnimated = false;
        // A selectedIndex other than -1 means edit mode is active. Leaving the page exits it and
        // turns editing off in the grid.
        if (ActionState.selectedIndex != -1) {
            animateMenuButton();
            ActionState.selectedIndex = -1;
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
        handleExitFlag();
        LaunchAnimationManager launchAnimationManager = LaunchAnimationManager.getInstance();
        Log.d("MainFragment", "finishAnimation instance = " + launchAnimationManager);
        launchAnimationManager.finish();
        launchAnimationManager.release();
        dismissPopup();
        // stopped is set only after all the stop handling above has run.
        ActionState.stopped = true;
    }
}
