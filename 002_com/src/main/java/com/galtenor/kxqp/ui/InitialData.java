/*
 * Builds the lists of apps shown for each account and loads plugin jars into the app's class
 * loader. The singleton is created once with a context, and its constructor starts a background
 * parse of cache_list.config into cacheEntries, which the list parsers later read and prune. App
 * lists go through getDownloadedAppList, then getAppListFromConfig, then loadAppList. That last
 * step asks AppRepository first and only falls back to parseDownloadedAppListConfig when the
 * repository returns null. Results from the normal and 64-bit base paths are merged and ordered by
 * a package string kept in preferences. Jar loading runs loadAssetDir (copy from assets, version
 * bookkeeping), then JarLoader.prepare, then a reflective HackUtil call that adds the jar to the
 * class loader.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.mibelor.maid.GameResManager;
import com.mibelor.maid.AppItem;
import com.mibelor.maid.PluginManager;
import com.mibelor.maid.main.ContextProvider;
import com.mibelor.maid.util.JarLoader;
import com.mibelor.maid.util.Logger;
import com.mibelor.maid.util.ReflectUtil;
import com.mibelor.maid.util.ThreadUtil;
import com.mibelor.maid.util.PrefUtil;
import com.mibelor.maid.util.image.ImageLoader;
import com.mibelor.maid.util.StorageUtil;
import com.mibelor.maid.main.AppInfo;
import com.mibelor.maid.util.AppListConverter;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.CompKeyUtil;
import com.galtenor.kxqp.common.VersionUtil;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.baseinterface.Confuseable;
import com.galtenor.kxqp.util.DynamicLoadCallback;
import com.galtenor.kxqp.repository.AppRepository;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Process-wide holder of app-list state: one instance per process, reached through getInstance,
 * with mContext shared as a static.
 */
public class InitialData {

    private static final String TAG = "InitialData";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a half-built instance.
     */
    private static volatile InitialData mData = null;

    List<AppItem> appList = null;
    /**
     * Set only by the constructor; if the first getInstance call passes null it stays null, yet
     * that instance is still cached and returned to every later caller.
     */
    private static Context mContext = null;
    private boolean started = false;

    /**
     * Reset to true at the start of each parseDownloadedAppListConfig that gets past the 64-bit
     * check, and set back to false only when that call returns a non-empty list.
     */
    private boolean listEmpty = true;

    /**
     * Rebuilt for every visible row as savedMsgCounts overlaid by pendingMsgCounts, keyed
     * "<package>_<accountId>", so a pending count wins over a saved one for the same key.
     */
    private Map<String, Integer> msgCounts = new HashMap<>();
    private Map<String, Integer> pendingMsgCounts = new HashMap<>();
    private Map<String, Integer> savedMsgCounts = new HashMap<>();

    private long createTime = 0;
    private boolean ready = false;
    private int retryCount = 0;
    /**
     * One glist row of cache_list.config, stored in cacheEntries under its glib value; version and
     * flag are parsed ints that fall back to 0.
     */
    class CacheEntry {
        public String libId;
        public String name;
        public int version;
        public String versionName;
        public String iconPath;
        public int flag;
        public CacheEntry(String libId, String name, int version, String versionName, String iconPath, int flag) {
            this.libId = libId;
            this.name = name;
            this.version = version;
            this.versionName = versionName;
            this.iconPath = iconPath;
            this.flag = flag;
        }
    }
    /**
     * True while parseAppDetails is reading; each return after it is set clears it again, so a
     * second call that starts mid-parse leaves at once.
     */
    private boolean cacheLoading = false;
    /**
     * Synchronized because parseAppDetails fills it on a ThreadUtil worker while the list parsers
     * read it and remove entries on their own threads.
     */
    private Map<String, CacheEntry> cacheEntries = Collections.synchronizedMap(new HashMap<String, CacheEntry>());

    /**
     * A null context returns at once, leaving mContext and createTime unset and no cache parse
     * started.
     */
    private InitialData(Context context) {
        if (context == null) {
            return;
        }
        // Prefers the application context so the static field does not hold a shorter-lived
        // context; it falls back to the given one when getApplicationContext returns null.
        mContext = context.getApplicationContext();
        if (mContext == null) {
            mContext = context;
        }
        PluginManager.getInstance().init(mContext);
        createTime = System.currentTimeMillis();
        // The cache parse runs off the calling thread, so construction does not wait on file I/O;
        // lists parsed right after construction may see an empty cacheEntries.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                parseAppDetails();
            }
        });
    }


    /**
     * The context is used only by the call that creates the instance; later calls ignore it and
     * get the same object.
     */
    public static InitialData getInstance(Context context) {
        if (mData == null) {
            synchronized (InitialData.class) {
                if (mData == null)
                    mData = new InitialData(context);
            }
        }
        return mData;
    }

    /**
     * Static helper that initializes GameResManager with the given context before asking it for
     * the root path, so it does not depend on mContext.
     */
    public static String getRootDir(Context context) {
        GameResManager game3rd = GameResManager.getInstance();
        game3rd.init(context);
        return game3rd.getRootPath();
    }

    /**
     * 移动的App。
     *
     * @param fromIndex 开始索引。
     * @param toIndex   结束索引。
     * @return 移动是否成功。
     */
    public boolean moveApp(int fromIndex, int toIndex, int uid) {
        // For uid 0 the reorderable list is the type -1 list, and the default list and the type 1
        // list are appended after the move; any other uid reorders only that account's list. Both
        // indices must lie inside the list, or get/add throws IndexOutOfBoundsException.
        ArrayList<AppInfo> downloadedList = null;
        ArrayList<AppInfo> defaultList = null;
        ArrayList<AppInfo> appsList = null;
        if (uid == 0) {
            appsList = getAllApps();
            defaultList = getDefaultAppList();
            downloadedList = getAppsByType(1);
        } else {
            appsList = getDownloadedAppList(-1, uid);
        }
        if (appsList != null && appsList.size() > 0) {
            // Insert first, then remove the old slot. With [A,B,C,D] and 1 to 3: B goes in at
            // index 4 giving [A,B,C,D,B], and index 1 is removed, giving [A,C,D,B]. With 3 to 1: D
            // goes in at index 1 giving [A,D,B,C,D], and index 4 is removed, giving [A,D,B,C].
            AppInfo appInfo = appsList.get(fromIndex);
            if (fromIndex < toIndex) {
                appsList.add(toIndex + 1, appInfo);
                appsList.remove(fromIndex);
            } else {
                appsList.add(toIndex, appInfo);
                appsList.remove(fromIndex + 1);
            }
            // The order is stored before the extra lists are appended, so the saved position
            // string covers only the reorderable entries. The two-argument saveAppOrder takes the
            // uid from the first element.
            if (uid == 0) {
                saveAppOrder(mContext, appsList);
            }


            // The default and type 1 lists are appended unordered after the moved entries, so the
            // saved app list holds all three groups in that sequence.
            if(defaultList != null && defaultList.size()  > 0) {
                appsList.addAll(defaultList);
            }
            if(downloadedList != null && downloadedList.size() > 0) {
                appsList.addAll(downloadedList);
            }

            // If conversion yields nothing, the method returns false and GameResManager's list for
            // this uid is left as it was.
            List<AppItem> itemList = AppListConverter.convert(appsList);
            if (itemList != null && itemList.size() > 0) {
                GameResManager.getInstance().saveAppList(itemList, uid);
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Reads from the normal base path; use the four-argument form to look in the 64-bit one.
     */
    public AppInfo getAppInfo(int type, int uid, String packageName) {
        return getAppInfo(type, uid, packageName, false);
    }

    /**
     * Builds the per-account config path: uid 5 reads ".../game_res/3rd/config/app_list5.config",
     * while uid 0 or a negative uid reads "app_list.config". An empty package name skips the
     * lookup and returns null. Otherwise the first row matching the package is returned, or null
     * when none matches.
     */
    public AppInfo getAppInfo(int type, int uid, String packageName, boolean prefer64) {
        AppInfo mAppInfo = null;
        GameResManager game3rd = GameResManager.getInstance();
        game3rd.init(mContext);
        String configFilePeix = "app_list";
        if (uid > 0) {
            configFilePeix = configFilePeix + uid;
        }
        String configFileName = game3rd.getBasePath(prefer64) + "game_res/3rd/config/" + configFilePeix + ".config";
        Logger.debug(TAG, "getGaltenorAppInfo: configFileName = " + configFileName);
        ArrayList<AppInfo> appsList = null;
        if (!TextUtils.isEmpty(packageName)) {
            appsList = loadAppList(configFileName, type, uid, packageName, prefer64);
        }
        if (appsList != null && !appsList.isEmpty()) {
            mAppInfo = appsList.get(0);
        }
        return mAppInfo;
    }

    /**
     * Passes -1 as the type; which rows a -1 request keeps is decided in
     * parseDownloadedAppListConfig or by the repository, so this is not simply every row.
     */
    public ArrayList<AppInfo> getAllApps() {
        //获取所有app
        return getAppsByType(-1);
    }

    /**
     * Always reads account 0; use getDownloadedAppList for other accounts.
     */
    public ArrayList<AppInfo> getAppsByType(int appType) {
        //获取指定类型的app
        return  getDownloadedAppList(appType, 0);
    }

    /**
     * Reads the normal config first and, when 64-bit support is enabled, appends the 64-bit
     * config's rows. Only in that case is the combined list sorted by the stored order, which also
     * writes the order back. Without 64-bit support the rows stay in file order.
     */
    public ArrayList<AppInfo> getDownloadedAppList(int type, int uid) {
        ArrayList<AppInfo> appsList = new ArrayList<>();
        ArrayList<AppInfo> appInfos = getAppListFromConfig(type, uid, false);
        appsList.addAll(appInfos);
        if(StorageUtil.isArm64Enabled(mContext)) {
            appInfos = getAppListFromConfig(type, uid, true);
            appsList.addAll(appInfos);
            sortAppList(mContext, appsList, uid);
        }
        Logger.debug(TAG, "getMDownloadedAppList: " + appsList.size() + ", uid = " + uid);
        return appsList;
    }

    /**
     * Same result as getDownloadedAppList; getApps, getInitialList and queryAppList below are
     * identical pass-throughs.
     */
    public ArrayList<AppInfo> getAppList(int type, int uid) {
        return getDownloadedAppList(type, uid);
    }

    public ArrayList<AppInfo> getApps(int type, int uid) {
        return getDownloadedAppList(type, uid);
    }

    public ArrayList<AppInfo> getInitialList(int type, int uid) {
        return getDownloadedAppList(type, uid);
    }

    public ArrayList<AppInfo> queryAppList(int type, int uid) {
        return getDownloadedAppList(type, uid);
    }

    /**
     * Same as getAppsByType, so always account 0; queryExtraAppList below does the same.
     */
    public ArrayList<AppInfo> getAppListByStatus(int appType) {
        return getAppsByType(appType);
    }

    public ArrayList<AppInfo> queryExtraAppList(int appType) {
        return getAppsByType(appType);
    }

    /**
     * gtype 1 的应用（下载列表）
     */
    public ArrayList<AppInfo> getGameList() {
        return getAppsByType(1);
    }

    /**
     * Same query as getGameList: the type 1 rows for account 0.
     */
    public ArrayList<AppInfo> getShareApps() {
        return getAppsByType(1);
    }

    /**
     * Reads the default root's app_list.config through parseAppListConfig, not the per-account
     * downloaded lists.
     */
    public ArrayList<AppInfo> getOfflineApps() {
        return getDefaultAppList();
    }

    /**
     * Uses the same file-name pattern as getAppInfo, under either the normal or the 64-bit base
     * path. loadAppList may still answer from AppRepository without reading the file.
     */
    public ArrayList<AppInfo> getAppListFromConfig(int type, int uid, boolean prefer64) {
        GameResManager game3rd = GameResManager.getInstance();
        game3rd.init(mContext);
        String configFilePeix = "app_list";
        if (uid > 0) {
            configFilePeix = configFilePeix + uid;
        }
        String configFileName = configFilePeix + ".config";
        return loadAppList(game3rd.getBasePath(prefer64)
                + "game_res/3rd/config/" + configFileName, type, uid, prefer64);

    }

    /**
     * Sorts in place by where each package name first appears in the stored position string. With
     * position "b;a;", "a" is at index 2 and "b" at 0, so compare(a,b) = 2 and b sorts first.
     * Names found in the string come before names not found, non-null names before null ones, and
     * ties keep their earlier order because Collections.sort is stable.
     */
    public static ArrayList<AppInfo> sortAppList(final Context context, ArrayList<AppInfo> appsList, int uid) {
        if (context == null || appsList == null || appsList.size() == 0) {
            return appsList;
        }

        // Read once and captured in a final local for the comparator; the key is per uid under the
        // "app_position" preference file.
        final String position = PrefUtil.getString(context, "app_position", "app_position_string_64_" + uid, "");


        // 排序
        if (!TextUtils.isEmpty(position)) {
            Collections.sort(appsList, new Comparator() {

                @Override
                public int compare(Object object1, Object object2) {
                    return compareItems((AppInfo) object1, (AppInfo) object2);
                }

                public int compareItems(AppInfo mAppDetail1, AppInfo mAppDetail2) {
                    String packageName2 = mAppDetail2.getAppPackageName();
                    String packageName1 = mAppDetail1.getAppPackageName();
                    if (packageName2 == null) {
                        return packageName1 == null ? 0 : -1;
                    }
                    if (packageName1 == null) {
                        return 1;
                    }

                    int index2 = position.indexOf(packageName2);
                    int index1 = position.indexOf(packageName1);
                    if (index2 == -1) {
                        return index1 == -1 ? 0 : -1;
                    }
                    if (index1 == -1) {
                        return 1;
                    }
                    return index1 - index2;
                }
            });
        }
        // 保存
        saveAppOrder(context, appsList, uid);
        // Returns the same list object. Because the order was written back just above, the first
        // call with no stored string seeds the preference with the current order.
        return appsList;
    }


    /**
     * 把指定的App列表保存到位置中。
     *
     * @param appsList
     */
    public static void saveAppOrder(Context context, List<AppInfo> appsList, int uid) {
        // Does nothing unless 64-bit support is enabled or when uid is negative. The stored string
        // is each package name followed by ";", so [com.a, com.b] becomes "com.a;com.b;", and a
        // null package name is stored as "null;". The whole previous order is replaced.
        if (context == null || !StorageUtil.isArm64Enabled(context)) {
            return;
        }
        if (uid < 0) {
            return;
        }
        String position = "";
        for (AppInfo mAppDetail : appsList) {
            position = position
                    + mAppDetail.getAppPackageName() + ";";
        }
        PrefUtil.putString(context, "app_position", "app_position_string_64_" + uid, position);
    }

    /**
     * Takes the uid from the first element, so the list is expected to hold one account's apps; a
     * null or empty list writes nothing.
     */
    public static void saveAppOrder(Context context, List<AppInfo> appsList) {
        if (appsList == null || appsList.size() <= 0) {
            return;
        } else {
            saveAppOrder(context, appsList, appsList.get(0).getUid());
        }
    }

    /**
     * Delegates with the app's own package name and uid; a null app is ignored.
     */
    public static void removeFromAppOrder(Context context, AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        removeFromAppOrder(context, appInfo.getAppPackageName(), appInfo.getUid());
    }


    /**
     * Leaves the preference untouched when the context is null, the uid is negative or no order
     * has been stored for that uid.
     */
    public static void removeFromAppOrder(Context context, String packageName, int uid) {
        if (context == null) {
            return;
        }
        if (uid < 0) {
            return;
        }
        String position = "";
        position = PrefUtil.getString(context, "app_position", "app_position_string_64_" + uid, "");
        if (TextUtils.isEmpty(position)) {
            return;
        }

        if (position.contains(packageName)) {
            // The lookbehind (?<![^;]) requires the match to start at the beginning or right after
            // ";", and Pattern.quote makes dots literal. From "xcom.a;com.a;" removing "com.a"
            // leaves "xcom.a;". Every whole-entry occurrence is removed.
            position = position.replaceAll("(?<![^;])" + Pattern.quote(packageName) + ";", "");
            PrefUtil.putString(context, "app_position", "app_position_string_64_" + uid, position);
        }
    }

    /**
     * 从默认位置获取App列表。
     *
     * @return
     */
    public ArrayList<AppInfo> getDefaultAppList() {
        // Always reads app_list.config under the default root path; neither a uid nor the 64-bit
        // setting affects it.
        GameResManager game3rd = GameResManager.getInstance();
        game3rd.init(mContext);

        return parseAppListConfig(game3rd.getDefaultRootPath() + "game_res/3rd/config/app_list.config");
    }

    /**
     * 解析App列表的配置文件。
     *
     * @param configFileName
     * @return
     */
    private ArrayList<AppInfo> parseAppListConfig(String configFileName) {

        // Parses the glist rows of a list config into AppInfo objects, keeping only gtype 1 or 3
        // rows not judged "clod". A final pass removes rows already downloaded with adt 0 or 3 and
        // hands them to GameResManager.restoreApp. Parse errors return the rows built so far, and
        // a missing file returns an empty list.
        GameResManager game3rd = GameResManager.getInstance();
        game3rd.init(mContext);

        ArrayList<AppInfo> appsList = new ArrayList<AppInfo>();
        //解析xml
        File configFile = new File(configFileName);
        if (configFile.exists()) {
            String xml = "";
            try {
                // Lines are joined without line breaks, which is harmless between XML tags but
                // drops newlines inside attribute values.
                InputStreamReader isr = new InputStreamReader(
                        new FileInputStream(configFile), "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                try {
                    String strLine;
                    while (null != (strLine = br.readLine())) {
                        xml += strLine;
                    }
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (xml == null) {
                    return appsList;
                }

                ByteArrayInputStream bais;
                try {
                    if (xml.trim().equals("")) {
                        return appsList;
                    }
                    // Bare '&' is escaped only when the text has no "&amp;" at all; entities already
                    // present are kept. A file mixing both fails to parse and returns the rows read so far.
                    if (!xml.contains("&amp;")) {
                        // Example: "Tom & Jerry &lt;b&gt;" becomes "Tom &amp; Jerry &lt;b&gt;";
                        // the negative lookahead leaves named and numeric entities alone.
                        xml = xml.replaceAll("&(?!(?:amp|quot|lt|gt|apos|#[0-9]+|#x[0-9a-fA-F]+);)", "&amp;");
                    }

                    // getBytes uses the platform default charset, which is UTF-8 on Android,
                    // matching the encoding handed to the parser.
                    bais = new ByteArrayInputStream(xml.getBytes());
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return appsList;
                }

                XmlPullParser pull = Xml.newPullParser();
                mContext.getSharedPreferences("playTime", 0);
                try {
                    pull.setInput(bais, "UTF-8");

                    int event = pull.getEventType();//获取当前节点的事件类型
                    // Shared across rows: after one bundled icon fails to open, later rows in this
                    // parse stop trying the assets folder.
                    boolean iconLoaded = true;
                    while (event != XmlPullParser.END_DOCUMENT) {
                        // Only start tags named glist, in any letter case, make rows; every other
                        // event just advances the parser.
                        if (event == XmlPullParser.START_TAG && pull.getName().equalsIgnoreCase("glist")) {
                            String gameId = pull.getAttributeValue(null, "gid");
                            pull.getAttributeValue(null, "gver");
                            String gameName = pull.getAttributeValue(null, "gname");
                            String gameLib = pull.getAttributeValue(null, "glib");
                            String savePath = pull.getAttributeValue(null, "savepath");
                            // Any "&amp;" left in the download URL after the escaping step is
                            // turned back into "&".
                            String gamePath = pull.getAttributeValue(null, "gpath").
                                    replaceAll("&amp;", "&");
                            if (TextUtils.isEmpty(gamePath)) {
                                gamePath = "";
                            }
                            String gameType = pull.getAttributeValue(null, "gtype");

                            String patch = pull.getAttributeValue(null, "patch");
                            if (TextUtils.isEmpty(patch)) {
                                patch = "";
                            }

                            String gsize = pull.getAttributeValue(null, "gsize");
                            String omd5 = pull.getAttributeValue(null, "omd5");
                            if (TextUtils.isEmpty(omd5)) {
                                omd5 = "";
                            }

                            String dmd5 = pull.getAttributeValue(null, "dmd5");
                            if (TextUtils.isEmpty(dmd5)) {
                                dmd5 = "";
                            }
                            String dstatus = pull.getAttributeValue(null, "dstatus");
                            String flag = pull.getAttributeValue(null, "flag");
                            String gtime = pull.getAttributeValue(null, "gtime");
                            String sid = pull.getAttributeValue(null, "gsid");
                            String gfup = pull.getAttributeValue(null, "gfup");
                            String adt = pull.getAttributeValue(null, "adt");
                            String adp = pull.getAttributeValue(null, "adp");
                            String getTime = pull.getAttributeValue(null, "getime");
                            String proMsg = pull.getAttributeValue(null, "promsg");
                            String proIcon = pull.getAttributeValue(null, "proic");
                            String gcid_s = pull.getAttributeValue(null, "gcid");
                            String probability = pull.getAttributeValue(null, "probabity");
                            if (TextUtils.isEmpty(probability)) {
                                probability = "";
                            }

                            String tm = pull.getAttributeValue(null, "tm");
                            if (TextUtils.isEmpty(tm)) {
                                tm = "";
                            }

                            String notifymsg = pull.getAttributeValue(null, "notifymsg");
                            if (TextUtils.isEmpty(notifymsg)) {
                                notifymsg = "";
                            }

                            String notifytitle = pull.getAttributeValue(null, "notifytitle");
                            if (TextUtils.isEmpty(notifytitle)) {
                                notifytitle = "";
                            }

                            String nmd5 = pull.getAttributeValue(null, "nmd5");

                            // A non-numeric gtype is replaced by "4". Such rows then go through
                            // the type 2/4 refresh below and are never added to the list, since
                            // only 1 and 3 are kept.
                            if (gameType != null) {//修改错误的游戏类型
                                try {
                                    Integer.parseInt(gameType);
                                } catch (Exception e) {
                                    gameType = String.valueOf(4);
                                }
                            }
                            // gcid falls back to category 3 when it is missing or non-numeric.
                            int gvCategory = 3;
                            try {
                                gvCategory = Integer.parseInt(gcid_s);
                            } catch (Exception e) {
                            }
                            // A missing or empty gfup becomes "0", so the later parseInt for force
                            // update gets a number.
                            if (gfup != null) {
                                if (gfup.length() == 0) {
                                    gfup = "0";
                                }
                            } else {
                                gfup = "0";
                            }

                            //兼容之前没有返回sid的code
                            if (null == sid) {
                                // Rows without gsid use gid, so Long.parseLong below receives a
                                // numeric string whenever gid is numeric.
                                sid = gameId;
                            }

                            if (gameName != null) {
                                gameName.replaceAll("&amp;", "&");
                            }

                            // Default used when the flag attribute is absent or non-numeric.
                            int flagInt = 259;//0x00000103
                            if (flag != null) {
                                try {
                                    flagInt = Integer.parseInt(flag);
                                } catch (Exception e) {
                                }
                            }

                            // clod is true only when a flag attribute exists and bit 0x10 is
                            // clear. Flag "0" gives true, so the row is skipped; flag "16" gives
                            // false; no flag at all gives false.
                            boolean clod = flag != null && 0x10 != (flagInt & 0x10);

                            String netPath = configFileName.substring(0, configFileName.lastIndexOf("/"));
                            if (savePath == null || savePath.length() == 0) {
                                netPath.substring(0, netPath.lastIndexOf("/"));
                                // An empty savepath is replaced by the plugin resource root plus
                                // "game_res/3rd/jar/<glib>.jar".
                                savePath = PluginManager.getResRootDir(mContext) + "game_res/3rd/jar/" + gameLib + ".jar";
                                if (savePath != null) {
                                    new File(savePath).exists();
                                }
                            }

                            // dstatus defaults to 3 when absent; a present but non-numeric value
                            // throws NumberFormatException from parseInt.
                            int download_status = 3;
                            if (dstatus != null) {
                                download_status = Integer.parseInt(dstatus);
                            }

                            // When the jar is on disk and dstatus is 1, the flag rule is replaced:
                            // the row is clod only if it has no adt attribute. Flag "0" with adt
                            // "0", an existing jar and dstatus 1 therefore keeps the row.
                            if (savePath != null && (new File(savePath)).exists() && download_status == 1) {
                                clod = adt == null;
                            }

                            // Only rows that are not clod reach icon handling, package refresh or
                            // AppInfo creation.
                            if (!clod) {
                                String ppath = pull.getAttributeValue(null, "ppath");
                                if (ppath != null) {
                                    new File(ppath).exists();
                                }
                                if (cacheEntries.containsKey(gameLib)) {
                                    CacheEntry entry = cacheEntries.get(gameLib);
                                    if (entry != null && entry.iconPath != null) {
                                        new File(entry.iconPath).exists();
                                    }
                                }

                                Bitmap appIcon = null;
                                // The bundled icon is tried only when the jar is not on disk. Its
                                // name takes the extension from ppath, so ppath ".../x.webp" opens
                                // assets "icon/<glib>.webp", and "icon/<glib>.png" is used
                                // otherwise.
                                if ((savePath == null || !new File(savePath).exists()) && iconLoaded) {
                                    String name = gameLib + ".png";
                                    if (ppath != null && ppath.lastIndexOf(".") >= 0) {
                                        name = gameLib + ppath.substring(ppath.lastIndexOf("."));
                                    }
                                    try {
                                        InputStream is = mContext.getResources().getAssets().open("icon/" + name);
                                        appIcon = BitmapFactory.decodeStream(is);
                                        is.close();
                                    } catch (IOException e) {
                                        iconLoaded = false;
                                    }
                                }

                                String ppath1 = pull.getAttributeValue(null, "ppath1");
                                if (ppath1 != null) {
                                    new File(ppath1).exists();
                                }

                                // For types 2 and 4, an installed package with a launch intent is
                                // refreshed in GameResManager; all exceptions are swallowed, and
                                // these rows never become list entries.
                                if (gameType != null && (Integer.parseInt(gameType) == 2 || Integer.parseInt(gameType) == 4)) {
                                    try {
                                        if (mContext.getPackageManager().getLaunchIntentForPackage(gameLib) != null) {
                                            try {
                                                game3rd.refreshApp(gameLib);
                                            } catch (Exception e) {
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }

                                // Only types 1 and 3 produce an AppInfo here.
                                if (gameType != null && (Integer.parseInt(gameType) == 1 || Integer.parseInt(gameType) == 3)) {
                                    AppInfo appInfo = new AppInfo(mContext,
                                            gameLib, gameName, appIcon,
                                            ppath, savePath, flag, gameType, gameId, Long.parseLong(sid),
                                            adt, adp, getTime, proMsg, proIcon);
                                    appInfo.setCid(gvCategory);

                                    try {
                                        // A missing or non-numeric gtime gives a play time of 0
                                        // instead of failing the row.
                                        appInfo.setPlayTime(Integer.parseInt(gtime));
                                    } catch (Exception e) {
                                        appInfo.setPlayTime(0);
                                    }
                                    appInfo.setDownloadStatus(download_status);
                                    appInfo.setForceUpdate(Integer.parseInt(gfup) == 1);
                                    appInfo.setProbabity(probability);
                                    appInfo.setTm(tm);
                                    appInfo.setNotifymsg(notifymsg);
                                    appInfo.setNotifytitle(notifytitle);


                                    appInfo.setDmd5(dmd5);
                                    appInfo.setNmd5(nmd5);
                                    appInfo.setOmd5(omd5);
                                    appInfo.setPatch(patch);
                                    appInfo.setUrl(gamePath);

                                    appInfo.iconPath1 = ppath1;

                                    // gt can only be 1 or 3 inside this branch, so the path is
                                    // always taken from GameResManager.getAppPath.
                                    int gt = Integer.parseInt(gameType);
                                    if (gt == 3 || gt == 1) {
                                        appInfo.setPath(game3rd.getAppPath(gameLib));
                                    }
                                    // For adt "0", the progress of statuses 2, 4 and 6 comes from
                                    // the partial file "<savePath dir>/<glib>.jar.dload". A
                                    // 512000-byte partial with gsize 1024000 gives 50. The float
                                    // result is truncated, so 1023 of 1024 gives 99. With no
                                    // usable gsize, a non-empty partial counts as 100.
                                    if ("0".equals(adt)) {
                                        int progress;
                                        if ((download_status == 2 || download_status == 4 || download_status == 6)
                                                && savePath != null) {
                                            File temp = new File(savePath.substring(0, savePath.lastIndexOf("/") + 1) + gameLib + ".jar.dload");
                                            if (temp.exists()) {
                                                if (gsize != null && (gsize.length() > 0 && Integer.parseInt(gsize) > 0)) {
                                                    progress = (int) ((float) temp.length() / Integer.parseInt(gsize) * 100f);
                                                } else if (temp.length() > 0) {
                                                    progress = 100;
                                                } else {
                                                    progress = 0;
                                                }
                                            } else {
                                                // -1 marks "no progress known"; the AppInfo's
                                                // progress is then left untouched.
                                                progress = -1;
                                                Logger.debug(TAG, "parseAppListConfig savePath DS_ONGOING not exist gameLib = " + gameLib);
                                            }
                                        } else {
                                            progress = -1;
                                        }

                                        if (gsize != null) {
                                            // A size of 0 is stored too; only negative or empty
                                            // gsize values are ignored.
                                            if (gsize.length() > 0 && Integer.parseInt(gsize) >= 0) {
                                                appInfo.setAppSize(Integer.parseInt(gsize));
                                            }
                                        }
                                        if (progress != -1) {
                                            appInfo.setDownloadProgress(progress);
                                        }
                                    }

                                    if ("3".equals(adt)) {
                                        if (!TextUtils.isEmpty(gamePath)) {
                                            appInfo.setUrl(gamePath);
                                        }
                                    }

                                    appsList.add(appInfo);
                                }
                            }
                        }

                        try {
                            event = pull.next();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        bais.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Post-pass over the built list: a row with non-empty type, gid, package and
                    // adt, a type other than 5, dstatus 1 and adt "0" or "3" is removed through
                    // the iterator and restored in GameResManager. Removing through the iterator
                    // avoids ConcurrentModificationException.
                    for (Iterator<AppInfo> iterator = appsList.iterator(); iterator.hasNext(); ) {
                        AppInfo appInfo = iterator.next();
                        String gameType1 = appInfo.getGameType();
                        int download_status = appInfo.getDownloadStatus();
                        String gameId1 = appInfo.getGameId();
                        String appPackageName = appInfo.getAppPackageName();
                        String adt1 = appInfo.getAdt();
                        if (!TextUtils.isEmpty(gameType1) && !TextUtils.isEmpty(gameId1) && !TextUtils.isEmpty(appPackageName)
                                && !TextUtils.isEmpty(adt1) && Integer.valueOf(gameType1) != 5) {
                            if (download_status == 1 && ("0".equals(adt1) || "3".equals(adt1))) {
                                iterator.remove();
                                game3rd.restoreApp(gameId1, appPackageName);
                            }
                        }
                    }
                    return appsList;
                } catch (XmlPullParserException e2) {
                    e2.printStackTrace();
                    return appsList;
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                return appsList;
            }
        }
        return appsList;
    }

    /**
     * 读取文本
     * @param file
     * @return
     */
    private String readFileToString(File file) {
        // Joins the file's lines without separators. Any exception is only logged, and the text
        // read so far is returned, so the result is "" rather than null when the file cannot be
        // read.
        String str = "";
        try {
            InputStreamReader isr = new InputStreamReader(
                    new FileInputStream(file), "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String strLine;
            while (null != (strLine = br.readLine())) {
                str += strLine;
            }
            isr.close();
        } catch (Exception e) {
            Logger.debug(TAG, "e=" + e);
        }
        return str;
    }

    /**
     * 加载远程jar文件。
     *
     * @param jarPath
     */
    public void loadDynamicJar(String jarPath, String identifying) {
        // jarPath is used as the jar's identifier (its base name such as "plugin"), not as a
        // filesystem path. The jar is loaded only if checkJarVersion allows it; otherwise the call
        // just logs.
        Logger.debug(TAG, Thread.currentThread().getName() + "thread start loadDynamicJar: load = " + jarPath + ", " + identifying);
        boolean valid = checkJarVersion(mContext, jarPath);
        if(valid) {
            loadDynamicJar2(mContext, jarPath, identifying, null);
        }
        Logger.debug(TAG, Thread.currentThread().getName() + "thread end loadDynamicJar: load = " + jarPath + ", " + identifying);
    }

    /**
     * 加载远程jar文件。
     *
     * @param jarPath
     */
    public void loadDynamicJar(String jarPath, String identifying, Confuseable confuseable) {
        // Skips the version gate and passes the decoder used to turn the stored file into a
        // loadable jar.
        loadDynamicJar2(mContext, jarPath, identifying, confuseable);
    }

    public void loadDynamicJar2(Context context, String jarPath, String identifying, Confuseable confuseable) {
        Log.d(TAG, "start loadDynamicJar: jarPath = " + jarPath);
        // The jar name goes in as prepareJarPath's identifier; the returned path is the cached
        // copy or the tmp location chosen by loadAssetDir.
        String aPath = prepareJarPath(context, jarPath, identifying, confuseable);
        Log.d(TAG, "end loadDynamicJar: jarPath = " + aPath + ", " + jarPath);

        // "plugin" and "illegal" are only prepared here, which records their paths in the
        // feature_all preferences; every other name, and null, is also added to the class loader.
        if(jarPath == null || !"plugin".equals(jarPath) && !"illegal".equals(jarPath)){
            Logger.debug(TAG, "start loadDynamicJar: load addJarToClassLoaderList " + jarPath + ", " + aPath);
            addJarToClassLoader(context, jarPath, aPath, new File(aPath));
            Logger.debug(TAG, "end loadDynamicJar: load addJarToClassLoaderList " + jarPath);
        }
    }

    /**
     * 加载jar后从应用的类加载器中取出指定类，结果通过回调返回。
     */
    public void loadDynamicClass(Context context, String jarName, String className, DynamicLoadCallback callback) {
        // The jar name serves as both identifier and second argument. After injection, the class
        // is resolved with initialization through the context's class loader, the loader the jar
        // was added to.
        loadDynamicJar2(context, jarName, jarName, null);
        try {
            Class<?> clazz = Class.forName(className, true, context.getClassLoader());
            callback.onLoaded(jarName, clazz);
        } catch (ClassNotFoundException e) {
            // Only ClassNotFoundException reaches onFailed; other throwables, such as linkage or
            // initializer errors, propagate to the caller.
            callback.onFailed(jarName, className);
        }
    }

    /**
     * 拷贝jar，如果需要解码则解码
     *
     * @param identifying
     * @param confuseable
     * @return jar文件路径
     */
    public String prepareJarPath(Context context, String identifying, String runPrefs,
                                 Confuseable confuseable) {
        // loadAssetDir decides and returns the path to use. JarLoader.prepare is then given that
        // file and the SDK asset name from InitFactory, and only runs when an application context
        // is available.
        String fromAssets = loadAssetDir(context, identifying, confuseable);
        if (context.getApplicationContext() != null) {
            JarLoader.prepare(context, identifying, new File(fromAssets),
                    InitFactory.getSdkAssetFileName(identifying));
        }
        return fromAssets;
    }

    // 用于存储已经加载过的AssetDir的版本号
    private static SharedPreferences platformPrefs;


    /**
     * 检查assets中是否缺少字符串对应的jar，缺少时返回true
     */
    public static boolean checkAssetsNeedLoad(Context context, String jarName) {
        // Returns true only when an asset name is mapped but opening it throws; an asset that
        // opens, a name with no mapped asset and a missing context all give false.
        boolean need = true;
        if (context != null && context.getApplicationContext() != null) {
            AssetManager assetManager = context.getApplicationContext().getAssets();
            InputStream is;
            try {
                String assetFileName = InitFactory.getSdkAssetFileName(jarName);
                if (TextUtils.isEmpty(assetFileName)) {
                    need = false;
                } else {
                    is = assetManager.open(assetFileName);
                    Logger.debug(TAG, "heckAssetsNeedLoad: " + is
                            + ", " + jarName + ", " + assetFileName
                            + ", " + Thread.currentThread().getName());
                    // AssetManager.open returns a stream or throws, so reaching this line means
                    // the asset exists and need becomes false.
                    need = is == null;
                    if (is != null) {
                        is.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            Logger.warn(TAG, "checkAssetsNeedLoad: context is null or applicationContext is null");
            need = false;
        }
        return need;
    }

    public static String loadAssetDir(Context context, String identifing, Confuseable confuseable) {
        // Multi-process mode on API 11 and later makes other processes reread the file; the first
        // context passed fixes which instance is kept.
        if (platformPrefs == null) {
            platformPrefs = context.getSharedPreferences("platform",
                    (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? Context.MODE_PRIVATE
                            : Context.MODE_MULTI_PROCESS);
        }

        // 首先在data／data中找是否存在，不存在需要拷贝出来
        String parentDirStr = context.getApplicationInfo().dataDir + File.separatorChar + ".platformcache";
        File parentFileDir = new File(parentDirStr);
        if (!parentFileDir.exists()) {
            parentFileDir.mkdirs();
        }

        // Cached copy path: "<dataDir>/.platformcache/<identifier>.jar".
        String aStr = identifing + ".jar";
        String path = parentDirStr + File.separatorChar + aStr;

        File aFile = new File(path);
        boolean aExists = aFile.exists();

        PluginManager pm = PluginManager.getInstance();
        pm.init(context);

        // The version PluginManager reports for this jar; a null or non-numeric value makes
        // parseInt throw out of this method.
        int currentVersion = Integer.parseInt(pm.getJarVersion(identifing));

        // Alternate location "<dataDir>/.platformcache/tmp/<identifier>", used below when the
        // cached copy is missing or older than the version PluginManager reports.
        String tmpC2 = context.getApplicationInfo().dataDir + File.separatorChar + ".platformcache"
                + File.separatorChar + "tmp" + File.separatorChar + identifing;
        File file2 = new File(tmpC2);
        Logger.debug(TAG, "loadAssetDir: aExists = " + aExists + ", file2Exists = " + file2.exists());

        File apkDir = new File(getApkDir(context));
        if(!apkDir.exists() || !apkDir.isDirectory()) {
            apkDir.mkdirs();
        }

        // 获取platformPrefs中的此Jar版本号
        int version = Integer.parseInt(platformPrefs.getString(identifing + "_version", "-1"));
        // The version declared in the manifest meta-data; 0 when undeclared, which prevents the
        // copy branch below.
        int targetVersion = getCompVersion(context, identifing);
        // Copies only when there is no cached file, the manifest declares a positive version and
        // the mapped asset can be opened.
        if (!aExists && targetVersion > 0 && existsInAssets(context, identifing, aStr)) { // 如果不存在，直接拷贝过来即可
            try {

                InputStream input = context.getAssets().open(mapAssetFileName(aStr));
                OutputStream out = new FileOutputStream(aFile);
                byte[] buffer = new byte[1024];
                // read returns -1 at end of stream, so the loop stops there; a 0-byte read would
                // also stop it.
                for (int read = input.read(buffer); read > 0; read = input.read(buffer)) {
                    out.write(buffer, 0, read);
                }
                out.flush();
                input.close();
                out.close();
                if (confuseable != null) {
                    // The decoder rewrites the copied file in place, using the same path for input
                    // and output.
                    confuseable.decode(aFile.getPath(), aFile.getPath());
                }

                aExists = aFile.exists();
                String cmd = "chmod 755 " + aFile;
                Runtime runtime = Runtime.getRuntime();
                Logger.debug(TAG, "loadAssetDir: command = " + cmd + ", exists = " + aExists);
                // The file is marked 755 through a shell command before the stored version is
                // updated to the manifest's target.
                runtime.exec(cmd);
                version = targetVersion;
                platformPrefs.edit().putString(identifing + "_version", String.valueOf(version))
                        .commit();

                // For "plugin", the new path is recorded when none is stored or the manifest
                // version is newer than PluginManager's. PluginManager's version is set only when
                // it was 0 or below. With current 0 and target 3, the path is stored and the
                // version set to "3"; with current 5, target 3 and a stored path, nothing changes.
                if (identifing != null && identifing.equals("plugin")) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("feature_all",
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                                    : Context.MODE_MULTI_PROCESS);
                    String storePath = sharedPreferences.getString("current_plugin_path", "");
                    if (storePath.length() == 0 || targetVersion > currentVersion) {
                        sharedPreferences.edit().putString("current_plugin_path", path).commit();
                        if (currentVersion <= 0) {
                            PluginManager.updateJarVersion(context, String.valueOf(targetVersion), identifing);
                        }
                    }
                } else if (identifing != null && identifing.equals("illegal")) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("feature_all",
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                                    : Context.MODE_MULTI_PROCESS);
                    // Copied into a new HashSet because the set from getStringSet must not be
                    // modified in place.
                    Set<String> pluginList = new HashSet<String>(sharedPreferences.getStringSet("pluginList", new HashSet<String>()));
                    if (!pluginList.contains(identifing)) {
                        pluginList.add(identifing);
                        sharedPreferences.edit().putStringSet("pluginList", pluginList).commit();
                    }
                    // Same rule as "plugin", but under a key suffixed with the identifier.
                    String key = "current_plugin_path_" + identifing;
                    String storePath = sharedPreferences.getString(key, "");
                    if (storePath.length() == 0 || targetVersion > currentVersion) {
                        sharedPreferences.edit().putString(key, path).commit();
                        if (currentVersion <= 0) {
                            PluginManager.updateJarVersion(context, String.valueOf(targetVersion), identifing);
                        }
                    }
                }


            } catch (IOException e) {
                // A failed copy leaves the stored version unchanged; aExists stays as last
                // computed, which steers the tmp-path decision below.
                Logger.error(TAG, "loadAssetDir IOException: " + identifing + " don't exit in assets");
            }
        } else if (aExists) {
            boolean existsInAsset = existsInAssets(context, identifing, aStr);
            // A cached copy older than the manifest version, or one whose asset has gone, is
            // deleted but not recopied in this call. With stored 2 and target 3 the file goes
            // away, aExists becomes false, and the next call takes the copy branch.
            if (version < targetVersion) { // 如果目标版本比当前版本高，则需要更新
                aFile.delete();
                Log.e("delete", "版本号改变，删除已存在文件");
            } else if (!existsInAsset) {
                aFile.delete();
                Log.e("delete", "版本号改变，删除已存在文件");
            }
            aExists = aFile.exists();
            // When the asset is gone, the stored version is raised to the target, so the "older
            // than target" check does not keep firing on later calls.
            if (!existsInAsset && version <= targetVersion) {
                version = targetVersion;
                platformPrefs.edit().putString(identifing + "_version", String.valueOf(version))
                        .commit();
            }
        }


        // Raised only for the decision below; this value is not written back to preferences.
        if (version < targetVersion) {
            version = targetVersion;
        }
        Logger.error(TAG, identifing + "Version:" + targetVersion + "    "
                + identifing + "_version:" + version + "    "
                + "current_" + identifing + "_version:" + currentVersion);
        // Switches to the tmp location when PluginManager reports a newer version than the local
        // one or the cached file is missing. With local 3 and current 4, the tmp path is used.
        if (version < currentVersion || !aExists) {
            path = tmpC2 + File.separatorChar + mapAssetFileName(aStr);
            file2 = new File(path);
            if (confuseable != null) {
                path = tmpC2 + File.separatorChar + aStr;
                // With a decoder, the raw file under its asset name is decoded to
                // "<tmp>/<identifier>.jar" and that path is returned; the existence check below
                // still looks at the undecoded file.
                confuseable.decode(file2.getPath(), path);
                String cmd = "chmod 755 " + new File(path);
                Runtime runtime = Runtime.getRuntime();
                try {
                    runtime.exec(cmd);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            boolean existCurrent = file2.exists();
            if (!existCurrent) {
                Logger.debug(TAG, "loadAssetDir"
                        + " current not exits identifing = " + identifing + ", current_jar_version = " + currentVersion);
                // When the tmp file is absent, PluginManager's version is reset to the manifest
                // target, so later calls stop preferring the tmp location once the cached copy
                // exists.
                PluginManager.updateJarVersion(context, String.valueOf(targetVersion), identifing);
            }
        }
        Logger.debug(TAG, "loadAssetDir identifing = " + identifing + ", jarPath = " + path);
        // The path may not exist; addJarToClassLoader checks for the file before doing anything.
        return path;
    }

    /**
     * 检查jar是否存在于assets中，不存在返回false
     */
    private static boolean existsInAssets(Context context, String identifing, String assetFilename) {
        // Reports only whether the mapped asset name opens; the identifier is used just for the
        // log line.
        boolean existInAssets = true;
        try {
            InputStream input = context.getAssets().open(mapAssetFileName(assetFilename));
            input.close();
        } catch (IOException e) {
            existInAssets = false;
            Log.e("InitialData", identifing + ".jar not exist in asset");
        }
        return existInAssets;
    }

    private static String mapAssetFileName(String aFile) {
        Logger.debug(TAG, "file:" + aFile + "   " + "alipay.jar");
        // One jar name, matched ignoring case, is stored in assets under a different file name;
        // every other name is used unchanged.
        if ("alipay.jar".equalsIgnoreCase(aFile)) {
            return "yap.cfg";
        } else {
            return aFile;
        }
    }

    /**
     * 将jar文件加入到ClassLoader中。
     */
    private void addJarToClassLoader(Context context, String identifing, String jarPath,
                                     File jarFile) {
        // Nothing happens when the jar file is missing. Otherwise a "lib_<identifier>" directory
        // next to the jar is created for native libraries.
        if (jarFile.exists()) {
            final String dataDir = jarFile.getParent();
            String nativeLibDir1 = dataDir + "/lib_" + identifing;
            File file = new File(nativeLibDir1);
            if(!file.exists() || !file.isDirectory()) {
                file.mkdirs();
            }
            ClassLoader classLoader = context.getClassLoader();
            Logger.debug(TAG, "mClassLoader = " + ReflectUtil.classLoader);
            // A shared static set only while still null, so the first caller's class loader is
            // kept for later ReflectUtil lookups.
            if (ReflectUtil.classLoader == null) {
                ReflectUtil.classLoader = classLoader;
            }

            boolean legacy = false;
            // The helper class is looked up reflectively. Both static methods called on it below
            // take (jar path, directory, native library directory, class loader, false, true).
            Class<?> hackUtil = ReflectUtil.loadClass("com.galtenor.kxqp.pay.util.HackUtil");
            int sdkInt1 = Build.VERSION.SDK_INT;
            Logger.debug(TAG, "HackUtil = " + hackUtil + ", sdkInt = " + sdkInt1);
            if (classLoader != null) {
                ClassLoader parent = classLoader.getParent();
                if (parent != null) {
                    try {
                        // legacy becomes true when the parent of the context class loader can
                        // resolve this class; initialize is false, so no static initializer runs
                        // during the probe.
                        Class.forName("com.galtenor.kxqp.util.ImageLoaderUtil", false, parent);
                        legacy = true;
                    } catch (Exception e) {
                        Log.i(TAG, "app mode");
                    }
                }
            }
            boolean needLoad = TextUtils.equals(identifing, "alipay") || TextUtils.equals(identifing, "gdtnew");
            Logger.debug(TAG, "needLoad = " + needLoad);
            // Only for two specific identifiers, on API 28 and above, in legacy mode. Android 9 no
            // longer puts the Apache HTTP legacy library on the boot class path by default, so
            // that jar is added unless the parent loader's description already lists it.
            if (legacy && sdkInt1 >= 28
                    && needLoad) {
                File file1 = new File("/system/framework/org.apache.http.legacy.boot.jar");
                Logger.debug(TAG, "addJarToClassLoaderList: " + file1.exists());
                if (file1.exists() && classLoader.getParent() != null && classLoader.getParent().toString() != null) {
                    boolean contains = classLoader.getParent().toString().contains("/system/framework/org.apache.http.legacy.boot.jar");
                    Logger.debug(TAG, "ClassLoader = " + "contains = " + contains);

                    String legacyPath = "/system/framework/org.apache.http.legacy.boot.jar";
                    if (!contains) {
                        // The legacy jar is added with the jar's directory as the second argument
                        // and no native library directory.
                        ReflectUtil.invokeStaticMethod(new Class[]{String.class, String.class,
                                        String.class, ClassLoader.class, boolean.class, boolean.class},
                                new Object[]{legacyPath, dataDir, null, classLoader, false, true}, "addJarToClassLoaderList", hackUtil);
                    }
                }
            }

            Logger.debug(TAG, "addJarToClassLoaderList: " + legacy + ", " + jarPath + ", " + dataDir + ", "
                    + nativeLibDir1 + ", " + Thread.currentThread().getName() + ", " + (ReflectUtil.classLoader != null ? ReflectUtil.classLoader.hashCode() : null));
            // Legacy mode calls the list-based helper; otherwise the plain helper is used. Both
            // get the same arguments.
            if (legacy) {
                ReflectUtil.invokeStaticMethod(new Class[]{String.class, String.class,
                                String.class, ClassLoader.class, boolean.class, boolean.class},
                        new Object[]{jarPath, dataDir, nativeLibDir1, classLoader, false, true}, "addJarToClassLoaderList", hackUtil);
            } else {
                ReflectUtil.invokeStaticMethod(new Class[]{String.class, String.class,
                                String.class, ClassLoader.class, boolean.class, boolean.class},
                        new Object[]{jarPath, dataDir, nativeLibDir1, classLoader, false, true}, "addJarToClassLoader", hackUtil);
            }
        }
    }

    private static String getApkDir(Context context) {
        // Attaches PluginManager to the process-wide context from ContextProvider before returning
        // "<dataDir>/apk" for the given context.
        PluginManager.attach(ContextProvider.getContext());
        return new StringBuffer(context.getApplicationInfo().dataDir).append(File.separator).append("apk").toString();
    }

    /**
     * 获取组件版本号
     *
     * @param context
     * @param key
     * @return 组件版本号
     */
    public static int getCompVersion(Context context, String key) {
        // Reads the int meta-data "<compKey>Version" from this app's manifest. Bundle.getInt
        // returns 0 for a missing key, and any exception, including a manifest without meta-data,
        // also gives 0.
        int cversion;
        String compKey = CompKeyUtil.getCompKey(key);
        try {

            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            cversion = applicationInfo.metaData
                    .getInt(compKey + "Version");
        } catch (Exception e) {
            Logger.debug(TAG, "getCompVersion e:" + e);
            cversion = 0;
        }
        return cversion;
    }

    private void parseAppDetails() {
        // Together with the size check below, this makes the cache load at most once while
        // cacheEntries is non-empty; it only reloads after the list parsers have removed every
        // entry.
        if(cacheLoading) return;

        //解析xml
        GameResManager mResManager = GameResManager.getInstance();
        mResManager.init(mContext);
        String configFileName = mResManager.getDefaultRootPath() + "game_res/3rd/config/cache_list.config";
        File file = new File(configFileName);
        // Checked before the flag is set, so an early return here leaves cacheLoading false.
        if(cacheEntries.size() > 0) return;
        cacheLoading = true;
        if (file.exists()) {
            String xml = readFileToString(file);
            ByteArrayInputStream bais = null;
            mContext.getPackageManager();

            try {
                // An empty or unreadable file leaves cacheEntries empty, so a later call will try
                // again.
                if (xml == null || xml.trim().equals("")) {
                    cacheLoading = false;
                    return;
                }
                bais = new ByteArrayInputStream(xml.getBytes());
            } catch (Exception e2) {
                Logger.debug(TAG, "parseAppDetails e" + e2);
                e2.printStackTrace();
                cacheLoading = false;
                return;
            }

            XmlPullParser pull = Xml.newPullParser();

            int event = -1;
            try {
                pull.setInput(bais, "UTF-8");

                event = pull.getEventType();//获取当前节点的事件类型
                while (event != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG && pull.getName().equalsIgnoreCase("glist")) {
                        String version  = pull.getAttributeValue(null, "gver");
                        String versionName  = pull.getAttributeValue(null, "gvname");
                        String gameName = pull.getAttributeValue(null, "gname");
                        String gameLib = pull.getAttributeValue(null, "glib");
                        pull.getAttributeValue(null, "savepath");
                        String ppath = pull.getAttributeValue(null, "ppath");
                        String flag = pull.getAttributeValue(null, "flag");

                        int gameVer;
                        int flagInt;
                        // A non-numeric gver zeroes both version and flag even when the flag is
                        // valid: gver "x" with flag "8" gives 0 and 0. Only a bad flag alone gives
                        // flag 0 with the version kept.
                        try {
                            gameVer = Integer.parseInt(version);
                            try {
                                flagInt = Integer.parseInt(flag);
                            } catch (Exception e) {
                                flagInt = 0;
                            }
                        } catch (Exception e) {
                            gameVer = 0;
                            flagInt = 0;
                        }

                        CacheEntry entry = new CacheEntry(gameLib, gameName, gameVer, versionName, ppath, flagInt);
                        // Keyed by glib, so a later row with the same glib replaces an earlier
                        // one.
                        cacheEntries.put(gameLib, entry);
                    }

                    event = pull.next();
                }
                bais.close();
            } catch (XmlPullParserException e2) {
                e2.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cacheLoading = false;
    }

    /**
     * 解析已下载的App清单。
     *
     * @param configFileName
     * @return
     */
    public ArrayList<AppInfo> parseDownloadedAppListConfig(String configFileName, int type, int accountId, String packageName, boolean prefer64, boolean force) {
        // Turns glist rows into the visible app list for one account. Rows are filtered by
        // package, requested type, file presence and launchability, duplicate type 1 entries are
        // pruned, and counts and safety flags are attached. The result follows the shortcut
        // priority order, and rows not named there keep parse order. The force argument is not
        // read.
        boolean neeFilter = !TextUtils.isEmpty(packageName);
        SharedPreferences shortcutSp = mContext.getSharedPreferences("shortcutinfo", 0);
        ArrayList<AppInfo> tempList = new ArrayList<>();
        ArrayList<AppInfo> appsList = new ArrayList<>();

        //解析xml
        File configFile = new File(configFileName);


        // A 64-bit request with 64-bit support off returns an empty list before listEmpty or the
        // singletons are touched.
        if(prefer64 && !StorageUtil.isArm64Enabled(mContext)) {
            return tempList;
        }
        listEmpty = true;
        PluginManager pluginManager = PluginManager.getInstance();
        GameResManager gameResManager = GameResManager.getInstance();
        pluginManager.init(mContext);
        gameResManager.init(mContext);


        if (configFile.exists()) {

            String xml = readFileToString(configFile);
            mContext.getPackageManager();
            if (xml == null) {
                return appsList;
            }

            ByteArrayInputStream bais = null;
            try {
                if (xml.trim().equals("")) {
                    return appsList;
                }
                // Same bare-ampersand escaping as in parseAppListConfig, applied only when the
                // text has no "&amp;" at all.
                if (!xml.contains("&amp;")) {
                    xml = xml.replaceAll("&(?!(?:amp|quot|lt|gt|apos|#[0-9]+|#x[0-9a-fA-F]+);)", "&amp;");
                }
                bais = new ByteArrayInputStream(xml.getBytes());
            } catch (Exception e2) {
                Logger.debug(TAG, "parseDownloadedAppListConfig e" + e2);
                e2.printStackTrace();
                return tempList;
            }

            XmlPullParser pull = Xml.newPullParser();

            try {
                pull.setInput(bais, "UTF-8");

                int event = pull.getEventType();//获取当前节点的事件类型
                // Once one bundled icon fails to open, later rows in this parse skip the assets
                // folder.
                boolean iconLoaded = true;

                while (event != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG && pull.getName().equalsIgnoreCase("glist")) {
                        String gameId = pull.getAttributeValue(null, "gid");
                        String gcode = pull.getAttributeValue(null, "gver");
                        String gameName = pull.getAttributeValue(null, "gname");
                        String gameLib = pull.getAttributeValue(null, "glib");

                        // Rows for other packages are skipped before their remaining attributes
                        // are read.
                        if (!neeFilter || packageName.equals(gameLib)) {
                            String savePath = pull.getAttributeValue(null, "savepath");
                            String gamePath = pull.getAttributeValue(null, "gpath").
                                    replaceAll("&amp;", "&");
                            String gameType = pull.getAttributeValue(null, "gtype");
                            String patch = pull.getAttributeValue(null, "patch");
                            pull.getAttributeValue(null, "gsize");
                            String omd5 = pull.getAttributeValue(null, "omd5");
                            String dmd5 = pull.getAttributeValue(null, "dmd5");
                            String dstatus = pull.getAttributeValue(null, "dstatus");
                            String flag = pull.getAttributeValue(null, "flag");
                            String gameTime = pull.getAttributeValue(null, "gtime");
                            String sid = pull.getAttributeValue(null, "gsid");
                            String gfup = pull.getAttributeValue(null, "gfup");

                            String adt = pull.getAttributeValue(null, "adt");
                            String ffhPkg = pull.getAttributeValue(null, "ffhpkg");
                            // Boolean.valueOf gives true only for "true" in any case; a missing
                            // attribute gives false.
                            boolean importFromSdCard2 = Boolean.valueOf(pull.getAttributeValue(null, "importFromSdCard"));
                            boolean inAssistant2 = Boolean.valueOf(pull.getAttributeValue(null, "inAssistant"));

                            // A row not marked as imported is still treated as imported when its
                            // jar exists under the import directory, which is the per-package one
                            // or, when ffhpkg is set, the one for that package pair.
                            if(!importFromSdCard2 && !TextUtils.isEmpty(savePath)) {
                                if(TextUtils.isEmpty(ffhPkg)) {
                                    // 判断是否属于导入的apk
                                    File saveFile = new File(savePath);
                                    if(saveFile.exists() && savePath.startsWith(StorageUtil.getImportDir(mContext, gameLib))) {
                                        importFromSdCard2 = true;
                                    }
                                } else {
                                    // 判断是否属于导入的apk
                                    File saveFile = new File(savePath);
                                    boolean exists = saveFile.exists();
                                    Logger.debug(TAG, "parseDownloadedAppListConfig: exits = " + exists + ", " + savePath);
                                    if(exists && savePath.startsWith(StorageUtil.getFfhImportDir(mContext, gameLib, ffhPkg))) {
                                        importFromSdCard2 = true;
                                    }
                                }
                            }
                            Logger.debug(TAG, "parseDownloadedAppListConfig: savePath = " + savePath + ", importFromSdCard = " + importFromSdCard2 + ", ffhPkg = " + ffhPkg);
                            if(gfup != null) {
                                // The literal string "null" is normalized like an empty value.
                                if(gfup.length() == 0 || "null".equals(gfup)) {
                                    gfup = "0";
                                }
                            } else {
                                gfup = "0";
                            }

                            //兼容之前没有返回sid的code
                            if (null == sid) {
                                sid = gameId;
                            }

                            if (gameName != null) {
                                gameName.replaceAll("&amp;", "&");
                            }

                            String realPath = configFileName.substring(0, configFileName.lastIndexOf("/"));
                            if (savePath==null || savePath.length() == 0) {
                                // An empty savepath is derived from the config's grandparent
                                // directory: "/r/game_res/3rd/config/app_list.config" gives
                                // "/r/game_res/3rd/jar/<glib>.jar".
                                savePath = realPath.substring(0, realPath.lastIndexOf("/")) + "/jar/" +
                                        gameLib + ".jar";
                            }
                            Logger.debug(TAG, CompKeyUtil.getLogPrefix() + ",parseDownloadedAppListConfig: hide44 = " + savePath
                                    + ", " + gameLib + ", gameType = " + gameType + ", dstatus = " + dstatus + ", type = " + type);
                            Logger.debug(TAG, CompKeyUtil.getLogPrefix() + ",parseDownloadedAppListConfig: hide4 = false, " + gameLib);

                            boolean hide;
                            // When the jar is missing: a "/ready/" segment is dropped and
                            // existence checked again; type 5 rows take their save path from
                            // PluginManager; any other row is hidden.
                            if (savePath != null && !new File(savePath).exists()) {
                                if (savePath.contains("/ready/")) {
                                    savePath = savePath.replace("/ready/", "/");
                                    hide = !new File(savePath).exists();
                                    Logger.debug(TAG, CompKeyUtil.getLogPrefix() + ",parseDownloadedAppListConfig: hide5 = " + hide + ", " + gameLib);
                                } else if (gameType != null && Integer.parseInt(gameType) == 5) {
                                    savePath = PluginManager.getInstance().getSavePath(gameLib);
                                    if (dstatus != null && !dstatus.equals(String.valueOf(8))) {
                                        Logger.debug(TAG, CompKeyUtil.getLogPrefix() + ",parseDownloadedAppListConfig hide uids = " + accountId
                                                + ", gameLib = " + gameLib + ", savePath = " + savePath + "\uff0c" + gameType);
                                        hide = !TextUtils.equals(gameType, "5");
                                    } else {
                                        hide = false;
                                    }
                                    Logger.debug(TAG, CompKeyUtil.getLogPrefix() + ",parseDownloadedAppListConfig: hide6 = " + hide + ", " + gameLib + ", " + accountId);
                                } else {
                                    Logger.debug(TAG, "parseDownloadedAppListConfig: " + savePath);
                                    Logger.debug(TAG, CompKeyUtil.getLogPrefix() + ",parseDownloadedAppListConfig: hide7 = true, " + gameLib + ", " + accountId);
                                    hide = true;
                                }
                            } else {
                                // When the jar exists, a row of another non-negative type is
                                // hidden if the request is -1 and the row type is not 5, or the
                                // request is 1 and the row type is not 1. Under request -1, a type
                                // 1 row is hidden and a type 5 row is shown.
                                hide = false;
                                if (gameType != null && Integer.parseInt(gameType) >= 0 && Integer.parseInt(gameType) != type) {
                                    if ((type == -1 && Integer.parseInt(gameType) != 5)
                                            || (type == 1 && Integer.parseInt(gameType) != 1)) {
                                        hide = true;
                                    }
                                }
                            }

                            // Any non-negative requested type also hides rows of other types and
                            // every row with adt "0".
                            if (gameType != null && type >= 0) {
                                if (Integer.parseInt(gameType) != type || "0".equals(adt)) {
                                    hide = true;
                                }
                            }

                            // Bit 0x80 in the flag lets an installed, launchable package override
                            // hiding.
                            if (hide && flag != null && 0x80 == (Integer.parseInt(flag) & 0x80)) {
                                try {
                                    if (mContext.getPackageManager().getLaunchIntentForPackage(gameLib) != null) {
                                        hide = false;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // For types 2 and 4, visibility depends only on a launch intent,
                            // overriding all earlier decisions. Unlaunchable packages are
                            // refreshed and hidden; a lookup exception shows the row.
                            if (gameType != null && (Integer.parseInt(gameType) == 2 || Integer.parseInt(gameType) == 4)) {
                                try {
                                    if (mContext.getPackageManager().getLaunchIntentForPackage(gameLib) == null) {
                                        gameResManager.refreshApp(gameLib);
                                        hide = true;
                                    } else {
                                        hide = false;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    hide = false;
                                }
                            }

                            if (!hide) {
                                // A visible row whose dstatus is missing or not 5, 1 or 8 is
                                // rewritten to 1 both in GameResManager and in the local value
                                // used below.
                                if (dstatus == null || !(Integer.parseInt(dstatus) == 5
                                        || Integer.parseInt(dstatus) == 1 || Integer.parseInt(dstatus) == 8)) {
                                    gameResManager.updateDownloadStatus(gameId, 1, savePath);
                                    dstatus = "1";
                                }

                                String ppath = pull.getAttributeValue(null, "ppath");
                                String iconUrl = null;
                                // For a remote icon, the URL is kept for the download request, and
                                // ppath becomes the local copy beside the config directory:
                                // "/r/game_res/3rd/config/x.config" gives
                                // "/r/game_res/3rd/icon/<glib>.png".
                                if (ppath != null && ppath.toLowerCase().startsWith("http")) {
                                    String iconDir = configFileName.substring(0, configFileName.lastIndexOf("/"));
                                    iconUrl = ppath;
                                    ppath = iconDir.substring(0, iconDir.lastIndexOf("/") + 1) + "icon/" + gameLib + ".png";
                                }

                                Bitmap appIcon = null;
                                if (ppath == null || !new File(ppath).exists()) {
                                    try {
                                        if (!TextUtils.isEmpty(ppath)) {
                                            // The value "0" resets a custom icon: the cache entry
                                            // is dropped, and ppath is pointed at the root icon
                                            // file and saved back through updateAppInfo. Other
                                            // values without a path separator are treated as image
                                            // names for ImageLoader.
                                            if ("0".equals(ppath)) {
                                                boolean cacheExist = cacheEntries.containsKey(gameLib);
                                                if (cacheExist) {
                                                    cacheEntries.remove(gameLib);
                                                }
                                                if (!TextUtils.isEmpty(gameLib)) {
                                                    ppath = GameResManager.getInstance().getRootPath() + "game_res/3rd/icon/" + gameLib + ".png";
                                                    try {
                                                        Map<String, String> resetMap = new HashMap<>();
                                                        resetMap.put("ppath", ppath);
                                                        GameResManager.getInstance().updateAppInfo(gameId, gameLib, resetMap, accountId, prefer64);
                                                        Logger.debug(TAG, "custom icon reset = " + ppath);
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            } else {
                                                try {
                                                    if (!ppath.contains(File.separator)) {
                                                        appIcon = ImageLoader.loadBitmap(mContext, ppath);
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }

                                // With no bitmap yet, an installed jar without a root icon file
                                // starts the icon-cache service; a missing jar falls back to the
                                // bundled asset icon, tried as in parseAppListConfig.
                                if (appIcon == null) {
                                    if (savePath != null && new File(savePath).exists()) {
                                        String relatePath = gameResManager.getRootPath()
                                                + "game_res/3rd/icon/" + gameLib
                                                + ".png";
                                        Logger.debug(TAG, "iconPath = "+ ppath);
                                        if (!new File(relatePath).exists()) {
                                            Intent serviceIntent = new Intent(mContext, SmtServService.class);
                                            serviceIntent
                                                    .setAction(mContext.getPackageName() + ".action_check_cache_icon");
                                            mContext.startService(serviceIntent);
                                        }
                                    } else if (iconLoaded) {
                                        String name = gameLib + ".png";
                                        if (ppath != null && ppath.lastIndexOf(".") >= 0) {
                                            name = gameLib + ppath.substring(ppath.lastIndexOf("."));
                                        }
                                        try {
                                            InputStream is = mContext.getResources().getAssets().open("icon/" + name);
                                            appIcon = BitmapFactory.decodeStream(is);
                                            is.close();
                                        } catch (IOException e) {
                                            iconLoaded = false;
                                        }
                                    }
                                }

                                // A remote icon that produced no bitmap starts the download
                                // service with this row's fields and autodl false. setPackage
                                // makes the intent explicit to this app, which startService
                                // requires on API 21 and above.
                                if (appIcon == null && iconUrl != null) {
                                    Intent intent = new Intent(mContext.getPackageName() + ".action.downloadcomp");

                                    intent.putExtra("gameid", gameId);
                                    intent.putExtra("version", gcode);
                                    intent.putExtra("gamename", gameName);
                                    intent.putExtra("gamelib", gameLib);
                                    intent.putExtra("urlpath", gamePath);
                                    intent.putExtra("gametype", Integer.parseInt(gameType));
                                    intent.putExtra("savePath", savePath);
                                    intent.putExtra("patch", Integer.parseInt(patch) == 1);
                                    intent.putExtra("omd5", omd5);
                                    intent.putExtra("dmd5", dmd5);
                                    intent.putExtra("autodl", false);
                                    intent.putExtra("iconurl", iconUrl);
                                    intent.setPackage(mContext.getPackageName());
                                    mContext.startService(intent);
                                }

                                // Type 2 rows always use the installed package's own icon,
                                // replacing any bitmap found above.
                                if (Integer.parseInt(gameType) == 2) {
                                    PackageManager pm = mContext.getPackageManager();
                                    appIcon = PluginManager.drawableToBitmap(pm.getApplicationInfo(gameLib, PackageManager.GET_META_DATA).loadIcon(pm));
                                }

                                AppInfo appInfo = new AppInfo(mContext,
                                        gameLib, gameName, appIcon,
                                        ppath, savePath, flag, gameType, gameId, Long.parseLong(sid));
                                appInfo.setPlayTime(Integer.parseInt(gameTime));
                                appInfo.setDownloadStatus(Integer.parseInt(dstatus));
                                appInfo.setForceUpdate(Integer.parseInt(gfup) == 1);
                                appInfo.setBelongFfhPkg(ffhPkg);
                                appInfo.setImportFromSdCard(importFromSdCard2);
                                appInfo.setInAssistant(inAssistant2);

                                // 同包名的网游只保留一个版本
                                boolean skip = false;
                                // For type 1 rows with the same package: a new row with gid below
                                // 100000 removes an earlier one whose gid is above 10000, and a
                                // new row with gid 100000 or more is dropped when an earlier gid
                                // is below 10000. Earlier 200000 and new 500 keeps only 500;
                                // earlier 500 and new 200000 keeps only 500.
                                try {
                                    for (Iterator<AppInfo> iterator = tempList.iterator(); iterator.hasNext(); ) {
                                        AppInfo appDef = iterator.next();
                                        if (gameLib.equals(appDef.getAppPackageName()) && appDef.getGameType() != null && gameType != null
                                                && Integer.parseInt(gameType) == 1 && Integer.parseInt(appDef.getGameType()) == 1) {
                                            if (Integer.parseInt(gameId) < 100000 && Integer.parseInt(appDef.getGameId()) > 10000) {
                                                iterator.remove();
                                            } else if (Integer.parseInt(gameId) >= 100000 && Integer.parseInt(appDef.getGameId()) < 10000) {
                                                skip = true;
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "parseDownloadedAppListConfig: has exception = " + e.getMessage());
                                }

                                mContext.getSharedPreferences("platform",
                                        Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                                                : Context.MODE_MULTI_PROCESS);
                                if (!skip) {
                                    // Only kept rows get the account id, the 64-bit flag,
                                    // GameResManager's safety check and a message count.
                                    boolean safe = gameResManager.isSafe(mContext, gameLib, accountId);
                                    appInfo.setUid(accountId);
                                    appInfo.setArm64(prefer64);
                                    appInfo.setSafe(safe);
                                    String key = gameLib + "_" + accountId;
                                    msgCounts.clear();
                                    msgCounts.putAll(savedMsgCounts);
                                    msgCounts.putAll(pendingMsgCounts);
                                    Integer msgCnt = msgCounts.get(key);
                                    Logger.debug(TAG, "parseDownloadedAppListConfig: key = " + key + ", msgCnt = " + msgCnt);
                                    if (msgCnt != null) {
                                        // With saved {"com.a_0":2} and pending {"com.a_0":5}, the
                                        // count is 5; a key absent from both maps gives 0.
                                        appInfo.count = msgCnt;
                                    } else {
                                        appInfo.count = 0;
                                    }
                                    tempList.add(appInfo);
                                    Logger.debug(TAG, "parseDownloadedAppListConfig: detail = " + appInfo.toString());
                                }
                            }
                        }
                    }

                    event = pull.next();
                }
                bais.close();
            } catch (XmlPullParserException e2) {
                // A malformed document keeps the rows built so far. Any runtime exception in a
                // row, such as a non-numeric gtime or gfup, also ends the loop through the catch
                // below, and the rows so far still go through ordering.
                Logger.warn(TAG, "invalid xml deleted");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        String shortcutSpList = null;
        // The priority string holds ";"-separated "id:x:flag" entries. Only three-part entries
        // count: the first row whose gid is a prefix of the id is moved up, and a third part of
        // "1" marks it new. "123:a:1;456:b:0" puts gid 123 first as new and gid 456 second.
        shortcutSpList = shortcutSp.getString("pref_key_shortcut_game_list_priority", null);

        String[] strArray = null;
        if (tempList.size() > 0) {
            if (shortcutSpList != null && shortcutSpList.length() > 0) {
                strArray = shortcutSpList.split(";");
            }

            boolean[] replace = new boolean[tempList.size()];
            if (strArray != null) {
                for (int i = 0; i < strArray.length; i++) {
                    String key = strArray[i];
                    String[] entity = key.split(":");
                    if (entity != null && entity.length == 3) {
                        key = entity[0];
                        String timeStr = entity[2];
                        boolean isNew = timeStr.equals("1") ? true : false;
                        for (int j = 0; j < tempList.size() && key != null; j++) {
                            AppInfo appInfo2 = tempList.get(j);
                            if (appInfo2.getGameId() != null && key.startsWith(appInfo2.getGameId())) {
                                appInfo2.setNew(isNew);
                                appsList.add(appInfo2);
                                replace[j] = true;
                                break;
                            }
                        }
                    }
                }
            }

            // Rows not named by the priority string are appended in parse order; when the sizes
            // already match, this step is skipped.
            if (tempList.size() != appsList.size()) {//多余的存入APPList
                for (int i = 0; i < tempList.size(); i++) {
                    AppInfo appInfo = tempList.get(i);
                    if (!replace[i]) {
                        appsList.add(appInfo);
                    }
                }
            }
        }
        // An empty result with an existing file and a non-empty priority string clears the stored
        // string.
        if(appsList.size() == 0 && shortcutSpList != null && shortcutSpList.length() > 0 && configFile.exists()){
            //如果app list为空，但是推荐游戏sp非空
            SharedPreferences.Editor edit = shortcutSp.edit();
            edit.putString("pref_key_shortcut_game_list_priority", "");
            edit.commit();
        }


        if(appsList.size() > 0) {
            listEmpty = false;
        }
        return appsList;
    }

    /**
     * No package filter, so every matching row is returned.
     */
    ArrayList<AppInfo> loadAppList(String configFileName, int type, int uid, boolean prefer64) {
        return loadAppList(configFileName, type, uid, null, prefer64);
    }


    ArrayList<AppInfo> loadAppList(String configFileName, int type, int uid, String packageName, boolean prefer64) {
        // Any non-null repository result, even an empty list, is returned as is; only null falls
        // back to parsing the XML file.
        ArrayList<AppInfo> appFromDb = AppRepository.getInstance(mContext).queryApps(type, uid, packageName, prefer64);
        if (appFromDb != null) {
            return appFromDb;
        }
        return parseDownloadedAppListConfig(configFileName, type, uid, packageName, prefer64, true);
    }

    /**
     * The per-jar minimum versions apply only when the first installed version of this app is
     * below 812; otherwise every jar passes. Names without a case also pass.
     */
    public static boolean checkJarVersion(Context context, String jarName) {
        int firstApkVersion = VersionUtil.getFirstApkVersion(context);
        Logger.debug(TAG, "loadDynamicJar: firstApkVersion = " + firstApkVersion + ", " + jarName);
        boolean needCheckJarStatus;
        if (firstApkVersion < 812) {
            needCheckJarStatus = true;
        } else {
            needCheckJarStatus = false;
        }
        Logger.debug(TAG, "loadDynamicJar: needCheckJarStatus = " + needCheckJarStatus + "," + jarName);
        if (needCheckJarStatus) {
            switch (jarName) {
                case "bd": {
                    int jarVersion = PluginManager.getLoadedJarVersion(context, "bd");
                    Logger.debug(TAG, "getFactoryByType: bdJarVersion = " + jarVersion);
                    if (jarVersion < 48) {
                        return false;
                    }
                    break;
                }
                // These three names share the minimum version loaded under "gdtnew". With a first
                // version of 800 and a loaded gdtnew version of 70, "gdtnew2" returns false.
                case "gdtnew":
                case "gdtTemplet":
                case "gdtnew2": {
                    int jarVersion = PluginManager.getLoadedJarVersion(context, "gdtnew");
                    Logger.debug(TAG, "getFactoryByType: gdtnewJarVersion = " + jarVersion);
                    if (jarVersion < 73) {
                        return false;
                    }
                    break;
                }
                case "jrttnew": {
                    int jarVersion = PluginManager.getLoadedJarVersion(context, "jrttnew");
                    Logger.debug(TAG, "getFactoryByType: jrttNewJarVersion = " + jarVersion);
                    if (jarVersion < 37) {
                        return false;
                    }
                    break;
                }
                case "cbx": {
                    int jarVersion = PluginManager.getLoadedJarVersion(context, "cbx");
                    Logger.debug(TAG, "getFactoryByType: cbxJarVersion = " + jarVersion);
                    if (jarVersion < 5) {
                        return false;
                    }
                    break;
                }
                case "juhe": {
                    int jarVersion = PluginManager.getLoadedJarVersion(context, "juhe");
                    Logger.debug(TAG, "getFactoryByType: juheJarVersion = " + jarVersion);
                    if (jarVersion < 8) {
                        return false;
                    }
                    break;
                }
                case "cooperative": {
                    int jarVersion = PluginManager.getLoadedJarVersion(context, "cooperative");
                    Logger.debug(TAG, "getFactoryByType: flsVersion = " + jarVersion);
                    if (jarVersion < 2) {
                        return false;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return true;
    }
}
