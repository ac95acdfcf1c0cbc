/*
 * Registers installed packages in a per-user app list config file, and exchanges data with remote
 * endpoints about app status, recommended and blocked package lists, and contact settings.
 * addLocalPkg picks an APK path and can install it through AppInstaller. It then builds an
 * AppInfo, saves its icon as a PNG, and either updates the existing list entry through postRequest
 * or replaces the entry in VersionManager's app list. queryAppList and queryConfigAddr send a
 * query map through VersionManager.requestUrl, walk the XML reply with a pull parser and store
 * chosen attributes in the "appsConfig" shared preferences. List and config paths are built under
 * game_res/3rd/config/ from a VersionManager root path, and addCacheAppInfo merges XML fragments
 * into cache_list.config there.
 */
package com.mibelor.maid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;
import com.mibelor.maid.main.AbiHelper;
import com.mibelor.maid.main.AppLaunchHelper;
import com.mibelor.maid.main.InnerApkHelper;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.ThreadUtil;
import com.galtenor.kxqp.common.AppConfig;
import com.galtenor.kxqp.network.request.UrlBuilder;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.util.CommonData;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Each instance works through its context field for package info, preferences and network checks,
 * and through the VersionManager singleton for paths, requests and edits to the app list file.
 */
public class AppManager implements IAppManager {

    public static boolean debugEnabled2 = false;
    public static boolean flagE = false;
    public static boolean flagF = false;

    public static int MODE_NORMAL = 1;
    public static int MODE_THIRD = 3;

    public static int MAX_RETRY_COUNT = 4;

    public static int statusFailed = 5;

    public static int STATUS_CANCELLED = 7;

    public static boolean extraFlag = false;
    public static boolean flagS = true;

    /**
     * Keeps queryAppList from starting a second run while one is in progress; it is set on entry
     * and cleared before each later return in that method.
     */
    private static boolean flagB = false;
    /**
     * addLocalPkg, queryAppList, queryConfigAddr and addCacheAppInfo call methods on it without a
     * null check, while notifyAppStatus skips its network check when it is null.
     */
    private Context context;

    /**
     * Chooses the APK to record. The inner APK is used only when the package is in
     * AppConfig.SPECIAL_PACKAGES, ignoreInnerApk is false and the file is usable; otherwise the
     * installed sourceDir is used. Returns null if the install fails, if package info cannot be
     * read, or on any exception before that.
     */
    public AppInfo addLocalPkg(String packageName, int userId, boolean saveToSdCard, boolean installApp, boolean ignoreInnerApk) {
        Logger.debug("VersionManager", "addLocalPkg: " + packageName + ", " + userId + ", " + saveToSdCard + ", " + installApp + ", " + ignoreInnerApk);
        AppInfo appInfo = null;
        String apkPath;
        String zipPath = null;
        boolean useInnerApk;
        PackageManager packageManager;
        try {
            // sourceDir is the fallback in every branch where the inner APK is not used or cannot
            // be found.
            String sourceDir = ApkUtils.getInstance().getSourceDir(packageName);
            if (!ignoreInnerApk && AppConfig.SPECIAL_PACKAGES.contains(packageName)) {
                // For a package that AbiHelper reports as both 32- and 64-bit ARM, the AbiHelper
                // inner path is tried first, then the InnerApkHelper path, and the installed
                // sourceDir is the last resort.
                boolean isArm32And64 = AbiHelper.isArm32And64(context, packageName, sourceDir);
                Logger.debug("VersionManager", "addLocalPkg isArm32_64 = " + isArm32And64);
                apkPath = AbiHelper.getInnerApkPath(context, packageName);
                File file = new File(apkPath);
                boolean exists = AbiHelper.fileExists(file);
                if (isArm32And64) {
                    if (!exists) {
                        apkPath = InnerApkHelper.getApkPath(context, packageName);
                    }
                    Logger.debug("VersionManager", "addLocalPkg innerApkPath = " + apkPath + ", exists = " + exists);
                    if (!AbiHelper.fileExists(new File(apkPath))) {
                        apkPath = sourceDir;
                        useInnerApk = false;
                    } else {
                        useInnerApk = true;
                    }
                } else if (!AbiHelper.shouldUseInnerApk(context, packageName)) {
                    apkPath = sourceDir;
                    useInnerApk = false;
                } else if (!exists) {
                    Log.e("VersionManager", "addLocalPkgToCfg: file not exits");
                    apkPath = sourceDir;
                    useInnerApk = false;
                } else {
                    // When the inner APK is a single file that ApkUtils says should be addressed
                    // by its directory, apkPath becomes the parent directory and zipPath keeps the
                    // file, so the zip check below still opens an archive.
                    if (file.isFile() && ApkUtils.shouldUseParentDir(context, file.getAbsolutePath())) {
                        zipPath = file.getAbsolutePath();
                        apkPath = file.getParentFile().getAbsolutePath();
                    }
                    useInnerApk = true;
                }
            } else {
                apkPath = sourceDir;
                useInnerApk = false;
            }
            // Opening the chosen archive throws for a missing or unreadable file, and the catch
            // below then returns null because appInfo is still null. A missing classes.dex is only
            // logged.
            ZipFile zipFile = new ZipFile(zipPath != null ? zipPath : apkPath);
            try {
                if (zipFile.getEntry("classes.dex") == null) {
                    Logger.debug("VersionManager", "no classes.dex continue apk = " + apkPath);
                }
            } finally {
                zipFile.close();
            }
            Logger.debug("VersionManager", "addLocalPkg: installApp = " + installApp);
            boolean installed;
            // prepareInstall runs before installApp. When installApp is false, the package is
            // treated as already installed.
            if (installApp) {
                AppInstaller.getInstance().prepareInstall(packageName);
                installed = AppInstaller.getInstance().installApp(context, apkPath, useInnerApk, userId, true);
            } else {
                installed = true;
            }
            // A failed install removes any entry that the -1 lookup finds for this user before
            // returning null.
            if (!installed) {
                appInfo = null;
                if (VersionManager.getInstance().existsInAppList(packageName, -1, 0, userId)) {
                    VersionManager.getInstance().removeFromAppList(packageName, userId, saveToSdCard);
                }
                return appInfo;
            }
            packageManager = context.getPackageManager();
        } catch (Exception e) {
            e.printStackTrace();
            return appInfo;
        }
        int versionCode;
        Drawable drawable;
        String label;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that also returns null here.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo == null) {
                return null;
            }
            label = packageInfo.applicationInfo.loadLabel(packageManager).toString();
            String pkgName = packageInfo.packageName;
            String versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            drawable = packageInfo.applicationInfo.loadIcon(packageManager);
            // The id is the String hash of the label followed by the package name, written as
            // decimal text that can be negative. The update request below rebuilds the same key
            // from label and packageName, which equals pkgName here; the 5 matches the gtype sent
            // there.
            appInfo = new AppInfo("" + (label + pkgName).hashCode(), versionName, "0", label, pkgName, 5,
                    1, 0, 1);
        } catch (Exception e) {
            return null;
        }
        try {
            // Fills the remaining fields with defaults for a locally added app: no download URL or
            // md5, zero progress and size, installState and downloadStatus 1. savePath records the
            // path chosen above, which may be a directory.
            appInfo.versionCode = "" + versionCode;
            appInfo.icon = drawable;
            appInfo.installState = 1;
            appInfo.iconPath = VersionManager.getInstance().getIconPath(appInfo);
            appInfo.description = "";
            appInfo.downloadUrl = "";
            appInfo.md5 = "";
            appInfo.progress = 0;
            appInfo.isUpdate = false;
            appInfo.cid = 0;
            appInfo.size = 0L;
            appInfo.savePath = apkPath;
            appInfo.downloadCount = 0;
            appInfo.launchCount = 0;
            appInfo.isNew = false;
            appInfo.remark = "";
            appInfo.extra = "";
            appInfo.downloadStatus = 1;
            appInfo.enabled = "1";
            appInfo.attachment = null;
            appInfo.userId = userId;
            appInfo.useInnerApk = useInnerApk;
            // If an entry of type 5 already exists for this user, only its gtype, cid, savepath
            // and dstatus are rewritten in the user's list file, and the icon is not saved again.
            if (VersionManager.getInstance().existsInAppList(packageName, 5, 0, userId)) {
                Map<String, String> params = new HashMap<>();
                params.put("gtype", String.valueOf(5));
                params.put("cid", "0");
                params.put("savepath", apkPath);
                params.put("dstatus", String.valueOf(1));
                postRequest("" + (label + packageName).hashCode(), packageName, params, getConfigPathFor(userId, saveToSdCard));
                return appInfo;
            }
            // Renders the icon to a bitmap and writes it to iconPath as PNG, which is lossless, so
            // the quality value 100 has no effect. Write failures are printed and do not stop the
            // list update.
            Bitmap bitmap = ApkUtils.toBitmapDrawable(appInfo.icon, context).getBitmap();
            try {
                OutputStream stream = new FileOutputStream(appInfo.iconPath);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Any other entry for this package and user is removed first, so the new AppInfo
            // replaces it instead of being added beside it.
            if (VersionManager.getInstance().existsInAppList(packageName, -1, 0, userId)) {
                VersionManager.getInstance().removeFromAppList(packageName, userId, saveToSdCard);
            }
            VersionManager.getInstance().addGameToAppList(appInfo, saveToSdCard);
            return appInfo;
        } catch (Exception e) {
            return appInfo;
        }
    }

    /**
     * Reports an open state for packageName to OPENSTATE_URL. It does nothing for a null or empty
     * name, or when a context is set and no network is available; with a null context the network
     * check is skipped.
     */
    public void notifyAppStatus(final String packageName, final int status) {
        if (packageName != null && packageName.length() != 0) {
            if (context != null) {
                ApkUtils.getInstance();
                if (!PhoneInfo.isNetworkAvailable(context)) {
                    return;
                }
            }
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ApkUtils.getInstance();
                    String url = CommonData.OPENSTATE_URL;
                    Map urlMap = new LinkedHashMap<>();
                    urlMap.put("sdkver", String.valueOf(ApkInfo.getSdkVersion(AppManager.this.context)));
                    VersionManager.getInstance().sendToService(urlMap);
                    String userId = VersionManager.getInstance().getUserIdAsync();
                    if (userId != null) {
                        urlMap.put("uid", userId);
                    }
                    try {
                        // A name of the form package/versionName is split into pkg and vername, so
                        // "a.b/2.1" sends pkg a.b and vername 2.1. Any other number of parts sends
                        // the whole string as pkg.
                        String[] parts = packageName.split("/");
                        if (parts != null) {
                            if (parts.length == 2) {
                                urlMap.put("pkg", parts[0]);
                                urlMap.put("vername", parts[1]);
                            } else {
                                urlMap.put("pkg", packageName);
                            }
                        }
                    } catch (Exception e) {
                        urlMap.put("pkg", packageName);
                    }
                    urlMap.put("st", status);
                    urlMap.put("issl", "0");
                    // vipTp is 1 when VipManager reports a VIP user, otherwise 0.
                    urlMap.put("vipTp", VipManager.isVip(AppManager.this.context) ? 1 : 0);
                    try {
                        // The reply from requestUrl is not used, and failures are only logged.
                        String fullUrl = UrlBuilder.buildUrl(url, urlMap);
                        VersionManager.getInstance().requestUrl(fullUrl, false, 15000, 15000);
                    } catch (Exception e) {
                        Logger.debug("VersionManager", "notifyAppStatus e=" + e);
                        e.printStackTrace();
                    }
                }
            };
            // The request runnable is handed to ThreadUtil.post, and that posted job then starts
            // it with ThreadUtil.runInBackground.
            ThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    ThreadUtil.runInBackground(runnable);
                }
            });
            return;
        }
    }

    /**
     * Sends the names of user-installed packages to RECOMMBWLIST_URL and stores the lists from the
     * XML reply in appsConfig. Returns 0 after a full parse; returns -1 when a run is already
     * active, when no package qualifies, or on any request or parse failure caught below.
     */
    public int queryAppList() {
        if (flagB) {
            return -1;
        }
        flagB = true;

        StringBuilder sb = new StringBuilder();
        List<ApplicationInfo> infos = null;
        try {
            infos = AppLaunchHelper.getInstalledApps(context);
        } catch (Exception e) {
            e.printStackTrace();
            infos = null;
        }
        if (infos == null || infos.size() == 0) {
            flagB = false;
            return -1;
        }

        int count = 0;
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i) != null) {
                String packageName = infos.get(i).packageName;
                String sourceDir = ApkUtils.getInstance().getSourceDir(packageName);
                // A package counts when it lacks FLAG_SYSTEM or when its source dir is under
                // /data/app, which also covers updated system apps. Names are joined with ';', for
                // example a;b;c.
                if ((infos.get(i).flags & ApplicationInfo.FLAG_SYSTEM) == 0
                        || sourceDir != null && sourceDir.startsWith("/data/app")) {
                    if (count != 0) {
                        sb.append(";");
                    }
                    sb.append(infos.get(i).packageName);
                    count++;
                }
            }

        }
        if (sb.length() == 0) {
            flagB = false;
            return -1;
        }

        String url = CommonData.RECOMMBWLIST_URL;
        Map<String, String> urlMap = new LinkedHashMap<String, String>();
        urlMap.put("sdkver", String.valueOf(ApkInfo.getSdkVersion(context)));
        VersionManager.getInstance().sendToService(urlMap);
        urlMap.put("vc", String.valueOf(ApkInfo.getVersionCode(context)));
        urlMap.put("vn", ApkInfo.getVersionName(context));
        urlMap.put("firstVer", String.valueOf(ApkInfo.getFirstApkVersion(context)));
        urlMap.put("fv", "1");
        final String userId = VersionManager.getInstance().getUserIdAsync();
        if (null != userId) {
            urlMap.put("uid", userId);
        }
        urlMap.put("pkg", context.getPackageName());
        urlMap.put("language", Locale.getDefault().getLanguage());
        urlMap.put("country", Locale.getDefault().getCountry());
        urlMap.put("issl", "0");

        try {
            // The list is sent as Base64 of its platform-default bytes and then URL-encoded,
            // because DEFAULT mode adds a line break. For example "a;b" encodes to "YTti\n", which
            // is sent as "YTti%0A".
            byte[] pl = sb.toString().getBytes();
            String base64Str = Base64.encodeToString(pl, Base64.DEFAULT);
            base64Str = URLEncoder.encode(base64Str, "UTF-8");
            urlMap.put("pl", base64Str);
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.e("VersionManager", "UnsupportedEncodingException");
        }

        try {
            url = UrlBuilder.buildUrl(url, urlMap);
            Logger.debug("VersionManager", "queryAppList: requestUrl = " + url);
            String result = VersionManager.getInstance().requestUrl(url, false, 15 * 1000, 15 * 1000);
            if (result != null && result.length() > 0) {
                Logger.debug("VersionManager", "queryAppList urlConn result = " + result);
                if (result == null) {
                    result = "";
                }
                ByteArrayInputStream inputStream = result != null && (!result.trim().equals("")) ?
                        new ByteArrayInputStream(result.getBytes()) : null;
                XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
                parser.setInput(inputStream, "UTF-8"); // 设置输入流 并指明编码方式

                // Parsing is event driven: START_TAG handles each known element, the END_TAG of
                // rminfo saves the collected JSON, and parser.next() advances until END_DOCUMENT.
                int eventType = parser.getEventType();
                SharedPreferences sp = context.getSharedPreferences("appsConfig",
                        Context.MODE_PRIVATE);
                JSONObject object = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            // bwl is matched case-insensitively, and the other tags are matched
                            // exactly. Its pl attribute replaces app_list only when present.
                            if (parser.getName().equalsIgnoreCase("bwl")) {
                                String bwl = parser.getAttributeValue(null, "pl");
                                if (bwl != null) {
                                    sp.edit().putString("app_list", bwl).commit();
                                }
                            } else if ("rminfo".equals(parser.getName())) {
                                // Each rminfo start tag begins a fresh object with an empty rminfo
                                // array. nrml elements seen before any rminfo are ignored because
                                // object is still null.
                                object = new JSONObject();
                                object.put("rminfo", new JSONArray());
                            } else if ("nrml".equals(parser.getName()) && object != null) {
                                JSONObject normal = new JSONObject();
                                // Every attribute of an nrml element is copied as a string pair,
                                // so <nrml a="1" b="x"/> adds {"a":"1","b":"x"} to the array.
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    String attributeName = parser.getAttributeName(i);
                                    String attributeValue = parser.getAttributeValue(i);
                                    normal.put(attributeName, attributeValue);
                                }
                                object.optJSONArray("rminfo").put(normal);
                            } else if ("bbl".equals(parser.getName())) {
                                //黑名单
                                String bbl = parser.getAttributeValue(null, "pl");
                                Logger.debug("VersionManager", "queryAppList black_list:" + bbl);
                                // An empty or absent pl removes black_list, while an empty crash
                                // or account attribute stores the literal text "empty" instead of
                                // removing its key.
                                if (!TextUtils.isEmpty(bbl)) {
                                    sp.edit().putString("black_list", bbl).commit();
                                } else {
                                    sp.edit().remove("black_list").commit();
                                }

                                bbl = parser.getAttributeValue(null, "crash");
                                Logger.debug("VersionManager", "queryAppList: crash = " + bbl);
                                if (!TextUtils.isEmpty(bbl)) {
                                    sp.edit().putString("crash_list", bbl).commit();
                                } else {
                                    sp.edit().putString("crash_list", "empty").commit();
                                }

                                bbl = parser.getAttributeValue(null, "account");
                                Logger.debug("VersionManager", "queryAppList: account = " + bbl);
                                if (!TextUtils.isEmpty(bbl)) {
                                    sp.edit().putString("account_list", bbl).commit();
                                } else {
                                    sp.edit().putString("account_list", "empty").commit();
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if ("rminfo".equals(parser.getName()) && object != null) {
                                // The whole object is stored as JSON text when the element closes,
                                // for example {"rminfo":[{"a":"1"}]}.
                                sp.edit().putString("rminfo", object.toString()).commit();
                            }
                            break;
                    }
                    eventType = parser.next();
                }
                inputStream.close();
                flagB = false;
                return 0;
            } else {
                Logger.debug("VersionManager", "queryAppList error");
            }
        } catch (Exception e) {
            Logger.debug("VersionManager", "queryAppList e=" + e);
            e.printStackTrace();
        }
        flagB = false;
        return -1;
    }

    /**
     * Fetches settings from SHAREADDR_URL, passing 12000 and 24000 to requestUrl, and copies
     * attributes of each ai element into appsConfig. Returns 0 after parsing, and -1 on an empty
     * reply or any caught exception.
     */
    public int queryConfigAddr() {
        String url = CommonData.SHAREADDR_URL;
        Map<String, String> urlMap = new LinkedHashMap<String, String>();
        urlMap.put("sdkver", String.valueOf(ApkInfo.getSdkVersion(context)));
        VersionManager.getInstance().sendToService(urlMap);
        urlMap.put("pkg", context.getPackageName());
        urlMap.put("language", Locale.getDefault().getLanguage());
        urlMap.put("country", Locale.getDefault().getCountry());
        urlMap.put("issl", "0");

        try {
            url = UrlBuilder.buildUrl(url, urlMap);
            String result = VersionManager.getInstance().requestUrl(url, false, 12 * 1000, 24 * 1000);
            if (result != null && result.length() > 0) {
                if (result == null) {
                    result = "";
                }
                ByteArrayInputStream inputStream = result != null && (!result.trim().equals("")) ?
                        new ByteArrayInputStream(result.getBytes()) : null;
                XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
                parser.setInput(inputStream, "UTF-8"); // 设置输入流 并指明编码方式

                int eventType = parser.getEventType();
                SharedPreferences sp = context.getSharedPreferences("appsConfig",
                        Context.MODE_PRIVATE);
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            // addr, tel, qg and qgk are stored whenever present, even when empty.
                            // vip_qg and vip_qgk are stored only when non-empty, so an empty value
                            // keeps the previously stored one.
                            if (parser.getName().equalsIgnoreCase("ai")) {
                                String addr = parser.getAttributeValue(null, "addr");
                                if (addr != null) {
                                    sp.edit().putString("addr", addr).commit();
                                }
                                String tel = parser.getAttributeValue(null, "tel");
                                if (tel != null) {
                                    sp.edit().putString("tel", tel).commit();
                                }
                                String qg = parser.getAttributeValue(null, "qg");
                                if (qg != null) {
                                    sp.edit().putString("qg", qg).commit();
                                }
                                String qgKey = parser.getAttributeValue(null, "qgk");
                                if (qgKey != null) {
                                    sp.edit().putString("qgk", qgKey).commit();
                                }
                                String vip_qg = parser.getAttributeValue(null, "vip_qg");
                                Logger.debug("VersionManager", "QG = " + vip_qg);
                                if (!TextUtils.isEmpty(vip_qg)) {
                                    sp.edit().putString("vip_qg", vip_qg).commit();
                                }

                                String vip_qgk = parser.getAttributeValue(null, "vip_qgk");
                                Logger.debug("VersionManager", "QGK = " + vip_qgk);
                                if (!TextUtils.isEmpty(vip_qgk)) {
                                    sp.edit().putString("vip_qgk", vip_qgk).commit();
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    eventType = parser.next();
                }
                inputStream.close();
                return 0;
            } else {
                Logger.debug("VersionManager", "queryConfigAddr error");
            }
        } catch (Exception e) {
            Logger.debug("VersionManager", "queryConfigAddr e=" + e);
            e.printStackTrace();
        }
        return -1;
    }

    public String getAppListFileName(int userId) {
        // User 0 and negative ids share app_list.config, while user 10 gives app_list10.config.
        String fileName = userId > 0 ? "app_list" + userId : "app_list";
        return fileName + ".config";
    }

    //获取默认list路径
    public String getDefaultConfigPath() {
        return getConfigPathFor(0, false);
    }

    public String getConfigPath(boolean silent) {
        // The silent flag is passed on as the saveToSdCard argument.
        return getConfigPathFor(0, silent);
    }

    public String getConfigPathById(int userId) {
        return getConfigPathFor(userId, false);
    }

    //获取list全路径
    public String getConfigPathFor(int userId, boolean saveToSdCard) {
        // With root R and user 10 this gives R + "game_res/3rd/config/app_list10.config". No slash
        // is added, so the root must end with a separator.
        String rootPath = VersionManager.getInstance().getRootPath(saveToSdCard);
        return rootPath + "game_res/3rd/config/" + getAppListFileName(userId);
    }

    public String getUpgradeListPath() {
        // Always uses the default root, whatever the user or storage choice.
        String rootPath = VersionManager.getInstance().getDefaultRootPath();
        return rootPath + "game_res/3rd/config/upgrade_list.config";
    }

    public String getJarPath(String name) {
        // Name "x" gives the cache path followed by game_res/3rd/jar/x.jar.
        String cachePath = VersionManager.getInstance().getCachePath();
        return cachePath + "game_res/3rd/jar/" + name + ".jar";
    }

    /**
     * Merges the XML fragment res into cache_list.config under the default root. An empty existing
     * file gets a listpack wrapper around res; otherwise older elements with the same glist key
     * are deleted and res is inserted. Nothing is read or written when the file does not exist.
     */
    public void addCacheAppInfo(String res) {
        String cacheConfigPath = VersionManager.getInstance().getDefaultRootPath() +
                "game_res/3rd/config/cache_list.config";
        File configFile = new File(cacheConfigPath);
        StringBuilder configStr = new StringBuilder();

        if (configFile.exists()) {
            try {
                InputStreamReader read = new InputStreamReader(
                        new FileInputStream(configFile), "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(read);
                String lineTxt = null;
                while ((lineTxt = bufferedReader.readLine()) != null) {
                    // Lines are joined without separators, so the merged text is held as one line.
                    configStr.append(lineTxt);
                }
                read.close();
            } catch (Exception e) {
                Logger.debug("VersionManager", "addCacheAppInfo: Exception");
                e.printStackTrace();
            }

            if (configStr.length() == 0) {
                configStr.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\">");
                configStr.append(res);
                configStr.append("</listpack>");
            } else {
                // The key is the text of res from <glist glib=" up to gver=", so <glist glib="g1"
                // gver="2"/> gives the key <glist glib="g1" . Every config element starting with
                // that text is deleted up to its next />.
                String TAG_GLIST = "<glist glib=\"";
                String TAG_GVER = "gver=\"";
                int glistPos = res.indexOf(TAG_GLIST);
                int gverPos = res.indexOf(TAG_GVER);
                if (glistPos >= 0 && gverPos > glistPos) {
                    String repalceStr = res.substring(glistPos, gverPos);
                    while (true) {
                        int pos = configStr.indexOf(repalceStr);
                        if (pos >= 0) {
                            // pos2 points just past the first /> after the match.
                            int pos2 = configStr.indexOf("/>", pos) + "/>".length();
                            if (pos2 >= 0 && pos2 > pos) {
                                Logger.e("VersionManager", configStr.substring(pos, pos2));
                                configStr.delete(pos, pos2);
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
                // res goes right after the last />, or else before the last </, which is the
                // closing listpack tag, or else at the start.
                int insertPos = 0;
                insertPos = configStr.lastIndexOf("/>");
                if (insertPos >= 0) {
                    insertPos += "/>".length();
                } else {
                    insertPos = configStr.lastIndexOf("</");
                    if (insertPos < 0) {
                        insertPos = 0;
                    }
                }
                configStr.insert(insertPos, res);
            }

            // The merged text is written to a .tmp file that is then renamed onto the config path,
            // so the config is replaced as a whole. Any leftover temp file is deleted first, and
            // the parent directories are created when the temp file is missing.
            File fileTemp = new File(cacheConfigPath + ".tmp");
            try {
                if (!fileTemp.exists()) {
                    File dir = new File(fileTemp.getParent());
                    dir.mkdirs();
                } else {
                    fileTemp.delete();
                }
                fileTemp.createNewFile();
                OutputStreamWriter write = new OutputStreamWriter(
                        new FileOutputStream(fileTemp), "UTF-8");
                BufferedWriter bufferedWriter = new BufferedWriter(write);
                bufferedWriter.write(configStr.toString());
                bufferedWriter.close();
                File oldFile = new File(cacheConfigPath + ".tmp");
                oldFile.renameTo(new File(cacheConfigPath));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The config path is passed to AppLaunchHelper.syncConfigFile after each merge
            // attempt, even if the write above failed.
            AppLaunchHelper.syncConfigFile(context, cacheConfigPath);
        }
    }

    /**
     * Resolves the list file for this user and storage choice, and forwards the edit through
     * postRequest.
     */
    public void reportStatistics(String packageName, String action, Map<String, String> params, int userId, boolean saveToSdCard) {
        String configPath = getConfigPathFor(userId, saveToSdCard);
        postRequest(packageName, action, params, configPath);
    }

    /**
     * Delegates to VersionManager.editAppListFile with false as its last argument and returns its
     * StringBuilder. addLocalPkg passes the entry id and the package name in the first two
     * positions.
     */
    public StringBuilder postRequest(String packageName, String action, Map<String, String> params, String fileName) {
        return VersionManager.getInstance().editAppListFile(packageName, action, params, fileName, false);
    }
}
