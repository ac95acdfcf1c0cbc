package com.mibelor.maid;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Xml;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.StorageSettings;
import com.galtenor.kxqp.IntentLauncher;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VersionManager implements AppListProvider
{
    private Context context;
    private String rootDir;
    private String cacheDir;

    public static boolean debugLogEnabled = false;
    public static boolean experimentalEnabled = false;
    public static boolean extraFeatureEnabled = false;
    public static String dlistActionSuffix = ".action.dlist";
    public static int MODE_NORMAL = 1;
    public static int MODE_SECOND = 2;
    public static boolean useSharedDirName = true;
    public static int STATE_IDLE = 0;
    private static Map<String, Boolean> enabledStateMap = null;

    public String getStoragePath(long param)
    {
        context.getPackageName();
        String dir = null;

        // External storage is tried first. The result is null when neither location has enough
        // room.
        if (ApkUtils.getInstance().isSdcardAvailable(context) && ApkUtils.getAvailableSize(Environment.getExternalStorageDirectory()) > param) {
            dir = Environment.getExternalStorageDirectory().toString() + "/." + getDirName() + "/";
        }

        // internal storage must keep 20 MB free beyond the requested size
        if (dir == null && ApkUtils.getAvailableSize(new File(context.getApplicationInfo().dataDir.replace(context.getPackageName(), ""))) > param + 20971520L) {
            dir = context.getApplicationInfo().dataDir + "/";
        }

        return dir;
    }

    /**
     * The path is computed once and then cached, so later sdcard changes do not move it.
     */
    public String getCachePath() {
        if (TextUtils.isEmpty(cacheDir)) {
            context.getPackageName();

            if (ApkUtils.getInstance().isSdcardAvailable(context)) {
                cacheDir = Environment.getExternalStorageDirectory().toString() + "/." + getDirName() + "/";
            }

            if (cacheDir == null) {
                cacheDir = context.getApplicationInfo().dataDir + "/." + getDirName() + "/";
            }
        }
        return cacheDir;
    }

    /**
     * With useSharedDirName set, every caller shares the "dygameres.apps" folder instead of one
     * folder per package.
     */
    public String getDirName() {
        if (useSharedDirName) {
            return "dygameres.apps";
        }
        try {
            return context.getPackageName();
        } catch (Exception e) {
            return "";
        }
    }

    public String getDefaultRootPath() {
        return getRootPath(false);
    }

    /**
     * The internal path always uses ".dygameres.apps" under dataDir, whatever useSharedDirName is
     * set to.
     */
    public String getRootPath(boolean external) {
        String packageName = context.getPackageName();
        String dirPath = null;
        if (external) {
            if (ApkUtils.getInstance().isSdcardAvailable(context)) {
                dirPath = StorageSettings.isSharedResDir()
                              ? Environment.getExternalStorageDirectory().toString() + "/." + "dygameres.apps" + "/"
                              : Environment.getExternalStorageDirectory().getPath() + File.separator + "." + packageName + File.separator;
            }

            Logger.log("VersionManager", "getCfgRootPath: appDir = " + dirPath);

            // external path only, null when no sdcard is available
            return dirPath;
        }

        return context.getApplicationInfo().dataDir + "/." + "dygameres.apps" + "/";
    }

    public String getMoveDataPath() {
        context.getPackageName();
        return context.getApplicationInfo().dataDir + "/.movedata/";
    }

    public String getDataDirPath() {
        context.getPackageName();
        return context.getApplicationInfo().dataDir + "/";
    }

    public String getRootPathFor(Context context) {
        return resolveRootPath(context, false);
    }

    public String resolveRootPath(Context context, boolean external) {
        context.getPackageName();
        String dirPath = null;
        if (external) {
            if (ApkUtils.getInstance().isSdcardAvailable(context)) {
                dirPath =  Environment.getExternalStorageDirectory().toString() + "/." + "dygameres.apps" + "/";
            }

            // external path only, null when no sdcard is available
            return dirPath;
        }

        return context.getApplicationInfo().dataDir + "/." + "dygameres.apps" + "/";
    }

    @Deprecated
    public String getLegacyPath(long requiredSize) {
        return IntentLauncher.getStoragePath(context, requiredSize);
    }

    @Deprecated
    public String getLegacyDir() {
        return IntentLauncher.getStorageDir(context);
    }

    @Deprecated
    public String getLegacyRootPath() {
        return getLegacyRootPathFor(context);
    }

    @Deprecated
    public String getLegacyRootPathFor(Context context) {
        return IntentLauncher.getRootPath(context);
    }

    public void setMainVersion(String version)
    {
        // A null or blank version leaves both the cfg file and the preference unchanged.
        if (version == null || version.trim().length() <= 0) {
            return;
        }

        String content = "";
        // try to read old record before replace
        File file = new File(getLegacyPath(0) + "game_res" + "/verinfo.cfg");
        try {
            // read old cfg file
            if (file.exists()) {
                InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    // Lines are joined without line breaks, so the rewritten file loses its
                    // original line layout.
                    content = content + readLine;
                }
                inputStreamReader.close();

                // analyze to replace version
                if (content.length() > 0) {
                    StringBuilder stringBuilder = new StringBuilder(content);
                    int indexOf = stringBuilder.indexOf("<main");
                    if (indexOf >= 0) {
                        int indexOf2 = stringBuilder.indexOf("version=", indexOf + 5);
                        if (indexOf2 >= 0) {
                            int indexOf3 = stringBuilder.indexOf("\"", indexOf2);
                            indexOf2 = stringBuilder.indexOf("\"", indexOf3 + 1);
                            if (!(indexOf3 < 0 || indexOf2 < 0)) {
                                stringBuilder.delete(indexOf3 + 1, indexOf2);
                                stringBuilder.insert(indexOf3 + 1, version);
                                content = stringBuilder.toString();
                            }
                        }
                    }
                }
            }

            // generate new xml content if cfg file empty or not exists
            if (content.length() == 0) {
                content = "<main version=\"" + version + "\" />\n";
                content = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + "<verinfo>\n" + content + "</verinfo>";
            }

            // recreate the file
            if (!file.exists()) {
                file.getParentFile().mkdirs();  // create sub dir
                file.createNewFile();
            } else {
                file.delete();
            }

            // write new xml content to cfg
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
            bufferedWriter.write(content);
            bufferedWriter.close();

            // write main version to sp
            context.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? 0 : 4).edit().putString("current_main_version", version).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void putConfig(String key, String value) {
        ApkUtils.putValue(context, key, value);
    }

    private Map<String, GameInfo> collectPartialDownloads() {
        HashMap<String, GameInfo> hashMap = new HashMap<String, GameInfo>();
        context.getPackageName();
        // The sdcard folder is listed before the internal one, which decides the "existing" entry
        // when the same game appears in both.
        List<String> arrayList = new ArrayList<String>();
        if (ApkUtils.getInstance().isSdcardAvailable(context)) {
            arrayList.add(Environment.getExternalStorageDirectory().toString() + "/." + getDirName() + "/" + "game_res" + "/3rd/downloading/");
        }
        arrayList.add(context.getApplicationInfo().dataDir + "/game_res/3rd/downloading/");

        for (String dirPath : arrayList)
        {
            File directory = new File(dirPath);
            if (directory.exists()) {
                Logger.log("VersionManager", "getPartialDownload file exists " + dirPath);
                File[] listFiles = directory.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String name) {
                        return name.endsWith(".cfg");
                    }
                });
                if (listFiles != null) {
                    for (File file : listFiles) {
                        GameInfo pluginInfo = parseLocalConfig(file.getPath());
                        // A cfg that fails to parse is deleted, so it is not retried on the next
                        // scan.
                        if (pluginInfo == null) {
                            file.delete();
                        } else {
                            pluginInfo.configPath = file.getPath();
                            int existingSubVersion = 1;
                            int newSubVersion = 1;
                            if (hashMap.containsKey(pluginInfo.gameId)) {
                                GameInfo existingInfo = hashMap.get(pluginInfo.gameId);
                                // A version or sub-version that is not a plain integer throws
                                // NumberFormatException out of this method, since nothing here
                                // catches it.
                                int existingVersion = Integer.parseInt(existingInfo.version);
                                int newVersion = Integer.parseInt(pluginInfo.version);
                                if (existingInfo.subVersion != null) {
                                	existingSubVersion = Integer.parseInt(existingInfo.subVersion);
                                }
                                if (pluginInfo.subVersion != null) {
                                	newSubVersion = Integer.parseInt(pluginInfo.subVersion);
                                }
                                if (existingVersion < newVersion) {
                                    hashMap.put(pluginInfo.gameId, pluginInfo);
                                } else if (existingVersion == newVersion && (existingSubVersion < newSubVersion || existingInfo.savePath.startsWith("/data"))) {
                                    hashMap.put(pluginInfo.gameId, pluginInfo);
                                }
                            } else {
                                hashMap.put(pluginInfo.gameId, pluginInfo);
                            }
                        }
                    }
                }
            }
        }
        return hashMap;
    }

    public boolean isGameRunning(String packageName) {
        boolean running = false;
        // The game counts as running only when the stored currentGameId exactly equals the given
        // name; a null name is never running.
        String string = context.getSharedPreferences("gameInfo", Build.VERSION.SDK_INT < 11 ? 0 : 4).getString("currentGameId", null);
        if (packageName != null && packageName.equals(string)) {
            running = true;
        }
        Logger.log("VersionManager", "gameRunning gameId " + packageName + "=" + running + " currentGameId=" + string);
        return running;
    }

    @Override
    public Map<String, Object> getAppDetails(String scidOrPackageName) {
        if (scidOrPackageName == null) {
            return null;
        }

        // An empty string is treated like null and gives no details.
        if (scidOrPackageName.length() != 0) {
            return toMap(parseAppDetails(scidOrPackageName));
        } else {
            return null;
        }
    }

    @Override
    public Map<String, Map> getLocalAppList() {
        List<ConfigRecord> localAppList = parseDownloadedAppListConfig(getDefaultRootPath()
                + "game_res"
                + "/3rd/config/app_list.config");

        // Records with the same gameId overwrite each other, so the last one in the list wins.
        Map<String, Map> hashMap = new HashMap<String, Map>();
        for (int i = 0; i < localAppList.size(); i++) {
            ConfigRecord record = localAppList.get(i);
            hashMap.put(record.gameId, toMap(record));
        }
        return hashMap;
    }

    @Override
    public Map<String, Map> getServerAppList() {
        List<ConfigRecord> queryServerList = queryServerList(3);

        Map<String, Map> hashMap = new HashMap<String, Map>();
        for (int i = 0; i < queryServerList.size(); i++) {
            ConfigRecord record = queryServerList.get(i);
            hashMap.put(record.gameId, toMap(record));
        }
        Logger.log("VersionManager", "getServerAppList mAppList.size = " + queryServerList.size());
        return hashMap;
    }

    @Override
    public Map<String, Map> getAllAppList() {
        String appListConfigPath = getDefaultRootPath() + "game_res" + "/3rd/config/app_list.config";
        ArrayList<ConfigRecord> arrayList = new ArrayList<ConfigRecord>();
        File file = new File(appListConfigPath);

        if (file.exists()) {
            String xmlData = "";
            try {
                InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    xmlData = xmlData + readLine;
                }
                inputStreamReader.close();
            } catch (Exception e) {
                Logger.log("VersionManager", "e=" + e);
            }

            context.getPackageManager();

            ByteArrayInputStream byteArrayInputStream;
            try {
                // An empty or blank app list file yields an empty map rather than an error.
                if (xmlData == null || xmlData.trim().equals("")) {
                    return new HashMap<String, Map>();
                }
                byteArrayInputStream = new ByteArrayInputStream(xmlData.getBytes());
            } catch (Exception e) {
                Logger.log("VersionManager", "parseDownloadedAppListConfig e" + e);
                e.printStackTrace();
                return new HashMap<String, Map>();
            }
            XmlPullParser newPullParser = Xml.newPullParser();
            try {
                newPullParser.setInput(byteArrayInputStream, "UTF-8");
                for (int eventType = newPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = newPullParser.next()) {
                    if (eventType == XmlPullParser.START_TAG && newPullParser.getName().equalsIgnoreCase("glist")) {
                        String gid = newPullParser.getAttributeValue(null, "gid");
                        String gver = newPullParser.getAttributeValue(null, "gver");
                        String gname = newPullParser.getAttributeValue(null, "gname");
                        String glib = newPullParser.getAttributeValue(null, "glib");
                        String savePath = newPullParser.getAttributeValue(null, "savepath");
                        String gpath = newPullParser.getAttributeValue(null, "gpath");
                        String gtype = newPullParser.getAttributeValue(null, "gtype");
                        String patch = newPullParser.getAttributeValue(null, "patch");
                        String gsize = newPullParser.getAttributeValue(null, "gsize");
                        String omd5 = newPullParser.getAttributeValue(null, "omd5");
                        String dmd5 = newPullParser.getAttributeValue(null, "dmd5");
                        String dstatus = newPullParser.getAttributeValue(null, "dstatus");
                        String flag = newPullParser.getAttributeValue(null, "flag");
                        String gtime = newPullParser.getAttributeValue(null, "gtime");
                        newPullParser.getAttributeValue(null, "gsid");
                        String gfup = newPullParser.getAttributeValue(null, "gfup");
                        String ntfTitle = newPullParser.getAttributeValue(null, "ntftitle");
                        String ntfMsg = newPullParser.getAttributeValue(null, "ntfmsg");
                        String ppath = newPullParser.getAttributeValue(null, "ppath");
                        String gcid = newPullParser.getAttributeValue(null, "gcid");

                        if (gfup == null || gfup.length() == 0) {
                            gfup = "0";
                        }
                        int flagValue = flag != null ? Integer.parseInt(flag) : 259;
                        if (dstatus != null && !dstatus.equals(String.valueOf(1))) {
                            dstatus.equals(String.valueOf(5));
                        }
                        // configDir is ".../game_res/3rd/config", so the default savePath becomes
                        // ".../game_res/3rd/jar/<glib>.jar".
                        String configDir = appListConfigPath.substring(0, appListConfigPath.lastIndexOf("/"));
                        String cfgPath = configDir + "/" + glib + ".cfg";
                        if (savePath == null || savePath.length() == 0) {
                            savePath = configDir.substring(0, configDir.lastIndexOf("/")) + "/jar/" + glib + ".jar";
                        }

                        // the jar may also sit in or outside a "ready" folder
                        boolean found;
                        // The jar counts as present in either layout: ".../3rd/ready/jar/x.jar" is
                        // also checked as ".../3rd/jar/x.jar", and the reverse.
                        if (savePath == null || !new File(savePath).exists()) {
                            if (savePath.contains("/ready/")) {
                                found = new File(savePath.replace("/ready/", "/")).exists();
                            } else {
                                found = new File(savePath.replace("/jar/", "/ready/jar/")).exists();
                            }
                        } else {
                            found = true;
                        }

                        // A missing dstatus is taken from the file check: "1" if the jar was
                        // found, "0" if not.
                        if (dstatus == null) {
                            dstatus = found ? "1" : "0";
                        }
                        // A found jar keeps status 5 or 1 and any other status becomes "1", so a
                        // present jar is never reported as downloading.
                        if (found) {
                            if (Integer.parseInt(dstatus) != 5 && Integer.parseInt(dstatus) != 1) {
                                dstatus = "1";
                            }
                        } else if (dstatus != null && (dstatus.equals(String.valueOf(1)) || dstatus.equals(String.valueOf(5)))) {
                            if (ppath != null && !ppath.startsWith("http")) {
                                updateAppListFile(gid, 3, null);
                                dstatus = "3";
                            } else {
                                updateAppListFile(gid, 0, null);
                                dstatus = "1";
                            }
                        }
                        int gtypeValue = gtype != null ? Integer.parseInt(gtype) : 0;
                        int gcidValue = gcid != null ? Integer.parseInt(gcid) : 1;
                        String gnet = newPullParser.getAttributeValue(null, "gnet");
                        int gnetValue = gnet != null ? Integer.parseInt(gnet) : 1;
                        boolean isPatch = patch != null && patch.equals("1");
                        if (ppath != null) {
                            ppath.toLowerCase().startsWith("http");
                        }

                        // download progress in percent, -1 when not downloading
                        int progress;
                        // Progress is computed only for statuses 2, 4 and 6, from the size of
                        // "<glib>.jar.dload" next to savePath.
                        if ((Integer.parseInt(dstatus) == 2
                                || Integer.parseInt(dstatus) == 4
                                || Integer.parseInt(dstatus) == 6)
                                && savePath != null) {
                            File dloadFile = new File(savePath.substring(0, savePath.lastIndexOf("/") + 1) + glib + ".jar.dload");
                            if (dloadFile.exists()) {
                                // Float division before scaling keeps small partial files from
                                // rounding to 0; for example a 5,000,000-byte .dload with gsize
                                // 20,000,000 gives 25.
                                progress = (int) ((float) dloadFile.length() / Integer.parseInt(gsize) * 100.0F);
                            } else {
                                Logger.log("VersionManager", "parseAppDetails savePath DS_ONGOING not exist gameLib = " + glib);
                                progress = -1;
                            }
                        } else {
                            progress = -1;
                        }

                        ConfigRecord record = new ConfigRecord(gid, glib, gname, gpath, gtypeValue, gnetValue, savePath, cfgPath, 0L, gver, "1", gfup, ppath, gcidValue, isPatch, omd5, "", dmd5, false, flagValue, ntfTitle, ntfMsg);
                        // A missing or non-numeric gtime, gsize, flag, gtype, gcid, gnet or
                        // dstatus throws here. The outer catch ends parsing, and records already
                        // added are still returned.
                        record.setGameTime(Integer.parseInt(gtime));
                        record.setDownloadStatus(Integer.parseInt(dstatus));
                        if (progress != -1) {
                            record.setProgress(progress);
                        }
                        // isInstalled is 0 when the jar was found and 1 when it was not.
                        record.isInstalled = found ? 0 : 1;
                        arrayList.add(record);
                    }
                }
                byteArrayInputStream.close();
            } catch (XmlPullParserException e5) {
                e5.printStackTrace();
            } catch (Exception e6) {
                e6.printStackTrace();
            }
        }
        Logger.log("VersionManager", "all size = " + arrayList.size());
        Map<String, Map> hashMap = new HashMap<String, Map>();
        for (int i = 0; i < arrayList.size(); i++) {
            ConfigRecord record = arrayList.get(i);
            hashMap.put(record.gameId, toMap(record));
        }
        return hashMap;
    }

    @Override
    public boolean downloadApp(String packageName) {
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        // Without an available, connected network, nothing is started and false is returned.
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable() || !activeNetworkInfo.isConnected()) {
            return false;
        }
        String appListConfigPath = getDefaultRootPath() + "game_res" + "/3rd/config/app_list.config";
        List<ConfigRecord> parseDownloadableApps = parseDownloadableApps(appListConfigPath);
        if (parseDownloadableApps != null) {
            Logger.log("VersionManager", "downloadApp autoList.size = " + parseDownloadableApps.size());
            for (ConfigRecord record : parseDownloadableApps) {
                if (record.gameId.equals(packageName)) {
                    String configDir = appListConfigPath.substring(0, appListConfigPath.lastIndexOf("/"));
                    if (record.savePath == null || record.savePath.length() == 0) {
                        record.savePath = configDir.substring(0, configDir.lastIndexOf("/")) + "/jar/" + record.gameLib + ".jar.dload";
                    }
                    // gameType 0 keeps the cfg beside the savePath. Other types use the prefix
                    // before "jar/", so ".../3rd/jar/x.jar.dload" gives
                    // ".../3rd/downloading/x.cfg", the folder that collectPartialDownloads scans.
                    String substring = record.gameType == 0 ? record.savePath.substring(0, record.savePath.lastIndexOf("/")) + "/" + record.gameLib + ".cfg" : record.savePath.substring(0, record.savePath.indexOf("jar/")) + "downloading/" + record.gameLib + ".cfg";
                    // An existing cfg is left untouched, so earlier download state in it survives
                    // a repeated request.
                    if (!new File(substring).exists()) {
                        writeGameConfig(substring, record);
                    }
                    Intent intent = new Intent(context.getPackageName() + ".action.downloadcomp");
                    intent.putExtra("gameid", record.gameId);
                    intent.putExtra("version", record.version);
                    intent.putExtra("level", record.level);
                    intent.putExtra("forceUpdate", record.forceUpdate);
                    intent.putExtra("gamename", record.gameName);
                    intent.putExtra("gamelib", record.gameLib);
                    intent.putExtra("urlpath", record.urlPath);
                    intent.putExtra("gametype", record.gameType);
                    intent.putExtra("savePath", record.savePath);
                    intent.putExtra("patch", record.patch);
                    intent.putExtra("omd5", record.omd5);
                    intent.putExtra("nmd5", record.nmd5);
                    intent.putExtra("dmd5", record.dmd5);
                    intent.putExtra("autodl", false);
                    // Bit value 4 is always added to the flag; for example 259 | 4 = 263.
                    intent.putExtra("flag", record.flag | 4);
                    intent.putExtra("notifytitle", record.notifyTitle);
                    intent.putExtra("notifymsg", record.notifyMsg);
                    // iconurl is sent only when it is set and does not start with "http".
                    if (!(record.iconUrl == null || record.iconUrl.toLowerCase().startsWith("http"))) {
                        intent.putExtra("iconurl", record.iconUrl);
                    }
                    // An explicit package keeps this service intent inside this app; Android 5.0
                    // and later reject implicit intents in startService.
                    intent.setPackage(context.getPackageName());
                    context.startService(intent);
                }
            }
        }
        // This returns false in every case, including after a download service was started.
        return false;
    }
}
