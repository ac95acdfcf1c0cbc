package com.mibelor.maid.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.mibelor.maid.AppInstallUtil;
import com.mibelor.maid.AppManager;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.ActionState;
import com.mibelor.maid.GameInfo;
import com.mibelor.maid.R;
import com.mibelor.maid.RecommendItem;
import com.mibelor.maid.admin.AppAdminChecker;
import com.mibelor.maid.ad.AdConfigProvider;
import com.mibelor.maid.ad.AdManager;
import com.mibelor.maid.ad.AppLoadCallback;
import com.mibelor.maid.main.ad.AppSelectListener;
import com.mibelor.maid.ad.AppUidRequest;
import com.mibelor.maid.ad.DownloadTaskManager;
import com.mibelor.maid.main.ad.FloatController;
import com.mibelor.maid.ad.FloatView;
import com.mibelor.maid.main.ad.GuideListener;
import com.mibelor.maid.ad.LaunchAnimationManager;
import com.mibelor.maid.main.ad.OverlayView;
import com.mibelor.maid.main.ad.PrivacyManager;
import com.mibelor.maid.main.ad.VipChecker;
import com.galtenor.kxqp.broadcast.HaveNewVersionReceiver;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ChannelHelper;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Fragment for the main app grid. Broadcast receivers are registered in several places, and
 * onDestroy releases each one inside its own try so that one failure does not stop the rest.
 */
public class MainFragment extends Fragment implements View.OnClickListener, FocusListener,
        DataChangeListener {
    public AppInfo mSelectedApp;
    public static boolean busy = false;
    int adState = -1;
    int lastIndex = -1;
    public View contentView;
    private RelativeLayout emptyLayout;
    private String currentPkg;
    private LinearLayout bannerLayout;
    private Button addButton;

    private GridView gridView2;
    private GridView gridView;
    private AppAdapter adapter;
    private AppLoadCallback gridAdapter;
    private DownloadReceiver mDownloadReceiver;
    private HaveNewVersionReceiver mNewVersionReceiver;
    private BroadcastReceiver homeKeyReceiver;
    private BroadcastReceiver mHomeKeyReceiver;
    private ArrayList<AppInfo> items = new ArrayList<AppInfo>();
    private AppUidRequest appLoader;
    private String mActionPrefix = null;

    private OverlayView guideLayer;
    private FloatController mStatusManager;
    private PopupWindow mPopupWindow;
    private SharedPreferences useGuidePrefs;
    private AdManager adController;
    private FloatView floatView;
    private AdConfigProvider adRequester;
    /**
     * 15 * 60 * 1000 = 900000 ms, which is 15 minutes.
     */
    private long adIntervalMs = 15 * 60 * 1000L;
    private SharedPreferences preferences;
    private boolean mActive;
    private Activity activity;
    private Context context;
    private String[] mPendingArgs = new String[3];
    private long retryDelayMs = 2000;
    private int adLoadState = -1;
    private int billingType = -1;
    private Map<Integer, Boolean> mPendingChecks = new HashMap<Integer, Boolean>();

    public static boolean isShown;
    public List<RecommendItem> beans = new ArrayList<RecommendItem>();
    private IntentFilter homeFilter;
    boolean isActive = true;
    private int adLoadCount = 0;

    class NotifyRunnable implements Runnable {
        @Override
        public void run() {
            // Passes the work to the handler as message 1, so it runs on the handler's thread
            // instead of the caller's.
            mHandler.sendEmptyMessage(1);
        }
    }

    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the ".homekey.pressed" action is handled here. The ".homekey.stream.refresh"
            // action it is also registered for is ignored.
            if (action != null && action.equals(context.getPackageName() + ".homekey.pressed")) {
                // The flag flips on every press, so the icons are refreshed only on every other
                // press: the first, third, and so on.
                if (homeKeyPressed) {
                    homeKeyPressed = false;
                } else {
                    homeKeyPressed = true;
                    refreshActivityIcons();
                }
            }
        }
    }

    private class AppSelectHandler implements AppSelectListener {
        @Override
        public void onAppSelected(AppInfo appInfo) {
            handleAppClick(appInfo, appInfo.getUid());
        }
    }

    /**
     * Registered on the application context, so it must be unregistered on that same context. The
     * receiver instance is reused if it already exists.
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
                // Cleared so that a second call does nothing and the next register call builds a
                // fresh receiver.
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
            DownloadTaskManager.getInstance().release(context);
        } catch (Exception e) {
            Log.d("MainFragment", "context confusion :" + e);
        }
        try {
            HomeKeyWatcher.unregister(context);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MainFragment", "exception = " + e.getMessage());
        }
        try {
            // unregisterReceiver throws if the receiver was never registered, so each call gets
            // its own try.
            activity.unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (gridView2 != null) {
                if (adapter != null) {
                    // The adapter's receiver is unregistered while the adapter reference is still
                    // held, before it is dropped.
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
            // Drops every pending delayed message (1, 6, 20, 35, 40 and others) so none of them
            // runs after the fragment is destroyed.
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

    /**
     * Returns true when the back press was used up here. The checks run in priority order and the
     * first one that acts wins: float view, guide layer, collapsing the loader, guide click,
     * leaving edit mode, the exit flag, a global block, and finally the popup and launch
     * animation.
     */
    public boolean handleBackPressed() {
        if (floatView != null && floatView.getScrollY() >= 0) {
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
        // editIndex -1 means no icon is in edit mode. Leaving edit mode resets it and redraws both
        // grids.
        if (ActionState.editIndex != -1) {
            ActionState.editIndex = -1;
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
            boolean launching = ActionState.launching;
            boolean showing = launchAnimationManager.showing;
            // dismissPopWindow was already called above, so the popup is closed even when an
            // animation also counts. Both the hide and the reset below can run on the same press.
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

    /**
     * Consumes the press once: the flag is cleared, so the next back press falls through.
     */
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
        // The hat sits one column in. Example: a 1080 px screen at density 3 gives (1080 - 78) / 3
        // = 334 px. In restricted mode it sits at the left edge instead.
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
            // The label keeps a 5 dp gap from the hat's left edge in both modes.
            lp3.leftMargin = width + DimenUtil.dpToPx(context, 5.0F);
        }
        textview.setLayoutParams(lp3);
        emptyLayout = (RelativeLayout) getView().findViewById(R.id.first_relative);

        if (gridView2 instanceof GuideGridView) {
            ((GuideGridView) gridView2).setGuideListener(new GuideListener() {
                @Override
                public void onGuideShown() {
                    checkArguments();
                    // isActive makes this block run only on the first time the guide is shown.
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
                    // In delete mode the first touch-down only broadcasts "dele.app.icon" and is
                    // consumed, so the grid never treats it as a tap.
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
            // Equivalent to: state != 0 and (state == 1, or privacy, VIP or trial VIP is active).
            // A state of 0 always keeps the entrance.
            if ((isCnChannel == 1
                    || (PrivacyManager.getInstance().isEnabled(context) || VipChecker.isVip(context) || VipChecker.isTrialVip(context)))
                    && isCnChannel != 0) {
                adapter.needAddPriv = false;
                // An unset state (-1) is stored as 1, so later calls pass through the state == 1
                // branch.
                if (isCnChannel == -1) {
                    ChannelHelper.getInstance().setChannelState(context, 1);
                }
            }
            // Apps of the main user first, then those of the extra users
            ArrayList<AppInfo> list2 = InitialData.getInstance(activity).getAppList(-1, 0);
            ArrayList<AppInfo> list3 = new ArrayList<AppInfo>();
            int accountNum = AppManager.getUserCount(context);
            // Users are numbered 1 to accountNum and user 0 is the main user. In list3 the extra
            // users come first and the main user's apps are appended last.
            for (int i = 1; i < (accountNum + 1); i++) {
                list3.addAll(InitialData.getInstance(activity).getAppList(-1, i));
            }

            if (accountNum > 0) {
                // Only one delayed check for empty users is kept pending. It fires after 1 s as
                // message 35 and runs checkEmptyUser.
                mHandler.removeMessages(35);
                Message msg = mHandler.obtainMessage(35);
                mHandler.sendMessageDelayed(msg, 1000);
            }
            list3.addAll(list2);

            SharedPreferences sp = context.getSharedPreferences("permissionSp", Context.MODE_MULTI_PROCESS);
            boolean remindEnabled = sp.getBoolean("not_remind", false);
            // The permission check runs on a background thread and is skipped once "not_remind"
            // has been set.
            if (!remindEnabled) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AppInstallUtil.getInstance().checkPermissions(list3, context);
                    }
                }).start();
            }
            checkShareApps(list3);
            // Only main-user apps count here. need is 2, or 3 on first start or 5 afterwards when
            // billingType > 0. Example: 5 - 2 apps = 3 recommendations. The count never goes below
            // 0.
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
        if (SearchGameListUtil.isDisabled(context)) {
            return;
        }
        List<GameInfo> list = SearchGameListUtil.getRecommendList(context, count);
        // With a count of 0 the filter is skipped, but a non-empty list is still handed to the
        // adapter.
        if (count > 0 && list != null) {
            // Installed games are left out of the recommendations
            List<GameInfo> installed = new ArrayList<GameInfo>();
            for (Iterator<GameInfo> iterator = list.iterator(); iterator.hasNext();) {
                GameInfo gameinfo = iterator.next();
                if (SearchGameListUtil.isInstalled(context, gameinfo.packageName)) {
                    installed.add(gameinfo);
                }
            }
            // Installed entries are collected first and removed afterwards, because removing from
            // the list while iterating it would throw ConcurrentModificationException.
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

    private void registerActionReceiver() {
        homeFilter = new IntentFilter();
        homeFilter.addAction(mActionPrefix + CommonParams.MAIN_ACTION);
        homeFilter.addAction(mActionPrefix + ".action.switch.button");
        homeFilter.addAction(mActionPrefix + "add_game");
        homeFilter.addAction(mActionPrefix + "com.galtenor.kxqp.downloadcomponent.progress");
        homeFilter.addAction(mActionPrefix + "com.galtenor.kxqp.downloadcomponent.error");
        homeFilter.addAction(mActionPrefix + ".action.BADGE_REPORT");
        homeFilter.addAction(mActionPrefix + "iconClickUrl");
        homeFilter.addAction(mActionPrefix + ".action.refresh.app");
        homeFilter.addAction(mActionPrefix + ".b64.action.addList.done");
        homeFilter.addAction(mActionPrefix + ".b64.action.stop.animation");
        AvdsFactory gdtnewFactory = null;
        int gdtNewVersion = DualaidApkInfoUser.getFirstApkVersion(context);
        int currentVersion = DualaidApkInfoUser.getCurrentApkVersion(context);
        // The refresh-all-ad action is listened for only when the first installed version is older
        // than the current one and factory 31 could not be created.
        if (gdtNewVersion < currentVersion) {
            gdtnewFactory = InitFactory.initAdFactory(context, 31);
            Log.d("MainFragment", "initRecomm: gdtnewFactory = " + gdtnewFactory);
            if (gdtnewFactory == null) {
                Log.d("MainFragment", "initRecomm: ACTION_REFRESH_ALL_AD");
                homeFilter.addAction(mActionPrefix + ".action.refresh_all_ad");
            }
        }
        activity.registerReceiver(actionReceiver, homeFilter);
    }

    public void checkShareApps(final ArrayList<AppInfo> list) {
        Log.d("MainFragment", "checkShareApps: start");
        boolean loaded = AppInstallUtil.isLoaded();
        // If data is not loaded yet, retry in 1.5 s through message 40, which carries the list.
        // Any earlier pending retry is replaced.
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
                // An earlier pending result is dropped. If the query below throws, no result is
                // sent at all.
                mHandler.removeMessages(6);
                Message updateshareappsMessage = mHandler.obtainMessage(6);
                StringBuilder sHighNumberPkgNames = new StringBuilder();
                if (count > 0) {
                    // Collect the listed apps that can receive a share intent
                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("*/*");
                    try {
                        // Each matching resolved activity adds at most one name because of the
                        // break. The same package can still appear more than once across users or
                        // activities.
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
                // arg1 is 1 if any listed app accepts ACTION_SEND, otherwise 0. obj holds the
                // matching package names joined by ';', for example "a;b", or "" when there are
                // none.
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
        // Same retry pattern as checkShareApps: one pending message 35, retried after 1 s.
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
                    // The user count is read once. Each extra user with no apps is removed, and
                    // any error is silently ignored.
                    int accountNum = AppManager.getUserCount(context);
                    for (int i = 1; i < (accountNum + 1); i++) {
                        ArrayList<AppInfo> list3 = InitialData.getInstance(activity).getAppList(-1, i);
                        if (list3 == null || list3.size() == 0) {
                            AppManager.getInstance().removeUser(context, i);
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
        // true swaps the loader out for the banner; false does the reverse.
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
            // Phase two reuses the same AnimatorSet to scale the incoming view from 0 to 1. The
            // listener removes itself before restarting, otherwise the end of phase two would
            // trigger it again. Each phase lasts 200 ms, 400 ms in total.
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
            // Without both views there is no animation, and the layout is switched straight to its
            // final state.
            switchCenterLayout(!showBanner);
        }
    }

    /**
     * Returns true while delete mode is on so the caller can treat the event as consumed.
     */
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
            // Cleared so repeated calls do nothing.
            mPopupWindow = null;
        }
    }
}
