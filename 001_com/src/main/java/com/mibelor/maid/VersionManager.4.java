package com.mibelor.maid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;
import com.mibelor.maid.main.ConfigDirs;
import com.mibelor.maid.main.FileLockManager;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.SettingsProvider;
import com.mibelor.maid.main.SettingsStore;
import com.mibelor.maid.pay.PayUtil;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.util.CommonData;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class VersionManager implements IVersionManager {
    private Context context;
    private static volatile VersionManager instance = null;
    public static boolean debugEnabled = false;

    private String rootDir;
    /**
     * Appended to the package name to form the broadcast action sent when the list comes back
     * empty.
     */
    public static String dlistActionSuffix = ".action.dlist";

    public static int STATUS_OK = 0;
    public static int MODE_NORMAL = 1;
    public static int MODE_SECOND = 2;
    public static int MAX_RETRY_COUNT = 4;
    public static int statusFailed = 5;

    public static int STATUS_CANCELLED = 7;

    public static boolean debugMode = false;
    private static boolean initialized = false;

    public static boolean flagS = true;

    public static int STATE_IDLE = 0;
    public static int STATE_ONE = 1;
    public static int STATE_READY = 2;

    public static boolean flagE = false;
    public static boolean flagF = false;

    private String deviceId;
    private static Map<String, Boolean> instaLinkStatus = null;

    /**
     * Returns the games the server offers for download and rewrites app_list.config and
     * upgrade_list.config to match. Any exception after the request URL is started is logged and
     * swallowed. The method then returns whatever entries were added before the failure, and the
     * cancel loop below runs against that partial list.
     */
    public List<GameInfo> queryDlList(int mode, int action, int mcc, boolean query_qrs_pay_status) {
        Logger.debug("VersionManager", String.format("VersionManager/queryDlList:thread(%s)", Thread.currentThread().getName()));

        List<GameInfo> result = new ArrayList<GameInfo>();

        // Paying or VIP users get an empty list at once, with no request, no download cancellation
        // and no broadcast.
        if (VipManager.refreshVipForced(context) || PayUtil.isPayedUser(context) || VipManager.isJdVip(context)) {
            return result;
        }
		int ret = -1;

        List<AppInfo> apps = getApps(false);
        ApkUtils apkUtils = ApkUtils.getInstance();

        String url = CommonData.NEW_OFFLINEAD_URL;
        Logger.debug("VersionManager", "queryDlList: logUrl = " + url);
        StringBuilder params = new StringBuilder(url);

        params.append("?vc=" + ApkInfo.getVersionCode(context));
        params.append("&vn=" + ApkInfo.getVersionName(context));
        params.append("&chid=" + ApkInfo.getChannel(context));
        params.append("&subchid=" + ApkInfo.getSubChannel(context));
        params.append("&imei=" + PhoneInfo.getImei(apkUtils.getContext()));
        params.append("&imsi=" + PhoneInfo.getImsi(apkUtils.getContext()));
        String lang = LocaleUtil.getLanguage() + "_" + LocaleUtil.getCountry();
        params.append("&lang=" + lang);
        params.append("&uflag=" + mode);
        params.append("&yyb=1");

        String uid = getUserIdAsync();

        if (uid != null) {
            params.append("&uid=" + uid);
        }
        String sgid = apkUtils.getSgid(context);
        if(!TextUtils.isEmpty(sgid)){
            params.append("&sgid=" + sgid);
        }
        params.append("&type=" + ApkInfo.getType(context));
        params.append("&pkg=" + context.getPackageName());

        params.append("&api=" + android.os.Build.VERSION.SDK_INT);
        params.append("&release=" + android.os.Build.VERSION.RELEASE);
        params.append("&ad_type_max="+ 56);

        // URLEncoder turns spaces into '+', which are rewritten as %20. One failure here drops
        // every remaining device field but still sends the request.
        try {
            params.append("&abi="+ URLEncoder.encode(android.os.Build.CPU_ABI, "UTF-8").replaceAll("\\+", "%20"));
            params.append("&abi2="+ URLEncoder.encode(android.os.Build.CPU_ABI2, "UTF-8").replaceAll("\\+", "%20"));
            String abilist  = convertKey("ro.product.cpu.abilist");
            params.append("&abilist="+ URLEncoder.encode(abilist, "UTF-8").replaceAll("\\+", "%20"));
            String abilist32  = convertKey("ro.product.cpu.abilist32");
            params.append("&abilist32="+ URLEncoder.encode(abilist32, "UTF-8").replaceAll("\\+", "%20"));
            String abilist64  = convertKey("ro.product.cpu.abilist64");
            params.append("&abilist64="+ URLEncoder.encode(abilist64, "UTF-8").replaceAll("\\+", "%20"));
            params.append("&brand=" + URLEncoder.encode(android.os.Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
            params.append("&manufacturer="+ URLEncoder.encode(android.os.Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            params.append("&model="+ URLEncoder.encode(android.os.Build.MODEL,  "UTF-8").replaceAll("\\+", "%20"));
            params.append("&product="+ URLEncoder.encode(android.os.Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));
        } catch (Exception e) {
        }

        try {
            context.getPackageName();
            List<String> dirs = new ArrayList<String>();
            String path1 = context.getApplicationInfo().dataDir+"/";
            // The local config directory is "1" for Chinese and "10" for every other language.
            String langDir = LocaleUtil.getLanguage().equals("zh") ? "1" : "10";
            dirs.add(path1 + "game_res/" + langDir + "/config/");
            dirs.add(path1 + "game_res/3rd/config/");
            dirs.add(path1 + "game_res/3rd/ready/config/");

            String path2 = null;
            boolean extStorage = apkUtils.hasExternalStorage(context);
            if (extStorage) {
                // path2 stays null without external storage, and the patch check below then looks
                // in internal storage only.
                path2 = Environment.getExternalStorageDirectory().toString() + "/." +getDirName()+"/";
                dirs.add(path2 + "game_res/" + langDir + "/config/");
                dirs.add(path2 + "game_res/3rd/config/");
                dirs.add(path2 + "game_res/3rd/ready/config/");
            }

            Map<String, GameInfo> gameInfos = new HashMap<String, GameInfo>();
            PackageManager pm = context.getPackageManager();

            for (String dir : dirs) {
                File fdir = new File(dir);
                if (!fdir.exists()) continue;
                Logger.debug("VersionManager", "file exists " + dir);
                File[] files = fdir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        if (filename.endsWith(".cfg")) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                for (File cfgFile : files) {
                    GameInfo configInfo = parseLocalConfig(cfgFile.getPath());
                    if (configInfo == null) continue;
                    // For a duplicated game id the numerically higher version wins; an equal
                    // version keeps the first file seen. A non-numeric version aborts the request
                    // through the outer catch.
                    if (gameInfos.containsKey(configInfo.gameId)) {
                        GameInfo gameInfo_i = gameInfos.get(configInfo.gameId);
                        if (Integer.parseInt(gameInfo_i.version) < Integer.parseInt(configInfo.version)) {
                            gameInfos.put(configInfo.gameId, configInfo);
                        }
                    } else {
                        // skipped unless a matching, not installed app allows it
                        boolean flag = true;
                        // The scan stops at the first app that has a launch intent, so matching
                        // apps after it are never checked.
                        for (int i = 0; i < apps.size(); i++) {
                            AppInfo app = apps.get(i);
                            Intent intent_t = null;
                            try {
                                intent_t = pm.getLaunchIntentForPackage(app.packageName);
                            } catch (Exception e) {
                            }
                            if (intent_t != null) {
                                break;
                            }
                            if (configInfo.gameId.equals(app.gameId)) {
                                // A matching app whose adt is missing or not "0" lets this config
                                // through.
                                if (app.adt == null || app.adt.length() <= 0 || !app.adt.equals("0")) {
                                    flag = false;
                                    break;
                                }
                                // With adt "0", the config passes only when getime is missing or
                                // negative, or dstatus is 1 or 5. A non-numeric getime throws into
                                // the outer catch.
                                if (app.getime == null || app.getime.length() <= 0 || Integer.parseInt(app.getime) < 0
                                        || app.dstatus == 1 || app.dstatus == 5) {
                                    flag = false;
                                    break;
                                }
                            }
                        }
                        // The config is left out when no checked app let it through.
                        if (flag) continue;
                        gameInfos.put(configInfo.gameId, configInfo);
                    }
                }
            }
            if (gameInfos.size() > 0) {
                JSONObject json = new JSONObject();
                for (Map.Entry<String, GameInfo> entry : gameInfos.entrySet()) {
                    String gid = entry.getKey();
                    GameInfo cfg = entry.getValue();
                    if (cfg != null) {
                        JSONObject jo = new JSONObject();
                        jo.put("gver", cfg.version);
                        jo.put("glvl", cfg.level);
                        json.put(gid, jo);
                    }
                }
                Logger.debug("VersionManager", "json=" + json);
                // ginfo is the JSON {"<gid>":{"gver":..,"glvl":..}} in Base64 and then
                // URL-encoded. Base64.DEFAULT adds line breaks, which become %0A.
                params.append("&ginfo=" + URLEncoder.encode(Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT), "UTF-8"));
            }

            // dpkg lists the ext gids whose "<gid>_time" is within the last 24 hours, joined by
            // ';', e.g. "&dpkg=a;b". Math.abs also counts stamps that lie in the future.
            String[] extGid = ConfigDirs.getExtGids(context);
            if (extGid != null && extGid.length > 0) {
                int extGid_cnt = 0;
                // Above API 10 the file is opened with 0x0004, Context.MODE_MULTI_PROCESS, so
                // changes written by other processes are picked up.
                SharedPreferences mPreferences = context.getSharedPreferences(
                        "deleRomm",
                        android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : 0x0004);
                for (int i = 0; i < extGid.length; i++) {
                    if (extGid[i] == null || extGid[i].length() <= 0) continue;
                    long exit_time = mPreferences.getLong(extGid[i] + "_time", 0);
                    if (exit_time > 0) {
                        long now = System.currentTimeMillis();
                        long interval = Math.abs(now - exit_time);
                        if (interval < 24 * 60 * 60 * 1000) {
                            extGid_cnt++;
                            if (extGid_cnt == 1) {
                                params.append("&dpkg=");
                            } else {
                                params.append(";");
                            }
                            params.append(extGid[i]);
                        }
                    }
                }
            }

            params.append("&tp=3");
            params.append("&feature=" + 1);
            String gid = findGameId();
            if (gid != null) {
                params.append("&gid=" + gid);
            }
            if(ApkInfo.getFirstVersionCode(context)>=374) {
                params.append("&newuser=1");
            }
            params.append("&issl=" + 1);
            // An empty reply sets ret to MODE_NORMAL (1). An exception before this point leaves
            // ret at -1. Both values reach the broadcast as "type".
            String retStr = requestUrl(params.toString(), false, action, mcc);
            Logger.debug("VersionManager", "qdl getURL = " + params.toString());
            if (retStr == null || retStr.length() <= 0) {
                ret = MODE_NORMAL;
                Logger.debug("VersionManager", "queryDlList error");
            } else {
                // The query time is stamped only when the server answered with something.
                context.getSharedPreferences(
                        "playTime",
                        android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : 0x0004)
                        .edit().putLong("querydl_qtime", System.currentTimeMillis()).commit();
                ret = STATUS_OK;
                Logger.debug("VersionManager", "queryDlList result:" + retStr);
                // A whitespace-only reply returns here. This skips the file rewrite, the download
                // cancellation and the broadcast.
                if (retStr.trim().equals("")) {
                    return result;
                }

                ByteArrayInputStream stream = new ByteArrayInputStream(retStr.getBytes());

                XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
                parser.setInput(stream, "UTF-8"); // 设置输入流 并指明编码方式

                int eventType = parser.getEventType();

                Map<String, GameInfo> partialDownloads = collectPartialDownloads();

                String AppListFile = null;
                boolean updateGameEnabled = false;
                StringBuilder newUpgardList = null;

                // The lock covers the read, merge and write of app_list.config and is released in
                // the finally block, including on parse errors.
                FileLockManager.getInstance().lock2(getDefaultRootPath() + "game_res/3rd/config/app_list.config");

                try {
                    AppListFile = readAppListFile(getDefaultRootPath() + "game_res/3rd/config/app_list.config");

                    boolean gameEnabled = false;
                    StringBuilder newQueryDl = new StringBuilder();
                    // Without an old list, the server XML is stored verbatim. Otherwise a new
                    // document is built entry by entry and closed after the carry-over loop.
                    if (AppListFile == null) {
                        newQueryDl.append(retStr);
                    } else {
                        newQueryDl.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                        newQueryDl.append("\n<gamesinfo>");
                    }

                    String UpdateFile = readAppListFile(getDefaultRootPath() + "game_res/3rd/config/upgrade_list.config");
                    newUpgardList = new StringBuilder();
                    newUpgardList.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                    newUpgardList.append("\n<gamelist>");

                    while (eventType != XmlPullParser.END_DOCUMENT) {

                        switch (eventType) {
                            case XmlPullParser.START_DOCUMENT: {

                                break;
                            }
                            case XmlPullParser.START_TAG: {
                                String elementName = parser.getName();
                                if (elementName.equalsIgnoreCase("glist")) {
                                    String gameid = parser.getAttributeValue(null, "gid");

                                    // The per-gid counter is bumped for every glist tag, including
                                    // ones dropped later, unless this is a pay-status query.
                                    if (!query_qrs_pay_status) {
                                        SettingsStore prefs = SettingsProvider.get();
                                        prefs.init(context);
                                        int temp = prefs.getCount(gameid);
                                        temp++;
                                        prefs.setCount(gameid, temp);
                                    }

                                    String packageName = parser.getAttributeValue(null, "glib");
                                    // glib is used as a file name in the paths built below, so
                                    // names containing a separator are dropped. break leaves the
                                    // switch only, and parsing continues with the next event.
                                    if (hasPathSeparator(packageName)) {
                                        break;
                                    }

                                    String gname = parser.getAttributeValue(null, "gname");

                                    // gpath must be present; a missing one aborts the whole parse
                                    // through the outer catch.
                                    String gpath = parser.getAttributeValue(null, "gpath").replaceAll("&amp;", "&");
                                    String gprc = parser.getAttributeValue(null, "gprc");
                                    String gsize = parser.getAttributeValue(null, "gsize");
                                    // Defaults when an attribute is absent: gsize, gnet, gver and
                                    // getime are "0", gcid is "3", gsid is the gid, glvl is "1",
                                    // flag is 259 and gfup is "1". gtype and patch have no default
                                    // and are parsed as ints below.
                                    if (TextUtils.isEmpty(gsize))gsize = "0";
                                    String gtype = parser.getAttributeValue(null, "gtype");
                                    String gnet = parser.getAttributeValue(null, "gnet");
                                    if (TextUtils.isEmpty(gnet))gnet = "0";
                                    String gcid = parser.getAttributeValue(null, "gcid");
                                    if (TextUtils.isEmpty(gcid))gcid = "3";
                                    String gsid = parser.getAttributeValue(null, "gsid");
                                    if (gsid == null) {
                                        gsid = gameid;
                                    }
                                    String ppath = parser.getAttributeValue(null, "ppath");
                                    String ppath1 = parser.getAttributeValue(null, "ppath1");
                                    String gver = parser.getAttributeValue(null, "gver");
                                    if (TextUtils.isEmpty(gver))gver = "0";
                                    String patch = parser.getAttributeValue(null, "patch");
                                    String omd5 = parser.getAttributeValue(null, "omd5");
                                    String nmd5 = parser.getAttributeValue(null, "nmd5");
                                    String notify_title = parser.getAttributeValue(null, "notifytitle");
                                    String notify_content = parser.getAttributeValue(null, "notifymsg");
                                    String flag = parser.getAttributeValue(null, "flag");
                                    // The default 259 is 0x103, so bit 0x10 is clear unless the
                                    // server sends a flag.
                                    int flagv = 259;
                                    String glvl = parser.getAttributeValue(null, "glvl");
                                    if (glvl == null) glvl = "1";
                                    if (flag != null) {
                                        flagv = Integer.parseInt(flag);
                                    }
                                    String dmd5 = parser.getAttributeValue(null, "dmd5");
                                    String forceUpdate = parser.getAttributeValue(null, "gfup");
                                    Logger.debug("VersionManager", "forceUpdate=" + forceUpdate);
                                    if (forceUpdate == null) forceUpdate = "1";
                                    String adt = parser.getAttributeValue(null, "adt");
                                    String adp = parser.getAttributeValue(null, "adp");
                                    String getime = parser.getAttributeValue(null, "getime");
                                    if (TextUtils.isEmpty(getime))getime = "0";
                                    String promsg = parser.getAttributeValue(null, "promsg");
                                    String proic = parser.getAttributeValue(null, "proic");
                                    if (getime != null && getime.length() > 0 && Integer.parseInt(getime) >= 0) {
                                        if (adt != null) {
                                            if (Integer.parseInt(adt) == 0) {
                                                Intent intent = null;
                                                try {
                                                    intent = pm.getLaunchIntentForPackage(packageName);
                                                } catch (Exception e) {
                                                    intent = null;
                                                    Log.e("VersionManager", "VersionManager/queryDlList:" + e.toString());
                                                }
                                                // An installed adt-0 game stores the current time as
                                                // "<package>_time" in "deleRomm", the same file the
                                                // dpkg step reads, and is not offered.
                                                if (intent != null) {
                                                    SharedPreferences mPreferences = context.getSharedPreferences(
                                                            "deleRomm",
                                                            android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : 0x0004);
                                                    mPreferences.edit().putLong(packageName + "_time",
                                                            System.currentTimeMillis()).commit();
                                                    // installed: nothing more to do for this entry
                                                    break;
                                                }
                                                SharedPreferences mPreferences = context.getSharedPreferences(
                                                        "playTime",
                                                        android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : 0x0004);
                                                long time = mPreferences.getLong(packageName + "_qtime", 0);
                                                boolean giveTime = false;
                                                // A "<package>_qtime" stamp older than 24 hours
                                                // (86,400,000 ms), or a missing one, is renewed.
                                                // Renewal happens only when bit 0x10 of the flag is
                                                // set.
                                                if (time == 0 || Math.abs(System.currentTimeMillis() - time) >= 24 * 60 * 60 * 1000) {
                                                    giveTime = true;
                                                }
                                                if (giveTime) {
                                                    boolean reward = 16 == (flagv & 0x10);
                                                    if (reward) {
                                                        mPreferences.edit()
                                                                .putLong(packageName + "_qtime", System.currentTimeMillis())
                                                                .commit();
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // A local app with the same package and status 2 or 4
                                    // suppresses the offer. It also sets gameEnabled, which allows
                                    // the app list to be rewritten.
                                    boolean bFind = false;
                                    for (int i = 0; i < apps.size(); i++) {
                                        AppInfo info = apps.get(i);
                                        if (packageName.equals(info.packageName)) {
                                            if ((info.status == 2 || info.status == 4)) {
                                                bFind = true;
                                                if (!gameEnabled)
                                                    gameEnabled = true;
                                                break;
                                            }
                                        }
                                    }

                                    if (bFind) {
                                        break;
                                    }

                                    // gsize is parsed as a long here but as an int when building
                                    // GameInfo. A size beyond the int range therefore aborts the
                                    // parse.
                                    long size = Long.parseLong(gsize);
                                    GameInfo partial = partialDownloads.get(gameid);
                                    String savePath = null;
                                    if (partial != null)
                                        Logger.debug("VersionManager", "savePath=" + savePath
                                                + ", partial.savePath="
                                                + partial.savePath);

                                    // A partial download is resumed only when its file still
                                    // exists and its stored md5 does not conflict with dmd5. It
                                    // also needs free space plus the bytes already downloaded to
                                    // exceed the full size. For example, size 100, free 30 and
                                    // downloaded 80 resumes, because 100 < 110.
                                    if (partial != null) {

                                        File file = new File(partial.savePath);

                                        if (!file.exists()) {
                                            savePath = null;
                                        } else if (partial.downloadMd5 != null
                                                && partial.downloadMd5.length() > 0
                                                && (dmd5 != null && dmd5.length() > 0)
                                                && !partial.downloadMd5.equals(dmd5)) {
                                            // Both the cfg and the partial file are removed so the
                                            // conflicting download is restarted from scratch.
                                            new File(partial.configPath).delete();
                                            new File(partial.savePath).delete();
                                            savePath = null;
                                        } else {

                                            long left = ApkUtils.getAvailableSize(file.getParentFile());
                                            long downloaded = file.length();
                                            if (size >= left + downloaded) {
                                                savePath = null;
                                            } else {
                                                Logger.debug("VersionManager",
                                                        "left=" + left + ", downloaded=" + downloaded + ", size=" + size);
                                                // Keeps only the storage root before "game_res/",
                                                // e.g. "/x/.d/game_res/3rd/jar/p.jar.dload" gives
                                                // "/x/.d/", so the paths below can be rebuilt from
                                                // it.
                                                int index = partial.savePath.indexOf("game_res/");
                                                savePath = partial.savePath.substring(0, index);
                                            }
                                        }
                                    }
                                    if (savePath == null) {
                                        // Can stay null when getStoragePath finds no root; cfgPath
                                        // and savePath are then left null.
                                        savePath = getStoragePath(size);
                                    }

                                    String cfgPath = null;
                                    if (savePath != null) {
                                        // For example, the root "/x/.d/" gives the cfg path
                                        // "/x/.d/game_res/3rd/downloading/<pkg>.cfg" and the save
                                        // path "/x/.d/game_res/3rd/jar/<pkg>.jar.dload".
                                        cfgPath = savePath + "game_res/3rd/downloading/" + packageName + ".cfg";
                                        String fileName = packageName + ".jar.dload";
                                        savePath = savePath + "game_res/3rd/jar/" + fileName;
                                    }
                                    boolean find = false;
                                    // The old app list is scanned as text rather than parsed. Each
                                    // lookup starts at the first occurrence of gid="<id>", so
                                    // attributes are expected to follow gid inside the same tag.
                                    if (AppListFile != null) {
                                        String queryEntry = "gid=\"" + gameid + "\"";
                                        int j = AppListFile.indexOf(queryEntry);
                                        int ppathIndex = AppListFile.indexOf("ppath=", j);

                                        String filePath = null;
                                        boolean clear = false;
                                        String dsv = null;
                                        if (j >= 0) {
                                            if (ppathIndex >= 0) {
                                                int quoteIndex = AppListFile.indexOf("\"", ppathIndex);
                                                int valueStart = quoteIndex + 1;
                                                int valueEnd = AppListFile.indexOf("\"", valueStart);

                                                if (quoteIndex >= 0 && valueEnd >= 0) {
                                                    filePath = AppListFile.substring(valueStart, valueEnd);
                                                    // A stored ppath is reused only when it is a local
                                                    // existing file, not a URL, with the same file name
                                                    // as the server's ppath. The server's ppath is then
                                                    // replaced by the local path, so the GameInfo built
                                                    // below points at that file.
                                                    if (!filePath.toLowerCase().startsWith("http") && new File(filePath).exists()) {
                                                        if (ppath != null && !filePath
                                                                .substring(filePath.lastIndexOf("/") + 1).equalsIgnoreCase(
                                                                        ppath.substring(ppath.lastIndexOf("/") + 1))) {
                                                            filePath = null;
                                                        } else {
                                                            ppath = filePath;
                                                        }
                                                    }
                                                }
                                            }
                                            int v1_idex = AppListFile.indexOf("gver=", j);
                                            int gverQuote = AppListFile.indexOf("\"", v1_idex);
                                            int per_index1 = gverQuote + 1;
                                            int per_index2 = AppListFile.indexOf("\"", per_index1);
                                            if (gverQuote >= 0 && per_index2 >= 0) {

                                                String version = AppListFile.substring(per_index1, per_index2);
                                                int dmd5_index = AppListFile.indexOf("dmd5=", j);
                                                int dmd5Quote = AppListFile.indexOf("\"", dmd5_index);
                                                per_index1 = dmd5Quote + 1;
                                                per_index2 = AppListFile.indexOf("\"", per_index1);
                                                String dmd5_v = null;
                                                if (dmd5Quote >= 0) {
                                                    dmd5_v = AppListFile.substring(per_index1, per_index2);
                                                }
                                                // The stored entry is cleared when the server gver
                                                // is numerically higher or the dmd5 differs,
                                                // ignoring case. For example, server "5" against
                                                // stored "4.0" clears it. Clearing deletes the
                                                // cached download and its cfg.
                                                if (gver != null && gver.length() > 0 && Integer.parseInt(gver) > Double.parseDouble(version)) {
                                                    clear = true;
                                                } else if (dmd5_v != null && dmd5_v.length() > 0 && dmd5 != null
                                                        && dmd5.length() > 0 && !dmd5.equalsIgnoreCase(dmd5_v)) {
                                                    clear = true;
                                                }
                                                if (clear) {
                                                    String chDir = getCachePath();
                                                    if (chDir != null) {
                                                        File old = new File(chDir + "game_res/jar/"
                                                                + packageName + ".dload");
                                                        old.delete();
                                                        old = new File(chDir + "game_res/downloading/" + packageName + ".cfg");
                                                        old.delete();
                                                    }
                                                }
                                            }
                                            // dstatus is read only when it appears before the
                                            // first '>' after the gid, so it cannot come from the
                                            // next entry. It is kept only if the entry was cleared
                                            // or the status is 2, 4 or 6.
                                            int ds_index1 = AppListFile.indexOf("dstatus=", j);
                                            int ds_index2 = AppListFile.indexOf(">", j);
                                            if (ds_index1 >= 0 && ds_index1 < ds_index2) {
                                                int dsQuote = AppListFile.indexOf("\"", ds_index1);
                                                per_index1 = dsQuote + 1;
                                                per_index2 = AppListFile.indexOf("\"", per_index1);
                                                if (dsQuote >= 0 && per_index2 >= 0) {
                                                    dsv = AppListFile.substring(per_index1, per_index2);
                                                    if (!clear && Integer.parseInt(dsv) != 4 && Integer.parseInt(dsv) != 2 && Integer.parseInt(dsv) != 6) {
                                                        dsv = null;
                                                    }
                                                }
                                            }
                                        }
                                        // Finds the server's own tag text by searching for
                                        // "<glist" from 10 characters before gid=. This only works
                                        // while gid stays within 10 characters of the tag start,
                                        // as in <glist gid="7" where it sits 7 characters in.
                                        int end = retStr.indexOf(queryEntry);
                                        int n = end - 10;
                                        if (n <= 0) {
                                            n = 0;
                                        }
                                        int newGameStart = retStr.indexOf("<glist", n);
                                        int newGameEnd = retStr.indexOf(">", end);
                                        if (newGameStart >= 0 && newGameEnd >= 0) {
                                            StringBuilder gameInfo = new StringBuilder(retStr.substring(newGameStart, newGameEnd + 1));
                                            if (filePath != null && filePath.length() > 0) {

                                                int ppathIndex1 = gameInfo.indexOf("ppath=");
                                                int quoteIndex = gameInfo.indexOf("\"", ppathIndex1);
                                                int valueStart = quoteIndex + 1;
                                                int valueEnd = gameInfo.indexOf("\"", valueStart);
                                                if (quoteIndex >= 0 && valueEnd >= 0) {
                                                    gameInfo.delete(valueStart, valueEnd);
                                                    gameInfo.insert(valueStart, filePath);
                                                }
                                            }
                                            // Inserts one character before the first '>' so that a
                                            // self-closing tag stays valid, e.g. <glist gid="7"/>
                                            // becomes <glist gid="7" dstatus="2"/>.
                                            if (dsv != null && dsv.length() > 0) {
                                                int n2 = gameInfo.indexOf(">");
                                                if (!clear && n2 > 0) {
                                                    n2 -= 1;
                                                    gameInfo.insert(n2, " dstatus=\"" + dsv + "\"");
                                                }
                                            }
                                            // There are three outcomes. An entry that is not
                                            // cleared goes to the new app list, carrying any kept
                                            // dstatus. A cleared entry whose old dstatus was 1 or
                                            // 5 keeps its old tag in the app list, and the new tag
                                            // goes only to the upgrade list. Any other cleared
                                            // entry is replaced by the server tag.
                                            if (!clear) {
                                                newQueryDl.append("\n" + gameInfo.toString());
                                            } else if (dsv != null && dsv.length() > 0
                                                    && (Integer.parseInt(dsv) == 1 || Integer.parseInt(dsv) == 5)) {
                                                int oldEntry = AppListFile.indexOf(queryEntry);
                                                int oldFrom = oldEntry - 10;
                                                if (oldFrom <= 0) {
                                                    oldFrom = 0;
                                                }
                                                int oldStart = AppListFile.indexOf("<glist", oldFrom);
                                                int oldEnd = AppListFile.indexOf(">", oldEntry);
                                                if (oldStart >= 0 && oldEnd >= 0) {
                                                    newQueryDl.append("\n"
                                                            + new StringBuilder(AppListFile.substring(oldStart, oldEnd + 1)).toString());
                                                }
                                                int savePathIndex = AppListFile.indexOf("savepath=", oldEntry);
                                                int tagEnd = AppListFile.indexOf(">", oldEntry);
                                                if (savePathIndex >= 0 && savePathIndex < tagEnd) {
                                                    int quoteIndex = AppListFile.indexOf("\"", savePathIndex);
                                                    int valueStart = quoteIndex + 1;
                                                    int valueEnd = AppListFile.indexOf("\"", valueStart);
                                                    if (quoteIndex >= 0 && valueEnd >= 0) {
                                                        savePath = AppListFile.substring(valueStart, valueEnd);
                                                    }
                                                }
                                                if (savePath != null && savePath.length() > 0) {
                                                    // Uses the same one-before-'>' insertion as the
                                                    // dstatus step, so the savepath lands before a
                                                    // closing "/>".
                                                    int insertAt = gameInfo.indexOf(">", gameInfo.indexOf(queryEntry));
                                                    if (insertAt > 0) {
                                                        insertAt -= 1;
                                                        gameInfo.insert(insertAt, " savepath=\"" + savePath + "\"");
                                                    }
                                                }
                                                newUpgardList.append("\n" + gameInfo.toString());
                                                // Marks the entry so that it is kept out of the
                                                // returned result; it exists only in the upgrade
                                                // list.
                                                find = true;
                                                updateGameEnabled = true;
                                            } else {
                                                newQueryDl.append("\n" + gameInfo.toString());
                                            }
                                        }
                                    }

                                    String oMd5 = omd5;
                                    String nMd5 = nmd5;

                                    // gtype, gnet, gsize, gcid and patch must be numeric;
                                    // otherwise the whole parse ends in the outer catch.
                                    GameInfo gameInfo = new GameInfo(gameid, packageName, gname,
                                            gpath, Integer.parseInt(gtype), Integer.parseInt(gnet), savePath,
                                            cfgPath, Integer.parseInt(gsize), gver, glvl,
                                            forceUpdate, ppath,
                                            Integer.parseInt(gcid), (Integer.parseInt(patch) == 1 ? true
                                            : false), oMd5, nMd5, dmd5, true, flagv,
                                            notify_title, notify_content, adt, adp, getime,
                                            promsg, proic);

                                    gameInfo.sid = Integer.parseInt(gsid);
                                    gameInfo.ppath1 = ppath1;
                                    // A patch entry for a non-zero type is checked against the
                                    // local jar of the same game id, looking in internal storage
                                    // first and then external storage. It is dropped when that
                                    // jar's md5 differs from the offer's md5. If no jar is found,
                                    // the entry is kept.
                                    if (gameInfo.patch) {
                                        if (gameInfo.type != 0) {
                                            GameInfo latest = gameInfos.get(gameInfo.gameId);
                                            if (latest != null) {
                                                List<String> files = new ArrayList<String>();
                                                files.add(path1 + "game_res/3rd/jar/" + latest.packageName + ".jar");
                                                if (path2 != null) {
                                                    files.add(path2 + "game_res/3rd/jar/" + latest.packageName + ".jar");
                                                }
                                                boolean canPatch = false;
                                                for (String file : files) {
                                                    File patchFile = new File(file);
                                                    if (patchFile.exists()) {
                                                        latest.md5 = apkUtils
                                                                .getFileMd5(file);

                                                        canPatch = true;
                                                        Logger.debug("VersionManager", "latest md5 = " + latest.md5);
                                                        break;
                                                    }
                                                }
                                                if (canPatch) {
                                                    Logger.debug("VersionManager", "latest md5 = " + latest.md5
                                                            + ", omd5 = " + omd5);
                                                    if (!gameInfo.md5.equals(latest.md5)) {
                                                        Logger.debug("VersionManager", "md5 mismatch");
                                                        gameInfo = null;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if (gameInfo != null && !find) {
                                        result.add(gameInfo);
                                    }
                                } else if (elementName.equals("icon")) {
                                    String con = parser.getAttributeValue(null, "con");
                                    String subcon = parser.getAttributeValue(null, "subcon");
                                    String pos = parser.getAttributeValue(null, "pos");
                                    int icon_con_value = parseIntSafe(con);
                                    int icon_subcon_value = parseIntSafe(subcon);
                                    int icon_pos_value = parseIntSafe(pos);
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("con", icon_con_value);
                                    jsonObject.put("subcon", icon_subcon_value);
                                    jsonObject.put("pos", icon_pos_value);

                                    SharedPreferences preferences = context.getSharedPreferences(
                                            "adSwitcher",
                                            android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : 0x0004);
                                    preferences.edit().putString(elementName, jsonObject.toString()).commit();
                                    Logger.error("VersionManager", elementName + ":" + jsonObject.toString());
                                }
                                break;
                            }
                        }
                        eventType = parser.next();

                    }
                    stream.close();

                    boolean forceWrite = false;
                    if (AppListFile != null) {
                        // carry over the entries of the old list that the server did not return
                        int start = AppListFile.indexOf("gid=");
                        while (start >= 0) {
                            int gstart = AppListFile.indexOf("\"", start);
                            int idStart = gstart + 1;
                            int gend = AppListFile.indexOf("\"", idStart);
                            int adtIndex = AppListFile.indexOf("adt=", start);
                            boolean adEntry = false;
                            if (adtIndex >= 0) {
                                int adtQuote = AppListFile.indexOf("\"", adtIndex);
                                int adtStart = adtQuote + 1;
                                int adtEnd = AppListFile.indexOf("\"", adtStart);
                                if (adtQuote >= 0 && adtEnd >= 0 && adtEnd > adtQuote) {
                                    String adtValue = AppListFile.substring(adtStart, adtEnd);
                                    if (adtValue != null && adtValue.length() > 0) {
                                        try {
                                            int adType = Integer.parseInt(adtValue);
                                            if (adType > 0 && adType <= 3) {
                                                adEntry = true;
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                            if (!adEntry && gstart >= 0 && gend >= 0) {
                                String glib = "";
                                String gcidValue = "";
                                String id = AppListFile.substring(idStart, gend);
                                int j = newQueryDl.indexOf("gid=\"" + id + "\"");
                                int dsIndex = AppListFile.indexOf("dstatus=", start);
                                int tagEnd = AppListFile.indexOf(">", start);
                                boolean skip = !gameInfos.containsKey(id);
                                if (skip && dsIndex >= 0 && dsIndex < tagEnd) {
                                    int dsStart = AppListFile.indexOf("\"", dsIndex) + 1;
                                    String ds = AppListFile.substring(dsStart, AppListFile.indexOf("\"", dsStart));
                                    int gtypeIndex = AppListFile.indexOf("gtype=", start);
                                    int gtypeEnd = AppListFile.indexOf(">", start);
                                    if (gtypeIndex >= 0 && gtypeIndex < gtypeEnd) {
                                        int gtypeStart = AppListFile.indexOf("\"", gtypeIndex) + 1;
                                        AppListFile.substring(gtypeStart, AppListFile.indexOf("\"", gtypeStart));
                                    }
                                    int gcidIndex = AppListFile.indexOf("gcid=", start);
                                    int gcidEnd = AppListFile.indexOf(">", start);
                                    if (gcidIndex >= 0 && gcidIndex < gcidEnd) {
                                        int gcidStart = AppListFile.indexOf("\"", gcidIndex) + 1;
                                        gcidValue = AppListFile.substring(gcidStart, AppListFile.indexOf("\"", gcidStart));
                                    }
                                    if (j < 0 && Integer.parseInt(ds) != 1 && Integer.parseInt(ds) != 5
                                            && !String.valueOf(0).equals(gcidValue)) {
                                        String chDir = getCachePath();
                                        int glibStart = AppListFile.indexOf("\"", AppListFile.indexOf("glib=", start)) + 1;
                                        glib = AppListFile.substring(glibStart, AppListFile.indexOf("\"", glibStart));
                                        if (!hasPathSeparator(glib)) {
                                            new File(chDir + "game_res/3rd/jar/" + glib + ".jar.dload");
                                            new File(chDir + "game_res/3rd/jar/" + glib + ".jar.dload").delete();
                                            new File(chDir + "game_res/3rd/downloading/" + glib + ".cfg").delete();
                                        }
                                        skip = true;
                                    } else {
                                        skip = false;
                                    }
                                }
                                if (gameEnabled) {
                                    for (int i = 0; i < apps.size(); i++) {
                                        AppInfo info = apps.get(i);
                                        if (glib.equals(info.packageName) && (info.status == 2 || info.status == 3)) {
                                            j = 0;
                                            break;
                                        }
                                    }
                                }
                                if (j < 0 && !skip) {
                                    if (String.valueOf(0).equals(gcidValue)) {
                                        // A carried entry with gcid "0" forces app_list.config to
                                        // be rewritten even when nothing else changed.
                                        forceWrite = true;
                                    }
                                    int n = start - 10;
                                    if (n <= 0) {
                                        n = 0;
                                    }
                                    int entryStart = AppListFile.indexOf("<glist", n);
                                    int end = AppListFile.indexOf(">", start);
                                    if (entryStart >= 0 && end >= 0) {
                                        end++;
                                        newQueryDl.append("\n" + AppListFile.substring(entryStart, end));
                                    }
                                }
                            }
                            // Steps past the current "gid=" so the next search finds the following
                            // entry.
                            start += 4;
                            start = AppListFile.indexOf("gid=", start);
                        }
                        newQueryDl.append("\n</gamesinfo>");
                    }

                    if (UpdateFile != null && updateGameEnabled) {
                        // Old upgrade entries are carried over only when this run added an upgrade
                        // entry, and only if their gid is not already in the new upgrade list.
                        for (int start = UpdateFile.indexOf("gid="); start >= 0; start += 4, start = UpdateFile.indexOf("gid=", start)) {
                            int per1 = UpdateFile.indexOf("\"", start);
                            int idStart = per1 + 1;
                            int per2 = UpdateFile.indexOf("\"", idStart);
                            if (per1 >= 0 && per2 >= 0
                                    && newUpgardList.indexOf("gid=\"" + UpdateFile.substring(idStart, per2) + "\"") < 0) {
                                int n = start - 10;
                                if (n <= 0) {
                                    n = 0;
                                }
                                int entryStart = UpdateFile.indexOf("<glist", n);
                                int end = UpdateFile.indexOf(">", start);
                                if (entryStart >= 0 && end >= 0) {
                                    end++;
                                    newUpgardList.append("\n" + UpdateFile.substring(entryStart, end));
                                }
                            }
                        }
                        newUpgardList.append("\n</gamelist>");
                    }
                    if (updateGameEnabled) {
                        writeAppListFile(getDefaultRootPath() + "game_res/3rd/config/upgrade_list.config",
                                newUpgardList.toString());
                    }
                    // An empty result still rewrites the app list, so stale entries are replaced
                    // by the carried-over ones.
                    if (result.size() == 0) {
                        forceWrite = true;
                    }
                    // The app list is written only if there is new content and at least one of
                    // these holds: something is offered, an installed entry was seen, or a write
                    // was forced.
                    if (newQueryDl.length() > 0 && (result.size() > 0 || gameEnabled || forceWrite)) {
                        writeAppListFile(getDefaultRootPath() + "game_res/3rd/config/app_list.config", newQueryDl.toString());
                        Logger.debug("VersionManager", "queryDlList final result:\n" + newQueryDl.toString());
                    }
                } finally {
                    FileLockManager.getInstance().release(getDefaultRootPath() + "game_res/3rd/config/app_list.config");
                }
                if (updateGameEnabled) {
                    writeAppListFile(getDefaultRootPath() + "game_res/3rd/config/upgrade_list.config",
                            newUpgardList.toString());
                }
            }

        } catch (Exception e) {
            Logger.debug("VersionManager", "queryDlList e=" + e);
            e.printStackTrace();
        }

        // Every local app with a game id that is not in the result gets its download cancelled.
        // After a caught exception this covers all apps whose entries were not reached.
        for (int i = 0; i < apps.size(); i++) {
            AppInfo appInfo = apps.get(i);
            boolean exists = false;
            for (int j = 0; appInfo != null && j < result.size(); j++) {
                GameInfo gameInfo = result.get(j);

                if (gameInfo != null && gameInfo.gameId != null && gameInfo.gameId.equals(appInfo.gameId)) {
                    exists = true;
                    break;
                }
            }
            if (!exists && appInfo != null && appInfo.gameId != null && appInfo.gameId.length() > 0) {
                try {
                    Intent intent_d = new Intent(context.getPackageName()+".action.downloadcomp");
                    intent_d.putExtra("canceldownloading", true);

                    intent_d.putExtra("gameid", appInfo.gameId);
                    intent_d.setPackage(context.getPackageName());
                    intent_d.setComponent(new ComponentName(context.getPackageName(),"com.mibelor.maid.hac15yh79ifgb"));
                    context.startService(intent_d);
                } catch (Exception e) {
                }
            }
        }

        // The broadcast is sent only when nothing is offered and there are no local apps. Its type
        // is 0 after a reply, 1 after an empty reply and -1 if the request was never made.
        if (result.size() == 0 && apps.size() == 0) {
            Intent mIntent = new Intent(context.getPackageName()+dlistActionSuffix);
            mIntent.putExtra("type", ret);
            context.sendBroadcast(mIntent);
        }
        return result;
    }

    /**
     * A null name counts as having no separator. Both '/' and the platform separator are checked.
     */
    private static boolean hasPathSeparator(String name) {
        return name != null && (name.indexOf('/') >= 0 || name.indexOf(File.separatorChar) >= 0);
    }

}
