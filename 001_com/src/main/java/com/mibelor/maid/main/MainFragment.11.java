/*
 * Runs the home-screen fragment, which shows the user's added apps in a grid across a main list
 * and numbered spaces. initGridView reads the app lists, works out how many recommendation slots
 * are left, and fills the grid adapter. Most follow-up work goes to the shared handler by message
 * id. Each id is usually removed before it is sent again, so repeated calls leave only one
 * pending. Adding or launching an app registers its package with VersionManager for a space id and
 * posts message 8 with the package name and APK path. Ad callbacks pass clicks to the adapter and
 * count them in a static statistics object.
 */
package com.mibelor.maid.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import com.mibelor.maid.AnimationFlags;
import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.AppInfo;
import com.mibelor.maid.MultiSpaceManager;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.pay.ActionHelper;
import com.mibelor.maid.main.common.AdCarouselManager;
import com.mibelor.maid.pay.AppActionCallback;
import com.mibelor.maid.main.common.AppSettings;
import com.mibelor.maid.pay.CpuIconListAd;
import com.mibelor.maid.main.common.GuideListener;
import com.mibelor.maid.pay.PayUtil;
import com.mibelor.maid.main.common.ResUtil;
import com.mibelor.maid.main.common.ScreenEditController;
import com.mibelor.maid.main.common.ScreenGridView;
import com.mibelor.maid.main.common.ShortcutHelper;
import com.mibelor.maid.main.screen.ResourceHelper;
import com.galtenor.kxqp.avds.AvdListCallBack;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.Avds_TongjiData;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.avds.NativeListAvd;
import com.galtenor.kxqp.common.AppLists;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.MainActivity;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click, data-change and ad-state listener for its own views. It keeps the grid
 * adapter, the panel views and the one-shot flags that decide how initGridView behaves.
 */
public class MainFragment extends Fragment implements View.OnClickListener, DataChangeListener, AdStateListener {


    public interface MainListener {
    }

    /**
     * @see AppActionCallback#onAppChanged(AppItem)
     */
    private class AppItemCallback implements AppActionCallback {
        @Override
        public void onAppChanged(AppItem appitem) {
            // The item's uid is used as the space id, so the app opens in the space it belongs to.
            launchApp(appitem, appitem.getUid());
        }
    }

    /**
     * Handles list-ad events for the grid. A loaded ad needs no action here, a click goes to the
     * adapter with its position, and a failure is only logged.
     */
    public class CpuIconListCallback extends AvdListCallBack {
        public CpuIconListAd listAd;

        @Override
        public void onAdLoaded(ViewGroup group, Avds_TongjiData data) {
        }

        @Override
        public void onAdclick(Avds_TongjiData data, NativeListAvd avd, int position) {
            // A click that arrives while there is no adapter is logged and dropped, and it is not
            // counted.
            if (MainFragment.this.appAdapter == null) {
                Log.e("CpuIconListAd", "appAdapter==null in onAdclick");
                return;
            }
            MainFragment.this.appAdapter.onClikenativeListAdCcItem(avd, position, MainFragment.this.gridView);
            // statistics is static, so the click count is shared by every instance in the process;
            // it stays null until something assigns it.
            if (MainFragment.statistics != null) {
                MainFragment.statistics.setAdClickCount(MainFragment.statistics.getAdClickCount() + 1);
            }
        }

        @Override
        public void onError(String errorMessage, int errorCode) {
            Log.e("CpuIconListAd", "CpuIconListAvd request failure   errorMessage:" + errorMessage + " errorCode:" + errorCode);
        }
    }

    public View contentView;
    private Activity activity;
    private Context context;
    private Resources resources;

    int currentIndex = -1;
    boolean toShow;
    /**
     * Once true, initGridView takes its short path: it reinitializes the existing adapter and
     * returns before any data is loaded.
     */
    private boolean hasOpened;
    private GridView gridView;
    private RelativeLayout emptyLayout;
    private LinearLayout bannerLayout;
    private ActionHelper actionHelper;
    private View extraView;
    private String packageName = null;
    private PopupWindow popupWindow;

    /**
     * Static so the ad statistics outlive a single fragment instance; initGridView hands it to the
     * adapter when it is set.
     */
    private static AdStatistics statistics;
    /**
     * Only values above 0 enlarge the recommendation budget in initGridView, so the default -1
     * gives 3 slots.
     */
    private int billingType = -1;

    private Dialog importDialog;
    private boolean bannerLoaded = false;

    public SplashAdCallback splashCallback = new SplashAdCallback();

    private boolean isDeleteRecommended = false;
    private boolean gridChanged = false;

    private AdCarouselManager adCarouselManager;
    private ScreenEditController editController;

    private SharedPreferences guidePrefs;
    /**
     * One-shot latch for the guide hook: it is cleared on the first onShowGuide call, so later
     * calls do nothing.
     */
    boolean autoStart = true;
    private AppShortcutGridAdapter appAdapter;
    /**
     * Set once reInit has run on an adapter that already existed.
     */
    private boolean adapterReinitialized;

    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is prefixed with this app's package name, so only this app's home-key
            // broadcasts match.
            if (action != null && action.equals(context.getPackageName() + ".homekey.pressed")) {
                // homeKeyPressed toggles on each matching broadcast and icons refresh only on the
                // false-to-true change. Trace: the first broadcast sets it true and refreshes, the
                // second sets it false and does not, and the third refreshes again.
                if (homeKeyPressed) {
                    homeKeyPressed = false;
                } else {
                    homeKeyPressed = true;
                    refreshActivityIcons();
                }

            }
        }
    }

    private void initGridView() {
        // Views are found by resource name at runtime, and an unknown name gives 0. The whole
        // setup is skipped unless the grid id resolves.
        int gridViewId = getResources().getIdentifier("gv_useapp", "id", packageName);
        if (gridViewId > 0) {
            gridView = (GridView) E().findViewById(gridViewId);

            int hat1Id = getResources().getIdentifier("hat_1", "id", packageName);
            final ImageView hatImage = (ImageView) E().findViewById(hat1Id);
            hatImage.setVisibility(View.VISIBLE);
            // One column width is the screen width minus 26dp, divided by 3. Example: a 1080px
            // screen at density 3 loses 78px, giving (1080 - 78) / 3 = 334px. Non-VIP users get
            // the hat image shifted by one column.
            int gvItemWidth = ResourceHelper.getScreenWidth(context) - DensityUtils.dp2px(context, 26.0F);
            gvItemWidth /= 3;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hatImage.getLayoutParams();
            if(VipManager.isVip(context)) {
                params.leftMargin = 0;
            } else {
                params.leftMargin = gvItemWidth;
            }
            hatImage.setLayoutParams(params);

            int hat2Id = getResources().getIdentifier("hat_tv_1", "id", packageName);
            final TextView hatTv = (TextView) E().findViewById(hat2Id);
            hatTv.setVisibility(View.VISIBLE);

            params = (RelativeLayout.LayoutParams) hatTv.getLayoutParams();
            if(VipManager.isVip(context)) {
                // The hat label always sits 5dp to the right of where the hat image starts: 5dp
                // for VIP, column width plus 5dp otherwise.
                params.leftMargin = DimensionUtils.dp2px(context, 5.0F);
            } else {
                params.leftMargin = gvItemWidth + DimensionUtils.dp2px(context, 5.0F);
            }
            hatTv.setLayoutParams(params);

            int emptyRelId = getResources().getIdentifier("first_relative", "id", packageName);
            emptyLayout = (RelativeLayout) E().findViewById(emptyRelId);

            // Only a DragGridView gets the guide hook and the split-line colour; a plain GridView
            // skips both.
            if(gridView instanceof DragGridView) {
                ((DragGridView) gridView).setGuideListener(new GuideListener() {
                    @Override
                    public void onShowGuide() {
                        if(autoStart) {
                            autoStart = false;
                            boolean hasEntered = guidePrefs.getBoolean("has_entered", false);
                            // The preference is written before the delayed post, so the guide is
                            // scheduled at most once for as long as the "has_entered" value
                            // survives. The 500ms delay lets the grid finish its layout first.
                            if(!hasEntered) {
                                guidePrefs.edit().putBoolean("has_entered", true).apply();
                                //延迟显示引导
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showGuide();
                                    }
                                }, 500L);
                            }
                        }

                    }
                });
                // The colour name picks up a "_blue" suffix in the blue theme. If the colour does
                // not exist, its id is 0 and the split line keeps its current colour.
                String colorSet = "new_gridview_item_edge";
                boolean isThemeBlue = ThemeUtils.isBlueTheme(context.getApplicationContext());
                if (isThemeBlue) {
                    colorSet += "_blue";
                }
                int colorId = context.getResources().getIdentifier(colorSet, "color", context.getPackageName());
                if (colorId != 0) {
                    ((DragGridView) gridView).setSpliteLineColor(context.getResources().getColor(colorId));
                }
            }

            gridView.requestFocus();
            // On later calls the adapter is kept and only reInit is called. Message 38 is removed
            // before it is resent 500ms later, so quick repeated calls leave a single pending 38.
            if (hasOpened) {
                if (appAdapter != null) {
                    appAdapter.reInit(context);
                    adapterReinitialized = true;
                }
                if (gridView instanceof DragGridView) {
                    ((DragGridView) gridView).refreshContext(context);
                }
                //重新设置
                handler.sendEmptyMessage(20);
                handler.removeMessages(38);
                handler.sendEmptyMessageDelayed(38, 500L);
                return;
            }
            if (gridView != null) {
                // In delete mode, a touch-down sends "dele.app.icon" and consumes the event, so
                // the grid does not handle it. Every other event falls through to the grid.
                gridView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (MainActivity.deleteMode) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                Intent intent = new Intent("dele.app.icon");
                                context.sendBroadcast(intent);
                                return true;
                            }
                        }
                        return false;
                    }
                });

                //初始化区
                if (appAdapter == null) {
                    // The adapter is created only once and reused by later calls.
                    appAdapter = new AppShortcutGridAdapter(context);
                }
                appAdapter.setmFragment(this);
                if(statistics != null) {
                    appAdapter.setStatistics(statistics);
                }
                handler.sendEmptyMessage(20);
                // The VIP entrance shows only for non-VIP users. The add-plus tile is always off
                // on this path.
                appAdapter.needVipEntrance = !VipManager.isVip(context);
                appAdapter.needAddPlus = false;
                int privState = VipRecordManager.getInstance().getPrivState(context);
                // Hides the privilege tile when the stored state is 1 or any privilege, paid or
                // subscription flag holds, but never when the state is 0. An unset state of -1
                // that qualifies is saved as 1. Example: state -1 with a paid user gives
                // needAddPriv false and saves 1. State 0 with a paid user leaves the adapter's
                // default.
                if ((privState == 1 || AppSettings.getInstance().isPrivilegeEnabled(context)
                        || PayUtil.isPaidUser(context) || PayUtil.isSubscribed(context)) && privState != 0) {
                    appAdapter.needAddPriv = false;
                    if (privState == -1) {
                        VipRecordManager.getInstance().setPrivState(context, 1);
                    }
                }
                // Lists for spaces 1 through spaceNum come first, and the main list is appended
                // last; that combined list feeds the permission check and the share scan.
                ArrayList<AppItem> applist = InitialData.getInstance(activity).getAppList(-1, 0);
                ArrayList<AppItem> appItems = new ArrayList<>();
                int spaceNum = MultiSpaceManager.getMaxSpaceNum(context);
                for (int i = 1; i < spaceNum + 1; i++) {
                    appItems.addAll(InitialData.getInstance(activity).getAppList(-1, i));
                }
                if (spaceNum > 0) {
                    // Uses the same message id that refreshEmptyUsers resends while ApkUtils is
                    // not loaded, and is scheduled only when numbered spaces exist.
                    handler.removeMessages(35);
                    Message emptyMsg = handler.obtainMessage(35);
                    handler.sendMessageDelayed(emptyMsg, 1000L);
                }
                appItems.addAll(applist);

                // The permission check runs on its own thread unless the user chose "not_remind".
                // MODE_MULTI_PROCESS reads the value other processes may have written.
                boolean notRemind = context.getSharedPreferences("permissionSp", Context.MODE_MULTI_PROCESS).getBoolean("not_remind", false);
                if (!notRemind) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ApkUtils.getInstance().checkPermissions(appItems, context);
                        }
                    }).start();
                }
                updateShareApps(appItems);
                // 推荐位数量：总位数减去头部占位和已添加的应用
                int headCount = applist == null ? 0 : applist.size();
                int recommendNum = billingType > 0 ? (MainActivity.compactMode ? 4 : 6) : 3;
                recommendNum -= appAdapter.getHeadGap() + headCount;
                recommendNum = recommendNum <= 0 ? 0 : recommendNum;
                if (VipRecordManager.getInstance().isRecommendDisabled(context) && applist!=null && applist.size() > 0) {
                    recommendNum = 0;
                }
                final List<AppInfo> recommList = ResourcePreloader.getRecommendList(context, recommendNum);
                if (appAdapter != null && recommList != null && recommList.size() >= 0) {
                    appAdapter.setRecommNum(recommList);
                }

                appAdapter.setDataChangeListener(this);
                gridView.setAdapter(appAdapter);
                // The bottom divider shows only when the adapter has items; if the layout lacks
                // it, nothing changes.
                int lineDivId = getResources().getIdentifier("useapp_bottom_divider", "id", packageName);
                View line = E().findViewById(lineDivId);
                if(line != null) {
                    if (appAdapter.getCount() > 0) {
                        line.setVisibility(View.VISIBLE);
                    } else {
                        line.setVisibility(View.GONE);
                    }
                }
                if (AnimationFlags.autoLoadApps) {
                    loadAppList();
                }
            }
        }
    }

    private IntentFilter actionFilter;
    /**
     * Each action is packageName joined directly to the suffix as written, with no separator
     * added, so packageName must already be set. The receiver is registered on the activity, not
     * on the fragment's context.
     */
    private void registerActionReceivers() {
        actionFilter = new IntentFilter();
        actionFilter.addAction(packageName + VersionManager.dlistActionSuffix);
        actionFilter.addAction(packageName + ".action.switch.button");
        actionFilter.addAction(packageName + "add_game");
        actionFilter.addAction(packageName + "com.galtenor.kxqp.downloadcomponent.progress");
        actionFilter.addAction(packageName + "com.galtenor.kxqp.downloadcomponent.error");
        actionFilter.addAction(packageName + ".action.BADGE_REPORT");
        actionFilter.addAction(packageName + "iconClickUrl");
        actionFilter.addAction(packageName + ".action.refresh.app");
        actionFilter.addAction(packageName + ".b64.action.addList.done");
        actionFilter.addAction(packageName + ".b64.action.stop.animation");
        // The refresh-all-ad action is added only when the first installed APK version is below
        // 784 and no ad factory of type 17 exists.
        if (ApkInfo.getFirstApkVersion(context) < 784) {
            AvdsFactory gdtnewFactory = InitFactory.getFactoryByType(context, 17);
            Log.d("MainFragment", "initRecomm: gdtnewFactory = " + gdtnewFactory);
            if (gdtnewFactory == null) {
                Log.d("MainFragment", "initRecomm: ACTION_REFRESH_ALL_AD");
                actionFilter.addAction(packageName + ".action.refresh_all_ad");
            }
        }
        activity.registerReceiver(actionReceiver, actionFilter);
    }

    public void updateShareApps(ArrayList<AppItem> applist) {
        // While ApkUtils is not loaded, the list rides on message 40 and is retried after 1.5s.
        // Any pending 40 is removed first, so only the newest list is retried.
        if (!ApkUtils.isLoaded()) {
            Log.d("MainFragment", "checkShareApps not loaded");
            handler.removeMessages(40);
            Message waitMsg = handler.obtainMessage(40);
            waitMsg.obj = applist;
            handler.sendMessageDelayed(waitMsg, 1500L);
            return;
        }
        int totalNum = applist == null ? 0 : applist.size();
        // Message 6 is removed before the scan starts. A scan that throws returns without
        // reposting, so after a failure no 6 is pending.
        handler.removeMessages(6);
        Message msg = handler.obtainMessage(6);
        StringBuilder sb = new StringBuilder();
        boolean hasApp = false;
        if (totalNum > 0) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("*/*");
            try {
                for (int plugType : AppDataCache.getInstance().getPluginTypes()) {
                    List<ResolveInfo> resolveinfos = AppDataCache.getInstance().queryActivities(context, plugType, shareIntent);

                    if (resolveinfos != null && resolveinfos.size() > 0) {
                        for (ResolveInfo res : resolveinfos) {
                            boolean hasQQOrWeixin = false;
                            if (res != null && res.resolvePackageName != null) {
                                for (AppItem item : applist) {
                                    if (item != null) {
                                        if (res.resolvePackageName.equals(item.getAppPackageName())) {
                                            hasQQOrWeixin = true;
                                            hasApp = true;
                                            break;
                                        }
                                    }
                                }
                            }

                            if (hasQQOrWeixin) {
                                // Matches are joined with ";". Example: matches "a.b" then "c.d"
                                // give "a.b;c.d" with arg1 1. A null or empty list skips the scan
                                // and posts an empty string with arg1 0.
                                if (sb.length() != 0) {
                                    sb.append(";");
                                }
                                sb.append(res.resolvePackageName);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        msg.arg1 = hasApp ? 1 : 0;
        msg.obj = sb.toString();
        handler.sendMessageDelayed(msg, 10L);
    }

    public void refreshEmptyUsers() {
        // Until ApkUtils is loaded this only reschedules itself through message 35 every second;
        // the pending 35 is removed first so retries do not pile up.
        if (!ApkUtils.isLoaded()) {
            Log.d("MainFragment", "checkEmptyUser not loaded");
            handler.removeMessages(35);
            Message emptyMsg = handler.obtainMessage(35);
            handler.sendMessageDelayed(emptyMsg, 1000L);
            return;
        }

        new Thread() {
            @Override
            public void run() {
                // On a background thread, removes every space from 1 to the maximum whose app list
                // is null or empty. Any exception ends the loop silently, so spaces after the
                // failing one are not checked.
                try {
                    int userSpace = MultiSpaceManager.getMaxSpaceNum(context);
                    for (int i = 1; i < userSpace + 1; i++) {
                        ArrayList<AppItem> appitem2 = InitialData.getInstance(activity).getAppList(-1, i);
                        if (appitem2 == null || appitem2.size() == 0) {
                            MultiSpaceManager.getInstance().removeMultiUser(context, i);
                        }
                    }
                } catch (Exception e) {
                    // ignored
                }
            }
        }.start();
    }

    /**
     * true shrinks actionHelper and grows bannerLayout; false does the reverse. switchCenterLayout
     * is called with the flag before the animation and with its negation once the shrink ends, or
     * straight away if either view is missing.
     */
    private void switchPanels(final boolean isToShowToolBar) {
        loadActivityIconConfig();
        final ViewGroup viewToRemove;
        final View viewToShow;
        if (isToShowToolBar) {
            viewToRemove = actionHelper;
            viewToShow = bannerLayout;
            switchCenterLayout(true);
        } else {
            viewToRemove = bannerLayout;
            viewToShow = actionHelper;
            switchCenterLayout(false);
        }
        // The helper is paused and its looping stopped before the swap, whichever panel is being
        // shown.
        if (actionHelper != null) {
            actionHelper.setLooping(false);
            actionHelper.setPaused(true);
        }
        if(appAdapter != null) {
            loadAppList();
            // The ad container is shown only when the empty layout is gone and the grid has items;
            // otherwise its visibility is left as it is.
            if (emptyLayout != null && emptyLayout.getVisibility() == View.GONE) {
                if(appAdapter.getCount() > 0) {
                    setAdContainerVisibility(View.VISIBLE);
                }
            }
        }
        if(editController != null) {
            editController.reset();
        }

        if (viewToRemove != null && viewToShow != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator scaleXAnim2 = ObjectAnimator.ofFloat(viewToRemove, "scaleX", 1.0f, 0);
            ObjectAnimator scaleYAnim2 = ObjectAnimator.ofFloat(viewToRemove, "scaleY", 1.0f, 0);
            // The grow phase runs in a new AnimatorSet that does not carry this listener, so the
            // end of the grow does not start another cycle, and the whole switch takes two
            // 200ms phases.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    switchCenterLayout(!isToShowToolBar);

                    ObjectAnimator scaleXAnim1 = ObjectAnimator.ofFloat(viewToShow, "scaleX", 0, 1.0f);
                    ObjectAnimator scaleYAnim1 = ObjectAnimator.ofFloat(viewToShow, "scaleY", 0, 1.0f);
                    AnimatorSet showAnim = new AnimatorSet();
                    showAnim.play(scaleXAnim1).with(scaleYAnim1);
                    showAnim.setDuration(200L);
                    showAnim.removeListener(this);
                    showAnim.start();
                }
            });

            animatorSet.play(scaleXAnim2).with(scaleYAnim2);
            animatorSet.setDuration(200L);
            animatorSet.start();
        } else {
            switchCenterLayout(!isToShowToolBar);
        }
    }

    /**
     * 处理是否为删除模式
     *
     * @return true代表处于删除模式，否则false
     */
    private boolean handleDeleteMode() {
        if (MainActivity.deleteMode) {
            // The broadcast action is this app's package name plus ".action.dele".
            Intent intent = new Intent(context.getPackageName() + ".action.dele");
            context.sendBroadcast(intent);
            return true;
        }
        return false;
    }

    private void dismissPopup() {
        if (popupWindow != null) {
            // Clearing the reference makes a second call do nothing.
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
    /**
     * add the new APP to the use app
     *
     * @param appItem
     * @param which
     */
    private void addAppToGridView(AppItem appItem, int which) {
        VersionManager mVersionManager = VersionManager.getInstance();
        mVersionManager.init(activity);
        // which is the space id, and 0 means the main list. addLocalPackageOpt also receives the
        // item's arm64 flag.
        checkUidSpace(which);
        AppInfo appInfo = mVersionManager.addLocalPackageOpt(appItem.getAppPackageName(), which, appItem.isArm64());
        if (appInfo != null) {
            if (which > 0) {
                for (int i = 0; i < editController.getGridViewListSize(); i++) {
                    ScreenGridView dgv = editController.getGridView(i);
                    // Grid tags must hold the space id as a number, or parseInt throws. Space ids
                    // start at 1 and controller slots at 0, so which 2 reloads slot 1.
                    // editController must exist whenever which is above 0.
                    int id = Integer.parseInt(dgv.getTag().toString());
                    if (id == which) {
                        dgv.pendingRefresh = true;
                        AnimationFlags.gridDirty = true;
                        gridChanged = true;
                        ArrayList<AppItem> appitem = InitialData.getInstance(activity).getAppList(-1, id);
                        Log.d("MainFragment", "addToGridView: size = " + (appitem != null ? appitem.size() : 0));
                        editController.setAppList(appitem, id - 1);
                    }
                }
            }

            // Packages flagged for manual download that are not built in go to ApkDownloader;
            // every other package posts message 8 with {packageName, apkPath} and the space id in
            // arg1.
            boolean isManual = ApkDownloader.isManualDownload(context, appItem.getAppPackageName())
                    && !AppLists.builtInPackages.contains(appItem.getAppPackageName());
            if (isManual) {
                ApkDownloader.getInstance().download(context, appInfo.packageName, appInfo.apkPath, which);
            } else {
                String[] objs = new String[]{appInfo.packageName, appInfo.apkPath};
                Message msg = handler.obtainMessage(8);
                msg.obj = objs;
                msg.arg1 = which;
                handler.sendMessage(msg);
            }
        }
    }
    /**
     * 开启APP
     * @param appItem app信息对象
     *
     * @param which 分屏id
     */
    private void launchApp(AppItem appItem, int which) {
            // Same registration steps as addAppToGridView, but it uses addLocalPackage without the
            // arm64 flag, adds a shortcut for the space, and always posts message 8 with no
            // download branch. Any exception is printed and the launch is dropped.
            try {
                VersionManager mVersionManager = VersionManager.getInstance();
                mVersionManager.init(activity);
                checkUidSpace(which);
                AppInfo appInfo = mVersionManager.addLocalPackage(appItem.getAppPackageName(), which);
                if (appInfo != null) {
                    ShortcutHelper.getInstance().addShortcut(context, which);
                    String[] objs = new String[]{appInfo.packageName, appInfo.apkPath};
                    Message msg = handler.obtainMessage(8);
                    msg.obj = objs;
                    msg.arg1 = which;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    @Override
    public void onInitFinished() {
        Intent intent0 = new Intent("com.galtenor.kxqp.action.init.finish");
        intent0.putExtra("action", "deleteUseAPP");
        // setPackage limits the init-finished broadcast to this app.
        intent0.setPackage(context.getPackageName());
        context.sendBroadcast(intent0);
        // Rebuilds the share-app state from all apps plus each numbered space, in the same order
        // initGridView uses: spaces first, then the main list.
        ArrayList<AppItem> applist = InitialData.getInstance(activity).getAllApps();
        ArrayList<AppItem> appItems = new ArrayList<>();
        int spaceNum = MultiSpaceManager.getMaxSpaceNum(context);
        for (int i = 1; i < spaceNum + 1; i++) {
            appItems.addAll(InitialData.getInstance(activity).getAppList(-1, i));
        }
        appItems.addAll(applist);
        updateShareApps(appItems);
    }

    @Override
    public void onPause() {
        // Both flags are reset on every pause, before anything else runs.
        isDeleteRecommended = false;
        gridChanged = false;
        Log.d("MainFragment", "onPause");
        super.onPause();
        if(adCarouselManager != null && adCarouselManager.carousel != null) {
            if(adCarouselManager.carousel.isRunning()) {
                adCarouselManager.carousel.stop();
            }
        }
        if(appAdapter != null) {
            if (appAdapter.splshCallback != null && appAdapter.splshCallback.splashAd != null) {
                int adSource = appAdapter.splshCallback.splashAd.adSource;
                Log.d("MainFragment", "onPause: adSource=" + adSource);
                // For ad sources 31 and 37 through 47, the adapter's onPause is delayed by 10ms
                // and the method returns after clearing the resumed flag and pausing the
                // actionHelper.
                if (adSource == 31 || (adSource >= 37 && adSource <= 47)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            appAdapter.onPause();
                        }
                    }, 10L);
                    ApkUtils.setResumed(false);
                    if (actionHelper != null) {
                        actionHelper.pause();
                    }
                    return;
                }
            }
            appAdapter.onPause();
        }

        ApkUtils.setResumed(false);
        if (actionHelper != null) {
            actionHelper.pause();
        }
    }

    /**
     * 显示导入弹出框
     */
    public void showImportDialog(final String importPkg, final int importType) {
        // Any dialog already showing is dismissed first, so only one import dialog is on screen at
        // a time.
        if (importDialog != null && importDialog.isShowing()) {
            importDialog.dismiss();
        }
        String rightBtn = ResUtil.getString(context, "import_now");
        String leftBtn = ResUtil.getString(context, "dialog_cancel");
        String content = ResUtil.getString(context, "import_line_camera");
        importDialog = DialogUtil.createDialog(context, content, false, leftBtn, rightBtn, new DialogUtil.DialogClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                // Both buttons clear importDialog only if the dialog was still showing when
                // tapped.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    importDialog = null;
                }
            }
            @Override
            public void onClickRight(final Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    importDialog = null;
                }
                // Import succeeds when VersionManager returns a game for the package and type; the
                // toast text is picked from "add_success" or "add_fail". Message 21 is then sent
                // 200ms later, replacing any pending one.
                boolean importSuccess = VersionManager.getInstance().getGameByType(importPkg, importType) != null;
                int resId = context.getResources().getIdentifier((importSuccess ? "add_success" : "add_fail"), "string", context.getPackageName());
                context.getResources().getString(resId);
                Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_SHORT).show();
                handler.removeMessages(21);
                Message message = handler.obtainMessage(21);
                handler.sendMessageDelayed(message, 200L);
            }
        });
        if(importDialog != null) {
            // Not cancelable, so the back key cannot close it; only the two buttons can.
            importDialog.setCancelable(false);
        }
        if (importDialog != null && !importDialog.isShowing()) {
            importDialog.show();
        }
    }
}
