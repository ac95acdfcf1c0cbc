/*
 * Keeps the home screen's app grid, the per-space clone grids, the minify panel and the ad slots
 * in step with broadcasts sent elsewhere in the app. The broadcast receivers turn intents into
 * list edits, adapter refreshes or numbered messages posted to a shared handler, which does the
 * heavier follow-up work, such as handling message 8 with an APK path. State shared across these
 * paths includes the adapter's app list, the edit controller's grid sizes, and flags such as
 * appInfoChanged, homeKeyPressed and allAdRefreshed. The main view is built by setupMainView
 * through either showMainRunnable or showMainRunnable1, and the latter first cancels the pending
 * one.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;

import com.mibelor.maid.AnimationFlags;
import com.mibelor.maid.AppInfo;
import com.mibelor.maid.AppManager;
import com.mibelor.maid.AppRunner;
import com.mibelor.maid.GameInfo;
import com.mibelor.maid.pay.ActionHelper;
import com.mibelor.maid.pay.AppActionCallback;
import com.mibelor.maid.pay.AppGridContainer;
import com.mibelor.maid.pay.CpuIconListAd;
import com.mibelor.maid.pay.DragGridView;
import com.mibelor.maid.pay.MinifyHelper;
import com.galtenor.kxqp.avds.AvdListCallBack;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.Avds_TongjiData;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.avds.NativeListAvd;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.view.StreamDragLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The fragment registers itself as the click, activity and show listener, so the fields below are
 * shared between those callbacks and the receivers declared in this class.
 */
public class MainFragment extends Fragment implements View.OnClickListener, ActivityCallback, ShowListener {
    /**
     * Only when this layout is GONE do the add-app and privilege paths switch the ad container to
     * VISIBLE.
     */
    private RelativeLayout emptyLayout;
    private Activity activity;
    private AdLoader2 adHelper;
    /**
     * The minify panel helper. It gets addApp calls only while it is VISIBLE, and a full refresh
     * when MinifyHelper reports minify is enabled.
     */
    private ActionHelper actionHelper;
    private GridView gridView;
    private ListAdAdapter appAdapter;
    /**
     * Holds the per-space grids. Its list size and its item index for a new app feed the changeNum
     * arithmetic in the add branch.
     */
    private AppGridContainer editController;
    private boolean statusFlag;
    private StreamDragLayout streamDragLayout;
    public View contentView;
    public SplashAdCallback splashCallback = new SplashAdCallback();
    int currentIndex = -1;
    private boolean bannerLoaded = false;

    final Runnable showMainRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v("MainFragment", "showMainRunnable");
            setupMainView();
        }
    };
    /**
     * Stays -1 until it is set elsewhere. In the recommendation count, any value above 0 selects 6
     * or 4 slots, and -1 or 0 selects 3.
     */
    private int billingType = -1;
    /**
     * Set to true whenever a new app is put into the recent list or an APK path arrives with a
     * MODE_SECOND broadcast.
     */
    private boolean appInfoChanged = false;
    /**
     * Written from a background thread while the refresh_all_ad broadcast is handled.
     */
    private boolean allAdRefreshed = false;

    /**
     * An empty marker interface that declares no methods.
     */
    public interface MainListener {}

    /**
     * Only clicks and errors are acted on; onAdLoaded does nothing.
     */
    public class CpuIconListAdCallBack extends AvdListCallBack {
        public CpuIconListAd cpuIconListAd;

        @Override
        public void onAdLoaded(ViewGroup view, Avds_TongjiData tongjiData) {
        }

        @Override
        public void onAdclick(Avds_TongjiData tongjiData, NativeListAvd nativeListAvd, int position) {
            // The adapter may not exist yet when an ad is clicked, so the click is logged and
            // dropped.
            if (appAdapter == null) {
                Log.e("CpuIconListAd", "appAdapter==null in onAdclick");
                return;
            }
            appAdapter.onClikenativeListAdCcItem(nativeListAvd, position, gridView);
            // Adds one to the click count by reading getCountAB and writing the result back
            // through setValueL.
            if (statistics != null) {
                statistics.setValueL(statistics.getCountAB() + 1);
            }
        }

        @Override
        public void onError(String message, int errorCode) {
            Log.e("CpuIconListAd", "CpuIconListAvd request failure   errorMessage:" + message
                    + " errorCode:" + errorCode);
        }
    }

    /**
     * Wrapped as a Runnable so that sending empty message 1 can itself be posted or delayed.
     */
    class DelayedMessage implements Runnable {

        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Toggles homeKeyPressed on each matching broadcast and refreshes the icons only on the press
     * that sets the flag. For example, the first press refreshes, the second only clears the flag,
     * and the third refreshes again.
     */
    class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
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
     * Launches the changed item under its own uid.
     */
    private class AppItemCallback implements AppActionCallback {

        @Override
        public void onAppChanged(AppItem item) {
            launchApp(item, item.getUid());
        }

    }

    // Handles the app list, download, UI switch and ad refresh broadcasts
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every action is compared as the package name plus a suffix, so the same suffix sent
            // under another package name does not match.
            String action = intent.getAction();
            String packageName = activity.getPackageName();
            boolean equals = action.equals(packageName + AppManager.dlistActionSuffix);
            // Never reassigned, so behavior 3 sets needAddPriv exactly when privCount is positive.
            boolean enabled = true;
            if (equals) {
                int type = intent.getIntExtra("type", 0);
                Log.d("MainFragment", "onReceive: --------------type:" + type);
                // Builds an AppItem from the game extra. If no item can be built, the broadcast is
                // dropped.
                if (type == AppManager.MAX_RETRY_COUNT) {
                    AppItem item = AppItemFactory.create(context,
                            (GameInfo) intent.getSerializableExtra("game"), intent.getBooleanExtra("arm64", false));
                    if (item == null) {
                        return;
                    }
                    // Checks whether the package is already in list -1 and then in list 1. A match
                    // in either sets contained to 1.
                    ArrayList<AppItem> list = InitialData.getInstance(activity).getAppList(-1);
                    ArrayList<AppItem> list1 = InitialData.getInstance(activity).getAppList(1);
                    // These are kept as 0/1 ints because they are added directly into the
                    // changeNum sum further down.
                    int contained;
                    int listPresent;
                    if (list != null) {
                        if (list.size() > 0) {
                            contained = 0;
                            for (AppItem existing : list) {
                                if (existing.getAppPackageName().equals(item.getAppPackageName())) {
                                    contained = 1;
                                }
                            }
                        } else {
                            contained = 0;
                        }
                        if (contained == 0 && list1.size() > 0) {
                            for (AppItem existing : list1) {
                                if (existing.getAppPackageName().equals(item.getAppPackageName())) {
                                    contained = 1;
                                }
                            }
                        }
                        // Set to 1 whenever list -1 exists, even when it is empty.
                        listPresent = 1;
                    } else {
                        listPresent = 0;
                        contained = 0;
                    }

                    // Paid items and items that are already listed skip the recent-list insertion
                    // and go straight to the grid arithmetic below.
                    boolean pay = intent.getBooleanExtra("pay", false);
                    Logger.info("MainFragment", "onReceive: pay = " + pay + ", isContain = " + (contained != 0));
                    // Not listed yet: insert into the recently used list
                    if (contained == 0 && !pay) {
                        // Set before the null-package check, so the flag stays true even when that
                        // check returns.
                        appInfoChanged = true;
                        List appInfoList = appAdapter != null ? appAdapter.getAppInfoList() : null;
                        if (item.getAppPackageName() == null) {
                            return;
                        }
                        // Inserts at the front only if the item is absent, and notifies the
                        // adapter only when the list actually changed.
                        boolean changed = appInfoList != null && addIfAbsent(appInfoList, item, 0);
                        if (emptyLayout != null && emptyLayout.getVisibility() == View.GONE) {
                            setAdContainerVisibility(View.VISIBLE);
                        }
                        if (changed) {
                            appAdapter.notifyDataSetChanged();
                        }
                        // The item is added to the uid 0 grid whether or not the recent list
                        // changed.
                        addAppToGridView(item, 0);
                        if (appAdapter != null) {
                            // Marks the icon animation busy and flags the last-used slot as
                            // installing, so it is drawn as a pending install.
                            RecommendAnimator iconAnimation = appAdapter.getIconAnimation();
                            if (iconAnimation != null) {
                                iconAnimation.setBusy(true);
                            }
                            appAdapter.setInstallingLastUseItem(true);
                        }
                        return;
                    }

                    // Picks how the item enters the grids. For example, with grid size 5,
                    // listPresent 1, item index 5 and contained 0, the sum is 5+1-5 = 1 and the
                    // item is pre-listed. With item index 6 the sum is 0, and the item is also
                    // added to the grid of the next uid. Any other value takes the final branch.
                    int changeNum = editController.getGridViewListSize() + listPresent
                            - (editController.getItemIndex(item) + contained);
                    if (changeNum == 1) {
                        item.setPreToList(true);
                        editController.increaseSize(1);
                        addAppToGrids(item);
                    } else if (changeNum == 0) {
                        int nextUid = editController.getNextUid();
                        editController.increaseSize(1);
                        addAppToGrids(item);
                        addAppToGridView(item, nextUid);
                    } else {
                        editController.increaseSize(1);
                        item.setPreToList(true);
                        addAppToGrids(item);
                    }
                    // Any nonzero result sets the shared animating flag and hides the drag layout.
                    // A result of 0 leaves the layout visible.
                    if (changeNum != 0) {
                        AnimationFlags.animating = true;
                        streamDragLayout.setVisibility(View.GONE);
                    }
                } else if (type == AppManager.statusFailed) {
                    // A missing or empty package name ends the broadcast before any list is
                    // touched.
                    int user = intent.getIntExtra("user", 0);
                    String pkg = intent.getStringExtra("pkg");
                    List appInfoList = appAdapter != null ? appAdapter.getAppInfoList() : null;
                    if (pkg == null || pkg.length() == 0) {
                        return;
                    }
                    // For a clone user, removes that package's entries whose download status is 1.
                    // Iterator.remove is used so that entries can be removed during the walk. The
                    // list is reloaded only if something was removed.
                    if (appInfoList != null && user != 0) {
                        Iterator iterator = appInfoList.iterator();
                        int removed = 0;
                        while (iterator.hasNext()) {
                            AppItem item = (AppItem) iterator.next();
                            if (item != null && pkg.equals(item.getAppPackageName())
                                    && item.getDownloadStatus() == 1) {
                                iterator.remove();
                                removed = 1;
                            }
                        }
                        if (removed != 0) {
                            loadAppList();
                            appAdapter.notifyData();
                        }
                    } else if (appAdapter != null) {
                        appAdapter.notifyData();
                    }
                    refreshOtherGridViews(user);
                    // AppManager is initialised with the activity, and the uid space is checked,
                    // before the package is added for this user.
                    AppManager appManager = AppManager.getInstance();
                    appManager.init(activity);
                    checkUidSpace(user);
                    // The third argument is true only when the package came from the APK chooser
                    // and is not in excludedPackages.
                    AppInfo appInfo = appManager.addLocalPackageOpt(pkg, user,
                            ApkDownloadHelper.isFromApkChooser(context, pkg)
                                    && !com.galtenor.kxqp.common.PackageConfig.excludedPackages.contains(pkg));
                    // Build the icon from the installed APK
                    if (appInfo != null) {
                        // Message 8 takes its parameters as [apkPath, packageName], with the user
                        // in arg1. The MODE_SECOND branch uses the same order without setting
                        // arg1.
                        String[] params = {appInfo.apkPath, appInfo.packageName};
                        Message message = handler.obtainMessage(8);
                        message.obj = params;
                        message.arg1 = user;
                        handler.sendMessage(message);
                    }
                    // Clears the animating flag that the add branch sets when changeNum is
                    // nonzero.
                    AnimationFlags.animating = false;
                } else if (type == AppManager.statusCanceled) {
                    Log.d("lyl", "receive msg RESULT_TYPE_ADD_TO_MINIFY....");
                    // The user, package and pay extras in this branch are read but not used.
                    intent.getIntExtra("user", 0);
                    intent.getStringExtra("pkg");
                    // The item goes to the minify panel only while that panel is visible. Its uid
                    // comes from MinifyHelper rather than from the grid controller.
                    if (actionHelper != null && actionHelper.getVisibility() == View.VISIBLE) {
                        AppItem item = AppItemFactory.create(context,
                                (GameInfo) intent.getSerializableExtra("game"));
                        if (item == null) {
                            return;
                        }
                        intent.getBooleanExtra("pay", false);
                        item.setPreToList(true);
                        int nextUid = MinifyHelper.getNextUid(context, item);
                        Log.d("MainFragment", "minify nextUid:" + nextUid);
                        actionHelper.addApp(item, nextUid);
                    }
                }
                // Tested separately from the chain above, so it runs after whichever of those
                // branches matched.
                if (type == AppManager.MODE_SECOND) {
                    // If minify is enabled, only the panel refreshes. Otherwise refreshtype 1
                    // refreshes every grid, 2 refreshes the other grids for user 0, and any other
                    // value refreshes nothing.
                    if (MinifyHelper.isEnabled(context)) {
                        actionHelper.refresh(true);
                    } else {
                        int refreshType = intent.getIntExtra("refreshtype", 0);
                        if (refreshType == 1) {
                            editController.refreshAll();
                        } else if (refreshType == 2) {
                            refreshOtherGridViews(0);
                        }
                    }
                    ArrayList<AppItem> list = InitialData.getInstance(activity).getAppList();
                    String apkPath = intent.getStringExtra("apkPath");
                    String pkg = intent.getStringExtra("pkg");
                    // A non-empty APK path queues message 8. The parameter array has length 2 when
                    // a package is given and length 1 otherwise, with the path always in slot 0.
                    if (apkPath != null && apkPath.length() > 0) {
                        appInfoChanged = true;
                        String[] params;
                        if (pkg != null) {
                            params = new String[2];
                            params[1] = pkg;
                        } else {
                            params = new String[1];
                        }
                        params[0] = apkPath;
                        Message message = handler.obtainMessage(8);
                        message.obj = params;
                        handler.sendMessage(message);
                        if (appAdapter != null) {
                            RecommendAnimator iconAnimation = appAdapter.getIconAnimation();
                            if (iconAnimation != null) {
                                iconAnimation.setBusy(true);
                            }
                            appAdapter.setInstallingLastUseItem(true);
                        }
                    }

                    if (intent.getStringExtra("dlPkg") != null) {
                        // Removing before sending keeps at most one message 20 queued, however
                        // many broadcasts arrive.
                        handler.removeMessages(20);
                        handler.sendEmptyMessage(20);
                    }

                    // Collect the apps of every clone space, then the main ones
                    ArrayList<AppItem> list1 = new ArrayList<>();
                    // Clone spaces are numbered from 1 to spaceNum inclusive. For example, a
                    // spaceNum of 2 collects spaces 1 and 2. When spaceNum is 0, the loop and the
                    // delayed message 35 are both skipped.
                    int spaceNum = AppRunner.getMaxSpaceNum(context);
                    for (int space = 1; space < spaceNum + 1; space++) {
                        list1.addAll(InitialData.getInstance(activity).getAppList(-1, space));
                    }
                    if (spaceNum > 0) {
                        handler.removeMessages(35);
                        // Removing and re-delaying means a burst of broadcasts less than a second
                        // apart yields a single message 35.
                        handler.sendEmptyMessageDelayed(35, 1000L);
                    }
                    // The main app list is appended after all the clone-space lists.
                    if (list != null) {
                        list1.addAll(list);
                    }
                    updateShareApps(list1);
                    if (list != null) {
                        boolean refreshRecomm = intent.getBooleanExtra("refreshRecomm", false);
                        Log.e("MainFragment", "refreshRecomm" + refreshRecomm);
                        if (refreshRecomm) {
                            // The slot total is 6 for a positive billingType outside compact mode,
                            // 4 for a positive billingType in compact mode, and 3 otherwise. The
                            // head gap and the app count are then subtracted. For example, 6 - 1 -
                            // 2 = 3 recommendations, and any negative result is clamped to 0.
                            int needRecom = (billingType > 0 ? !MainActivity.compactMode ? 6 : 4 : 3)
                                    - appAdapter.getHeadGap() - list.size();
                            int recomCount = needRecom <= 0 ? 0 : needRecom;
                            // Requests zero recommendations when checkPid passes and apps exist;
                            // otherwise it requests recomCount.
                            List<AppInfo> recommApps = RecommendProvider.getRecommendApps(context,
                                    RidProvider.getInstance().checkPid(context) && list != null && list.size() > 0
                                            ? 0 : recomCount);
                            if (appAdapter != null && recommApps != null && recommApps.size() >= 0) {
                                appAdapter.setRecommNum(recommApps);
                            }
                        }
                        if (appAdapter != null) {
                            // Re-attaches the adapter before reloading the list, then tells the
                            // edit controller to redraw.
                            gridView.setAdapter(appAdapter);
                            loadAppList();
                        }
                        if (editController != null) {
                            editController.notifyChanged(true);
                        }
                    }
                }
            } else if (!action.equals(packageName + "add_game")) {
                if (action.equals(packageName + "com.galtenor.kxqp.downloadcomponent.error")) {
                    // The gameid goes in obj and the icon flag goes in arg2 as 1 or 0. The error
                    // text is read but not used.
                    String gameId = intent.getStringExtra("gameid");
                    intent.getStringExtra("error");
                    Message message = handler.obtainMessage(23);
                    message.obj = gameId;
                    message.arg2 = intent.getBooleanExtra("isicon", false) ? 1 : 0;
                    message.sendToTarget();
                } else if (action.equals(packageName + "com.galtenor.kxqp.downloadcomponent.progress")) {
                    String gameId = intent.getStringExtra("gameid");
                    // The progress value travels in arg1 of message 24, alongside the same gameid
                    // and icon flag as the error message.
                    int progress = intent.getIntExtra("progress", 0);
                    Message message = handler.obtainMessage(24);
                    message.obj = gameId;
                    message.arg1 = progress;
                    message.arg2 = intent.getBooleanExtra("isicon", false) ? 1 : 0;
                    message.sendToTarget();
                } else if (action.equals(packageName + ".action.switch.button")) {
                    // Behaviors 1 to 4 are handled; any other value is ignored.
                    int behavior = intent.getIntExtra("behavior", 0);
                    Log.d("MainFragment", "behavior = " + behavior);
                    int uid = intent.getIntExtra("uid", 0);
                    if (behavior == 1) {
                        // A nonzero uid refreshes that space's grid, and uid 0 refreshes the main
                        // adapter. The menu button is animated in both cases.
                        if (editController != null && uid != 0) {
                            DragGridView dragGridView = editController.getGridView(uid);
                            if (dragGridView != null) {
                                dragGridView.refreshAdapter();
                            }
                        }
                        if (appAdapter != null && uid == 0) {
                            appAdapter.notifyDataSetChanged();
                        }
                        animateMenuButton();
                    } else if (behavior == 2) {
                        // The value is passed straight through as a View visibility, so the
                        // default of 0 means View.VISIBLE.
                        int visibility = intent.getIntExtra("view_gone_visible", 0);
                        setAdContainerVisibility(visibility);
                    } else if (behavior == 3) {
                        // A positive privCount turns on both needAddPriv and needAuthority. A
                        // count of 0 or less turns both off.
                        int privCount = RidProvider.getInstance().getPrivCount(context);
                        boolean needAuthority = privCount > 0;
                        if (appAdapter != null) {
                            appAdapter.needAddPriv = privCount <= 0 ? false : enabled;
                            if (appAdapter.needAddPriv && emptyLayout != null
                                    && emptyLayout.getVisibility() == View.GONE) {
                                setAdContainerVisibility(View.VISIBLE);
                            }
                            appAdapter.notifyData();
                        }
                        if (actionHelper != null) {
                            actionHelper.setNeedAuthority(needAuthority);
                        }
                    } else if (behavior == 4) {
                        Log.d("MainFragment", "BEHAVIOR_ADD_RECOM");
                        // Re-registers the receivers and rebuilds the grid.
                        registerActionReceivers();
                        initGridView();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 500L);
                    }
                } else if (action.equals(packageName + ".action.BADGE_REPORT")) {
                    refreshBadgeCount();
                } else if (action.equals(packageName + "iconClickUrl")) {
                    handler.removeMessages(20);
                    handler.sendEmptyMessage(20);
                } else if ((packageName + ".action.refresh_all_ad").equals(action)) {
                    ThreadUtil.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            // The three factory lookups run off the UI thread, and only the banner
                            // refresh is posted back to the UI thread.
                            AvdsFactory factoryByType = InitFactory.getFactoryByType(context, 1);
                            AvdsFactory factoryByType1 = InitFactory.getFactoryByType(context, 17);
                            AvdsFactory factoryByType2 = InitFactory.getFactoryByType(context, 31);
                            Log.d("MainFragment",
                                    "onReceive: ACTION_REFRESH_ALL_AD " + factoryByType + "\n " + factoryByType1 + "\n "
                                    + factoryByType2);
                            // Set to true before readiness is known, so the flag is true after the
                            // first such broadcast even when a factory is missing.
                            allAdRefreshed = true;
                            // Retry later until every ad factory is ready
                            if (factoryByType != null && factoryByType1 != null && factoryByType2 != null) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshBannerAd(true);
                                    }
                                });
                            } else {
                                // Keeps at most one retry message 69 pending, which fires 300 ms
                                // later.
                                handler.removeMessages(69);
                                Message message1 = handler.obtainMessage(69);
                                handler.sendMessageDelayed(message1, 300L);
                            }
                        }
                    });
                } else if ((packageName + ".action.refresh.app").equals(action)) {
                    refreshData();
                } else if (action.equals(packageName + ".b64.action.addList.done")) {
                    int from = intent.getIntExtra("from", -1);
                    String pkg = intent.getStringExtra("pkg");
                    int user = intent.getIntExtra("user", 0);
                    Log.d("MainFragment",
                            "boadcast .b64.action.addList.done from=" + from + ", " + pkg + ", " + user);
                    // The recorded path is consumed only when the broadcast package matches the
                    // current one. Clearing the current package first stops a repeat broadcast
                    // from recording the path again.
                    String currentPkg = PathRecorder.getCurrentPkg();
                    if (TextUtils.equals(currentPkg, pkg)) {
                        PathRecorder.setCurrentPkg("");
                        PathRecorder.getInstance(context).recordPath(user, currentPkg);
                    }
                    // Reports a type 4000 event, keyed by the package and user, with the recorded
                    // path as a parameter.
                    EventTracker.getInstance().newEvent().setName("\u6dfb\u52a0\u5e94\u7528\u6210\u529f").setType(4000)
                            .setKey(PathRecorder.buildPathIntKey(context, pkg, user))
                            .setParams(EventParamsBuilder.getInstance().newBuilder().put("pkg", pkg).put("uid", "" + user)
                            .put("path", Integer.valueOf(PathRecorder.getInstance(context).getPath(user, pkg))).build())
                            .report(context);
                    // A from value of 1 stops the recommendation animation. A value of 0 replaces
                    // any pending message 22 with one that carries the user and the package. Other
                    // values only report the event.
                    if (intent.getIntExtra("from", -1) == 1) {
                        if (appAdapter != null) {
                            appAdapter.stopRecAnim();
                        }
                    } else if (intent.getIntExtra("from", -1) == 0) {
                        handler.removeMessages(22);
                        Message message = handler.obtainMessage();
                        message.what = 22;
                        message.arg1 = user;
                        message.obj = pkg;
                        handler.sendMessage(message);
                    }
                } else if (action.equals(packageName + ".b64.action.stop.animation")) {
                    // Stops the default animation and animations 1 and 2, then queues a single
                    // message 54 300 ms later.
                    ShortcutStats.stopAnimation(context);
                    ShortcutStats.stopAnimation(context, 1);
                    ShortcutStats.stopAnimation(context, 2);
                    handler.removeMessages(54);
                    handler.sendEmptyMessageDelayed(54, 300L);
                }
            }
        }
    };

    /**
     * Set to true only by showMainRunnable1.
     */
    private boolean mainShownDelayed = false;
    /**
     * Cancels message 41 and any queued showMainRunnable before building the view, so neither of
     * those queued paths builds it again afterwards.
     */
    Runnable showMainRunnable1 = new Runnable() {
        @Override
        public void run() {
            Log.v("MainFragment", "showMainRunnable1");
            mainShownDelayed = true;
            handler.removeMessages(41);
            handler.removeCallbacks(showMainRunnable);
            setupMainView();
        }
    };

    private boolean firstLaunch = true;
    private long[] lastClickTimes = new long[2];
    /**
     * Flipped by HomeKeyReceiver on each home-key broadcast.
     */
    private boolean homeKeyPressed = false;
    boolean autoStart = true;
    private int adStatus = 0;
    /**
     * Both lists start empty and non-null.
     */
    ArrayList<AppItem> appInfos = new ArrayList<>();
    ArrayList<NativeListAvd> nativeAds = new ArrayList<>();
    private long lastActionTime = 0L;
    private int actionCount = 0;
}
