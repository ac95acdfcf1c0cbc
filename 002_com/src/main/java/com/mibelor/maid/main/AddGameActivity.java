/*
 * Shows a list of installed apps that the user can add, split into a hot section of at most eight
 * entries and a name-sorted section with letter headers. Both sections come from
 * SearchGameListUtil, and any package it reports as already added is left out. Nearly all UI work
 * goes through one main-looper handler. Receivers, background tasks and onResume post refresh,
 * add-done, toast and retry messages to it. Tapping a row records the add source, then a
 * background task reports and broadcasts the chosen game and schedules MSG_ADD_DONE, which
 * dismisses dialogs and finishes the activity.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelor.maid.R;
import com.mibelor.maid.ActionState;
import com.mibelor.maid.AppChecker;
import com.mibelor.maid.AppDataManager;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.GameInfo;
import com.mibelor.maid.AppNameComparator;
import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.ServiceStarter;
import com.mibelor.maid.config.AppConfig;
import com.mibelor.maid.ad.CacheEntry;
import com.mibelor.maid.ad.AppListParser;
import com.mibelor.maid.ad.LowEndDeviceCheck;
import com.mibelor.maid.ad.PackageUtil;
import com.mibelor.maid.main.ad.VipChecker;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ChannelHelper;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.ViewUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.KeywordManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AddGameActivity extends BaseActivity implements ListRefreshNotifier.Callback {

    /**
     * Set on every onResume: true when the channel needs no permission check, otherwise the result
     * of PackageInfoCache.checkReadPermission.
     */
    private boolean canReadAppList;
    /**
     * True when the app list is readable but no cache exists yet; onResume then clears noRefresh
     * so a refresh is not skipped.
     */
    private boolean needGenerateCache;
    /**
     * Upper bound in milliseconds for waitedTime; loadAppList stops polling and refreshes once
     * waitedTime exceeds it.
     */
    final long maxWaitTime = 30000L;
    private boolean loaded = false;
    /**
     * Hidden in onCreate and made visible by the first refreshList, so the empty list is not shown
     * before data arrives.
     */
    private View listLayout;

    /**
     * Singleton holding download tasks; onCreate registers this activity as its callback so it can
     * call onRefresh.
     */
    CommonParams downloader;
    /**
     * Set after a MSG_REFRESH is handled; a true value makes the next onResume skip one refresh
     * and reset the flag to false.
     */
    public boolean noRefresh = false;

    /**
     * Grows by 1000 on each delayed retry in loadAppList and is not reset, so the wait limit spans
     * all retries of this activity instance.
     */
    long waitedTime = 0;


    private android.widget.TextView backText;
    private boolean addOtherRecomm = false;

    /**
     * Read from the intent only when the addOtherRecomm extra is true.
     */
    private ArrayList<String> defaultRecommList;

    /**
     * Paid or VIP status taken once in onCreate; downloadGame compares it with the current status
     * to detect a change during this screen.
     */
    private boolean hasPayPermission;

    /**
     * Entries for the name-sorted section: the common list after filtering, sorting and removing
     * packages already added.
     */
    private List<GameInfo> searchedList = new ArrayList<>();
    /**
     * Only packages found here get a download started in downloadGame.
     */
    private Map<String, GameInfo> gameMap = new HashMap<>();
    private Map<String, AppInfo> recommMap = new HashMap<>();
    /**
     * Static, so it is shared by every instance; onCreate clears it.
     */
    public static final LinkedList<String> pkgQueue = new LinkedList<>();
    private ArrayList<AppInfo> recommItems;

    /**
     * True only when the intent carried a "first_pkgs" extra; onDestroy resets it.
     */
    private boolean hasFirstPkgs;

    /**
     * Holds the filtered hot entries, capped at eight, that the adapter shows as its top section.
     */
    private List<GameInfo> commonList = new ArrayList<>();

    /**
     * Static and replaced in onCreate by the keywords from KeywordManager, so the latest
     * activity's value is seen everywhere.
     */
    public static String[] searchWords = PackageInfoCache.SEARCH_WORDS;

    public static final String[] defaultWords = AppConfig.DEFAULT_KEYWORDS;

    /**
     * Comma-split value of the "first_pkgs" extra, e.g. "a.b,c.d" gives two entries.
     */
    private String[] firstPkgs;

    private ListView gameListView;

    private GameListAdapter adapter = new GameListAdapter();

    private Context context;

    private HashMap<String, Integer> pkgIndexMap;

    private AppNameComparator nameComparator;

    private ProgressDialog progressDialog;

    private Toast toast;

    private static boolean initDone = false;

    private TextView noAppText;
    private View noAppLayout;

    private Map<String, Boolean> selectedMap = new HashMap<>();

    private AppDataManager appManager;

    private boolean backPressed;
    private int cachedCount;

    /**
     * When positive, getCount reports this instead of the list sizes, and the scroll listener
     * treats reaching the end as more to load.
     */
    private int totalCount;

    /**
     * Time of the last accepted tap, used by isRapidClick.
     */
    private long lastClickTime;

    private PackageManager packageManager;

    private long createTime;

    /**
     * The init-finish broadcast is acted on only while this is true; the receiver clears it on the
     * first match.
     */
    private boolean waitingInit = false;

    /**
     * Once true, refreshList no longer rebuilds the lists and getCount returns 0, which empties
     * the list view.
     */
    private boolean listDone = false;

    private boolean firstLoad = true;


    private int lastState = -1;

    /**
     * Static channel values written in onCreate; a row tap clears recommendations unless
     * channelType is nonzero and channelStatus is -1.
     */
    private static int channelType = 1;
    private static int channelStatus = -1;

    /**
     * Built lazily by showLoading and set back to null by dismissDialogs, so the next showLoading
     * builds a new dialog.
     */
    private Dialog loadingDialog = null;

    /**
     * Both threads are interrupted and dropped in onDestroy.
     */
    private Thread workerThread;
    private Thread scanThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        createTime = System.currentTimeMillis();
        // Window features must be requested before any content view is set, or the framework
        // throws, so this runs before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        firstLoad = true;
        backPressed = false;

        channelType = ChannelConfig.getChannelType(this);
        channelStatus = ChannelConfig.getChannelStatus(this);

        // Optional comma-separated package list passed by the caller.
        String pkgsStr = getIntent().getStringExtra("first_pkgs");
        if (pkgsStr != null) {
            firstPkgs = pkgsStr.split(",");
            hasFirstPkgs = true;
        } else {
            hasFirstPkgs = false;
        }
        appManager = AppDataManager.getInstance();
        nameComparator = new AppNameComparator();
        setContentView(R.layout.sd5);
        // Views must be looked up before setListeners attaches handlers to them.
        initViews();
        setListeners();
        if (listLayout != null) {
            listLayout.setVisibility(View.GONE);
        }

        addOtherRecomm = getIntent().getBooleanExtra("addOtherRecomm", false);
        if (addOtherRecomm) {
            defaultRecommList = getIntent().getStringArrayListExtra("DEFAULTRECOMM");
        }
        // Registered here and unregistered in onDestroy, which keeps the pair balanced for the
        // activity's lifetime.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galtenor.kxqp.action.init.finish");
        intentFilter.addAction("com.galtenor.kxqp.action.update.cacheap");
        registerReceiver(receiver, intentFilter);

        hasPayPermission = VipChecker.isVip(context) || VipChecker.isPaid(context);

        searchWords = KeywordManager.getInstance().getKeywords(context);

        // The queue is static, so entries left by an earlier instance are dropped here.
        pkgQueue.clear();
        downloader = CommonParams.getInstance();
        // Makes the downloader call onRefresh on this instance.
        downloader.setCallback(this);
        // Each callback posts to the main-looper handler, so refreshList touches views on the main
        // thread whichever thread reports completion.
        SearchGameListUtil.setCallback(new SearchGameListUtil.SearchDoneCallback() {
            @Override
            public void onHotListLoaded() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debug("AddGameActivity", "run: hotSearchDone");
                        refreshList();
                    }
                });

            }

            @Override
            public void onCommonListLoaded() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debug("AddGameActivity", "run: commonSearchDone");
                        refreshList();
                    }
                });

            }
        });

        // Both loads run off the main thread; their results come back through the callbacks above
        // and through onRefresh.
        ThreadUtil.runOnBackground(this::prepareSearchCache);
        ThreadUtil.runOnBackground(this::loadDownloads);
    }

    private void prepareSearchCache() {
        SearchGameListUtil.updateHotList(context);
        SearchGameListUtil.checkNeedRefreshCommonList(context);
    }

    private void loadDownloads() {
        downloader.loadTasks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the screen as visible while it is in front; onStop clears it.
        PackageUtils.setAddGameShowing(true);
        // Channels that need no permission check are treated as always able to read the app list.
        canReadAppList = ChannelConfig.needsPermissionCheck(this)
                ? PackageInfoCache.checkReadPermission(this, false, null)
                : true;
        needGenerateCache = canReadAppList && !PackageInfoCache.hasAppListCache(this);
        if (needGenerateCache) {
            noRefresh = false;
        }
        Log.d("AddGameActivity", "canReadAppList = " + canReadAppList + ", noRefresh = " + noRefresh
                + ", needGenerateCache = " + needGenerateCache);
        // With no readable list and nothing shown yet, falls back to loadAppList, which may poll
        // for the app-list directory.
        if (!canReadAppList && (searchedList == null || searchedList.isEmpty())) {
            loadAppList();
        }
        // Any queued resume message is removed before sending, so repeated resumes leave at most
        // one refresh queued.
        if (!noRefresh && canReadAppList) {
            Log.d("AddGameActivity", "MSG_ON_RESUME");
            handler.removeMessages(MSG_ON_RESUME);
            handler.sendEmptyMessage(MSG_ON_RESUME);
        } else {
            noRefresh = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        PackageUtils.setAddGameShowing(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press counts; auto-repeat events are ignored.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            backPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hasFirstPkgs = false;
        if (searchedList != null) {
            searchedList.clear();
        }
        if (gameMap != null) {
            gameMap.clear();
        }
        if (recommMap != null) {
            recommMap.clear();
        }
        if (commonList != null) {
            commonList.clear();
        }
        if (recommItems != null) {
            recommItems.clear();
        }
        if (pkgIndexMap != null) {
            pkgIndexMap.clear();
        }
        // Interrupting the workers and clearing handler messages below stops delayed retries and
        // add-done messages from running after destruction.
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }
        if (scanThread != null) {
            scanThread.interrupt();
            scanThread = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // The receiver is a final field set at construction, so this test always passes and the
        // registration from onCreate is undone.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Rebuilds both sections from SearchGameListUtil's current lists and hands them to the
     * adapter; after listDone it only updates the empty-state view.
     */
    private void refreshList() {
        commonList.clear();
        searchedList.clear();

        // Copies the lists so the filtering, sorting and sublisting below act on local lists
        // rather than on the ones SearchGameListUtil returns.
        List<GameInfo> hot = new ArrayList<>(SearchGameListUtil.getHotList());
        List<GameInfo> common = new ArrayList<>(SearchGameListUtil.getCommonList());
        PackageUtils.filterList(context, common);
        Collections.sort(common, nameComparator);
        if (listLayout != null) {
            listLayout.setVisibility(View.VISIBLE);
        }


        if (!listDone) {
            // Privacy setting, defaulting to true; when false the hot section stays empty.
            boolean pro = SpUtil.getBoolean(context, "app_info", "privacy_setting_status", true);

            if (pro) {
                PackageUtils.filterList(context, hot);
                // Caps the hot section at eight before added packages are removed, e.g. twelve hot
                // entries with two already added leave six rows.
                if (hot.size() > 8) {
                    hot = hot.subList(0, 8);
                }
                for (GameInfo gameInfo : hot) {
                    if (gameInfo != null) {
                        if (SearchGameListUtil.isAdded(context, gameInfo.packageName)) {
                        } else {
                            commonList.add(gameInfo);
                        }
                    }
                }
            } else {
                commonList.clear();
            }
            // The common list is filtered again after sorting; entries SearchGameListUtil reports
            // as added are then skipped.
            PackageUtils.filterList(context, common);
            LogUtil.debug("AddGameActivity", "handleMessage: searchedGameList=" + common.size());
            for (GameInfo gameInfo : common) {
                if (gameInfo != null) {
                    if (SearchGameListUtil.isAdded(context, gameInfo.packageName)) {
                    } else {
                        searchedList.add(gameInfo);
                    }
                }
            }

            // searchedList becomes the adapter's sorted section and commonList its hot section;
            // the adapter keeps its own copies.
            adapter.updateLists(searchedList, commonList);
            dismissDialogs();
        }
        // The empty view shows whenever both sections are empty, including after listDone.
        int count = searchedList.size() + commonList.size();
        if (noAppLayout != null) {
            noAppLayout.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        }

    }


    private android.widget.ImageView backIcon;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            // The init-finish action counts only while waitingInit is true; it cancels any
            // running-check poll and schedules add-done in 500 ms. An empty message has arg1 0, so
            // that message also finishes the activity.
            if (waitingInit && intent.getAction().equals("com.galtenor.kxqp.action.init.finish")) {
                waitingInit = false;
                String pkg = intent.getStringExtra("pkg");
                handler.removeMessages(MSG_CHECK_RUNNING);
                handler.removeMessages(MSG_ADD_DONE);
                handler.sendEmptyMessageDelayed(MSG_ADD_DONE, 500);
            } else if (intent.getAction().equals("com.galtenor.kxqp.action.update.cacheap")) {

                handler.removeMessages(MSG_ON_RESUME);
                handler.sendEmptyMessageDelayed(MSG_ON_RESUME, 0);
            }
        }
    };

    /**
     * MSG_ON_RESUME and MSG_REFRESH share the value 0, so a message sent under either name is
     * handled by the MSG_REFRESH case.
     */
    private static final int MSG_ON_RESUME = 0;
    private static final int MSG_REFRESH = 0;
    private static final int MSG_TOAST = 5;
    private static final int MSG_CHECK_RUNNING = 3;
    private static final int MSG_RETRY_INSTALL = 8;
    private static final int MSG_RETRIEVE_APP_LIST = 9;
    private static final int MSG_ADD_DONE = 1;
    private static final int MSG_NOTIFY_ADD_GAME = 6;
    /**
     * Same value as View.GONE, used for the empty view in the add-done case.
     */
    private final int goneVisibility = View.GONE;

    //加载中，转圈等待
    private ProgressBar loadingBar;

    /**
     * Bound to the main looper, so messages sent from background threads such as downloadGame are
     * handled on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    refreshList();
                    // Marks that a refresh just happened so the next onResume skips one more.
                    noRefresh = true;
                    break;
                // After this, listDone blocks further list rebuilds and getCount returns 0.
                case MSG_ADD_DONE:
                    dismissDialogs();
                    listDone = true;
                    if (noAppLayout != null) {
                        noAppLayout.setVisibility((searchedList.size() + commonList.size()) == 0
                                ? View.VISIBLE : goneVisibility);
                    }
                    // arg1 of 0 means success; any other value shows the add_fail string and
                    // leaves the activity open.
                    final int msgId = msg.arg1 == 0 ? R.string.add_success : R.string.add_fail;
                    String msgTxt = getResources().getString(msgId);
                    if (toast != null) {
                        toast.cancel();
                    }
                    if (msg.arg1 == 0) {
                        finishWithStats();
                    }
                    break;
                case MSG_NOTIFY_ADD_GAME:
                    String bundleid = (String) msg.obj;
                    // Broadcast action is this app's package name followed by "add_game", with the
                    // chosen package in the "pkg" extra.
                    Intent intent = new Intent(getPackageName() + "add_game");
                    intent.putExtra("pkg", bundleid);
                    sendBroadcast(intent);
                    break;

                case MSG_TOAST:
                    String text = (String) msg.obj;
                    if (text != null) {
                        Toast.makeText(AddGameActivity.this, text, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Polls every 10 seconds while the stored game process is alive, then schedules
                // add-done 500 ms after it is gone or when no package was given.
                case MSG_CHECK_RUNNING:
                    if (msg.obj != null && isGameRunning((String) msg.obj)) {
                        Message msg2 = handler.obtainMessage(MSG_CHECK_RUNNING);
                        msg2.obj = msg.obj;
                        handler.sendMessageDelayed(msg2, 10 * 1000);
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_ADD_DONE, 500);
                    }
                    break;
                case MSG_RETRY_INSTALL:
                    String title = ResUtil.getString(context, R.string.add_game_dialog);
                    String right = ResUtil.getString(context, R.string.add_dialog_sure);
                    boolean maleChannel = ChannelHelper.getInstance().isMaleChannel(context);
                    // On channels where isMaleChannel is true no cancel label is passed, so the
                    // dialog shows only the confirm button.
                    String left = maleChannel ? null : ResUtil.getString(context, R.string.dialog_cancel);
                    Dialog dialog = DialogBuilder.showSimpleDialog(context, title, maleChannel, left, right, new DialogBuilder.ClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // The confirm button opens an activity of this app by a fixed class
                            // name in a new task.
                            Intent intent = new Intent();
                            ComponentName cn = new ComponentName(getPackageName(), "com.mibelor.maid.icg52ewf.tev80j.psv08sj08bbit");
                            intent.setComponent(cn);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            overridePendingTransition(0, R.anim.slide_right_out);
                        }
                    });
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (dialog != null) {
                        // The dialog is shown only while the activity is not finishing, since
                        // showing a window for a finishing activity can fail.
                        if (context instanceof Activity && !((Activity) context).isFinishing()) {
                            dialog.show();
                        }
                    }
                    break;
                // Delayed retry posted by loadAppList while it waits for a pending package.
                case MSG_RETRIEVE_APP_LIST:
                    loadAppList();
                    break;
            }
        }
    };

    /**
     * Caches the row's child views on the row through setTag, so a recycled row skips
     * findViewById.
     */
    class ViewHolder {
        TextView headerText;
        View headerLayout;
        View header2Layout;
        TextView header2Text;
        ImageView icon;
        TextView nameText;
        View itemLayout;
        View divider;
        View addButton;
    }

    /**
     * Rejects taps within 1000 ms of the last accepted one; the time is recorded only for accepted
     * taps. E.g. taps at t, t+600 and t+1200: the second is rejected (600 < 1000), the third
     * accepted (1200 since t).
     */
    private boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = currentTime;
        return false;

    }


    /**
     * Positions 0 to hotList.size()-1 show hot entries, and later positions show sectionList
     * entries offset by the hot count. Letter headers are found by comparing first characters of
     * sort keys.
     */
    private class GameListAdapter extends BaseAdapter implements SectionIndexer {

        List<GameInfo> sectionList = new ArrayList<>();
        List<GameInfo> hotList = new ArrayList<>();

        /**
         * Copies both lists, so later changes to the activity's lists don't reach the adapter
         * until the next call.
         */
        protected void updateLists(List<GameInfo> secitonList, List<GameInfo> hotList) {
            this.sectionList = new ArrayList<>(secitonList);
            this.hotList = new ArrayList<>(hotList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A finished add empties the list regardless of its contents.
            if (listDone) {
                return 0;
            }
            return totalCount > 0 ? totalCount : sectionList.size() + hotList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            final String pkgName = getPackageName();
            // The package manager is fetched once on first bind and reused for icon loading.
            if (packageManager == null) {
                packageManager = getPackageManager();
            }
            ViewHolder holder;
            // A row is inflated only when none is recycled; otherwise its cached holder is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.tx2, null);
                holder = new ViewHolder();
                holder.headerLayout = convertView.findViewById(R.id.game_item_header_layout);
                holder.headerText = (TextView) convertView.findViewById(R.id.game_item_header);
                holder.itemLayout = convertView.findViewById(R.id.game_item_ll);
                holder.header2Layout = convertView.findViewById(R.id.game_item_header2_layout);
                holder.header2Text = (TextView) convertView.findViewById(R.id.game_item_header2);

                holder.icon = (ImageView) convertView.findViewById(R.id.add_game_iv);
                holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.default_icon));
                holder.nameText = (TextView) convertView.findViewById(R.id.add_game_tv);
                holder.addButton = convertView.findViewById(R.id.add_game_btn);
                holder.divider = convertView.findViewById(R.id.list_divider);
                convertView.setTag(holder);

                ViewUtil.applyBackground(holder.itemLayout, ResUtil.getDrawable(context, R.drawable.ga8), "itemLl");
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (position < hotList.size()) {      //热门游戏列表
                GameInfo gameInfo = hotList.get(position);
                // Only the first hot row shows the secondary header with the hot-app title; every
                // other hot row hides both headers.
                if (position == 0) {             //当为热门列表的第一项时，将其标记为该列表的标题
                    holder.headerLayout.setVisibility(View.GONE);
                    holder.header2Layout.setVisibility(View.VISIBLE);
                    String hotAppTitle = getResources().getString(R.string.hot_app);
                    holder.header2Text.setText(hotAppTitle);
                } else {  //中间的项不显示标题
                    holder.header2Layout.setVisibility(View.GONE);
                    holder.headerLayout.setVisibility(View.GONE);
                }


                // Every hot row but the last gets a divider, so the hot section has no divider
                // before the sorted section.
                if (position < hotList.size() - 1) {
                    holder.divider.setVisibility(View.VISIBLE);
                } else {
                    holder.divider.setVisibility(View.GONE);
                }
                // Loads the icon once and stores it on the GameInfo, trying the package cache
                // first and then the package manager; on any failure the icon stays null and is
                // looked up again on the next bind.
                if ((hotList.get(position).icon) == null) {
                    try {
                        PackageInfo info = PackageInfoCache.getPackageInfo(hotList.get(position).packageName);
                        if (info == null) {
                            info = packageManager.getPackageInfo(hotList.get(position).packageName, 0);
                        }
                        if (info != null) {
                            hotList.get(position).icon = info.applicationInfo.loadIcon(packageManager);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                holder.icon.setImageDrawable(hotList.get(position).icon);
                holder.nameText.setText(hotList.get(position).name);

            } else {                     //热门游戏下方的即A~Z列表
                // Converts the list position into an index in sectionList, e.g. with three hot
                // rows position 5 maps to index 2.
                int location = position - hotList.size();
                GameInfo gameInfo = sectionList.get(location);
                int section = getSectionForPosition(location);
                int nexSeciont = getSectionForPosition(location + 1);
                // A row starts a letter group when it is the first sectionList entry whose
                // upper-cased first character equals its own section code; that row shows the
                // letter header.
                if (location == getPositionForSection(section)) {   //当A,B,C...等列表头处，将其标记为列表的标题
                    if (location == 0) {
                        holder.headerLayout.setVisibility(View.VISIBLE);
                        holder.header2Layout.setVisibility(View.GONE);
                        holder.headerText.setText(gameInfo.getSortKey().substring(0, 1));
                        // The count text says all apps when there is no hot section and other apps
                        // otherwise, e.g. "(12)" for twelve sorted entries.
                        if (hotList.size() == 0) {          //当没有热门游戏时，显示所有应用
                            String all_app = getResources().getString(R.string.all_app);
                            holder.header2Text.setText(all_app + "(" + sectionList.size() + ")");
                        } else {                            //当有热门游戏时，显示其它应用
                            String other_app = getResources().getString(R.string.other_app);
                            holder.header2Text.setText(other_app + "(" + sectionList.size() + ")");
                        }
                    } else {
                        holder.headerLayout.setVisibility(View.VISIBLE);
                        holder.header2Layout.setVisibility(View.GONE);
                        holder.headerText.setText(gameInfo.getSortKey().substring(0, 1));
                    }
                } else {    //当不是列表头时（即A,B,C等下的样式也可以是汉字），让其不显示
                    holder.headerLayout.setVisibility(View.GONE);
                    holder.header2Layout.setVisibility(View.GONE);
                }

                // The divider shows only when a next row exists and does not start a new letter
                // group; the last row gets -1 from getSectionForPosition and so no divider.
                if (nexSeciont >= 0 && getPositionForSection(nexSeciont) != (location + 1)) {
                    holder.divider.setVisibility(View.VISIBLE);
                } else {
                    holder.divider.setVisibility(View.GONE);
                }
                if ((sectionList.get(location).icon) == null) {
                    try {
                        PackageInfo info = PackageInfoCache.getPackageInfo(sectionList.get(location).packageName);
                        if (info == null) {
                            info = packageManager.getPackageInfo(sectionList.get(location).packageName, 0);
                        }
                        if (info != null) {
                            sectionList.get(location).icon = info.applicationInfo.loadIcon(packageManager);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                holder.icon.setImageDrawable(sectionList.get(location).icon);
                holder.nameText.setText(sectionList.get(location).name);
            }


            // With the button not clickable, taps on it are not consumed there and reach the row's
            // listener.
            holder.addButton.setClickable(false);
            // A new listener is set on every bind because it captures this row's current position.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isRapidClick()) {
                        return;
                    }
                    // Resolves the entry with the same hot/sorted split as getView.
                    GameInfo gameInfo = position < hotList.size() ? hotList.get(position) : sectionList
                            .get(position - hotList.size());
                    // Re-registers this activity as the downloader callback, since another screen
                    // may have replaced it.
                    CommonParams.getInstance().setCallback(AddGameActivity.this);
                    // Except when channelType is nonzero and channelStatus is -1, empties the
                    // shared recommendation list and records that in preferences.
                    if (!(channelType != 0 && channelStatus == -1)) {
                        List<GameInfo> recommApps = AppAdapter.recommNum;
                        if ((recommApps != null) && (recommApps.size() > 0)) {
                            recommApps.clear();
                            AppAdapter.recommNum = recommApps;
                        }
                        SpUtil.putBoolean(context, "has_delete_recomm_mm", "has_delete_recomm_mm", true);
                    }
                    startGame(gameInfo);

                }
            });

            return convertView;
        }

        /**
         * Linear scan for the first entry whose upper-cased first sort-key character equals the
         * code, e.g. 66 for 'B'; returns -1 when none matches.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            for (int i = 0; i < sectionList.size(); i++) {
                if (sectionList.get(i).getSortKey().toUpperCase().charAt(0) == sectionIndex) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Section code is the first sort-key character as an int, or -1 for an index past the end,
         * which getView uses to mark the last row.
         */
        @Override
        public int getSectionForPosition(int position) {
            if (position < sectionList.size()) {
                return sectionList.get(position).getSortKey().charAt(0);
            } else {
                return -1;
            }
        }

        @Override
        public Object[] getSections() {
            return null;
        }

    }


    /**
     * Records the add source as 6 when the install tracker is active and 3 otherwise, and resets
     * the install state to pending before the download work starts.
     */
    private void startGame(GameInfo gameInfo) {
        if (gameInfo == null) {
            return;
        }
        if (InstallTracker.isActive()) {
            InstallResultReporter.report(gameInfo.packageName, context, 6);
            InstallTracker.setSource(6);
            InstallTracker.setPackageName(gameInfo.packageName);
        } else {
            InstallResultReporter.report(gameInfo.packageName, context, 3);
            InstallTracker.setSource(3);
            InstallTracker.setPackageName(gameInfo.packageName);
        }
        InstallState.reset();
        InstallState.setPending(true);
        InstallTracker.setPackageName(gameInfo.packageName);
        downloadGame(gameInfo);
    }


    /**
     * Runs on a background thread; UI follow-up goes through handler messages, which the main
     * looper handles.
     */
    private void downloadGame(final GameInfo gameInfo) {
        ThreadUtil.runOnBackground(new Runnable() {

            @Override
            public void run() {
                try {
                    String path = PackageUtils.getInstance().getSavePath(gameInfo.packageName);
                    // Only packages in gameMap get a download, with type 5, category 0 and the
                    // save path from PackageUtils.
                    if (gameMap.containsKey(gameInfo.packageName)) {
                        Map<String, String> map = new HashMap<>();
                        final String GAMETYPE = "gtype";
                        final String CATEGORYID = "cid";
                        final String SAVEPATH = "savepath";
                        map.put(GAMETYPE, String.valueOf(5));
                        map.put(CATEGORYID, String.valueOf(0));
                        map.put(SAVEPATH, path);
                        downloader.startDownload(gameInfo.gameId, gameInfo.packageName, map, downloader.getDownloadListener());
                    }
                    // Builds "package/versionName", e.g. "a.b/1.2"; when the lookup throws, the
                    // value stays null and the plain package name is reported.
                    String pkgAndVersionCode = null;
                    try {
                        PackageInfo packageInfo = PackageInfoCache.getPackageInfo(gameInfo.packageName);
                        if (packageInfo == null) {
                            packageInfo = getPackageManager().getPackageInfo(gameInfo.packageName, 0);
                        }
                        pkgAndVersionCode = gameInfo.packageName + ((packageInfo != null) ? ("/" + packageInfo.versionName) : "");
                    } catch (Exception e) {
                    }
                    downloader.reportAction(pkgAndVersionCode == null ? gameInfo.packageName : pkgAndVersionCode, CommonParams.ACTION_TYPE_ADD);
                    Intent it = new Intent(getPackageName() + CommonParams.ACTION_GAME_ADDED);

                    if (LowEndDeviceCheck.isLowEnd(AddGameActivity.this)) {
                        it.putExtra("type", CommonParams.TYPE_LOW_END);
                    } else {
                        it.putExtra("type", CommonParams.TYPE_NORMAL);
                    }
                    // The "pay" extra uses the current paid or VIP status, not the snapshot from
                    // onCreate.
                    it.putExtra("pay", VipChecker.isPaid(AddGameActivity.this) || VipChecker.isVip(AddGameActivity.this));
                    it.putExtra("game", AppItemFactory.serialize(gameInfo));
                    boolean vip = VipChecker.isVip(context) || VipChecker.isPaid(context);
                    // Turns off the VIP notice when the user gained paid or VIP status after this
                    // screen opened.
                    if (vip && !hasPayPermission) {
                        ActionState.vipNoticeEnabled = false;
                    }
                    sendBroadcast(it);
                    // Sends the add-game broadcast message first, then add-done with arg1 0, which
                    // finishes the activity on the main thread.
                    handler.removeMessages(MSG_NOTIFY_ADD_GAME);
                    Message message = handler.obtainMessage(MSG_NOTIFY_ADD_GAME);
                    message.obj = gameInfo.packageName;
                    handler.sendMessage(message);
                    handler.removeMessages(MSG_ADD_DONE);
                    Message newMsg = handler.obtainMessage(MSG_ADD_DONE);
                    newMsg.arg1 = 0;
                    handler.sendMessageDelayed(newMsg, 0);
                    // For this one named package, when it is not installed, it is handed to
                    // AutoInstallManager together with a connectivity-action intent.
                    if (gameInfo.packageName.equals("com.tencent.mm")) {
                        if (!AppChecker.isInstalled(context, "com.tencent.mm")) {
                            ArrayList<String> pkgList = new ArrayList<String>();
                            Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
                            pkgList.add("com.tencent.mm");
                            AutoInstallManager.getInstance().dispatch(intent, pkgList);
                        }
                    }
                    // The filter list applies only around this update check and is cleared right
                    // after it.
                    List<String> filterList = new ArrayList<>();
                    filterList.add(gameInfo.packageName);
                    AppUpdateChecker.getInstance(context).setFilterList(filterList);

                    ServiceStarter.startForPackage(context, gameInfo.packageName);
                    AppUpdateChecker.getInstance(context).checkUpdate(context, false);
                    AppUpdateChecker.getInstance(context).setFilterList((List<String>) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets the "isFilter" flag in the shared "statistics" preferences before closing;
     * multi-process mode is added on API 11 and above, and commit writes synchronously before
     * finish runs.
     */
    private void finishWithStats() {
        getSharedPreferences("statistics", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_PRIVATE
                | Context.MODE_MULTI_PROCESS).edit().putBoolean("isFilter", true).commit();
        finish();
        overridePendingTransition(0, R.anim.zoom_out);
    }

    private void initViews() {

        backText = (TextView) this.findViewById(R.id.add_game_tv_back);
        LinearLayout addMainLayout = (LinearLayout) findViewById(R.id.add_main_layout);
        String widgetKey0 = "add_main_layout";
        int paramsId0 = R.color.add_game_full_bg_color;
        int color0 = ResUtil.getColor(context, paramsId0);
        ViewUtil.applyBackgroundColor(addMainLayout, color0, widgetKey0);
        backIcon = (ImageView) this.findViewById(R.id.iv_back);
        backIcon.setImageDrawable(getResources().getDrawable(R.drawable.lt1));

        noAppText = (TextView) findViewById(R.id.add_game_no_apk_text);
        noAppText.setText(R.string.no_installed_app);
        noAppLayout = findViewById(R.id.add_game_no_apk_layout);

        //loading
        loadingBar = findViewById(R.id.add_game_loading_progressBar);
        loadingBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.kk9));

        // The adapter is attached once here; later data changes go through updateLists.
        gameListView = (ListView) findViewById(R.id.add_game_lv);
        gameListView.setAdapter(adapter);


        listLayout = findViewById(R.id.add_game_list_layout);

    }

    private void setListeners() {
        if (backIcon != null) {
            backIcon.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backPressed = true;
                    finishWithStats();
                }
            });
        }
        // When scrolling stops on the last row and totalCount is positive, shows a loading toast
        // once for each new last position and offset; any other stop resets the tracking.
        gameListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            int lastPosition = 0;
            int lastY = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == (view.getCount() - 1) && totalCount > 0) {
                        View v = view.getChildAt(view.getChildCount() - 1);
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        int y = location[1];
                        // Both the last visible position and its on-screen y must differ from the
                        // previous toast, so stopping again at the same spot shows no repeat.
                        if (view.getLastVisiblePosition() != lastPosition && lastY != y) {
                            String tmp = view.getContext().getResources().getString(R.string.loading);
                            Toast.makeText(view.getContext(), tmp, Toast.LENGTH_SHORT).show();
                            lastPosition = view.getLastVisiblePosition();
                            lastY = y;
                            return;
                        }
                    }
                }
                lastPosition = 0;
                lastY = 0;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onRefresh() {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 0);
        dismissDialogs();
    }

    /**
     * Builds the dialog once and reuses it until dismissDialogs clears it; the back key is
     * consumed and outside touches do not close it, so only code dismisses it.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dz7, null, false);
            ImageView iv_loading = (ImageView) view.findViewById(R.id.custom_progress_dialog_img);
            iv_loading.setImageDrawable(getResources().getDrawable(R.drawable.ly5));
            iv_loading.startAnimation(AnimationUtils.loadAnimation(this, R.anim.progress_animator));
            TextView tv = (TextView) view.findViewById(R.id.progress_note);
            tv.setText(R.string.loading3);
            loadingDialog = new Dialog(this, R.style.custom_dialog_theme);
            loadingDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.eh8));
            loadingDialog.setContentView(view);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK ? true : false;
                }
            });
            final LinearLayout llMoreInfo = (LinearLayout) view.findViewById(R.id.ll_more_info);
            final ImageView ivMoreInfo = (ImageView) view.findViewById(R.id.iv_more_info);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Cancels and drops both dialogs, so the next showLoading builds a new one.
     */
    private void dismissDialogs() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }

        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }

    }

    /**
     * Reads the game process id stored under "currentGameProcess" (0 when absent) and reports true
     * when any running process has that pid.
     */
    public boolean isGameRunning(String pkg) {
        int pid = getSharedPreferences("gameInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)
                .getInt("currentGameProcess", 0);
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
        for (Iterator<ActivityManager.RunningAppProcessInfo> iterator = apps.iterator(); iterator.hasNext(); ) {
            ActivityManager.RunningAppProcessInfo appInfo = iterator.next();
            if (pid == appInfo.pid) {
                return true;
            }
        }
        return false;
    }

    /**
     * Once waitedTime passes maxWaitTime, drops the pending package and refreshes. If the app-list
     * directory exists, extracts entry 3 of the first parser found in this app's APK. Otherwise it
     * refreshes at once when no package is pending, or shows loading and retries in 1000 ms. E.g.
     * on call n waitedTime is (n-1)*1000, so the 32nd call is the first to exceed 30000.
     */
    private void loadAppList() {
        if (waitedTime > maxWaitTime) {
            if (!TextUtils.isEmpty(PackageInfoCache.getPendingPackage(this))) {
                PackageInfoCache.clearPendingPackage(this);
            }
            onRefresh();
        } else {
            String appListPath = FileHelper.getAppListRoot(this) +
                    PackageInfoCache.getFileName(this, "_applist");
            File appListDir = new File(appListPath);
            if (appListDir.exists() && appListDir.isDirectory()) {
                String apkPath = PackageUtil.getApkPath(this);
                ArrayList<AppListParser> parsers = AppListParser.parse(apkPath);
                if (parsers != null && !parsers.isEmpty()) {
                    AppListParser parser = parsers.get(0);
                    CacheEntry entry = parser.getEntry(3);
                    if (entry != null) {
                        FileHelper.extractAppList(apkPath, appListPath, entry.getEntryName(), entry.getOffset(), this, 0, false,
                                entry.getOutputPath(this), entry.getLength());
                    }
                }
            } else {
                Log.e("AddGameActivity", appListDir.getAbsolutePath() + " is not exists");
                if (TextUtils.isEmpty(PackageInfoCache.getPendingPackage(this))) {
                    onRefresh();
                } else {
                    showLoading();
                    handler.sendEmptyMessageDelayed(MSG_RETRIEVE_APP_LIST, 1000);
                    waitedTime += 1000;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishWithStats();
    }
}
