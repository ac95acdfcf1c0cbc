/*
 * Builds the candidate lists shown when apps are being added. There are three lists: a recommended
 * list filtered against apps already added, blacklists and 32-bit hiding; a capped hot list built
 * from the recommendation array; and a common list of installed apps that are not blacklisted.
 * loadHotList and loadCommonList share the class lock, clear and refill the static hotList,
 * commonList and HOT_PKG_LIST in place, and then notify the single registered SearchDoneCallback,
 * so setCallback must be called before a load to receive its event. buildGameInfo turns a cached
 * PackageInfo into a GameInfo with fixed defaults, and both loaders then assign a first-letter
 * index. The remaining helpers build AppInfo items with an icon from a file or the package, check
 * blacklists and read per-package preference flags.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.R;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.AppDataManager;
import com.mibelor.maid.GameInfo;
import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.config.AppAdminChecker;
import com.mibelor.maid.config.AppConfig;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 只用于 新增游戏时 添加游戏列表
 */
public class SearchGameListUtil {
    /**
     * Cleared and refilled in place by loadHotList, so a list obtained from getHotList changes
     * under its holder; volatile covers only the reference.
     */
    public static volatile List<GameInfo> hotList = new ArrayList<>();
    public static volatile List<GameInfo> commonList = new ArrayList<>();
    /**
     * Only one listener is kept: setCallback replaces any earlier one, and null stops
     * notifications.
     */
    private static SearchDoneCallback callback;
    /**
     * Holds the package names of hotList in the same order; it enforces the size cap and rejects
     * duplicate entries.
     */
    public static final LinkedList<String> HOT_PKG_LIST = new LinkedList<>();
    /**
     * Once HOT_PKG_LIST holds this many names, loadHotList stops scanning the recommendation
     * array.
     */
    private static int MAX_HOT_PKG_COUNT = 10;

    public static List<AppInfo> recommendedApps = new ArrayList<>();

    /**
     * Both events are called on whatever thread ran the load, as the last step of loadHotList or
     * loadCommonList.
     */
    public interface SearchDoneCallback {
        public void onHotListLoaded();

        public void onCommonListLoaded();
    }

    /**
     * 获取推荐APP列表
     */
    public static List<GameInfo> getRecommendAppList(Context context, int count) {
        // Returns an immutable empty list, so callers must not add to the result in this case or
        // the disabled case below.
        if (count <= 0) {
            return Collections.emptyList();
        }

        if (AppAdminChecker.isRecommendDisabled(context)) {
            return Collections.emptyList();
        }
        LogUtil.info("SearchGameListUtil", "getRecommendAppInfoList: context = " + context + " num = " + count);
        // The order of pkgs decides which candidates are kept, because they are taken first come
        // until count is reached.
        List<String> pkgs = RecommendListUtil.getInstance().getRecommendList(context);
        List<GameInfo> end = new ArrayList<>();
        List<String> blacklist = GuideAddUtil.getInstance().getBlackList(context);
        PackageManager pm = context.getPackageManager();
        for (String pkg : pkgs) {
            InitialData ins = InitialData.getInstance(context);
            boolean isAdded = false;
            // Compares the package with every app in getAppList(-1, 0); any match marks it as
            // already added and skips it.
            for (AppInfo item : ins.getAppList(-1, 0)) {
                if (TextUtils.equals(pkg, item.getAppPackageName())) {
                    isAdded = true;
                }
            }
            if (isAdded) {
                continue;
            }

            if (blacklist.contains(pkg)) {   // 在黑名单中
                continue;
            }

            if (shouldHide32BitApp(context, pkg)) {
                continue;
            }

            // This check comes after the filters, so a full list ends the loop at the next package
            // that passes them. For example, with count 2 and two entries already in end, that
            // package triggers the break.
            if (end.size() == count) {
                break;
            }
            try {
                // For this one package string, the lookup is retried with the extra true flag. If
                // it is still missing in a 64-bit process, a placeholder with a fixed name and
                // bundled icon is added so the package can still be offered.
                if (TextUtils.equals(pkg, "com.tencent.mm")) {
                    ApplicationInfo info = com.android.helper.PackageHelper.getApplicationInfo(context, pkg);
                    if (info == null) {
                        info = com.android.helper.PackageHelper.getApplicationInfo(context, pkg, true);
                    }
                    if (AbiChecker.is64BitProcess() && info == null) {
                        GameInfo game = new GameInfo();
                        game.packageName = pkg;
                        game.name = "\u5fAE\u4FE1";
                        game.icon = context.getResources()
                                .getDrawable(R.drawable.ic1);

                        end.add(game);

                        if (end.size() == count) {
                            break;
                        }
                        continue;
                    }
                }
                // A true result means end just reached count. A package with no ApplicationInfo
                // adds nothing and the loop goes on.
                if (addGameToList(count, end, pm, pkg)) {
                    break;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.info("SearchGameListUtil", "getPackageNameList: end=" + end);
        return end;
    }


    /**
     * The lookup uses the application-wide context, while pm is used only to load the label and
     * icon. Returns true only when this add makes the size equal count; with count 3 and 2 entries
     * already present, the third add returns true.
     */
    public static boolean addGameToList(int count, List<GameInfo> end, PackageManager pm, String pkg) throws PackageManager.NameNotFoundException {
        ApplicationInfo info;
        info = com.android.helper.PackageHelper.getApplicationInfo(AppContext.getContext(), pkg);
        if (info != null) {
            GameInfo game = new GameInfo();
            game.packageName = pkg;
            game.name = info.loadLabel(pm).toString();
            game.icon = info.loadIcon(pm);
            end.add(game);

            // true 表示列表已满
            return end.size() == count;
        }
        return false;
    }


    /**
     * Returns the shared live list itself, which the next loadHotList clears and refills.
     */
    public static List<GameInfo> getHotList() {
        return hotList;
    }

    public static List<GameInfo> getCommonList() {
        return commonList;
    }

    public static void setCallback(SearchDoneCallback cb) {
        callback = cb;
    }

    /**
     * Static synchronized methods here share the class lock, so hot and common loads never
     * overlap; the nested call re-enters that same lock.
     */
    public synchronized static void updateHotList(Context context) {
        loadHotList(context, false);
    }

    public synchronized static void loadHotList(Context context, boolean refresh) {
        LogUtil.info("SearchGameListUtil", "getHotListForAddGame: ");
        // Both lists are emptied before rebuilding. If recommendations are disabled they stay
        // empty, but the callback below still fires.
        hotList.clear();
        HOT_PKG_LIST.clear();

        if (FeatureChecker.isRecommendEnabled(context)) {
            String pkgs[] = RecommendListUtil.getInstance().getRecommendArray(context);
            // Records packages already built into a GameInfo, so a package repeated in the array
            // is handled only once.
            Map<String, String> map = new HashMap<String, String>();
            AppDataManager mAppDataManager = AppDataManager.getInstance();
            for (int i = 0; i < pkgs.length; i++) {
                String pkg = pkgs[i];
                if (!map.containsKey(pkg)) {
                    try {
                        LinkedList<String> hotPkgList = HOT_PKG_LIST;
                        LogUtil.info("SearchGameListUtil", "getHotListForAddGame: HOT_PKG_LIST size = " + hotPkgList.size() + ", MAX_HOT_PKG_COUNT = " + MAX_HOT_PKG_COUNT);
                        // After the cap is reached, the break leaves the remaining array entries
                        // unexamined, even ones that would be skipped anyway.
                        if (hotPkgList.size() < MAX_HOT_PKG_COUNT) {
                            // Packages without a cached PackageInfo are skipped before any
                            // GameInfo is built.
                            final PackageInfo pkgInfo = PackageInfoCache.getPackageInfo(pkg);
                            if (pkgInfo != null) {
                                GameInfo game = buildGameInfo(context, pkg);
                                LogUtil.info("SearchGameListUtil", "getHotListForAddGame: game = " + game + ", " + pkg);
                                if (game != null) {
                                    // Marked as seen before the blacklist check, so a blacklisted
                                    // package is also never retried later in the array.
                                    map.put(pkg, pkg);
                                    if (mAppDataManager != null) {
                                        String title = mAppDataManager.getSortKey(game.name);
                                        // The first character of the sort key is uppercased: A to
                                        // Z is kept and anything else goes under "#". For example,
                                        // "zhang" gives "Z" and "3d" gives "#". An empty sort key
                                        // makes substring throw, and the catch below drops that
                                        // package.
                                        String firstLetter = title.substring(0, 1).toUpperCase();
                                        if (firstLetter.matches("[A-Z]")) {
                                            game.setFirstLetter(firstLetter.toUpperCase());
                                        } else {
                                            game.setFirstLetter("#");
                                        }
                                    }
                                    if (!isInBlackList(context, pkg) && !hotPkgList.contains(pkg)) {
                                        hotPkgList.add(pkg);
                                        hotList.add(game);
                                    }
                                }
                            }
                        } else {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        LogUtil.info("SearchGameListUtil", "getHotListForAddGame: mSearchDoneCallback=" + callback);
        if (callback != null) {
            callback.onHotListLoaded();
        }
    }

    public synchronized static void refreshCommonList(Context context) {
        loadCommonList(context, false);
    }

    /**
     * 刷新列表
     */
    public synchronized static void loadCommonList(Context context, boolean refresh) {
        commonList.clear();
        // Iterates a copy of the cached installed-app list, so clearing the cache later does not
        // disturb the loop.
        List<ApplicationInfo> allApps = new ArrayList<>(PackageInfoCache.getInstalledApps(context));
        // Collects every installed package name, whether filtered or not, joined by ";" (for
        // example "a.b;c.d"), for the preference write after the loop.
        final StringBuilder sb = new StringBuilder();
        Log.d("SearchGameListUtil", "getCommonListForAddGame: appCount = " + allApps.size());
        int i = 0;
        for (ApplicationInfo info : allApps) {
            try {
                // i counts every iteration, including ones that throw, so the separator goes
                // before each name except the first.
                if (i != 0) {
                    sb.append(";");
                }
                sb.append(info.packageName);
                // Filters run in order (blacklist, then isFilteredApp, then build), and each step
                // can drop the app; its name has already been recorded in sb.
                if (isInBlackList(context, info.packageName)) {
                    LogUtil.info("SearchGameListUtil", "getCommonListForAddGame: "
                            + "inBlackList " + info.packageName);
                } else if (PackageInfoCache.isFilteredApp(info)) {
                    LogUtil.info("SearchGameListUtil", "getCommonListForAddGame: "
                            + "filteredApp = " + info.packageName);
                } else {
                    GameInfo game = buildGameInfo(context, info.packageName);
                    LogUtil.info("SearchGameListUtil", "getCommonListForAddGame: game = " + game);
                    if (game != null) {
                        // Uses the same first-letter rule as loadHotList; an empty sort key throws
                        // and only this app is lost.
                        String title = AppDataManager.getInstance().getSortKey(game.name);
                        String firstLetter = title.substring(0, 1).toUpperCase();
                        if (firstLetter.matches("[A-Z]")) {
                            game.setFirstLetter(firstLetter.toUpperCase());
                        } else {
                            game.setFirstLetter("#");
                        }

                        commonList.add(game);
                    }
                }

            } catch (Exception e) {
                // Logs and continues; i++ below still runs, so separator placement stays correct
                // after a failure.
                LogUtil.error("SearchGameListUtil", "getCommonListForAddGame: has exception 2 = "
                        + e.getMessage());
            }
            i++;
        }
        SpUtil.putString(context, "user_phone_info", "phone_installed_package", sb.toString());
        // 清空缓存
        PackageInfoCache.clearCache();

        // Fires before CommonData.installAppList is updated, so a listener that reads that field
        // during onCommonListLoaded sees the previous value.
        if (callback != null) {
            callback.onCommonListLoaded();
        }

        CommonData.installAppList = PackageInfoCache.getInstalledPackageNames(context);
        LogUtil.info("SearchGameListUtil", "getCommonListForAddGame: mLocalList="
                + commonList.size() + ", " + callback);
    }


    /**
     * Reloads the common list only when the installed-app list and the installed-name list from
     * PackageInfoCache disagree. That happens either when their sizes differ or when an app's name
     * is missing from the names.
     */
    public static void checkNeedRefreshCommonList(Context context) {
        List<ApplicationInfo> allApps = PackageInfoCache.getInstalledApps(context);
        List<String> installPkgs = PackageInfoCache.getInstalledPackageNames(context);

        LogUtil.info("SearchGameListUtil", "checkNeedQueryApplicationInfo: "
                + allApps.size() + ", " + installPkgs.size());
        boolean needUpdate = false;
        // For example, 120 apps against 119 names triggers a reload at once, without scanning.
        if (allApps.size() != installPkgs.size()) {
            loadCommonList(context, true);
            return;
        }
        for (ApplicationInfo info : allApps) {
            // With equal sizes, one missing name already proves the two sets differ, so the scan
            // stops at the first miss.
            if (installPkgs.contains(info.packageName) == false) {
                LogUtil.info("SearchGameListUtil", "checkNeedQueryApplicationInfo: needUpdate="
                        + info.packageName);
                needUpdate = true;
                break;
            }
        }

        if (needUpdate) {
            loadCommonList(context, true);
        }
    }


    /**
     * Returns null when there is no cached PackageInfo or no label, and callers treat null as
     * skip. The id is the decimal hashCode of name plus package, so the same pair always yields
     * the same id, which may be negative.
     */
    private static GameInfo buildGameInfo(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        String name = null;
        int versionCode = 0;
        String versionName = null;
        final PackageInfo pkgInfo = PackageInfoCache.getPackageInfo(pkg);
        LogUtil.info("SearchGameListUtil", "getSearchedGame: pkgInfo=" + pkgInfo);
        if (pkgInfo != null) {
            name = pkgInfo.applicationInfo.loadLabel(pm).toString();
            versionName = pkgInfo.versionName;
            versionCode = pkgInfo.versionCode;
            LogUtil.info("SearchGameListUtil", "getSearchedGame: "
                    + pkg + ", " + name + ", " + versionName + ", " + versionCode);
        }

        if (name == null) {
            return null;
        }
        final CommonParams cp = CommonParams.getInstance();
        // Initialised on every call before getGamePath, which needs it.
        cp.init(context);
        // 创建 GameInfo
        String id = "" + (name + pkg).hashCode();

        GameInfo game = new GameInfo(id, versionName, "0", name, pkg, 5, 1, 0, 1);
        game.versionCode = "" + versionCode;

        // Entries built here carry no icon object, only default values.
        game.icon = null;
        game.sourceType = 8;
        // Computed after sourceType is set, because getGamePath receives the whole game object.
        game.gamePath = cp.getGamePath(game);

        game.downloadUrl = "";
        game.iconUrl = "";
        game.description = "";
        game.progress = 0;
        game.isUpdate = false;
        game.size = 0L;
        game.fileLength = 0L;
        game.md5 = "";
        game.downloadState = 0;
        game.sortOrder = 0;
        game.isSelected = false;
        game.category = "";
        game.tags = "";
        game.status = 1;
        game.mode = "1";
        game.extra = null;

        return game;
    }

    /**********************
     *     Blacklist      *
     *********************/

    public static boolean isInBlackList(Context context, String pkg) {
        // A null package and the host app's own package always count as blacklisted.
        if (pkg == null || TextUtils.equals(context.getPackageName(), pkg)) {
            return true;
        }
        // A single package stored under "ext_app_info"/"pkg", compared exactly.
        String black = SpUtil.getString(context, "ext_app_info", "pkg", null);
        if (black != null && black.equals(pkg)) {
            return true;
        }

        // Packages from getBlackPackages are compared exactly; a null or empty list is skipped.
        ArrayList<String> blackList = PackageUtils.getBlackPackages(context);
        if (blackList != null && blackList.size() > 0) {
            for (String blackPkg : blackList) {
                if (TextUtils.equals(blackPkg, pkg)) {
                    return true;
                }
            }
        }

        // If "black_list" is absent, the package is matched exactly against
        // AppConfig.DEFAULT_BLACK_LIST. If present, that list replaces the default, is split on
        // ";", and matches any package containing an item; for example, item "game" matches
        // "com.x.game.y".
        SharedPreferences prefs = context.getSharedPreferences("appsConfig", 0);
        String value = prefs.getString("black_list", null);
        if (value == null) {
            String defaultList[] = AppConfig.DEFAULT_BLACK_LIST;
            int length = defaultList.length;
            for (int i = 0; i < length; i++) {
                if (pkg.equals(defaultList[i])) {
                    return true;
                }
            }
        } else {
            String blackItems[] = value.split(";");
            int length = blackItems.length;
            for (int i = 0; i < length; i++) {
                if (pkg.contains(blackItems[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when pkg is already in the app list of the main space. */
    public static boolean isAdded(Context context, String pkg) {
        // Uses the same -1, 0 arguments as the added-app check in getRecommendAppList.
        return InitialData.getInstance(context).getAppInfo(-1, 0, pkg, false) != null;
    }

    /**
     * A null context falls back to the application context. The lookup is retried with the extra
     * flag, and only when both attempts fail is a placeholder built; otherwise buildAppItem does
     * the work.
     */
    public static AppInfo buildWechatAppItem(Context context, int uid) {
        if (context == null) {
            context = AppContext.getContext();
        }
        ApplicationInfo info = com.android.helper.PackageHelper.getApplicationInfo(context, "com.tencent.mm");
        AppInfo appItem = null;
        if (info == null) {
            info = com.android.helper.PackageHelper.getApplicationInfo(context, "com.tencent.mm", true);
        }
        if (info == null) {
            final CommonParams cp = CommonParams.getInstance();
            cp.init(context);
            String iconPath = cp.getBasePath()
                    + "game_res/3rd/icon/com.tencent.mm.png";
            File iconFile = new File(iconPath);
            Bitmap icon = null;
            // The bundled drawable becomes the bitmap only when no icon file exists at iconPath;
            // otherwise icon stays null and iconPath supplies the image.
            if (!iconFile.exists()) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic1);
                if (drawable != null) {
                    icon = PackageUtils.drawableToBitmap(drawable);
                }
            }

            // The id argument is the decimal hashCode of label plus package, the same scheme
            // createAppItem uses. The placeholder is marked as imported from SD card and waiting
            // for install.
            appItem = new AppInfo(context, "com.tencent.mm", context.getString(R.string.wx), icon, iconPath, null,
                    "1", String.valueOf(5),
                    String.valueOf((context.getString(R.string.wx) + "com.tencent.mm").hashCode()), 0L);
            appItem.setUid(uid);
            appItem.setImportFromSdCard(true);
            appItem.setWaitInstall(1);
        } else {
            appItem = buildAppItem(context, uid, "com.tencent.mm");
        }
        return appItem;
    }

    /**
     * Falls back to the PackageManager lookup when the helper returns null. Any failure, such as
     * NameNotFoundException, is printed and null is returned.
     */
    public static AppInfo buildAppItem(Context context, int uid, String pkg) {
        if (context == null) {
            context = AppContext.getContext();
        }
        PackageManager pm = context.getPackageManager();
        AppInfo appItem = null;
        try {
            ApplicationInfo info = com.android.helper.PackageHelper.getApplicationInfo(context, pkg);
            if (info == null) {
                info = pm.getApplicationInfo(pkg, 0);
            }
            appItem = createAppItem(context, uid, pkg, info, info.loadLabel(pm).toString(), PackageUtils.getInstance().getDetail(pkg));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appItem;
    }

    /**
     * If game_res/3rd/icon/<pkg>.png exists under the base path, the bitmap stays null and the
     * path is used. Otherwise the package's own icon is converted to a bitmap.
     */
    private static AppInfo createAppItem(Context context, int uid, String pkg, ApplicationInfo applicationInfo, String label, String dtl) {
        final CommonParams cp = CommonParams.getInstance();
        cp.init(context);
        String iconPath = cp.getBasePath()
                + "game_res/3rd/icon/" + pkg + ".png";
        File iconFile = new File(iconPath);
        Bitmap icon = null;
        PackageManager pm = context.getPackageManager();
        if (!iconFile.exists()) {
            Drawable drawable = applicationInfo.loadIcon(pm);
            if (drawable != null) {
                icon = PackageUtils.drawableToBitmap(drawable);
            }
        }

        AppInfo appItem = new AppInfo(context, pkg, label, icon, iconPath, dtl,
                "1", String.valueOf(5),
                String.valueOf((label + pkg).hashCode()), 0L);
        appItem.setUid(uid);
        // False here distinguishes real installed items from the SD-card placeholder built in
        // buildWechatAppItem.
        appItem.setImportFromSdCard(false);
        appItem.setWaitInstall(1);
        return appItem;
    }

    /**
     * 为64bit机型屏蔽32bit应用
     */
    public static boolean shouldHide32BitApp(Context context, String pkg) {
        // Hides a package only when the feature is on, the device is 64-bit and the package is not
        // arm64. On a 32-bit device nothing is ever hidden.
        if (!AdFlowUtil.isHide32BitEnabled()) {
            return false;
        }
        if (!AppAdminChecker.is64BitDevice(context)) {
            return false;
        }
        boolean arm64 = AbiUtil.isArm64App(context, pkg, null);
        LogUtil.info("SearchGameListUtil", "checkHide32BitApp: isArm64=" + arm64 + ", " + pkg);
        return !arm64;
    }

    /**
     * 检测uid0是否有下载微信
     */
    public static boolean hasWechatOnUid0(Context context) {
        // Returns true if the fixed package appears in the lists for either type, -1 or 1. The
        // size guard only skips the scans when both lists are null or empty.
        ArrayList<AppInfo> allApps = InitialData.getInstance(context).getAppsByType(-1);
        ArrayList<AppInfo> allAppsPri = InitialData.getInstance(context).getAppsByType(1);
        Log.d("SearchGameListUtil", "checkUid0HasWechat: " + (allApps != null ? allApps.size() : null) + ", " + (allAppsPri != null ? allAppsPri.size() : null));
        if (allApps != null && allApps.size() != 0
                || allAppsPri != null && allAppsPri.size() != 0) {
            if (allApps != null) {
                for (AppInfo item : allApps) {
                    if (TextUtils.equals(item.getAppPackageName(), "com.tencent.mm")) {
                        Log.d("SearchGameListUtil", "checkUid0HasWechat: uid 0 has wechat");
                        return true;
                    }
                }
            }

            if (allAppsPri != null) {
                for (AppInfo item : allAppsPri) {
                    if (TextUtils.equals(item.getAppPackageName(), "com.tencent.mm")) {
                        Log.d("SearchGameListUtil", "checkUid0HasWechat: uid 0 pri has wechat");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean hasDeletedRecommendWechat(Context context) {
        // Reads a flag stored in the "has_delete_recomm_mm" file under a key of the same name,
        // defaulting to false.
        Boolean hasDelete = SpUtil.getBoolean(context, "has_delete_recomm_mm", "has_delete_recomm_mm", false);
        Log.d("SearchGameListUtil", "hasRemoveUid0RecomApp: hasDelete = " + hasDelete);
        return hasDelete;
    }

    public static boolean hasDeletedRecommendApp(Context context, String pkg) {
        // Uses the same preference file with a per-package key; for example, "a.b" reads key
        // "has_delete_recomm_mm_a.b".
        Boolean hasDelete = SpUtil.getBoolean(context, "has_delete_recomm_mm", "has_delete_recomm_mm_" + pkg, false);
        Log.d("SearchGameListUtil", "hasRemoveUid0RecomApp: hasDelete = " + hasDelete + ", " + pkg);
        return hasDelete;
    }
}
