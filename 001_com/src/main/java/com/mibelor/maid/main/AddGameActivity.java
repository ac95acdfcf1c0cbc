/*
 * Lists the apps installed on the device that can be added to the host, with a "recommended"
 * section of at most eight whitelisted packages first and an alphabetical section of all other
 * apps, each letter group under its own header. onResume picks the route: a first full scan
 * through generateCacheApps, or a MSG_REFRESH that makes refreshAppCache read cache_list.config on
 * a background thread and then run searchLocalApps. The scan threads fill otherApps, recommApps
 * and installedMap, which the UI thread also reads, and report to the handler with
 * MSG_UPDATE_PENDING (partial counts) and MSG_UPDATE_FINISH (final list). Tapping a row checks b64
 * compatibility, then launchGame and launchGameThread register the package, broadcast a game
 * intent and post MSG_LOAD_FINISH, which closes the activity through finishAndFilter. Flags such
 * as resultReady, exiting, checking and pendingCount are shared between those threads and the
 * handler and decide what the adapter shows.
 */
package com.mibelor.maid.main;

import android.annotation.SuppressLint;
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
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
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

import com.mibelor.maid.VersionManager;
import com.mibelor.maid.AnimationFlags;
import com.mibelor.maid.PinyinHelper;
import com.mibelor.maid.AppInfo;
import com.mibelor.maid.pay.PayUtil;
import com.mibelor.maid.pay.ActivityComponent;
import com.mibelor.maid.pay.BasePromptRouter;
import com.mibelor.maid.pay.MinifyHelper;
import com.mibelor.maid.pay.PayPathHelper;
import com.mibelor.maid.pay.NotchUtils;
import com.mibelor.maid.pay.BitmapLoader;
import com.mibelor.maid.AppNameComparator;
import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.main.PackageLists;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.stats.GameStats;
import com.galtenor.kxqp.info.PhoneInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Also a DismissNotifier listener, so an external dismiss lands in onDismiss and restarts the
 * refresh.
 */
public class AddGameActivity extends StatusBarActivity implements DismissNotifier.DismissListener {

    private static final String TAG = "AddGameActivity";

    /**
     * Codes for the handler's switch; each names one branch of handleMessage, and senders remove
     * any queued copy before posting so that only one of a kind waits at a time.
     */
    private static final int MSG_REFRESH = 0;
    private static final int MSG_LOAD_FINISH = 1;
    private static final int MSG_UPDATE_FINISH = 2;
    private static final int MSG_CHECK_GAME = 3;
    private static final int MSG_UPDATE_PENDING = 4;
    private static final int MSG_SHOW_TOAST = 5;
    private static final int MSG_NEED_DOWNLOAD_APP = 6;
    private static final int MSG_SHOW_PAY_DIALOG = 8;
    private static final int MSG_LOAD_APPS_FINISH = 9;

    /**
     * Static, so it is shared by every instance; tryAddWhiteList fills it up to maxSize entries
     * and onCreate empties it, which starts the eight-entry cap fresh for each new screen.
     */
    public static final LinkedList<String> addedWhiteList = new LinkedList<String>();
    /**
     * Starts as the default list and is replaced in onCreate by RecommendListUtil's list; both
     * scans walk it first to build the recommended section.
     */
    public static String[] whitePkgs = AppLaunchHelper.defaultWhitePkgs;
    /**
     * Consulted only when the "black_list" preference is absent, and then only by exact package
     * match.
     */
    public static final String[] blackPkgs = PackageLists.BLACK_PKGS;

    /**
     * Static guard so that a refreshAppCache thread started by one instance blocks a second one
     * from any instance until the first thread clears it at its end.
     */
    private static boolean updatingCache = false;
    /**
     * Both are read in onCreate; on a row click, mode 0 or any flag other than -1 empties
     * AppShortcutGridAdapter.recommNum before launching.
     */
    private static int recommMode = 1;
    private static int recommFlag = -1;

    private ImageView backIcon;
    private TextView backText;
    private ListView listView;
    private View listLayout;
    /**
     * Created with the activity but attached to listView only when the first MSG_UPDATE_PENDING or
     * MSG_UPDATE_FINISH arrives.
     */
    private AppListAdapter adapter = new AppListAdapter();
    private View emptyLayout;
    private ProgressBar loadingBar;
    private TextView emptyText;
    private ProgressDialog progressDialog;
    /**
     * Time of the last accepted click; isClickTooFast compares against it with a 1000 ms window.
     */
    private long lastClickTime;
    private Context appContext;
    private PinyinHelper pinyinHelper;
    private AppNameComparator nameComparator;
    private PackageManager packageManager;

    /**
     * Cap on recommended entries: once addedWhiteList holds eight packages, further whitelist
     * matches fall through to the other-apps section.
     */
    private final int maxSize = 8;

    /**
     * True while a cache scan thread runs; refreshAppCache parses and regenerates the cache only
     * when it is false.
     */
    private boolean checking = false;

    /**
     * Upper bound for loadAppsWithRetry; each retry adds 1000 to waitedMillis, so with 30000 as
     * the limit the 31st retry pushes it to 31000 and the next call gives up.
     */
    final long maxWaitMillis = 30 * 1000;
    /**
     * One-shot skip flag: MSG_UPDATE_FINISH sets it, and the next onResume consumes it without
     * refreshing, unless a first cache generation is still needed.
     */
    public boolean noRefresh = false;
    long waitedMillis = 0;

    private Toast toast;

    /**
     * Called after every MSG_UPDATE_FINISH when it is not null.
     */
    private OnFinishCallback finishCallback;

    /**
     * Recomputed in each onResume: true when the cache has not been generated yet and the app list
     * can be read; generateCacheApps clears it after its one full pass.
     */
    private boolean needGenerateCache;

    /**
     * Result of the app-list permission check in onResume, or true when the config says no check
     * is needed.
     */
    private boolean canReadAppList;

    /**
     * Both come from the launching intent; packages in defaultRecomm are kept out of both
     * sections.
     */
    private boolean addOtherRecomm = false;
    private ArrayList<String> defaultRecomm;

    /**
     * Alphabetical section; scans overwrite its slots in place from index 0 and MSG_UPDATE_FINISH
     * trims whatever is left past addedCount.
     */
    private List<AppInfo> otherApps = new ArrayList<AppInfo>();
    /**
     * Packages the host already has, keyed by package name; the host's own package is stored with
     * a null value so every scan skips it.
     */
    private Map<String, AppInfo> installedMap = new HashMap<String, AppInfo>();
    /**
     * Filled from the XML cache file by loadCacheConfig and read by searchLocalApp to prefer
     * cached names and icons over live PackageManager data.
     */
    private Map<String, CacheAppInfo> cacheAppMap = new HashMap<String, CacheAppInfo>();
    /**
     * Recommended section; shown above otherApps, and its first row carries the "hot_app" header.
     */
    private List<AppInfo> recommApps = new ArrayList<AppInfo>();

    /**
     * Whether cache_list.config existed when refreshAppCache last checked; it picks
     * searchLocalAppNew over searchLocalApp and, in the latter, whether live icons are loaded
     * during the scan.
     */
    private boolean cacheFileExists;
    /**
     * Parsed from the comma-separated "first_pkgs" extra, so "a.b,c.d" gives two entries; packages
     * listed here are kept out of both sections.
     */
    private String[] firstPkgs;
    /**
     * cacheList is the parsed and filtered cache and cacheIndex maps each package name to its
     * position there; both are rebuilt together by parseCacheConfig.
     */
    private ArrayList<CacheAppInfo> cacheList;
    private HashMap<String, Integer> cacheIndex;
    private Map<String, Boolean> pendingMap = new HashMap<String, Boolean>();
    /**
     * The receiver handles the init-finish broadcast only while this is true, and clears it on the
     * first such broadcast.
     */
    private boolean waitInitFinish = false;
    /**
     * Shared between the scans, the handler and the adapter: while true the adapter reports zero
     * rows, and a change from false to true in the middle of searchLocalApp makes that scan post
     * MSG_UPDATE_PENDING with 0 and stop.
     */
    private boolean resultReady = false;
    /**
     * Lets the preference check and queryAppList at the end of the refresh thread run only on the
     * first refresh after onCreate.
     */
    private boolean firstCreate = true;
    private int cachedCount = -1;
    private Dialog loadingDialog = null;
    /**
     * Row count to show while a scan is still running; the adapter returns it in place of the list
     * sizes when it is above zero, and MSG_UPDATE_FINISH resets it to 0.
     */
    private int pendingCount = 0;

    /**
     * Number of otherApps slots written by the current scan; slots at or past this index are stale
     * and are removed in MSG_UPDATE_FINISH.
     */
    private int addedCount = 0;
    private long startTime;
    /**
     * Set by the back key or back icon so that scan loops break early; each scan clears it again
     * when it ends.
     */
    private boolean exiting = false;
    private boolean hasFirstPkgs = false;

    /**
     * Paid or VIP status as it stood in onCreate; launchGameThread compares it to the current
     * status to spot a change made meanwhile.
     */
    private boolean payFlag;
    /**
     * App whose launch waits for a permission grant; onRequestPermissionsResult retries it.
     */
    private AppInfo pendingApp;
    VersionManager versionManager;
    /**
     * Both threads are kept so onDestroy can interrupt them and drop the references.
     */
    private Thread cacheThread = null;
    private Thread installThread = null;

    /**
     * Views of one list row, found once per inflated row and stored as the row's tag so that
     * recycled rows skip the lookups.
     */
    class ViewHolder {
        View headerLayout;
        View header2Layout;
        View itemLayout;
        TextView headerText;
        TextView header2Text;
        ImageView iconView;
        TextView nameText;
        View addButton;
        View divider;
        View topFill;
        View header2FillBottom;
        View header2FillTop;
    }

    /**
     * Sets up the screen before any scan: the stat report runs first, and requestWindowFeature has
     * to come before setContentView or the platform rejects it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatReporter.report(getApplicationContext(), "460", "app_add_f000", "1");
        startTime = System.currentTimeMillis();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        appContext = this;

        firstCreate = true;

        exiting = false;

        recommMode = AppConfig.getRecommMode(this);

        recommFlag = AppConfig.getRecommFlag(this);

        // Without the extra, firstPkgs stays null, and isInRecommendList then falls back to
        // defaultRecomm.
        String stringExtra = getIntent().getStringExtra("first_pkgs");
        if (stringExtra != null) {
            firstPkgs =  stringExtra.split(",");
            hasFirstPkgs = true;
        } else {
            hasFirstPkgs = false;
        }

        pinyinHelper = PinyinHelper.getInstance();
        nameComparator = new AppNameComparator();
        getPackageName();

        // The layout is looked up by name; initViews and setListeners must run after it because
        // they find views in it.
        setContentView(ResourceUtil.inflateLayout(appContext, "add_game_main"));
        initViews();
        setListeners();
        // The list stays hidden until the first update message makes it visible.
        if (listLayout != null) {
            listLayout.setVisibility(View.GONE);
        }

        addOtherRecomm = getIntent().getBooleanExtra("addOtherRecomm", false);
        if (addOtherRecomm) {
            defaultRecomm = getIntent().getStringArrayListExtra("DEFAULTRECOMM");
        }

        // Registered here and unregistered in onDestroy; one action closes the add flow, the other
        // asks for a refresh.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galtenor.kxqp.action.init.finish");
        filter.addAction("com.galtenor.kxqp.action.update.cacheap");
        registerReceiver(initReceiver, filter);

        payFlag = PayUtil.isVip(appContext) || PayUtil.isPaid(appContext);

        // The whitelist is reloaded and the static added list cleared together, so the eight-entry
        // cap counts only this screen's matches.
        whitePkgs = RecommendListUtil.getInstance().getWhiteList(appContext);
        addedWhiteList.clear();
    }

    /**
     * Decides each time the screen comes back whether to run a first full cache scan, a normal
     * refresh, or nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with setForeground(false) in onStop.
        ApkUtils.setForeground(true);

        if (AppConfig.needCheckAppList(this)) {
            canReadAppList =
                    AppLaunchHelper.checkAppListPermission(this, false,
                            null);
        } else {
            canReadAppList = true;
        }

        // A first cache generation is needed only when it has not been recorded as done and the
        // installed list can be read; in that case any pending one-shot skip is overridden.
        needGenerateCache = !AppLaunchHelper.isCacheGenerated(this)
                && canReadAppList;
        if (needGenerateCache) {
            noRefresh = false;
        }
        Log.d(TAG, "canReadAppList = " + canReadAppList + ", noRefresh = " + noRefresh + ", needGenerateCache = " + needGenerateCache);
        // Without list access the guideline and retry flow starts, but only if nothing has been
        // loaded yet.
        if (!canReadAppList) {
            if (otherApps == null || otherApps.isEmpty()) {
                loadAppsWithRetry();
            }
        }
        // Three outcomes: skip once (clearing noRefresh) or skip when the list cannot be read;
        // show the loading dialog and run generateCacheApps, whose end posts MSG_UPDATE_FINISH; or
        // post MSG_REFRESH so refreshAppCache starts its thread from the UI thread.
        if (noRefresh || !canReadAppList) {
            noRefresh = false;
        } else {
            if (needGenerateCache) {
                if (versionManager == null) {
                    versionManager = VersionManager.getInstance();
                    versionManager.init(this);
                }

                showLoadingDialog();

                Log.d(TAG, "show checkCache");

                generateCacheApps();
            } else {
                Log.d(TAG, "MSG_ON_RESUME");
                // Removing first collapses several quick resumes into one queued refresh.
                handler.removeMessages(MSG_REFRESH);
                handler.sendEmptyMessageDelayed(MSG_REFRESH, 0);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApkUtils.setForeground(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held key sets exiting, which stops running scans; the key is
        // still passed to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            exiting = true;
            ExitManager.getInstance().onExit(this, true);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the UI thread from MSG_REFRESH and returns at once while another refresh thread is
     * active.
     */
    private void refreshAppCache() {
        Log.d(TAG, "doInOnResume mUpdating = " + updatingCache);
        if (updatingCache) {
            return;
        }
        updatingCache = true;

        if (versionManager == null) {
            versionManager = VersionManager.getInstance();
            versionManager.init(this);
        }

        // Background work: with a cache file and no scan running, it parses cacheList and
        // cacheIndex and starts generateCacheApps on yet another thread to add newly installed
        // apps; otherwise it reads the XML cache into cacheAppMap. Either way searchLocalApps then
        // builds the lists and MSG_UPDATE_FINISH shows them.
        cacheThread = new Thread() {
            @Override
            public void run() {
                String cacheConfigPath = versionManager.getDefaultRootPath() + "game_res/3rd/config/cache_list.config";
                File cacheConfigFile = new File(cacheConfigPath);
                cacheFileExists = cacheConfigFile.exists();
                Log.d(TAG, "isExitCache = " + cacheFileExists + ", isChecking = " + checking);
                // checking is set before parsing so that a second refresh arriving now takes the
                // else branch instead of starting another generation.
                if (cacheFileExists && !checking) {
                    checking = true;

                    parseCacheConfig();

                    // generateCacheApps returns right after starting its thread, so
                    // searchLocalApps below works with the cacheList parsed just above.
                    generateCacheApps();

                } else {
                    loadCacheConfig();
                }

                searchLocalApps();

                handler.sendEmptyMessage(MSG_UPDATE_FINISH);
                // The guard is cleared only after the finish message is queued, so a refresh
                // requested in between is dropped.
                updatingCache = false;
                if (firstCreate) {
                    versionManager = VersionManager.getInstance();
                    versionManager.init(AddGameActivity.this);

                    // MODE_MULTI_PROCESS on Honeycomb and later makes the preferences be reloaded
                    // when other processes have written them.
                    SharedPreferences preAction = getSharedPreferences("appsConfig",
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                    //通过sharepreference获取
                    String appListConfig = preAction.getString("app_list", null);
                    String rminfoConfig = preAction.getString("rminfo", null);
                    String blackListConfig = preAction.getString("black_list", null);
                    // queryAppList is asked only when none of the three filter preferences exist
                    // yet, and its count is stored in cachedCount.
                    if (appListConfig == null && rminfoConfig == null && blackListConfig == null) {
                        cachedCount = versionManager.queryAppList();
                    }

                    firstCreate = false;
                }
            }
        };
        cacheThread.start();
    }

    //应该是生成游戏缓存，包括cache_list
    private synchronized void generateCacheApps() {
        // Scans every installed app not yet in cacheIndex on a new thread and appends the new ones
        // to the cache config; the synchronized modifier covers only starting that thread.
        checking = true;
        new Thread() {
            @Override
            public void run() {
                Log.v(TAG, "checkCacheApp needGeneratgeCache :" + needGenerateCache);
                checking = true;
                AppLaunchHelper.prepareScan(AddGameActivity.this);
                PackageManager pm = getPackageManager();
                List<ApplicationInfo> list = null;
                try {
                    // A failing or null list leaves count at 0, so the scan produces an empty
                    // cache and still reaches finishScan.
                    list = AppLaunchHelper.getInstalledApps(appContext);
                } catch (Exception e) {
                }
                int count = list != null ? list.size() : 0;
                ArrayList<CacheAppInfo> cacheInfos = null;
                Log.v(TAG, "appCount:" + count);
                // An app is skipped when it is already indexed, counts as private, or has no
                // launch intent; any other failure for one app is logged and only that app is
                // skipped.
                for (int i = 0; i < count; i++) {
                    try {
                        ApplicationInfo applicationInfo = null;
                        if (list != null && list.size() > 0) {
                            applicationInfo = (ApplicationInfo) list.get(i);
                        }
                        // cacheIndex is null before the first parse, so then every installed app
                        // is considered.
                        if (cacheIndex != null && cacheIndex.containsKey(applicationInfo.packageName)) {
                            //cacheIndex中包含applicationInfo.packagename,跳过
                            continue;
                        }

                        //是否为私有app
                        if (AppLaunchHelper.isPrivateApp(applicationInfo)) {
                            continue;
                        }
                        try {
                            if (pm.getLaunchIntentForPackage(applicationInfo.packageName) == null) {
                                continue;
                            }
                        } catch (Exception e) {
                            continue;
                        }
                        PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName, 0);
                        String packageName = packageInfo.packageName;
                        String versionName = packageInfo.versionName;
                        int versionCode = packageInfo.versionCode;
                        String appName = applicationInfo.loadLabel(pm).toString();
                        Drawable appIcon = packageInfo.applicationInfo.loadIcon(pm);
                        // The icon file goes under the cache path, e.g. cache path +
                        // "game_res/3rd/icon/com.example.app.png", and that path is stored in the
                        // entry.
                        String appIconPath = versionManager.getCachePath() + "game_res/3rd/icon/" + packageName + ".png";


                        Bitmap tmpBitmap = ApkUtils.drawableToBitmap(appIcon);
                        // Apps whose icon cannot be turned into a bitmap, or that have no label,
                        // are left out of the cache.
                        if (tmpBitmap != null && appName != null) {
                            ApkUtils.saveBitmap(tmpBitmap, appIconPath);
                            if (cacheInfos == null) {
                                cacheInfos = new ArrayList<CacheAppInfo>();
                            }

                            cacheInfos.add(new CacheAppInfo(packageName, appName, versionCode, versionName, appIconPath, applicationInfo.flags));
                        }


                    } catch (Exception e) {
                        Log.e(TAG, "e:" + e.getLocalizedMessage());
                    }
                }

                // An empty list instead of null is handed to the filter when nothing new was
                // found.
                if (cacheInfos == null) {
                    cacheInfos = new ArrayList<CacheAppInfo>();
                }

                // Only a non-empty filtered result is written: each entry is turned into its
                // config text, all are joined into one string, and it is appended through
                // addCacheAppInfo after queryAppList.
                ArrayList<CacheAppInfo> result = AppLaunchHelper.filterCacheApps(AddGameActivity.this, cacheInfos);

                if (result != null && result.size() > 0) {
                    StringBuilder appSb = new StringBuilder();
                    for (int i = 0; i < result.size(); i++) {
                        CacheAppInfo cacheAppInfo = result.get(i);
                        appSb.append(CacheAppInfo.toConfigString(cacheAppInfo));
                    }

                    versionManager.queryAppList();
                    versionManager.addCacheAppInfo(appSb.toString());
                }

                AppLaunchHelper.finishScan();

                // checking is cleared before the first-generation branch, so a refresh posted from
                // there may start a new scan.
                checking = false;

                // Only the first full generation does this: it reparses the cache, rebuilds the
                // lists, posts a single MSG_UPDATE_FINISH and records the cache as generated, so
                // later resumes go through MSG_REFRESH.
                if (needGenerateCache) {
                    needGenerateCache = false;
                    Log.v(TAG, "needGeneratgeCache end ");
                    versionManager.queryAppList();
                    parseCacheConfig();
                    searchLocalApps();
                    handler.removeMessages(MSG_UPDATE_FINISH);
                    handler.sendEmptyMessage(MSG_UPDATE_FINISH);

                    AppLaunchHelper.setCacheGenerated(AddGameActivity.this, true);
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared collections, interrupts the two worker threads, drops every queued
        // handler message so that no handler case runs after destroy, and unregisters the
        // receiver.
        super.onDestroy();
        hasFirstPkgs = false;
        if (otherApps != null) {
            otherApps.clear();
        }

        if (installedMap != null) {
            installedMap.clear();
        }
        if (cacheAppMap != null) {
            cacheAppMap.clear();
        }
        if (recommApps != null) {
            recommApps.clear();
        }
        if (cacheList != null) {
            cacheList.clear();
        }
        if (cacheIndex != null) {
            cacheIndex.clear();
        }
        if (cacheThread != null) {
            cacheThread.interrupt();
            cacheThread = null;
        }
        if (installThread != null) {
            installThread.interrupt();
            installThread = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (initReceiver != null) {
            unregisterReceiver(initReceiver);
        }
    }

    /**
     * Rebuilds installedMap, then fills the two sections through one of two scans; synchronized so
     * the refresh thread and the generation thread do not rebuild at the same time.
     */
    private synchronized void searchLocalApps() {
        installedMap.clear();
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(this);
        // The null value marks the host itself; both scans and cacheToAppInfo skip a key whose
        // value is null.
        installedMap.put(this.getPackageName(), null);

        //判断是否是付费账号
        if (!PayUtil.isPayAccount(this)) {
            List<AppInfo> apps = versionManager.getApps(false);
            // Both lists are merged; when a package appears in both, the later put wins.
            apps.addAll(versionManager.getAppsFiltered(false, true));
            for (AppInfo appInfo : apps) {
                installedMap.put(appInfo.pkgName, appInfo);
            }
        }

        // The cache-driven scan is used only when the file exists and both parsed structures hold
        // entries; otherwise the slower PackageManager scan runs.
        if (cacheFileExists && cacheIndex != null && cacheList != null
                && cacheIndex.size() > 0 && cacheList.size() > 0) {
            searchLocalAppNew();
            Log.d(TAG, "searchLocalAppNew");
        } else {
            Log.d(TAG, "searchLocalApp");
            searchLocalApp();
        }
    }

    /**
     * Despite the read-only name, a match is also recorded in addedWhiteList through
     * tryAddWhiteList.
     */
    private boolean isWhiteListed(String pkg) {
        return tryAddWhiteList(pkg, false);
    }

    /**
     * Returns true when pkg belongs in the recommended section. Null or blacklisted gives false;
     * once eight packages are held, only those already held give true; otherwise an exact match in
     * whitePkgs is added once and gives true. With ten whitelisted apps installed, the first eight
     * checked are recommended and the other two return false and go to the other section.
     */
    private boolean tryAddWhiteList(String pkg, boolean isUserConfig) {
        if (pkg == null) {
            return false;
        }
        if (isBlackListed(pkg)) {
            return false;
        }
        if (addedWhiteList.size() >= maxSize) {
            return addedWhiteList.contains(pkg);
        }
        for (int i = 0; i < whitePkgs.length; i++) {
            if (pkg.equals(whitePkgs[i])) {
                if (addedWhiteList.size() < maxSize) {
                    if (!addedWhiteList.contains(whitePkgs[i])) {
                        addedWhiteList.add(whitePkgs[i]);
                        Log.d(TAG, "inWhiteList: " + whitePkgs[i]);
                    }

                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Null counts as blacklisted. With a "black_list" preference, any non-empty part of its
     * semicolon-separated value found inside the package name blocks it, e.g. "demo" blocks
     * "com.x.demo.app"; blackPkgs is then ignored. Without the preference, blackPkgs is checked by
     * exact match.
     */
    private boolean isBlackListed(String pkg) {
        if (pkg == null) {
            return true;
        }

        // The preference is read on every call, so a change written by another process takes
        // effect on the next check.
        SharedPreferences preAction = getSharedPreferences("appsConfig", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        //通过sharepreference获取
        String blackListConfig = preAction.getString("black_list", null);
        if (blackListConfig != null) {
            String[] config = blackListConfig.split(";");
            if (config != null) {
                String str2 = null;
                for (int i = 0; i < config.length; i++) {
                    str2 = config[i];
                    if (str2.length() > 0 && pkg.contains(str2)) {
                        //如果pkg包含了需要过滤的集合内容
                        return true;
                    }
                }
            }
        } else {
            for (int i = 0; i < blackPkgs.length; i++) {
                if (pkg.equals(blackPkgs[i])) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Null or empty gives false; with filtering disabled, or no "app_list" preference, every
     * package passes. Otherwise a package passes when it contains any non-empty part of the
     * semicolon-separated value, e.g. "com.abc;game" admits both "com.abc.run" and "org.game.x".
     */
    private boolean isInAppListConfig(String pkg) {
        boolean flag = false;
        if (pkg == null || pkg.length() == 0) {
            flag = false;
        } else if (!PhoneInfo.isFilterEnabled(this)) {
            return true;
        } else {

            SharedPreferences preAction = getSharedPreferences("appsConfig", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            //通过sharepreference获取
            String appListConfig = preAction.getString("app_list", null);
            if (appListConfig == null) {
                return true;
            }
            String[] config = appListConfig.split(";");
            String str2 = null;
            if (config != null) {
                for (int i = 0; i < config.length; i++) {
                    str2 = config[i];
                    if (str2.length() > 0 && pkg.contains(str2)) {
                        flag = true;
                        break;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Builds the sections from PackageManager data, using cacheAppMap only for names and icons.
     * The first pass walks whitePkgs, the second walks the installed list; if resultReady turns
     * true during the scan, it sorts, posts MSG_UPDATE_PENDING with 0 and stops.
     */
    private void searchLocalApp() {
        Log.v(TAG, "searchLocalApp");
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> list = null;

        String tmpAppName = null;
        String tmpPkgName = null;
        String tmpVersionName = null;
        int tmpVersionCode = 0;
        Drawable tmpIcon = null;
        // Snapshot taken so the scan can tell when resultReady changes after it started.
        boolean currResultReady = resultReady;
        addedCount = 0;
        // Previous size, used to overwrite old slots instead of growing the list.
        int oldTotalCount = otherApps.size();

        try {
            list = AppLaunchHelper.getInstalledApps(appContext);
        } catch (Exception e) {
        }

        try {
            AppLaunchHelper.prepareScan(this);
            recommApps.clear();
            VersionManager versionManager = VersionManager.getInstance();
            versionManager.init(this);
            int count = 0;
            // When the installed list is missing or empty, the second pass falls back to looking
            // up each whitelist package by name.
            if (list != null && list.size() > 0) {
                count = list.size();
            } else {
                count = whitePkgs.length;
            }

            // Packages already handled in this scan; the second pass skips them so an app does not
            // appear twice.
            Map<String, String> localMap = new HashMap<String, String>();
            for (int i = 0; i < whitePkgs.length; i++) {
                if (exiting) {
                    break;
                }
                // A MSG_LOAD_FINISH arriving mid-scan sets resultReady; the scan then hands the
                // handler a zero count, which empties both lists, and stops.
                if (!currResultReady && resultReady) {
                    Collections.sort(otherApps, nameComparator);
                    handler.removeMessages(MSG_UPDATE_PENDING);
                    Message msg = handler.obtainMessage(MSG_UPDATE_PENDING);
                    msg.arg1 = 0;
                    handler.sendMessage(msg);
                    break;
                }

                if (localMap.containsKey(whitePkgs[i])) {
                    continue;
                }

                if (installedMap.containsKey(whitePkgs[i])) {
                    continue;
                }
                try {
                    // Cached names and icons come first; a cached icon is decoded with 100 by 100
                    // as the size bounds.
                    if (cacheAppMap.containsKey(whitePkgs[i])) {
                        CacheAppInfo tmpInfo = cacheAppMap.get(whitePkgs[i]);
                        tmpAppName = tmpInfo.appName;
                        tmpPkgName = tmpInfo.packageName;
                        tmpVersionName = tmpInfo.versionName;
                        tmpVersionCode = tmpInfo.versionCode;
                        tmpIcon = null;

                        if (tmpInfo.iconPath != null && new File(tmpInfo.iconPath).exists()) {
                            Bitmap bm = null;
                            bm = BitmapLoader.decodeFile(tmpInfo.iconPath, 100, 100);
                            if (bm != null) {
                                tmpIcon = new BitmapDrawable(getResources(), bm);
                            }
                        }

                    } else {
                        tmpAppName = null;
                        tmpPkgName = null;
                        tmpVersionName = null;
                        tmpVersionCode = 0;
                        tmpIcon = null;
                    }

                    // A whitelist package that is not installed makes getPackageInfo throw, and
                    // the catch at the end of this iteration skips it.
                    PackageInfo pkgInfo = pm.getPackageInfo(whitePkgs[i], 0);
                    // Live package data fills in only when the cache gave no name or icon; live
                    // icons load only when the cache file exists, and in that case an app still
                    // without an icon is skipped. Without the cache file, icons stay null here and
                    // getView loads them later.
                    if (tmpIcon == null || tmpAppName == null) {
                        if (pkgInfo != null) {
                            tmpAppName = pkgInfo.applicationInfo.loadLabel(pm)
                                    .toString();
                            tmpPkgName = pkgInfo.packageName;
                            tmpVersionName = pkgInfo.versionName;
                            tmpVersionCode = pkgInfo.versionCode;
                            if (cacheFileExists) {
                                tmpIcon = pkgInfo.applicationInfo.loadIcon(pm);
                            }

                        }

                        if (tmpIcon == null && cacheFileExists) {
                            continue;
                        }

                        if (tmpAppName == null) {
                            continue;
                        }
                    }

                    // The id is the decimal string of the hash of name plus package, so the same
                    // app always gets the same id.
                    AppInfo appinfo = new AppInfo("" + (tmpAppName + tmpPkgName).hashCode(), tmpVersionName, "0", tmpAppName, tmpPkgName, 5, 1, 0, 1);

                    appinfo.versionCode = "" + tmpVersionCode;
                    appinfo.icon = tmpIcon;
                    appinfo.localState = 1;
                    appinfo.iconPath = versionManager.getIconPath(appinfo);

                    appinfo.tag = "";
                    appinfo.remark = "";
                    appinfo.summary = "";
                    appinfo.progress = 0;
                    appinfo.updating = false;
                    appinfo.sizeText = "0";
                    appinfo.fileSize = 0L;
                    // The first pass stores the real apk path, while the second pass stores an
                    // empty string.
                    appinfo.apkPath = ApkUtils.getInstance().getApkPath(tmpPkgName);
                    appinfo.downloadState = 0;
                    appinfo.retryCount = 0;
                    appinfo.hasUpdate = false;
                    appinfo.extraInfo = "";
                    appinfo.extraData = "";
                    appinfo.sourceType = 1;
                    appinfo.versionFlag = "1";
                    appinfo.extra = null;

                    // Recorded before the checks below, so an app dropped for being in
                    // defaultRecomm is also kept out of the second pass.
                    localMap.put(tmpPkgName, tmpPkgName);
                    // Leaving this labelled block skips the listing for packages in defaultRecomm.
                    local_add_to_otherapps:
                    {
                        boolean find = false;
                        if (defaultRecomm != null) {
                            for (String pkg : defaultRecomm) {
                                if (appinfo.pkgName.equals(pkg)) {
                                    find = true;
                                    break local_add_to_otherapps;
                                }
                            }
                        }

                        if (!find) {
                            // The sort letter is the first letter of the name's pinyin in upper
                            // case, e.g. a pinyin that starts with "w" gives "W", and anything
                            // outside A to Z gives "#". An empty pinyin makes substring throw, and
                            // the iteration's catch drops that app.
                            String key = pinyinHelper
                                    .getPinyin(appinfo.appName);
                            key = key.substring(0, 1);
                            String upperCase = key.toUpperCase();
                            if (upperCase.matches("[A-Z]")) {
                                appinfo.setSortLetter(upperCase.toUpperCase());
                            } else {
                                appinfo.setSortLetter("#");
                            }

                            boolean needAdd = true;
                            // Packages from first_pkgs are never listed here.
                            if (firstPkgs != null) {
                                for (String pkg : firstPkgs) {
                                    if (appinfo.pkgName.equals(pkg)) {
                                        needAdd = false;
                                    }
                                }
                            }

                            if (needAdd) {
                                // A whitelist package goes to recommApps while there is room under
                                // the cap, otherwise to otherApps.
                                if (isWhiteListed(appinfo.pkgName)) {
                                    recommApps.add(appinfo);
                                } else {
                                    // Overwrites stale slots before appending: with 5 old entries
                                    // and 3 new apps, slots 0 to 2 are replaced and slots 3 and 4
                                    // are removed later in MSG_UPDATE_FINISH.
                                    if (oldTotalCount > addedCount) {
                                        otherApps.set(addedCount++, appinfo);
                                    } else {
                                        addedCount++;
                                        otherApps.add(appinfo);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            // Second pass over every installed app; a failure for one app is swallowed and only
            // that app is skipped.
            for (int i = 0; i < count; i++) {
                try {
                    if (exiting) {
                        break;
                    }
                    if (!currResultReady && resultReady) {
                        Collections.sort(otherApps, nameComparator);
                        handler.removeMessages(MSG_UPDATE_PENDING);
                        Message msg = handler.obtainMessage(MSG_UPDATE_PENDING);
                        msg.arg1 = 0;
                        handler.sendMessage(msg);
                        break;
                    }

                    ApplicationInfo info = null;
                    if (list != null && list.size() > 0) {
                        info = (ApplicationInfo) list.get(i);
                    } else {
                        info = pm.getApplicationInfo(whitePkgs[i], 0);
                    }
                    tmpAppName = null;
                    tmpPkgName = null;
                    tmpVersionName = null;
                    tmpVersionCode = 0;
                    tmpIcon = null;

                    // Installed apps that are in the default recommendation list are left out.
                    if (defaultRecomm != null) {
                        boolean find = false;
                        for (String pkg : defaultRecomm) {
                            if (info.packageName.equals(pkg)) {
                                find = true;
                                break;
                            }
                        }

                        // 如果装了默认的推荐列表的游戏,跳过添加.
                        if (find) {
                            continue;
                        }
                    }
                    // Cached name, version and icon are taken first; the cached flags are read
                    // here but not used further.
                    if (cacheAppMap.containsKey(info.packageName)) {
                        CacheAppInfo tmpInfo = cacheAppMap.get(info.packageName);
                        tmpAppName = tmpInfo.appName;
                        tmpPkgName = tmpInfo.packageName;
                        tmpVersionName = tmpInfo.versionName;
                        tmpVersionCode = tmpInfo.versionCode;
                        int tmpFlag = tmpInfo.flags;

                        if (tmpInfo.iconPath != null && new File(tmpInfo.iconPath).exists()) {
                            Bitmap bm = null;
                            bm = BitmapLoader.decodeFile(tmpInfo.iconPath, 100, 100);
                            if (bm != null) {
                                tmpIcon = new BitmapDrawable(getResources(), bm);
                            }
                        }

                    }

                    // getPackageInfo throws for a package that is gone, and the catch skips it.
                    PackageInfo pkgInfo = pm.getPackageInfo(info.packageName, 0);
                    if (pkgInfo == null) {
                        continue;
                    }

                    //是否为私有app
                    if (AppLaunchHelper.isPrivateApp(info)) {
                        continue;
                    }
                    //是否符合app_list
                    if ((isInAppListConfig(info.packageName) && !isBlackListed(info.packageName)) || (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        // get version name and code from app directly
                        if (tmpAppName == null || tmpAppName.length() == 0 || tmpIcon == null) {
                            // Reached only for apps that are in app_list and not blacklisted, or
                            // that carry FLAG_SYSTEM. Version data comes from the live package
                            // whenever the cache did not supply both a name and an icon.
                            tmpPkgName = pkgInfo.packageName;
                            tmpVersionName = pkgInfo.versionName;
                            tmpVersionCode = pkgInfo.versionCode;
                        }

                        String currApkPath = ApkUtils.getInstance().getApkPath(info.packageName);

                        // Apps already produced by the whitelist pass are not added again.
                        if (localMap.containsKey(tmpPkgName)) {
                            continue;
                        }

                        // 跳过已经安装的推荐游戏
                        if (installedMap.containsKey(tmpPkgName)) {
                            // For an app the host already knows: the host's own null entry is
                            // skipped; an entry with status 4 is kept; any other is kept only when
                            // its downloadState is 0 and its apk path is null or names a missing
                            // file; all others are skipped.
                            if (installedMap.get(tmpPkgName) == null) {
                                continue;
                            }

                            if (installedMap.get(tmpPkgName).status != 4) {
                                if (installedMap.get(tmpPkgName).downloadState == 0 && (installedMap.get(tmpPkgName).apkPath == null || (installedMap.get(tmpPkgName).apkPath != null && !new File(installedMap.get(tmpPkgName).apkPath).exists()))) {
                                } else {
                                    continue;
                                }
                            }
                        }

                        // The label is loaded live only when the cache had no usable name.
                        if (tmpAppName == null || tmpAppName.length() == 0) {
                            tmpAppName = info.loadLabel(pm).toString();
                        }

                        // As in the first pass, live icons load here only when the cache file
                        // exists; otherwise getView loads them on display.
                        if (tmpIcon == null && cacheFileExists) {
                            tmpIcon = pkgInfo.applicationInfo.loadIcon(getPackageManager());
                        }
                        AppInfo appinfo = new AppInfo("" + (tmpAppName + tmpPkgName).hashCode(), tmpVersionName, "0", tmpAppName, tmpPkgName, 5, 1, 0, 1);
                        appinfo.versionCode = "" + tmpVersionCode;
                        appinfo.icon = tmpIcon;
                        appinfo.localState = 1;
                        appinfo.iconPath = versionManager.getIconPath(appinfo);

                        appinfo.tag = "";
                        appinfo.remark = "";
                        appinfo.summary = "";
                        appinfo.progress = 0;
                        appinfo.updating = false;
                        appinfo.sizeText = "0";
                        appinfo.fileSize = 0L;
                        appinfo.apkPath = "";
                        appinfo.downloadState = 0;
                        appinfo.retryCount = 0;
                        appinfo.hasUpdate = false;
                        appinfo.extraInfo = "";
                        appinfo.extraData = "";
                        appinfo.sourceType = 1;
                        appinfo.versionFlag = "1";
                        appinfo.extra = null;

                        // Exit and early-finish are checked again here, right before the list is
                        // changed, because the loads above can be slow.
                        if (exiting) {
                            break;
                        }

                        if (!currResultReady && resultReady) {
                            handler.removeMessages(MSG_UPDATE_PENDING);
                            Collections.sort(otherApps, nameComparator);
                            Message msg = handler.obtainMessage(MSG_UPDATE_PENDING);
                            msg.arg1 = 0;
                            handler.sendMessage(msg);
                            break;
                        }

                        // Same sort-letter rule as the first pass: upper-case first pinyin letter,
                        // or "#".
                        String key = pinyinHelper
                                .getPinyin(appinfo.appName);
                        // firs word of appName
                        key = key.substring(0, 1);
                        String upperCase = key.toUpperCase();
                        if (upperCase.matches("[A-Z]")) {
                            appinfo.setSortLetter(upperCase.toUpperCase());
                        } else {
                            appinfo.setSortLetter("#");
                        }

                        // Only apps with a launch intent are listed; the check runs last because
                        // it needs the final package name.
                        Intent intent = getApplication().getPackageManager()
                                .getLaunchIntentForPackage(tmpPkgName);
                        if (intent != null) {
                            boolean needAdd = true;
                            if (firstPkgs != null) {
                                for (String pkg : firstPkgs) {
                                    if (appinfo.pkgName.equals(pkg)) {
                                        needAdd = false;
                                    }
                                }
                            }
                            // Apps from first_pkgs are left out here too; everything else goes to
                            // otherApps with the same slot reuse as the first pass.
                            if (needAdd) {
                                if (oldTotalCount > addedCount) {
                                    otherApps.set(addedCount++, appinfo);
                                } else {
                                    addedCount++;
                                    otherApps.add(appinfo);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // resultReady is cleared only when it was already set at the start; a value set during the
        // scan was handled above and stays.
        if (currResultReady) {
            resultReady = false;
        }
        exiting = false;
        // The final sort is needed because slot reuse and appends leave otherApps in scan order.
        Collections.sort(otherApps, nameComparator);
        AppLaunchHelper.finishScan();
    }

    /**
     * Builds the sections from cacheList and cacheIndex alone, posting progress counts so the list
     * can show rows before the scan ends. resultReady stays true until the first progress message
     * with a count, so the adapter shows no rows until then.
     */
    private void searchLocalAppNew() {
        Log.v(TAG, "searchLocalAppNew");
        getPackageManager();
        addedCount = 0;
        int oldTotalCount = otherApps.size();

        try {
            AppLaunchHelper.prepareScan(this);
            resultReady = true;
            recommApps.clear();

            VersionManager versionManager = VersionManager.getInstance();
            versionManager.init(this);

            // First pass: whitelist packages that are not added yet, not in the recommendation
            // lists and present in the cache become recommended entries while the cap allows.
            for (int i = 0; i < whitePkgs.length; i++) {
                if (installedMap.containsKey(whitePkgs[i])) {
                    continue;
                }

                if (isInRecommendList(whitePkgs[i])) {
                    continue;
                }

                AppInfo addInfo = null;

                try {
                    // Whitelist packages missing from the cache are skipped; cacheToAppInfo may
                    // also return null, which skips them too.
                    if (cacheIndex.containsKey(whitePkgs[i])) {
                        Integer index = cacheIndex.get(whitePkgs[i]);
                        CacheAppInfo cachedInfo = cacheList.get(index.intValue());
                        addInfo = cacheToAppInfo(cachedInfo);
                    }

                    if (addInfo == null) {
                        continue;
                    }

                    if (isWhiteListed(addInfo.pkgName)) {
                        recommApps.add(addInfo);

                        // Progress is posted whenever the size plus one is a multiple of ten, e.g.
                        // at 9 recommended apps a message with 9 is sent and the list shows nine
                        // rows.
                        if ((recommApps.size() + 1) % 10 == 0) {
                            handler.removeMessages(MSG_UPDATE_PENDING);
                            Message msg = handler.obtainMessage(MSG_UPDATE_PENDING);
                            msg.arg1 = recommApps.size();
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, ex.getLocalizedMessage());
                }
            }

            int count = cacheList != null ? cacheList.size() : 0;
            for (int i = 0; i < count; i++) {
                // Second pass filters in order: blacklist, app_list, already added, whitelist (a
                // package tryAddWhiteList accepts belongs to the recommended section and is
                // skipped here), excluded package, recommendation lists; what remains is converted
                // and placed with the same slot reuse as searchLocalApp.
                CacheAppInfo info = cacheList.get(i);

                //黑名单检测
                if (isBlackListed(info.packageName)) {
                    continue;
                }

                //是否符合app_list
                if (!isInAppListConfig(info.packageName)) {
                    continue;
                }

                //是否已经装了
                if (installedMap.containsKey(info.packageName)) {
                    continue;
                }

                //判断是否在白名单上
                if (tryAddWhiteList(info.packageName, true)) {
                    continue;
                }

                //是否为私有app或非游戏包
                if (AppLaunchHelper.isExcludedPkg(info.packageName)) {
                    continue;
                }

                if (isInRecommendList(info.packageName)) {
                    continue;
                }

                AppInfo addInfo = cacheToAppInfo(info);

                if (addInfo != null) {
                    if (oldTotalCount > addedCount) {
                        otherApps.set(addedCount++, addInfo);
                    } else {
                        addedCount++;
                        otherApps.add(addInfo);
                    }
                    // The count uses otherApps.size(), which still includes stale slots from the
                    // previous scan until they are overwritten; e.g. 15 other plus 4 recommended
                    // gives 19, and 19 + 1 is a multiple of ten, so 19 is posted.
                    if (((otherApps.size() + recommApps.size() + 1) % 10 == 0)) {
                        handler.removeMessages(MSG_UPDATE_PENDING);
                        Message msg = handler.obtainMessage(MSG_UPDATE_PENDING);
                        msg.arg1 = recommApps.size() + otherApps.size();
                        handler.sendMessage(msg);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }

        // Ends like searchLocalApp: flags cleared, list sorted, scan closed.
        if (resultReady) {
            resultReady = false;
        }
        exiting = false;
        Collections.sort(otherApps, nameComparator);
        AppLaunchHelper.finishScan();
    }

    /**
     * firstPkgs takes precedence: when it is set, defaultRecomm is not consulted at all; with
     * neither set, nothing is in the list.
     */
    boolean isInRecommendList(String pkg) {
        if (firstPkgs == null) {
            if (defaultRecomm == null) {
                return false;
            }

            for (String s : defaultRecomm) {
                if (pkg.equals(s)) {
                    return true;
                }
            }

            return false;
        }

        for (String s : firstPkgs) {
            if (pkg.equals(s)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Turns a cache entry into a list entry, or returns null when the app should not be listed.
     * The installed-app rule matches searchLocalApp: the host's own entry and entries with a
     * download state other than 0 give null, status 4 passes, and otherwise an existing apk file
     * gives null.
     */
    private AppInfo cacheToAppInfo(CacheAppInfo cachedInfo) {
        String currApkPath = ApkUtils.getInstance().getApkPath(cachedInfo.packageName);

        // App already exists in installedMap, just return null
        if (installedMap.containsKey(cachedInfo.packageName)) {
            if (installedMap.get(cachedInfo.packageName) == null) {
                return null;
            }

            if (installedMap.get(cachedInfo.packageName).status == 4) {
            } else if (installedMap.get(cachedInfo.packageName).downloadState != 0) {
                return null;
            } else if (installedMap.get(cachedInfo.packageName).apkPath == null) {
            } else {
                if (installedMap.get(cachedInfo.packageName).apkPath == null || new File(installedMap.get(cachedInfo.packageName).apkPath).exists()) {
                    return null;
                }
            }
        }

        AppInfo addInfo = null;
        String tmpAppName = null;
        String tmpPkgName = null;
        String tmpVersionName = null;
        int tmpVersionCode = 0;
        Drawable tmpIcon = null;

        tmpAppName = cachedInfo.appName;
        tmpPkgName = cachedInfo.packageName;
        tmpVersionName = cachedInfo.versionName;
        tmpVersionCode = cachedInfo.versionCode;
        tmpIcon = null;

        // The cached icon is preferred and decoded with 100 by 100 as the size bounds.
        if (cachedInfo.iconPath != null && new File(cachedInfo.iconPath).exists()) {
            Bitmap bm = null;
            bm = BitmapLoader.decodeFile(cachedInfo.iconPath, 100, 100);
            if (bm != null) {
                tmpIcon = new BitmapDrawable(getResources(), bm);
            }
        }

        if (packageManager == null) {
            packageManager = getPackageManager();
        }

        PackageInfo pkgInfo = null;
        try {
            pkgInfo = packageManager.getPackageInfo(cachedInfo.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        // An entry whose package is no longer installed gives null, so stale cache entries never
        // reach the list.
        if (pkgInfo == null) {
            return null;
        }

        // Missing cached name or icon makes all displayed fields come from the live package.
        if (tmpIcon == null || tmpAppName == null) {
            if (pkgInfo != null) {
                tmpAppName = pkgInfo.applicationInfo.loadLabel(packageManager)
                        .toString();
                tmpPkgName = pkgInfo.packageName;
                tmpVersionName = pkgInfo.versionName;
                tmpVersionCode = pkgInfo.versionCode;
                tmpIcon = pkgInfo.applicationInfo.loadIcon(packageManager);
            }
        }

        // The field is set up lazily here because this runs on scan threads that may start before
        // onResume sets it.
        if (versionManager == null) {
            versionManager = VersionManager.getInstance();
            versionManager.init(this);
        }

        addInfo = new AppInfo("" + (tmpAppName + tmpPkgName).hashCode(), tmpVersionName, "0", tmpAppName, tmpPkgName, 5, 1, 0, 1);

        addInfo.versionCode = "" + tmpVersionCode;
        addInfo.icon = tmpIcon;
        addInfo.localState = 1;
        addInfo.iconPath = versionManager.getIconPath(addInfo);

        addInfo.tag = "";
        addInfo.remark = "";
        addInfo.summary = "";
        addInfo.progress = 0;
        addInfo.updating = false;
        addInfo.sizeText = "0";
        addInfo.fileSize = 0L;
        // The apk path is looked up before any early return, but it is only used here.
        addInfo.apkPath = currApkPath;
        addInfo.downloadState = 0;
        addInfo.retryCount = 0;
        addInfo.hasUpdate = false;
        addInfo.extraInfo = "";
        addInfo.extraData = "";
        addInfo.sourceType = 1;
        addInfo.versionFlag = "1";
        addInfo.extra = null;
        // The sort letter comes from the cache entry rather than from the pinyin of the name.
        addInfo.setSortLetter(cachedInfo.getSortLetter());

        return addInfo;
    }

    /**
     * Accepts a click only if at least 1000 ms passed since the last accepted one; clicks at 0,
     * 600 and 1100 ms give accepted, rejected, accepted, since rejected clicks do not move the
     * timestamp.
     */
    private boolean isClickTooFast() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = currentTimeMillis;
        return false;
    }

    /**
     * Views are found by resource name; getIdentifier returns 0 for a name that does not exist, so
     * the optional views are guarded while the progress bar, list and back text are expected to
     * exist.
     */
    private void initViews() {
        String packageName = getPackageName();
        backText = (TextView) findViewById(getResources().getIdentifier(
                "add_game_tv_back", "id", packageName));
        LinearLayout addMainLayout = (LinearLayout) findViewById(getResources()
                .getIdentifier("add_main_layout", "id", packageName));
        ConfigBridge.applyBackgroundColor(addMainLayout, ResourceUtil
                        .getColor(appContext, "add_game_full_bg_color"),
                "add_main_layout");
        // Two layout variants: with an "iv_back" image the black back button is set on it,
        // otherwise the back arrow is drawn as a compound drawable on the back text.
        int resId = getResources().getIdentifier("iv_back", "id", packageName);
        if (resId != 0) {
            backIcon = (ImageView)findViewById(resId);

            resId = getResources().getIdentifier("button_back_normal_black", "drawable", packageName);
            backIcon.setImageDrawable(getResources().getDrawable(resId));
        }else {
            Drawable backDrawable = getResources().getDrawable(
                    getResources().getIdentifier("icon_bar_back", "drawable", packageName));
            backText.setCompoundDrawablesWithIntrinsicBounds(backDrawable, null, null, null);
        }

        // The empty-state views are looked up only when the layout has the text view.
        resId = getResources().getIdentifier("add_game_no_apk_text", "id", packageName);
        if (resId != 0) {
            emptyText = (TextView) findViewById(resId);
            resId = getResources().getIdentifier("no_installed_app", "string", packageName);
            emptyText.setText(resId);
            emptyLayout = findViewById(getResources().getIdentifier(
                    "add_game_no_apk_layout", "id", packageName));
        }

        loadingBar = (ProgressBar) findViewById(getResources().getIdentifier(
                "add_game_loading_progressBar", "id", packageName));
        resId = getResources().getIdentifier("sg_progressbar_style", "drawable", packageName);

        loadingBar.setIndeterminateDrawable(getResources().getDrawable(resId));

        listView = (ListView) findViewById(getResources().getIdentifier(
                "add_game_lv", "id", packageName));

        resId = getResources().getIdentifier(
                "add_game_list_layout", "id", packageName);
        if (resId != 0) {
            listLayout = findViewById(resId);
        }

    }

    /**
     * Records "isFilter" as true in the "statistics" preferences before closing; commit writes it
     * synchronously, then the closing animation is replaced with "zoom_out".
     */
    private void finishAndFilter() {

        SharedPreferences preAction = getSharedPreferences("statistics", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preAction.edit();
        editor.putBoolean("isFilter", true);
        editor.commit();

        finish();

        final String packageName = getPackageName();
        final int animId = getResources().getIdentifier("zoom_out", "anim", packageName);
        overridePendingTransition(0, animId);
    }

    /**
     * Built on the thread that creates the activity, the main thread, so every case runs there and
     * may touch views; scan threads talk to the UI only through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Starts the background refresh thread.
                case MSG_REFRESH:
                    refreshAppCache();
                    break;
                // Sent with arg1 0 after a successful add, and after the game check or init
                // broadcast with the default arg1 of 0. It closes the dialogs, sets resultReady so
                // the adapter reports no rows, and on arg1 0 closes the screen.
                case MSG_LOAD_FINISH:
                    dismissDialogs();
                    resultReady = true;
                    if (emptyLayout != null) {
                        emptyLayout.setVisibility((otherApps.size() + recommApps.size()) == 0 ? View.VISIBLE
                                : View.GONE);
                    }
                    String resString = getResources().getString(
                            getResources().getIdentifier(
                                    (msg.arg1 == 0 ? "add_success" : "add_fail"), "string",
                                    getPackageName()));
                    if (toast != null) {
                        toast.cancel();
                    }

                    if (msg.arg1 == 0) {
                        finishAndFilter();
                    }
                    break;
                // A positive arg1 is a progress count shown as that many rows and turns
                // resultReady off; 0 comes from an interrupted searchLocalApp and empties both
                // sections. The first such message attaches the adapter and hides the progress
                // bar.
                case MSG_UPDATE_PENDING:
                    pendingCount = msg.arg1;
                    if (msg.arg1 > 0) {
                        resultReady = false;
                    } else {
                        otherApps.clear();
                        recommApps.clear();
                    }
                    if (listLayout != null) {
                        listLayout.setVisibility(View.VISIBLE);
                    }

                    if (listView.getAdapter() != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        loadingBar.setVisibility(View.GONE);
                        listView.setAdapter(adapter);
                    }
                    break;
                case MSG_SHOW_TOAST:
                    String text = (String) msg.obj;
                    if (text != null) {
                        Toast.makeText(AddGameActivity.this, text, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Polls every 10 s while the game process is still alive, then finishes the add
                // flow 500 ms after it is gone.
                case MSG_CHECK_GAME:
                    if (msg.obj != null && isGameRunning((String) msg.obj)) {
                        Message renewMsg = handler.obtainMessage(MSG_CHECK_GAME);
                        renewMsg.obj = msg.obj;
                        handler.sendMessageDelayed(renewMsg, 10 * 1000);
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_LOAD_FINISH, 500);
                    }
                    break;
                // Final update: pendingCount goes to 0 so the adapter uses real sizes, the empty
                // view shows when both sections are empty, and noRefresh makes the next onResume
                // skip one refresh.
                case MSG_UPDATE_FINISH:
                    pendingCount = 0;
                    loadingBar.setVisibility(View.GONE);
                    if (listLayout != null) {
                        listLayout.setVisibility(View.VISIBLE);
                    }
                    if (emptyLayout != null) {
                        emptyLayout.setVisibility(((otherApps.size() + recommApps.size()) == 0 ? View.VISIBLE
                                : View.GONE));
                    }
                    // Unless the add flow already finished, stale slots are trimmed from the end
                    // down to addedCount, e.g. size 7 and addedCount 4 removes indices 6, 5 and 4,
                    // then the list redraws and dialogs close.
                    if (!resultReady) {
                        for (int i = otherApps.size() - 1; i >= addedCount; i--) {
                            otherApps.remove(i);
                        }

                        if (listView.getAdapter() != null) {
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setAdapter(adapter);
                        }

                        dismissDialogs();
                    }

                    if (finishCallback != null) {
                        finishCallback.onFinish();
                    }

                    noRefresh = true;
                    break;
                case MSG_NEED_DOWNLOAD_APP:
                    String pkg = (String) msg.obj;
                    // The action is the host's package name with "add_game" appended directly,
                    // e.g. "x.y" gives "x.yadd_game", and the package travels in the "pkg" extra.
                    Intent createShortcutIntent = new Intent(getPackageName()
                            + "add_game");
                    createShortcutIntent.putExtra("pkg", pkg);
                    sendBroadcast(createShortcutIntent);

                    break;
                // Next tick of the retry loop in loadAppsWithRetry.
                case MSG_LOAD_APPS_FINISH:
                    loadAppsWithRetry();
                    break;
                // In force mode the cancel text is null so the dialog has one button; the confirm
                // button opens an activity of the host's own package in a new task.
                case MSG_SHOW_PAY_DIALOG: {
                    String title = NotchUtils.getStringByName(appContext, "add_game_dialog");
                    String sure = NotchUtils.getStringByName(appContext, "add_dialog_sure");
                    boolean forceMode = RidProvider.getInstance().isForceMode(appContext);
                    String cancel = forceMode ? null : NotchUtils.getStringByName(appContext, "dialog_cancel");
                    Dialog alertDialog = DialogUtil.createDialog(appContext, title, forceMode,
                            cancel, sure, new DialogUtil.DialogClickListener() {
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
                                    Intent intent = new Intent();
                                    intent.setComponent(new ComponentName(getPackageName(), "com.mibelor.maid.icg52ewf.tev80j.psv08sj08bbit"));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    overridePendingTransition(0, R.anim.slide_right_out);
                                }
                            });
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    // The dialog is shown only while the activity is not finishing, since a dialog
                    // needs a live window.
                    if (alertDialog != null && appContext instanceof Activity && !((Activity) appContext).isFinishing()) {
                        alertDialog.show();
                    }
                }   break;
            }
        }
    };

    /**
     * Reacts to two actions: init finish, only while waitInitFinish is set, cancels any game poll
     * and finishes the flow after 500 ms; the cache update action queues a single refresh.
     */
    private BroadcastReceiver initReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            if (waitInitFinish && intent.getAction().equals("com.galtenor.kxqp.action.init.finish")) {
                waitInitFinish = false;
                intent.getStringExtra("pkg");

                handler.removeMessages(MSG_CHECK_GAME);
                handler.removeMessages(MSG_LOAD_FINISH);
                handler.sendEmptyMessageDelayed(MSG_LOAD_FINISH, 500);
            } else if (intent.getAction().equals("com.galtenor.kxqp.action.update.cacheap")) {
                handler.removeMessages(MSG_REFRESH);
                handler.sendEmptyMessageDelayed(MSG_REFRESH, 0);
            }
        }
    };

    /**
     * Wires the back icon, when the layout has one, and a scroll listener that tells the user more
     * rows are still loading.
     */
    private void setListeners() {
        if (backIcon != null) {
            // Marks exiting first so running scans stop, then closes the screen.
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exiting = true;
                    finishAndFilter();
                    ExitManager.getInstance().onExit(AddGameActivity.this, true);
                }
            });
        }

        // When scrolling stops on the last row while a scan still has pendingCount rows to fill, a
        // "loading" toast appears once per stopping point; the two fields remember that point and
        // reset on any other stop.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            int lstPottion = 0;
            int lstBottom = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == 0 && view.getLastVisiblePosition() == view.getCount()
                        - 1 && pendingCount > 0) {
                    View lastView = view.getChildAt(view.getChildCount() - 1);
                    int[] loc = new int[2];
                    lastView.getLocationOnScreen(loc);
                    int lastBottom = loc[1];

                    // The toast needs both a new last position and a new bottom y; stopping twice
                    // at row 18 with bottom 1500 shows it only the first time.
                    if (view.getLastVisiblePosition() != this.lstPottion
                            && !(this.lstBottom == lastBottom)) {
                        Resources mResources = view.getContext()
                                .getResources();
                        String string = mResources.getString(mResources
                                .getIdentifier("loading", "string",
                                        view.getContext().getPackageName()));
                        Toast.makeText(view.getContext(), string,
                                Toast.LENGTH_SHORT).show();
                        this.lstPottion = view.getLastVisiblePosition();
                        this.lstBottom = lastBottom;
                        return;
                    }
                }
                this.lstPottion = 0;
                this.lstBottom = 0;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }

        });
    }

    /**
     * Also ends loadAppsWithRetry; it queues a refresh and closes any dialogs.
     */
    @Override
    public void onDismiss() {
        handler.removeMessages(MSG_REFRESH);
        handler.sendEmptyMessageDelayed(MSG_REFRESH, 0);
        dismissDialogs();
    }

    /**
     * The dialog is built once and reused while the field holds it; dismissDialogs drops the
     * reference, so the next call builds a new one.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(this);

            View view = inflater.inflate(
                    getResources().getIdentifier("custom_progress_dialog", "layout", getPackageName()), null,
                    false);
            int layoutResId = getResources().getIdentifier("custom_progress_dialog_layout01", "id", getPackageName());

            ImageView spinner = (ImageView) view.findViewById(getResources().getIdentifier("custom_progress_dialog_img",
                    "id", getPackageName()));
            int resId = getResources().getIdentifier("spinner",
                    "drawable", getPackageName());

            spinner.setImageDrawable(getResources().getDrawable(resId));

            Animation aminate = AnimationUtils.loadAnimation(this,
                    getResources().getIdentifier("progress_animator", "anim", getPackageName()));
            spinner.startAnimation(aminate);

            TextView progressText = (TextView) view.findViewById(getResources().getIdentifier("progress_note",
                    "id", getPackageName()));
            progressText.setText(getResources().getIdentifier("loading3", "string", getPackageName()));

            resId = getResources().getIdentifier("custom_dialog_theme", "style", getPackageName());
            // The style, background and texts are all looked up by resource name.
            loadingDialog = new Dialog(this, resId);

            resId = getResources().getIdentifier("dialog_transparent_bg", "drawable", getPackageName());
            loadingDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(resId));
            loadingDialog.setContentView(view);
            // Outside touches and the back key are both ignored, so only the code can close this
            // dialog.
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            LinearLayout llMoreInfo = (LinearLayout) view.findViewById(getResources().getIdentifier(
                    "ll_more_info", "id", getPackageName()));
            ImageView ivMoreInfo = (ImageView) view.findViewById(getResources().getIdentifier(
                    "iv_more_info", "id", getPackageName()));

        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

    }

    /**
     * cancel is used rather than dismiss, and both fields are nulled so later calls build fresh
     * dialogs.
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
     * Compares the process id stored under "currentGameProcess" in the "gameInfo" preferences (0
     * when absent) with the pids of the running processes the system reports.
     */
    public boolean isGameRunning(String pkg) {
        SharedPreferences settingsSharedPreferences = getSharedPreferences("gameInfo", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

        int id = settingsSharedPreferences.getInt("currentGameProcess", 0);
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infoList = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> it = infoList.iterator();
        while (it.hasNext()) {
            if (id == it.next().pid) {
                return true;
            }

        }

        return false;
    }

    /**
     * Reads the older XML form of the cache into cacheAppMap; it returns at once when the map
     * already has entries, so it parses only once until onDestroy clears the map.
     */
    private void loadCacheConfig() {
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(this);
        String cacheConfigPath = versionManager.getDefaultRootPath() + "game_res/3rd/config/cache_list.config";
        File cacheConfigFile = new File(cacheConfigPath);

        if (cacheAppMap.size() > 0) {
            return;
        }

        if (cacheConfigFile.exists()) {
            String s1 = "";
            String string = "";
            try {
                InputStreamReader inputReader = new InputStreamReader(
                        new FileInputStream(cacheConfigFile), "UTF-8");
                BufferedReader bufReader = new BufferedReader(inputReader);
                // Lines are joined without separators, which the XML parser accepts because tags
                // do not depend on line breaks.
                while ((string = bufReader.readLine()) != null) {
                    s1 += string;
                }
                inputReader.close();
            } catch (Exception e) {
                Log.d(TAG, "e=" + e);
            }

            String cfgStr = s1;
            PackageManager pm = getPackageManager();
            if (cfgStr == null) {
                return;
            }

            ByteArrayInputStream bis = null;
            try {
                // A blank file leaves cacheAppMap empty.
                if (cfgStr.trim().equals("")) {
                    return;
                }
                bis = new ByteArrayInputStream(cfgStr.getBytes());
            } catch (Exception e) {
                Log.d(TAG, "parseAppDetails e" + e);
                e.printStackTrace();
                return;
            }

            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(bis, "UTF-8");
                int evtType = parser.getEventType();
                while (evtType != (XmlPullParser.END_DOCUMENT)) {
                    switch (evtType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            String tagName = parser.getName();
                            // Each "glist" tag is one app: "glib" is the package name and map key,
                            // "gver" the version code, "gvname" the version name, "gname" the
                            // label, "ppath" the path stored as the icon path, and "flag" the
                            // flags.
                            if (tagName.equalsIgnoreCase("glist")) {
                                String appVerStr = parser.getAttributeValue(
                                        null, "gver");
                                String versionNameStr = parser
                                        .getAttributeValue(null, "gvname");
                                String appName = parser.getAttributeValue(
                                        null, "gname");
                                String packageName = parser.getAttributeValue(
                                        null, "glib");
                                String saveFileName = parser.getAttributeValue(
                                        null, "savepath");
                                String versionPath = parser.getAttributeValue(
                                        null, "ppath");
                                String appFlag = parser
                                        .getAttributeValue(null, "flag");
                                // Parsing is nested, so gver="12" with flag="x" gives version 12
                                // and flag 0, while a non-numeric gver leaves both at 0.
                                int appVer = 0;
                                int flag = 0;
                                try {
                                    appVer = Integer.parseInt(appVerStr);
                                    try {
                                        flag = Integer.parseInt(appFlag);
                                    } catch (Exception e) {
                                    }
                                } catch (Exception e) {

                                }
                                CacheAppInfo appInfo = new CacheAppInfo(packageName,
                                        appName, appVer, versionNameStr, versionPath,
                                        flag);
                                // A package listed twice keeps its last entry.
                                cacheAppMap.put(packageName, appInfo);
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    evtType = parser.next();
                }
                bis.close();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Parsing and filtering are delegated to AppLaunchHelper; the index is then built so a package
     * name finds its position in the filtered list.
     */
    private void parseCacheConfig() {
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(this);
        String cacheConfigPath = versionManager.getDefaultRootPath()
                + "game_res/3rd/config/cache_list.config";
        cacheList = AppLaunchHelper.parseCacheList(this, cacheConfigPath);
        cacheList = AppLaunchHelper.filterCacheList(this, cacheList, false);

        // For duplicate package names the index ends up at the last position.
        cacheIndex = new HashMap<String, Integer>();
        for (int i = 0; i < cacheList.size(); i++) {
            cacheIndex.put(cacheList.get(i).packageName, i);
        }

        Log.v(TAG, "parseAppDetailsNew cache count:" + cacheList.size());
    }

    /**
     * Path for when the app list cannot be read: show the guideline if its folder exists;
     * otherwise, while a guide config remains, wait one second and try again; past maxWaitMillis
     * clear the config and refresh.
     */
    private void loadAppsWithRetry() {
        if (waitedMillis > maxWaitMillis) {
            if (!TextUtils.isEmpty(AppLaunchHelper.getGuideConfig(this))) {
                AppLaunchHelper.clearGuideConfig(this);
            }
            onDismiss();
        } else {
            String guideLineFile = GuidelineLauncher.getGuidelineDirectory(
                    (Context) AddGameActivity.this) + AppLaunchHelper.getGuideFileName(this, "_applist");
            File file = new File(guideLineFile);
            // Only the first parsed router is used, and its component 3 supplies the guideline's
            // name, title, arguments and properties.
            if (file.exists() && file.isDirectory()) {
                String payPath = PayPathHelper.getPayPath(AddGameActivity.this);
                ArrayList<BasePromptRouter> result = BasePromptRouter.parse(payPath);
                if (result != null && !result.isEmpty()) {
                    ActivityComponent component = result.get(0).getComponent(3);
                    if (component != null) {
                        GuidelineLauncher.showGuidelineFragmentWithProp(payPath, guideLineFile, component.getName(),
                                component.getTitle(), AddGameActivity.this, 0, false, component.getArgs(AddGameActivity.this),
                                component.getProps());
                    }
                }
            } else {
                Log.e(TAG, file.getAbsolutePath() + " is not exists");
                // With no guide config left there is nothing to wait for, so the list is refreshed
                // at once.
                if (TextUtils.isEmpty(AppLaunchHelper.getGuideConfig(AddGameActivity.this))) {
                    onDismiss();
                } else {
                    showLoadingDialog();
                    handler.sendEmptyMessageDelayed(MSG_LOAD_APPS_FINISH, 1000);
                    waitedMillis = waitedMillis + 1000;
                }

            }
        }
    }

    /**
     * Back always closes through finishAndFilter so the preference write and animation happen.
     */
    @Override
    public void onBackPressed() {
        finishAndFilter();
    }

    /**
     * Records how the add began, 6 for a shortcut launch and 3 otherwise, for both the stat and
     * the launch type, then does the slow work on a thread.
     */
    private void launchGame(final AppInfo appInfo, boolean arm64) {
        if (appInfo == null) {
            return;
        }
        ApkDownloader.isB64App(this, appInfo.pkgName);

        if (AppManager.isShortcutLaunch()) {
            GameStats.reportAdd(appInfo.pkgName, appContext, 6);
            AppManager.setLaunchType(6);
            AppManager.setLaunchPkg(appInfo.pkgName);
        } else {
            GameStats.reportAdd(appInfo.pkgName, appContext, 3);
            AppManager.setLaunchType(3);
            AppManager.setLaunchPkg(appInfo.pkgName);
        }

        ShortcutStats.reset();
        ShortcutStats.setAdded(true);
        AppManager.setLaunchPkg(appInfo.pkgName);

        launchGameThread(appInfo, arm64);
    }

    /**
     * Registers the chosen app and tells the host to start it, on a background thread; any
     * exception posts the "add_fail" toast and leaves the screen open.
     */
    private void launchGameThread(final AppInfo appInfo, final boolean arm64) {

        installThread = new Thread() {
            @Override
            @SuppressLint("InvalidWakeLockTag")
            public void run() {

                try {

                    String apkPath = null;

                    // A package the version manager reports ready uses its jar path after
                    // prepareApk; any other uses the path ApkUtils gives.
                    if (versionManager.isReady(AddGameActivity.this,
                            appInfo.pkgName)) {
                        ApkUtils.getInstance().prepareApk(appInfo.pkgName);
                        apkPath = versionManager.getJarPath(appInfo.pkgName);
                    } else {
                        apkPath = ApkUtils.getInstance().getApkPath(appInfo.pkgName);
                    }

                    // Opening the file as a zip fails for a missing or broken apk, which lands in
                    // the catch; a missing classes.dex is only logged.
                    ZipFile apkFile = new ZipFile(apkPath);
                    ZipEntry dexEntry = apkFile.getEntry("classes.dex");
                    apkFile.close();

                    if (dexEntry == null) {
                        Log.d(TAG, "no classes.dex continue apk = " + apkPath);
                    }

                    // Packages already known to the host send two requests with type 5, cid 0 and
                    // the apk path: one against the list returned by removeFromAppListByGid, one
                    // against the upgrade list.
                    if (installedMap.containsKey(appInfo.pkgName)) {
                        final Map<String, String> downPkg = new HashMap<String, String>();
                        downPkg.put("gtype", String.valueOf(5));
                        downPkg.put("cid", String.valueOf(0));
                        downPkg.put("savepath", apkPath);

                        versionManager.postRequest(appInfo.appId, appInfo.pkgName,
                                downPkg, versionManager
                                        .removeFromAppListByGid(
                                                appInfo.gid, arm64));
                        versionManager
                                .postRequest(appInfo.appId, appInfo.pkgName, downPkg,
                                        versionManager.getUpgradeListPath());
                    }

                    // The status key is "package/versionName" when package info is available, e.g.
                    // "com.example.game/1.2.0", otherwise the bare package name.
                    String addString = null;

                    try {
                        PackageInfo pkgInfo = getPackageManager().getPackageInfo(appInfo.pkgName, 0);
                        addString = appInfo.pkgName
                                + (pkgInfo != null ? ("/" + pkgInfo.versionName) : "");
                    } catch (Exception e) {
                        addString = null;
                    }

                    String resultPkg = null;

                    if (addString == null) {
                        resultPkg = appInfo.pkgName;
                    } else {
                        resultPkg = addString;
                    }

                    versionManager.notifyAppStatus(resultPkg,
                            VersionManager.STATUS_ADDED);
                    Intent intent;

                    // The broadcast action is the host's package name plus the game suffix; the
                    // extras carry the minify type, the pay status, the serialized app and the
                    // arm64 choice.
                    intent = new Intent(getPackageName()
                            + VersionManager.ACTION_GAME_SUFFIX);
                    if (MinifyHelper.isMinify(AddGameActivity.this)) {
                        intent.putExtra("type", VersionManager.TYPE_MINIFY);
                    } else {
                        intent.putExtra("type", VersionManager.TYPE_NORMAL);
                    }

                    boolean branch = PayUtil.isPaid(AddGameActivity.this) || PayUtil.isVip(AddGameActivity.this);
                    intent.putExtra("pay", branch);
                    intent.putExtra("game", GameInfoSerializer.serialize(appInfo));
                    intent.putExtra("arm64", arm64);
                    boolean payFlag = PayUtil.isVip(appContext) || PayUtil.isPaid(appContext);

                    // If the user became paid or VIP after this screen opened, the loading page is
                    // turned off for this launch.
                    if (payFlag && !AddGameActivity.this.payFlag) {
                        //付费账户，不显示loading界面
                        AnimationFlags.showLoadingPage = false;
                    }

                    sendBroadcast(intent);

                    // The add-game broadcast and the close of the screen are both sent through the
                    // handler so they run on the UI thread.
                    handler.removeMessages(MSG_NEED_DOWNLOAD_APP);
                    Message needDownloadMsg = handler.obtainMessage(MSG_NEED_DOWNLOAD_APP);
                    needDownloadMsg.obj = appInfo.pkgName;
                    handler.sendMessage(needDownloadMsg);

                    handler.removeMessages(MSG_LOAD_FINISH);
                    Message msg = handler.obtainMessage(MSG_LOAD_FINISH);
                    msg.arg1 = 0;
                    handler.sendMessageDelayed(msg, 0);

                    // For one hard-coded package that is not a b64 app, a connectivity-change
                    // intent is dispatched to it through AppDataCache after it is added.
                    if (appInfo.pkgName.equals("com.tencent.mm")) {
                        if (!ApkDownloader.isB64App(appContext, "com.tencent.mm")) {
                            ArrayList<String> list = new ArrayList<String>();
                            Intent intentToPkg = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
                            list.add("com.tencent.mm");
                            AppDataCache.getInstance().dispatch(intentToPkg, list);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message failMsg = handler.obtainMessage(MSG_SHOW_TOAST);
                    failMsg.obj = getString(getResources().getIdentifier("add_fail", "string", getPackageName()));
                    handler.sendMessage(failMsg);
                }
            }
        };
        installThread.start();
    }

    /**
     * arm64安装逻辑
     * @return 返回是否有动作被进行
     */
    private boolean handleArm64Click(final AppInfo appInfo) {
        // Returns true only when the launch is deferred to an update callback or a download is
        // started, and false when it launches at once or appInfo is null.
        Log.d(TAG, "performArm64Click: " + appInfo);
        if (appInfo == null) {
            return false;
        }

        // Computed before any branch so the update callback launches with the same arm64 value.
        final boolean b64Exists = ApkDownloader.isB64App(this, appInfo.getPkgName());
        //b64的version是否存在
        boolean versionB64Exists = ApkDownloader.isB64VersionExists(appContext);
        Log.d(TAG, "performArm64Click: versionB64Exists = " + versionB64Exists);
        if (versionB64Exists) {
            //检测b64是否需要更新
            boolean checkNeedUpdate = ApkDownloader.checkNeedUpdate(appContext);
            Log.d(TAG, "performArm64Click: checkNeedUpdate = " + checkNeedUpdate);
            // With an update needed, the launch waits for onReady; with none, it happens
            // immediately.
            if (checkNeedUpdate) {
                ApkDownloader.getInstance().updateB64(appContext, new ApkDownloader.ApkReadyListener() {
                    @Override
                    public void onReady() {
                        launchGame(appInfo, b64Exists);
                    }
                });
                return true;
            } else {
                launchGame(appInfo, b64Exists);
                return false;
            }
        } else {
            //下载b64
            ApkDownloader.getInstance().downloadB64(appContext, appInfo.pkgName, appInfo.gid, null);
            return true;
        }
    }

    /**
     * For request code 1, each granted permission refreshes the repository and retries pendingApp,
     * so two granted permissions mean two refreshes and two retries.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    if (PermissionUtil.isGranted(appContext, requestCode,
                            permission, grantResults[i])) {
                        //授予权限成功
                        AppRepository.getInstance(appContext).refresh();
                        if (pendingApp != null) {
                            handleArm64Click(pendingApp);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Shows recommApps first and then otherApps; the sections are the character codes of the sort
     * letters, e.g. 'A' is 65.
     */
    private class AppListAdapter extends BaseAdapter implements SectionIndexer {
        /**
         * Zero rows while resultReady is true, pendingCount rows while a scan reports progress,
         * otherwise the sum of both sections.
         */
        @Override
        public int getCount() {
            if (resultReady) {
                return 0;
            }
            if (pendingCount > 0) {
                return pendingCount;
            } else {
                return otherApps.size() + recommApps.size();
            }
        }

        /**
         * Rows are resolved by position inside getView, so no item object is returned.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds a row from recommApps for positions below its size and from otherApps after that,
         * sets the headers, the divider and the icon, and attaches the click handler.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            String packageName = getPackageName();
            if (packageManager == null) {
                packageManager = getPackageManager();
            }

            ViewHolder mViewHolder;

            // A new row looks up all its views once by name and starts with the default icon; a
            // recycled row reuses the holder from its tag.
            if (convertView == null) {
                convertView = ResourceUtil.inflateLayout(AddGameActivity.this, "add_game_list_item");
                mViewHolder = new ViewHolder();

                mViewHolder.topFill = ConfigBridge.findViewByName("top_fill", convertView);
                mViewHolder.header2FillBottom = ConfigBridge.findViewByName("game_item_header2_fill_bottom", convertView);
                mViewHolder.header2FillTop = ConfigBridge.findViewByName("game_item_header2_fill_top", convertView);
                mViewHolder.headerLayout = convertView.findViewById(convertView.getResources().getIdentifier("game_item_header_layout", "id", packageName));
                mViewHolder.headerText = (TextView) convertView.findViewById(convertView.getResources().getIdentifier("game_item_header", "id", packageName));
                mViewHolder.itemLayout = convertView.findViewById(convertView.getResources().getIdentifier("game_item_ll", "id", packageName));
                mViewHolder.header2Layout = convertView.findViewById(convertView.getResources().getIdentifier("game_item_header2_layout", "id", packageName));
                mViewHolder.header2Text = (TextView) convertView.findViewById(convertView.getResources().getIdentifier("game_item_header2", "id", packageName));
                mViewHolder.iconView = (ImageView) convertView.findViewById(convertView.getResources().getIdentifier("add_game_iv", "id", packageName));
                int defId = getResources().getIdentifier("default_icon", "drawable", packageName);
                mViewHolder.iconView.setImageDrawable(getResources().getDrawable(defId));
                mViewHolder.nameText = (TextView) convertView.findViewById(convertView.getResources().getIdentifier("add_game_tv", "id", packageName));
                mViewHolder.addButton = convertView.findViewById(convertView.getResources().getIdentifier("add_game_btn", "id", packageName));
                mViewHolder.divider = convertView.findViewById(convertView.getResources().getIdentifier("list_divider", "id", packageName));
                convertView.setTag(mViewHolder);

                ConfigBridge.applyItemBackground(mViewHolder.itemLayout, ResourceUtil.getDrawable(appContext, "app_list_item_selector"), "itemLl");
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            // Fill views are reset on every bind because recycled rows keep the state of their
            // last position.
            ConfigBridge.setVisibility(mViewHolder.topFill, View.GONE);
            ConfigBridge.setVisibility(mViewHolder.header2FillBottom, View.VISIBLE);
            ConfigBridge.setVisibility(mViewHolder.header2FillTop, View.GONE);

            if (position < recommApps.size()) {
                AppInfo appInfo = recommApps.get(position);
                // Only the first recommended row shows the "hot_app" section header.
                if (position == 0) {
                    ConfigBridge.setVisibility(mViewHolder.header2FillBottom, View.GONE);
                    ConfigBridge.setVisibility(mViewHolder.header2FillTop, View.VISIBLE);
                    mViewHolder.headerLayout.setVisibility(View.GONE);
                    mViewHolder.header2Layout.setVisibility(View.VISIBLE);
                    int resId = getResources().getIdentifier("hot_app", "string", packageName);
                    String str = getResources().getString(resId);
                    mViewHolder.header2Text.setText(str);
                } else {
                    mViewHolder.header2Layout.setVisibility(View.GONE);
                    mViewHolder.headerLayout.setVisibility(View.GONE);
                }

                // Each recommended row has a divider except the last.
                if (position < recommApps.size() - 1) {
                    mViewHolder.divider.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.divider.setVisibility(View.GONE);
                }

                // A missing icon is loaded from PackageManager and kept on the AppInfo, so later
                // binds do not load it again.
                if (recommApps.get(position).icon == null) {
                    try {
                        PackageInfo pkgInfo = packageManager.getPackageInfo(
                                recommApps.get(position).pkgName, 0);
                        if (pkgInfo != null) {
                            recommApps.get(position).icon = pkgInfo.applicationInfo
                                    .loadIcon(packageManager);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mViewHolder.iconView.setImageDrawable(recommApps.get(position).icon);
                mViewHolder.nameText.setText(recommApps.get(position).appName);
            } else {
                // Positions after the recommended rows are shifted down into otherApps.
                int finalPos = position - recommApps.size();
                AppInfo appInfo = otherApps.get(finalPos);

                int section = getSectionForPosition(finalPos);
                int nextSection = getSectionForPosition(finalPos + 1);

                // The first row of each letter shows that letter as its header; the very first row
                // also puts the "all_app" label, or "other_app" when there are recommended rows,
                // with the count on header2Text, e.g. the label plus "(37)".
                if (finalPos == getPositionForSection(section)) {
                    if (finalPos == 0) {
                        mViewHolder.headerLayout.setVisibility(View.VISIBLE);
                        mViewHolder.header2Layout.setVisibility(View.GONE);
                        mViewHolder.headerText.setText(appInfo.getSortLetter()
                                .substring(0, 1));
                        if (recommApps.size() == 0) {
                            int resId = getResources().getIdentifier("all_app", "string", packageName);
                            String str = getResources().getString(resId);
                            mViewHolder.header2Text.setText(str + "(" + otherApps.size() + ")");
                        } else {
                            ConfigBridge.setVisibility(mViewHolder.topFill, View.VISIBLE);
                            int resId = getResources().getIdentifier("other_app", "string", packageName);
                            String str = getResources().getString(resId);
                            mViewHolder.header2Text.setText(str + "(" + otherApps.size() + ")");
                        }
                    } else {
                        mViewHolder.headerLayout.setVisibility(View.VISIBLE);
                        mViewHolder.header2Layout.setVisibility(View.GONE);
                        mViewHolder.headerText.setText(appInfo.getSortLetter()
                                .substring(0, 1));
                    }
                } else {
                    mViewHolder.headerLayout.setVisibility(View.GONE);
                    mViewHolder.header2Layout.setVisibility(View.GONE);
                }

                // The divider shows only when the next row has the same letter: for letters A, A,
                // B, row 0 gets one, row 1 does not because B starts at 2, and the last row does
                // not because its next section is -1.
                if (nextSection >= 0
                        && getPositionForSection(nextSection) != finalPos + 1) {
                    mViewHolder.divider.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.divider.setVisibility(View.GONE);
                }

                // Icons left null by the scans are loaded here on first display and kept on the
                // AppInfo.
                if (otherApps.get(finalPos).icon == null) {
                    try {
                        PackageInfo pkgInfo = packageManager.getPackageInfo(otherApps.get(finalPos).pkgName, 0);
                        if (pkgInfo != null) {
                            otherApps.get(finalPos).icon = pkgInfo.applicationInfo.loadIcon(packageManager);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mViewHolder.iconView.setImageDrawable(otherApps.get(finalPos).icon);
                mViewHolder.nameText.setText(otherApps.get(finalPos).appName);

            }

            // The whole row takes the click, so the button itself is not clickable.
            mViewHolder.addButton.setClickable(false);

            // Rejects clicks within a second, resolves the app from the position at click time,
            // blocks b64-incompatible apps with a dialog and a stat, and otherwise launches.
            mViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickTooFast()) {
                        return;
                    }

                    AppInfo appInfo = null;
                    if (position < recommApps.size()) {
                        appInfo = recommApps.get(position);
                    } else {
                        appInfo = otherApps.get(position - recommApps.size());
                    }

                    final String pkg = appInfo.pkgName;
                    VersionManager versionManager = VersionManager.getInstance();
                    versionManager.init(AddGameActivity.this);
                    // A b64 app counts as incompatible unless its package is in the compatibility
                    // list.
                    boolean needB64 = ApkDownloader.isB64App(AddGameActivity.this, pkg)
                            && !PackageLists.B64_COMPAT_PKGS.contains(pkg);
                    if (needB64) {
                        //b64机器不兼容的APP
                        String title = appContext.getString(R.string.b64_no_support);
                        String rightBtn = appContext.getString(R.string.sure);
                        DialogUtil.createDialog(appContext, title, true, "", rightBtn,
                                new DialogUtil.DialogClickListener() {
                                    @Override
                                    public void onClickLeft(Dialog dialog) {

                                    }

                                    @Override
                                    public void onClickRight(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                }).show();
                        GameStats.reportB64Unsupported(AddGameActivity.this, pkg);
                        return;
                    }

                    // Mode 0 or any set flag empties the shared recommendation list before the
                    // launch.
                    if (recommMode == 0
                            || (recommFlag != -1)) {
                        List<AppInfo> recommList = AppShortcutGridAdapter.recommNum;
                        if (recommList != null && recommList.size() > 0) {
                            recommList.clear();
                            AppShortcutGridAdapter.recommNum = recommList;
                        }
                    }

                    // Reaching this call means needB64 is false, since the true case returned
                    // above.
                    launchGame(appInfo, needB64);
                }
            });

            return convertView;
        }

        /**
         * Linear search for the first app whose upper-cased sort letter has the section's code, or
         * -1 when no app has it.
         */
        @Override
        public int getPositionForSection(int section) {
            for (int i = 0; i < otherApps.size(); i++) {
                if (otherApps.get(i).getSortLetter().toUpperCase()
                        .charAt(0) == section) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * Section of a position is its sort letter's code, or -1 past the end, which is how the
         * last row knows it has no next section.
         */
        @Override
        public int getSectionForPosition(int position) {
            if (position < otherApps.size()) {
                return otherApps.get(position).getSortLetter().charAt(0);
            } else {
                return -1;
            }
        }

        /**
         * No section objects are provided, so no fast-scroll index labels come from this adapter.
         */
        @Override
        public Object[] getSections() {
            return null;
        }

    }
}
