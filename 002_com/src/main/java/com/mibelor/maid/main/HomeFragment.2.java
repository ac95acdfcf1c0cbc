/*
 * Keeps the home screen's app views in step with broadcasts about downloads, installs, uninstalls,
 * ad refreshes and UI switches. Two views take part: a list adapter shown in gridView2, and a grid
 * adapter that counts slots and hands out uids. A smaller loader is used when the low-end minify
 * mode is active. downloadReceiver drives the progress view of one item in the icon list.
 * actionReceiver dispatches on actions built as the app's package name plus a suffix, and hands
 * most work to mHandler as numbered messages or to the fragment's helper methods. Small inner
 * classes post a handler message, toggle the home-key flag and forward an app selection.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.mibelor.maid.ActionState;
import com.mibelor.maid.AppManager;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.DownloadTracker;
import com.mibelor.maid.GameInfo;
import com.mibelor.maid.GameInfo2;
import com.mibelor.maid.RecommendItem;
import com.mibelor.maid.ad.AppLoadCallback;
import com.mibelor.maid.ad.AppUidRequest;
import com.mibelor.maid.ad.FloatView;
import com.mibelor.maid.ad.GridItemView;
import com.mibelor.maid.main.ad.ItemCallback;
import com.mibelor.maid.ad.LowEndDeviceCheck;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ChannelHelper;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ParamsHelper;
import com.galtenor.kxqp.util.ThreadUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Several receiver branches dereference activity, gridAdapter, floatView and appLoader without a
 * null check, so these need to be assigned before matching broadcasts arrive.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, FocusListener, DataChangeListener {
    public static boolean fromInstall = false;
    public static boolean fromLaunch = false;
    public static boolean fromUninstall = false;
    public static int bannerCount;
    private Activity activity;
    /**
     * Used only for minify mode: it takes new apps only while visible, and is refreshed instead of
     * the grid when LowEndDeviceCheck.isMinify is true.
     */
    private AppUidRequest appLoader;
    private SharedPreferences preferences;
    private String[] mPendingArgs = new String[3];
    private long pressInterval = 2000;
    public AppItem mSelectedApp;
    public View contentView;
    /**
     * Grid-side adapter: supplies visibleFlags, slot counts via getGridViewListSize and countOf,
     * and the next free uid for placing apps.
     */
    private AppLoadCallback gridAdapter;
    int lastIndex = -1;
    private FloatView floatView;
    private BroadcastReceiver homeKeyReceiver;
    private GridView gridView2;
    private AppAdapter adapter;
    /**
     * Its GONE state is taken as the cue to call setContainerVisibility(View.VISIBLE) when an app
     * or privilege item appears.
     */
    private RelativeLayout emptyLayout;
    /**
     * 是否有新应用添加到应用列表中
     */
    private boolean appInfoChanged = false;
    /**
     * Only compared with zero when sizing recommendations: the default -1 falls into the smallest
     * cap of 2.
     */
    private int billingType = -1;
    public List<RecommendItem> beans = new ArrayList<>();
    /**
     * Set to true as soon as a refresh-all-ad broadcast is handled, before the ad factories are
     * checked.
     */
    private boolean adRefreshing = false;

    /**
     * Returns early when the intent, its action or the list adapter is missing, because everything
     * below reads the adapter's icon list and progress view.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null || adapter == null) {
                return;
            }
            String action = intent.getAction();
            String pkg = intent.getStringExtra("pkg");
            String url = intent.getStringExtra("urlpath");
            int progress = intent.getIntExtra("progress", 0);
            intent.getStringExtra("filename");

            List<AppItem> list = adapter.getActivityIconList();
            AppItem cpItem = null;
            // Only the first icon-list item whose type is "6" or "11" is tracked, because of the
            // break; later matches are ignored.
            for (int i = 0; i < list.size(); i++) {
                if ("6".equals(list.get(i).getType()) || "11".equals(list.get(i).getType())) {
                    cpItem = list.get(i);
                    break;
                }
            }

            LogUtil.d("MainFragment", "onReceive: appAdapter.cpView=" + adapter.cpView + ", " + pkg + ", " + url + ", " + progress);

            // Both the tracked item and its progress view must exist, or the broadcast is dropped.
            if (cpItem == null || adapter.cpView == null) {
                return;
            }
            // The broadcast applies if the URL matches, or if the package matches and isYybPackage
            // is false for it. For example, a different URL with the same package passes only for
            // a non-Yyb package; a Yyb package passes only on a URL match.
            if (!TextUtils.equals(cpItem.getUrl(), url) && !(!com.galtenor.kxqp.yingyongbao.ui.util.YybPackageUtil.isYybPackage(pkg) &&
                    TextUtils.equals(cpItem.getAppPackageName(), pkg))) {
                return;
            }
            // Progress 100 or more hides the bar, and 40 shows it at 40. Either way the status
            // becomes 2 and is written through DownloadTracker.update.
            if (TextUtils.equals(action, context.getPackageName() + ".download.progress")) {
                if (progress >= 100) {
                    adapter.cpView.setVisibility(View.GONE);
                } else {
                    adapter.cpView.setVisibility(View.VISIBLE);
                    adapter.cpView.setProgress(progress);
                }
                cpItem.setDownloadStatus(2);
                DownloadTracker.update(cpItem);
            } else if (TextUtils.equals(action, context.getPackageName() + ".download.finished")) {
                adapter.cpView.setVisibility(View.GONE);
                requestRecommend(cpItem.getType(), cpItem.getGameId());
                cpItem.setDownloadStatus(1);
            }
        }
    };
    /**
     * 应用发生状态改变后的动作广播接收器
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent bcIntent) {
            // Every action is compared against the app's package name plus a suffix; activity
            // supplies that name.
            String action = bcIntent.getAction();
            String localPackageName = activity.getPackageName();
            // Within the app-result action, the "type" extra picks add-to-list, uninstall or
            // add-to-minify in one else-if chain. The refresh type is tested afterwards in a
            // separate if.
            if (action.equals(localPackageName + CommonParams.ACTION_APP_RESULT)) {
                int type = bcIntent.getIntExtra("type", 0);
                Log.d("MainFragment", "onReceive: --------------type:" + type);
                // The item is built from the serialized GameInfo2 and the arm64 flag; a null item
                // ends handling.
                if (type == CommonParams.RESULT_TYPE_ADD_TO_LIST) {
                    GameInfo2 gameInfo = (GameInfo2) bcIntent.getSerializableExtra("game");
                    boolean arm64 = bcIntent.getBooleanExtra("arm64", false);
                    AppItem item = AppItemFactory.create(context, gameInfo, arm64);
                    if (item == null) {
                        return;
                    }
                    //用于判断是否已经存在于应用列表当中了
                    boolean isContain = false;
                    // 1 when the app list could be loaded, else 0
                    int listOffset = 0;
                    // listOffset becomes 1 only when the -1 list loads. The duplicate check
                    // compares package names across that list, then across the 1 list. The 1 list
                    // is consulted only if the first list loaded and gave no match; the loops do
                    // not break, they simply keep the flag set.
                    ArrayList<AppItem> appItems = InitialData.getInstance(activity).getAppList(-1);
                    ArrayList<AppItem> cloudList = InitialData.getInstance(activity).getAppList(1);
                    if (appItems != null) {
                        listOffset = 1;
                        //判断即将安装的应用是否已经存在
                        if (appItems.size() > 0) {
                            for (AppItem appItem : appItems) {
                                if (appItem.getAppPackageName().equals(item.getAppPackageName())) {
                                    isContain = true;
                                }
                            }
                        }
                        if (!isContain && cloudList.size() > 0) {
                            for (AppItem appItem : cloudList) {
                                if (appItem.getAppPackageName().equals(item.getAppPackageName())) {
                                    isContain = true;
                                }
                            }
                        }
                    }
                    boolean isPay = bcIntent.getBooleanExtra("pay", false);
                    LogUtil.d("MainFragment", "onReceive: pay = " + isPay + ", isContain = " + isContain);
                    // Only apps that are neither already listed nor paid go into the list; all
                    // others take the grid-slot path below.
                    if (!(isContain || isPay)) {
                        appInfoChanged = true;
                        List<AppItem> list = adapter.getAppInfoList();
                        String pkg = item.getAppPackageName();
                        if (pkg == null) {
                            return;
                        }
                        // The returned flag decides whether the list adapter is notified; the item
                        // is inserted at position 0.
                        boolean newItem = addAppIfAbsent(list, item, 0);
                        if (emptyLayout != null && emptyLayout.getVisibility() == View.GONE) {
                            setContainerVisibility(View.VISIBLE);
                        }
                        //如果列表中无该项则更新列表
                        if (newItem) {
                            adapter.notifyDataSetChanged();
                        }
                        // The grid is updated with uid 0 even when the list already held the item.
                        addAppToGridView(item, 0);
                        // Icon animation is switched on and the adapter is told an install is
                        // under way for the last-used item.
                        if (adapter != null) {
                            IconAnimator iconAnim = adapter.getIconAnimation();
                            if (iconAnim != null) {
                                iconAnim.setAnimating(true);
                            }
                            adapter.setInstallingLastUseItem(true);
                        }
                    } else {//付费应用或者当前已存在列表中的应用
                        // Hidden slots are counted only when grid hiding is enabled; otherwise
                        // hiddenSize stays 0.
                        int hiddenSize = 0;
                        if (MainConfig.isGridHidingEnabled(context)) {
                            for (int i = 0; i < gridAdapter.visibleFlags.length; i++) {
                                if (!gridAdapter.visibleFlags[i]) {
                                    hiddenSize++;
                                }
                            }
                        }
                        // Where the app goes depends on the grid slots left over
                        int diff = gridAdapter.getGridViewListSize() + listOffset - hiddenSize
                                - (gridAdapter.countOf(item) + (isContain ? 1 : 0));
                        // diff compares the slots the grid can show with the copies of this app.
                        // With grid size 3, listOffset 1, hiddenSize 0, countOf 2 and isContain
                        // true: 3+1-0-(2+1)=1, so the item is only flagged and updated. With
                        // countOf 3, diff is 0 and the item is also added to the grid at the next
                        // uid. Any other value behaves like 1.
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
                        // Any non-zero diff marks the list as changed and hides floatView, which
                        // must therefore be set.
                        if (diff != 0) {
                            ActionState.listChanged = true;
                            floatView.setVisibility(View.GONE);
                        }
                    }
                } else if (type == CommonParams.RESULT_TYPE_UNINSTALL) {
                    // For user 0 the list is only refreshed. For other users, entries with this
                    // package and download status 8 are removed through the iterator, which lets
                    // the loop continue. The list is reloaded only if something was removed.
                    int userId = bcIntent.getIntExtra("user", 0);
                    String pkg = bcIntent.getStringExtra("pkg");
                    List<AppItem> list = adapter.getAppInfoList();
                    if (pkg == null || pkg.length() == 0) {
                        return;
                    }
                    if (userId != 0) {
                        Iterator<AppItem> iter = list.iterator();
                        boolean removed = false;
                        while (iter.hasNext()) {
                            AppItem app = iter.next();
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
                    } else {
                        adapter.notifyData();
                    }
                    // The other grid, the shared CommonParams and the stored space number are
                    // refreshed before the lookup below, so getGameInfo runs on refreshed data.
                    refreshOtherGridView(userId);
                    CommonParams params = CommonParams.getInstance();
                    params.refresh(activity);
                    saveMaxSpaceNum(userId);

                    // When the package is still known for this user, message 8 carries {apkPath,
                    // packageName} with the user id in arg1.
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
                    // Handled only while the minify loader is visible. The item is flagged
                    // preToList and placed at the uid LowEndDeviceCheck picks for it.
                    Log.d("lyl", "receive msg RESULT_TYPE_ADD_TO_MINIFY....");
                    bcIntent.getIntExtra("user", 0);
                    bcIntent.getStringExtra("pkg");
                    if (appLoader != null && appLoader.getVisibility() == View.VISIBLE) {
                        GameInfo2 data = (GameInfo2) bcIntent.getSerializableExtra("game");
                        AppItem item = AppItemFactory.createSimple(context, data);
                        if (item == null) {
                            return;
                        }
                        bcIntent.getBooleanExtra("pay", false);
                        item.setPreToList(true);
                        int nextUid = LowEndDeviceCheck.getNextUid(context, item);
                        Log.d("MainFragment", "minify nextUid:" + nextUid);
                        appLoader.addApp(item, nextUid);
                    }
                }

                // Minify mode refreshes the loader. Otherwise refreshtype 1 refreshes the grid, 2
                // refreshes the other grid for user 0, and any other value refreshes neither.
                if (type == CommonParams.RESULT_TYPE_REFRESH) {
                    if (LowEndDeviceCheck.isMinify(context)) {
                        appLoader.refresh(true);
                    } else {
                        int refreshtype = bcIntent.getIntExtra("refreshtype", 0);
                        if (refreshtype == 1) {
                            gridAdapter.refresh();
                        } else if (refreshtype == 2) {
                            refreshOtherGridView(0);
                        }
                    }

                    ArrayList<AppItem> appItems = InitialData.getInstance(activity).getAllAppList();
                    String installedApkPath = bcIntent.getStringExtra("apkPath");
                    String dlPkg = bcIntent.getStringExtra("pkg");
                    // A non-empty apkPath marks the app list changed and sends message 8 with one
                    // element, or two when "pkg" is present. Unlike the uninstall branch, arg1 is
                    // left at its default.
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
                                iconAnim.setAnimating(true);
                            }
                            adapter.setInstallingLastUseItem(true);
                        }
                    }

                    // Pending message 20 is removed first so a burst of broadcasts leaves at most
                    // one queued.
                    String installedAppPkg = bcIntent.getStringExtra("dlPkg");
                    if (installedAppPkg != null) {
                        mHandler.removeMessages(20);
                        mHandler.sendEmptyMessage(20);
                    }

                    ArrayList<AppItem> newList = new ArrayList<>();
                    int userCount = AppManager.getUserCount(context);
                    // Gathers the -1 lists of users 1 through userCount inclusive; with userCount
                    // 2, users 1 and 2 are read.
                    for (int i = 1; i < userCount + 1; i++) {
                        List<AppItem> temp = InitialData.getInstance(activity).getUserAppList(-1, i);
                        newList.addAll(temp);
                    }

                    // Debounced: each refresh restarts the 1000 ms wait for message 35, so only
                    // the last of a burst fires.
                    if (userCount > 0) {
                        mHandler.removeMessages(35);
                        mHandler.sendEmptyMessageDelayed(35, 1000);
                    }

                    if (appItems != null) {
                        newList.addAll(appItems);
                    }
                    // The combined per-user and main lists are passed together, so recommendation
                    // icons are checked against every loaded app.
                    deleteRecommIcon(newList);
                    if (appItems != null) {
                        boolean refreshRecomm = bcIntent.getBooleanExtra("refreshRecomm", false);
                        Log.e("MainFragment", "refreshRecomm" + refreshRecomm);
                        if (refreshRecomm) {
                            // The cap is 5 with billing and not first start, 3 with billing on
                            // first start, else 2. With cap 5 and 2 loaded apps, 3 are requested;
                            // with 6 apps, -1 is clamped to 0.
                            int maxRecommendItem = billingType > 0 ? (!MainActivity.firstStart ? 5 : 3) : 2;
                            int loadCount = maxRecommendItem - appItems.size();
                            loadCount = Math.max(loadCount, 0);
                            loadRecommend(loadCount);
                        }

                        if (adapter != null) {
                            // The adapter is re-bound to gridView2 before the initial apps are
                            // reloaded into it.
                            gridView2.setAdapter(adapter);
                            loadInitialApps();
                        }
                        if (gridAdapter != null) {
                            gridAdapter.notifyChanged(true);
                        }
                    }
                }

            } else if (action.equals(localPackageName + "add_game")) {
                // add_game broadcasts need no handling here
            } else if (action.equals(localPackageName + "com.galtenor.kxqp.downloadcomponent.error")) {
                // Download-component errors go to message 23 with the game id as obj; arg2 is 1
                // for icon downloads, else 0. sendToTarget delivers it to the handler that created
                // it.
                String gameId = bcIntent.getStringExtra("gameid");
                bcIntent.getStringExtra("error");
                Message msg = mHandler.obtainMessage(23);
                msg.obj = gameId;
                boolean isIcon = bcIntent.getBooleanExtra("isicon", false);
                msg.arg2 = isIcon ? 1 : 0;
                msg.sendToTarget();
            } else if (action.equals(localPackageName + "com.galtenor.kxqp.downloadcomponent.progress")) {
                // Progress follows the same pattern as message 24, with the percentage in arg1.
                String gameId = bcIntent.getStringExtra("gameid");
                int progress = bcIntent.getIntExtra("progress", 0);
                Message msg = mHandler.obtainMessage(24);
                msg.obj = gameId;
                msg.arg1 = progress;
                boolean isIcon = bcIntent.getBooleanExtra("isicon", false);
                msg.arg2 = isIcon ? 1 : 0;
                msg.sendToTarget();
            } else if (action.equals(localPackageName + ".action.switch.button")) {
                // Behaviors 1 to 4 are handled; any other value does nothing.
                int behavior = bcIntent.getIntExtra("behavior", 0);
                Log.d("MainFragment", "behavior = " + behavior);
                int userId = bcIntent.getIntExtra("uid", 0);
                switch (behavior) {
                    case 1:
                        // A non-zero uid refreshes that grid cell, while uid 0 refreshes the list;
                        // the menu button animates in both cases.
                        if (gridAdapter != null && userId != 0) {
                            GridItemView gridItemView = gridAdapter.findItemView(userId);
                            if (gridItemView != null) {
                                gridItemView.refreshState();
                            }
                        }
                        if (adapter != null && userId == 0) {
                            adapter.notifyDataSetChanged();
                        }
                        animateMenuButton();
                        break;
                    case 2:
                        // The extra is passed straight to setContainerVisibility; the default 0
                        // equals View.VISIBLE.
                        int visible = bcIntent.getIntExtra("view_gone_visible", 0);
                        setContainerVisibility(visible);
                        break;
                    case 3:
                        // A VIP level above 0 turns on the adapter's privilege entry, and shows
                        // the container if it was gone; the loader gets the same flag.
                        int vipId = ChannelHelper.getInstance().getVipLevel(context);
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
                        // Recommendations are refreshed before the views are re-initialized.
                        refreshRecommend();
                        initViews2();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 500);
                        break;
                }
            } else if (action.equals(localPackageName + ".action.BADGE_REPORT")) {
                refreshBadgeCount();
            } else if (action.equals(localPackageName + "iconClickUrl")) {
                // Handled exactly like the "dlPkg" case above: one debounced message 20.
                mHandler.removeMessages(20);
                mHandler.sendEmptyMessage(20);
            } else if ((localPackageName + ".action.refresh_all_ad").equals(action)) {
                // The banner refresh runs through ThreadUtil only if all three factories are
                // non-null. Otherwise message 69 is queued again after 300 ms, replacing any
                // pending one.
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
                refreshAppInfo();
            } else if (action.equals(localPackageName + ".b64.action.addList.done")) {
                int from = bcIntent.getIntExtra("from", -1);
                String pkgFromIntent = bcIntent.getStringExtra("pkg");
                int userId = bcIntent.getIntExtra("user", 0);
                Log.d("MainFragment", "boadcast .b64.action.addList.done from=" + from + ", " + pkgFromIntent + ", " + userId);

                // The tracker's pending entry is cleared and marked added only when it names the
                // same package as the broadcast.
                String pkgFromTracker = InstallTracker.getPendingPackage();
                if (TextUtils.equals(pkgFromTracker, pkgFromIntent)) {
                    InstallTracker.setPendingPackage("");
                    InstallTracker.getInstance(context).markAdded(userId, pkgFromTracker);
                }
                // Shows a four-second event with the app's label, package, uid and tracked path as
                // parameters.
                EventTracker.getInstance().builder()
                        .title("添加应用成功")
                        .duration(4000)
                        .content(InstallTracker.getLabel(context, pkgFromIntent, userId))
                        .params(ParamsHelper.getInstance().builder()
                                .put("pkg", pkgFromIntent)
                                .put("uid", "" + userId)
                                .put("path", InstallTracker.getInstance(context).getPath(userId, pkgFromIntent))
                                .build())
                        .show(context);
                // from 1 stops the recommendation animation; from 0 queues message 22 with the uid
                // and package, replacing any pending 22; other values do neither.
                if (bcIntent.getIntExtra("from", -1) == 1) {
                    if (adapter != null) {
                        adapter.stopRecAnim();
                    }
                } else if (bcIntent.getIntExtra("from", -1) == 0) {
                    mHandler.removeMessages(22);
                    Message msg = mHandler.obtainMessage();
                    msg.what = 22;
                    msg.arg1 = userId;
                    msg.obj = pkgFromIntent;
                    mHandler.sendMessage(msg);
                }
            } else if (action.equals(localPackageName + ".b64.action.stop.animation")) {
                // Stops the default animation and those for sources 1 and 2, then schedules
                // message 54 after 300 ms, dropping any earlier one.
                AnimationHelper.stopAnimation(context);
                AnimationHelper.stopAnimationFrom(context, 1);
                AnimationHelper.stopAnimationFrom(context, 2);
                mHandler.removeMessages(54);
                mHandler.sendEmptyMessageDelayed(54, 300);
            }
        }
    };

    /**
     * Each run posts message 1 to mHandler.
     */
    class MessageRunnable implements Runnable {

        @Override
        public void run() {
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Alternates homeKeyPressed on each home-key broadcast and refreshes icons only when it flips
     * to true: the first press refreshes, the second only resets, the third refreshes again.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(context.getPackageName() + ".homekey.pressed")) {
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

    /**
     * Forwards the chosen item together with its own uid to sendAppStatusMessage.
     */
    private class AppSelectCallback implements ItemCallback {
        @Override
        public void onAppSelected(AppItem item) {
            sendAppStatusMessage(item, item.getUid());
        }
    }

}
