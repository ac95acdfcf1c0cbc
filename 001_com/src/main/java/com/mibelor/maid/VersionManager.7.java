package com.mibelor.maid;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import com.mibelor.maid.main.AppDetail;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.PluginPathHelper;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Starts, cancels and removes game package downloads, using the XML app list config and per-game
 * cfg files under the game_res/3rd tree.
 */
public class VersionManager implements AppDownloadController {

    private static final String TAG = "VersionManager";

    public static boolean flagE = false;
    public static boolean flagF = false;
    public static int STATE_IDLE = 0;

    private Context context;

    @Override
    public boolean downloadAppIcon(String gameId) {
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        boolean available = false;
        // Without an active, connected network nothing is read or started.
        if (networkInfo != null && networkInfo.isAvailable()
                && networkInfo.isConnected()) {
            available = true;
        }
        if (!available) {
            return false;
        }
        String path = this.getDefaultRootPath() + "game_res/3rd/config/"
                + "app_list.config";
        List<ConfigRecord> autoList = this.parseDownloadableApps(path);
        if (autoList != null) {
            Logger.log(TAG,
                    "downloadAppIcon autoList.size = " + autoList.size());
        } else {
            return false;
        }
        Iterator<ConfigRecord> it = autoList.iterator();
        while (it.hasNext()) {
            ConfigRecord detail = it.next();
            if (detail.gameId.equals(gameId)) {
                String filePath = path.substring(0, path.lastIndexOf("/"));
                if (detail.savePath == null
                        || detail.savePath.length() == 0) {
                    // A record without a savePath gets one derived from the config path. For
                    // example, ".../game_res/3rd/config/app_list.config" gives
                    // ".../game_res/3rd/jar/<gameLib>.jar.dload". The record itself is changed, so
                    // the cfg written below stores this path.
                    detail.savePath = filePath.substring(0, filePath.lastIndexOf("/")) + "/jar"
                            + "/" + detail.gameLib + ".jar.dload";
                }
                String cfgFilePath = null;
                if (detail.gameType == 0) {
                    cfgFilePath = detail.savePath.substring(0,  
                            detail.savePath.lastIndexOf("/")) + "/" + detail.gameLib
                            + ".cfg";
                } else {
                    // Non-zero game types keep the cfg in a "downloading/" sibling of "jar/".
                    // savePath must contain "jar/" here, or substring gets -1 and throws
                    // StringIndexOutOfBoundsException.
                    cfgFilePath = detail.savePath.substring(0,  
                            detail.savePath.indexOf("jar/")) + "downloading/" + detail.gameLib
                            + ".cfg";
                }
                File f = new File(cfgFilePath);
                // An existing cfg is left as is, so only the first request for a game writes one.
                if (!f.exists()) {
                    writeGameConfig(cfgFilePath, detail);
                }

                Intent intent = new Intent(
                        context.getPackageName() + ".action.downloadcomp");
                intent.putExtra("gameid", detail.gameId);
                intent.putExtra("version", detail.version);
                intent.putExtra("level", detail.level);
                intent.putExtra("forceUpdate", detail.forceUpdate);
                intent.putExtra("gamename", detail.gameName);
                intent.putExtra("gamelib", detail.gameLib);
                intent.putExtra("urlpath", detail.url);
                intent.putExtra("gametype", detail.gameType);
                intent.putExtra("savePath", detail.savePath);
                intent.putExtra("patch", detail.patch);
                intent.putExtra("omd5", detail.omd5);
                intent.putExtra("nmd5", detail.nmd5);
                intent.putExtra("dmd5", detail.dmd5);
                intent.putExtra("autodl", true);
                // Bit value 4 is always added to the record's flag on this path.
                intent.putExtra("flag", (detail.flag) | 4);
                intent.putExtra("notifytitle", detail.notifyTitle);
                intent.putExtra("notifymsg", detail.notifyMsg);
                // The download service is started only for an icon URL starting with "http" in any
                // case. Otherwise the match is only logged. The loop does not stop, so every
                // record with this id is handled.
                if (detail.iconUrl != null && detail.iconUrl.toLowerCase().startsWith("http")) {
                    intent.putExtra("iconurl", detail.iconUrl);
                    // Restricting the intent to this package makes it explicit enough for
                    // startService, which rejects implicit service intents on Android 5.0 and
                    // later.
                    intent.setPackage(context.getPackageName());
                    this.context.startService(intent);
                }
                Logger.log(TAG,
                        "downloadApp detail.icon=" + detail.iconUrl);
            }

        }
        return false;
    }

    @Override
    public void removeApp(String gameId) {
        ConfigRecord record = this.parseAppDetails(gameId);
        if (record != null) {
            this.deleteGameFiles(record);
            String currentSavePath = record.iconUrl;
            if (currentSavePath != null && new File(currentSavePath).exists()) {
                this.updateAppListFile(
                        gameId,
                        3,
                        null);
            } else {
                this.updateAppListFile(
                        gameId,
                        0,
                        null);
            }
        }

    }

    @Override
    public void useCustomizedDownloadNotify(boolean useCustomizedNotification) {
        if (useCustomizedNotification) {
            // On API 11 and later MODE_MULTI_PROCESS lets the download service's process see the
            // change. commit writes synchronously before returning.
            context.getSharedPreferences("platform_partner", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                    : Context.MODE_MULTI_PROCESS)
                    .edit().putInt("customNotify", 1).commit();
        } else {
            context.getSharedPreferences("platform_partner", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                    : Context.MODE_MULTI_PROCESS)
                    .edit().putInt("customNotify", 0).commit();
        }

    }

    @Override
    public void stopDownloadingApp(String gameId) {
        Intent intent = new Intent(context.getPackageName()
                + ".action.downloadcomp");
        // This uses the same action as a download request. The canceldownloading extra tells the
        // service to cancel instead.
        intent.putExtra("canceldownloading", true);
        intent.putExtra("gameid", gameId);
        intent.setPackage(context.getPackageName());
        this.context.startService(intent);
    }

    private void deleteGameFiles(ConfigRecord detail) {
        if (detail == null) {
            return;
        }
        String sdPath = Environment.getExternalStorageDirectory().toString();
        String dirName = getDirName();
        String rootPath = sdPath + "/." + dirName;
        String appRootPath = context.getApplicationInfo().dataDir;
        // Files under "/data/" belong to the app's internal storage tree, and everything else to
        // the hidden external directory. A null savePath throws NullPointerException here.
        if (detail.savePath.startsWith("/data/")) {
            rootPath = appRootPath + "/game_res/3rd/";
        } else {
            rootPath = rootPath + "/game_res/3rd/";
        }
        // The cfg, the package, its ".dload" temp file and the extracted plugin directory are
        // removed in turn. Each delete is attempted only if the file exists, and a failed delete
        // is ignored.
        File adf = new File(rootPath + "config/" + detail.gameLib
                + ".cfg");
        if (adf.exists()) {
            adf.delete();
        }
        File sdds = new File(detail.savePath);
        if (sdds.exists()) {
            sdds.delete();
        }
        String downloadedTempName = detail.savePath + ".dload";
        File exdf = new File(downloadedTempName);
        if (exdf.exists()) {
            exdf.delete();
        }
        
        File pluginDir = new File(appRootPath
                + "/gameplugins/" + detail.gameLib);
        if(pluginDir.exists())
        {
            deleteRecursive(pluginDir);//删除文件夹
        }
    }

    private void writeGameConfig(String cfgFilePath, ConfigRecord detail) {
        try {
            File f = new File(cfgFilePath);
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                f.createNewFile();
            } else {
                // The old file is deleted first because RandomAccessFile writes from offset 0
                // without truncating, so a shorter new record would otherwise leave the old file's
                // tail behind.
                f.delete();
                f.createNewFile();
            }

            String icon = detail.iconUrl;

            String savePath = detail.savePath;
            if (detail.savePath == null || detail.savePath.length() == 0
                    || detail.savePath.equals("null")) {
                String gameRootPath = cfgFilePath.substring(0,
                        cfgFilePath.lastIndexOf("/"));
                gameRootPath = gameRootPath.substring(0,
                        gameRootPath.lastIndexOf("/"));
                // When savepath is missing, empty or the literal text "null", the path is rebuilt
                // from the cfg location and the last URL segment. For example, cfg
                // ".../3rd/config/abc.cfg" with url ".../x/abc.jar" gives
                // ".../3rd/jar/abc.jar.dload".
                if (detail.url != null && detail.url.length() > 0) {
                    savePath = gameRootPath + "/jar/"
                            + detail.url.substring(detail.url.lastIndexOf("/") + 1)
                            + ".dload";
                }
            }
            RandomAccessFile raf = new RandomAccessFile(f, "rw");
            // Null fields are written as the text "null". getBytes uses the platform charset,
            // which is UTF-8 on Android and matches the declared encoding.
            raf.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<game>\n"
                    + "<ginfo id=\"" + detail.gameId + "\" "
                    + "version=\"" + detail.version + "\" "
                    + "level=\"" + detail.level + "\" " + "gfup=\""
                    + detail.forceUpdate + "\" "
                    + "name=\"" + detail.gameName + "\" "
                    + "abbr=\"" + detail.gameLib + "\" "
                    + "savepath=\"" + savePath + "\" "
                    + "icon=\"" + icon + "\" "
                    + "gametype=\"" + detail.gameType
                    + "\" "
                    + "cid=\"" + detail.cid + "\" "
                    + "gnet=\"" + detail.gnet + "\" "
                    + "flag=\"" + detail.flag + "\" "
                    + "size=\"" + detail.size + "\" "
                    + "dmd5=\"" + detail.dmd5 + "\" "
                    + "url=\"" + detail.url + "\" "
                    + "omd5=\"" + detail.omd5 + "\" "
                    + "nmd5=\"" + detail.nmd5 + "\" " + "patch=\""
                    + (detail.patch ? "1" : "0") + "\" "
                    + "adl=" + "\"" + (detail.adl ? "1" : "0") + "\" "
                    + "ntftitle=\"" + detail.notifyTitle
                    + "\" " + "ntfmsg=\"" + detail.notifyMsg
                    + "\" " + " />\n"
                    + "</game>\n").getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e(TAG, "writeToFile Exception");
            e.printStackTrace();
        }
    }

    // Finds the "glist" entry matching the game id or library name in the
    // app list config for the given uid and builds its details.
    public AppDetail loadAppInfo(String gameId,
            String gameLib, int uid, boolean arm64) {

        String configPath = this.getRootPath(arm64)
                + "game_res/3rd/config/" + this.getAppListFileName(uid);
        File localIndexFile = new File(configPath);
        AppDetail detail = null;
        if (!localIndexFile.exists()) {
            return detail;
        }
        String xmXml = "";
        try {
            InputStreamReader isr = new InputStreamReader(
                    new FileInputStream(localIndexFile),
                    "UTF-8");
            BufferedReader br = new BufferedReader(isr);

            String mimeTypeLine = null;
            // Lines are joined without separators, which the XML parser tolerates between tags and
            // attributes.
            while ((mimeTypeLine = br.readLine()) != null)
                xmXml += mimeTypeLine;
            isr.close();
        } catch (Exception e) {
            Logger.log(TAG, "e=" + e);
        }
        context.getPackageManager();

        if (xmXml != null) {
            ByteArrayInputStream xmlis;
            try {
                // An empty or whitespace-only config yields null without parsing.
                if (xmXml.trim().equals("")) {
                    return null;
                }

                // Parsing reads from memory, so the file handle is already closed when the parser
                // runs.
                xmlis = new ByteArrayInputStream(
                        xmXml.getBytes());
            } catch (Exception e) {
                Logger.log(TAG, "parseAppDetails e" + e);
                e.printStackTrace();
                return null;
            }
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(xmlis, "UTF-8");
                int event = parser.getEventType();
                // The scan stops at the first entry that builds a detail. If the file has no entry
                // that matches and is kept, the result is null.
                while (event != XmlPullParser.END_DOCUMENT && detail == null) {
                    switch (event) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            if (parser.getName().equalsIgnoreCase("glist")) {
                                String gId = parser.getAttributeValue(null, "gid");
                                String gVersion = parser.getAttributeValue(null,
                                        "gver");
                                String gName = parser.getAttributeValue(null,
                                        "gname");
                                String gLib = parser.getAttributeValue(null,
                                        "glib");
                                String gPath = parser.getAttributeValue(null,
                                        "savepath");
                                String gCid = parser.getAttributeValue(null,
                                        "gpath");

                                String gtype = parser.getAttributeValue(null,
                                        "gtype");
                                String patch = parser.getAttributeValue(null,
                                        "patch");
                                String size = parser.getAttributeValue(null,
                                        "gsize");
                                String omd5 = parser.getAttributeValue(null,
                                        "omd5");
                                String dmd5 = parser.getAttributeValue(null,
                                        "dmd5");
                                String status = parser.getAttributeValue(null,
                                        "dstatus");
                                String flag = parser.getAttributeValue(null,
                                        "flag");
                                String playTime = parser.getAttributeValue(null,
                                        "gtime");
                                String cate = parser.getAttributeValue(null,
                                        "gsid");
                                String screenOri = parser.getAttributeValue(null,
                                        "gfup");

                                String notifyTitle = parser.getAttributeValue(
                                        null, "ntftitle");
                                String notifyMsg = parser.getAttributeValue(null,
                                        "ntfmsg");
                                String ffhPkg = parser.getAttributeValue(null, "ffhpkg");
                                boolean importFromSdCard = Boolean.valueOf(parser.getAttributeValue(null, "importFromSdCard"));
                                // An entry not flagged importFromSdCard is still treated as
                                // imported when its savepath exists and lies under the plugin
                                // directory for gLib. When ffhpkg is set, the directory for that
                                // package is used instead.
                                if(!importFromSdCard && !TextUtils.isEmpty(gPath)){
                                    if(TextUtils.isEmpty(ffhPkg)){
                                        if(new File(gPath).exists() 
                                                && gPath.startsWith(PluginPathHelper.getPluginDir(context, gLib))){
                                            importFromSdCard = true;
                                        }
                                    }else{
                                        boolean exists = new File(gPath).exists();
                                        Logger.log(TAG, "parseDownloadedAppListConfig: exits = " + exists + ", " + gPath);
                                        if(exists && gPath.startsWith(PluginPathHelper.getFfhPluginDir(context, gLib, ffhPkg))){
                                            importFromSdCard = true;
                                        }
                                    }
                                }
                            
                                // An entry matches on gid first, then on glib, but the glib match
                                // applies only when gameLib is non-empty.
                                boolean bMatch = false;
                                if (gId != null && gId.equals(gameId)) {
                                    bMatch = true;
                                } else if(!TextUtils.isEmpty(gameLib) && gameLib.equals(gLib)) {
                                    bMatch = true;
                                } else {
                                    bMatch = false;
                                }
                                if (bMatch) {
                                    if (screenOri != null) {
                                        screenOri.length();
                                    }

                                    // Without gsid the id is used as the category, so
                                    // Long.parseLong below needs one of them to be numeric.
                                    if (cate == null) {
                                        cate = gId;
                                    }

                                    // A missing flag defaults to 259. Any non-numeric numeric
                                    // attribute throws, and the catch below then returns null if
                                    // no detail was built yet.
                                    int iFlag = 259;// default
                                    if (flag != null) {
                                        iFlag = Integer.parseInt(flag);
                                    }

                                    boolean appExists = false;
                                    if (status != null
                                            && (status.equals(String.valueOf(1))
                                                    || status.equals(String.valueOf(5)))) {
                                        appExists = true;
                                    }

                                    String dirPath = configPath.substring(0,
                                            configPath.lastIndexOf("/"));
                                    String configFilePath = dirPath + "/" + gLib
                                            + ".cfg";
                                    String savePath = gPath;
                                    // Default package path, derived from the config directory. For
                                    // example, ".../game_res/3rd/config" becomes
                                    // ".../game_res/3rd/jar/<gLib>.jar".
                                    if (savePath == null
                                            || savePath.length() == 0) {
                                        savePath = dirPath.substring(0,
                                                dirPath.lastIndexOf("/"))
                                                + "/jar"
                                                + "/" + gLib + ".jar";
                                    }

                                    // A package counts as present if the file exists at savePath
                                    // or at its "ready" counterpart. A path containing "/ready/"
                                    // is checked with that segment removed, and any other path
                                    // with "/jar/" turned into "/ready/jar/". For example,
                                    // ".../3rd/jar/abc.jar" is also checked as
                                    // ".../3rd/ready/jar/abc.jar".
                                    if(savePath != null && new File(savePath).exists()){
                                        appExists = true;
                                    }else if(savePath.contains("/ready/")){
                                        if(new File(savePath.replace("/ready/", "/")).exists()){
                                            appExists = true;
                                        }
                                    }else{
                                        if(new File(savePath.replace("/jar/", "/ready/jar/")).exists()){
                                            appExists = true;
                                        }
                                    }
                                    int type;
                                    if (appExists) {
                                        type = 0;
                                    } else {
                                        type = 1;
                                    }
                                    if (status == null) {
                                        if (appExists) {
                                            status = "1";
                                        } else {
                                            status = "0";
                                        }
                                    }
                                    // A file found on disk overrides any recorded status other
                                    // than 1 or 5, so such an entry is reported with status 1.
                                    if (appExists
                                            && !((Integer.parseInt(status) == 5) || (Integer
                                                    .parseInt(status) == 1))) {
                                        status = "1";
                                    }
                                    int gcid = 0;
                                    if (gtype != null) {
                                        gcid = Integer.parseInt(gtype);
                                    }
                                    // A gtype of 1 skips this entry. The break only leaves the
                                    // switch, so scanning continues for a later match.
                                    if (gcid == 1) {
                                        break;
                                    }
                                    int cid = -1;

                                    String ppath = parser.getAttributeValue(null,
                                            "ppath");

                                    String ccid = parser.getAttributeValue(null,
                                            "gcid");
                                    if (ccid != null) {
                                        cid = Integer.parseInt(ccid);
                                    }

                                    String gnet = parser.getAttributeValue(null,
                                            "gnet");
                                    int gnet_n = -1;
                                    if (gnet != null) {
                                        gnet_n = Integer.parseInt(gnet);
                                    }

                                    boolean needPatch = false;
                                    if (patch != null)
                                        needPatch = patch.equals("1");

                                    int progress = -1;
                                    // Progress is the size of "<gLib>.jar.dload" in savePath's
                                    // directory as a percentage of gsize. For example, 2,500,000
                                    // of 10,000,000 bytes gives 25. A missing gsize throws
                                    // NumberFormatException. A gsize of 0 gives a float infinity,
                                    // which the int cast turns into Integer.MAX_VALUE, or NaN and
                                    // so 0 when the file is empty.
                                    if ((Integer.parseInt(status) == 2)
                                            || (Integer.parseInt(status) == 4)
                                            || (Integer.parseInt(status) == 6)) {
                                        if (savePath != null) {
                                            String downloadedTempName = savePath.substring(
                                                    0, savePath.lastIndexOf("/") + 1);
                                            
                                            File jarFileTemp = new File(downloadedTempName + gLib
                                                    + ".jar.dload");
                                            if (jarFileTemp.exists()) {
                                                progress = (int) ((float) (jarFileTemp
                                                        .length()) / Integer
                                                        .parseInt(size) * 100);
                                            } else {
                                                Logger.log(TAG,
                                                        "parseAppDetails savePath DS_ONGOING not exist gameLib = "
                                                                + gLib);
                                            }
                                        }
                                    }
                                    // From here on detail is non-null. An exception from a later
                                    // parseInt, such as a missing gtime, is caught below and
                                    // returns this object without the remaining setters applied.
                                    detail = new AppDetail(
                                            context,
                                            gLib, gName, null, ppath,
                                            savePath,
                                            String.valueOf(iFlag), gtype, gId,
                                            Long.parseLong(cate));

                                    detail.setPlayTime(Integer.parseInt(playTime));
                                    detail.setDownloadStatus(Integer.parseInt(status));

                                    if (progress != -1) {
                                        detail.setDownloadProgress(progress);
                                    }
                                    boolean safeCustomMulti = checkCustomMulti(
                                            context, gLib, uid);
                                    detail.setSafe(safeCustomMulti);

                                    detail.setBelongFfhPkg(ffhPkg);
                                    detail.setUid(uid);
                                    detail.appType = type;
                                    detail.setArm64(arm64);
                                    detail.setImportFromSdCard(importFromSdCard);
                                    break;
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    event = parser.next();
                }
                xmlis.close();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return null;
        }
        return detail;
    }
}
