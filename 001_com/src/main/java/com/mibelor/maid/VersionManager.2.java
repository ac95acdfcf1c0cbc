package com.mibelor.maid;

import android.content.Context;
import android.util.Log;
import android.util.Xml;
import com.mibelor.maid.main.FileLockManager;
import com.mibelor.maid.main.Logger;
import com.galtenor.kxqp.repository.AppListRepository;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VersionManager implements IVersionManager {
    public static boolean debugEnabled2 = false;
    public static boolean flagE = false;
    public static String dlistActionSuffix = ".action.dlist";
    public static int MODE_NORMAL = 1;
    public static int MAX_RETRY_COUNT = 4;
    public static int STATUS_CANCELLED = 7;
    private static volatile VersionManager instance = null;
    /**
     * key: packagename
     */
    private static Map<String, Boolean> enabledPackages = null;
    private Context context;

    public GameInfo parseLocalConfig(String path) {
        File cfile = new File(path);
        Logger.log("VersionManager", "parseLocalConfig:" + path + " exists=" + cfile.exists());
        GameInfo game = null;
        if (!cfile.exists())
            return null;
        StringBuilder readStrBuidler = new StringBuilder();
        try {
            InputStream input = new FileInputStream(cfile);
            byte buffer[] = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buffer)) > 0) {
                readStrBuidler.append(new String(buffer, 0, bytesRead, "UTF-8"));
            }
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String xmlData = readStrBuidler.toString();
        if (xmlData == null || xmlData.length() == 0)
            return null;
        ByteArrayInputStream inputStream = null;
        try {
            if (xmlData != null && !xmlData.trim().equals("")) {
                // Ampersands are escaped only when the text has no "&amp;" at all. A file already
                // holding one escaped ampersand keeps any raw ones as they are.
                if (!xmlData.contains("&amp;")) {
                    xmlData = xmlData.replaceAll("&", "&amp;");
                }
                inputStream = new ByteArrayInputStream(xmlData.getBytes());
            }
        } catch (Exception e) {
            Logger.log("VersionManager", "parseLocalConfig e" + e);
            e.printStackTrace();
            return null;
        }
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setInput(inputStream, "UTF-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equalsIgnoreCase("ginfo")) {
                            String gid = xmlPullParser.getAttributeValue(null, "id");
                            String gver = xmlPullParser.getAttributeValue(null, "version");
                            String gname = xmlPullParser.getAttributeValue(null, "name");
                            String gabbr = xmlPullParser.getAttributeValue(null, "abbr");
                            String gpath = xmlPullParser.getAttributeValue(null, "savepath");
                            String gurl = xmlPullParser.getAttributeValue(null, "url");
                            String gtype = xmlPullParser.getAttributeValue(null, "gametype");
                            String patchflag = xmlPullParser.getAttributeValue(null, "patch");
                            String omd5 = xmlPullParser.getAttributeValue(null, "omd5");
                            String nmd5 = xmlPullParser.getAttributeValue(null, "nmd5");
                            String dmd5 = xmlPullParser.getAttributeValue(null, "dmd5");
                            String dsize = xmlPullParser.getAttributeValue(null, "size");
                            dsize = dsize == null ? "0" : dsize;
                            String sflag = xmlPullParser.getAttributeValue(null, "flag");
                            int flag = sflag == null ? 259 : Integer.parseInt(sflag);
                            String ntftitle = xmlPullParser.getAttributeValue(null, "ntftitle");
                            String ntfmsg = xmlPullParser.getAttributeValue(null, "ntfmsg");
                            String slevel = xmlPullParser.getAttributeValue(null, "level");
                            slevel = slevel == null ? "1" : slevel;
                            String supgrade = xmlPullParser.getAttributeValue(null, "gfup");
                            supgrade = supgrade == null ? "1" : supgrade;
                            int gameType = gtype == null ? 1 : Integer.parseInt(gtype);
                            String cicon = xmlPullParser.getAttributeValue(null, "icon");
                            String scid = xmlPullParser.getAttributeValue(null, "cid");
                            int cid = scid == null ? 1 : Integer.parseInt(scid);
                            scid = xmlPullParser.getAttributeValue(null, "gnet");
                            int gNet = scid == null ? 1 : Integer.parseInt(scid);
                            boolean patch = (patchflag != null && patchflag.equals("1"));
                            String adlStr = xmlPullParser.getAttributeValue(null, "adl");
                            boolean adl = (adlStr != null && adlStr.equals("1"));
                            if (gpath != null && gpath.length() != 0) {
                            } else {
                                // Derives the download path under the cache root. Example: path
                                // "/r/game_res/3rd/config/a.xml" gives "game_res/3rd", then
                                // getCachePath() + "game_res/3rd/jar/<last url segment>.dload". A
                                // path without "game_res/" throws here, and the catch below
                                // returns whatever was parsed before.
                                String tPath = path.substring(0, path.lastIndexOf("/"));
                                tPath = tPath.substring(tPath.indexOf("game_res/"), tPath.lastIndexOf("/"));
                                tPath = getCachePath() + tPath;
                                if (gurl != null && gurl.length() > 0) {
                                    gpath = tPath + "/jar/" + gurl.substring(gurl.lastIndexOf("/") + 1)
                                            + ".dload";
                                } else {
                                    // Example: ".../config/a.xml" maps to ".../jar/a.jar". It is
                                    // used only if that file exists, otherwise gpath stays unset.
                                    String jarPath = path.replace("/config/", "/jar/");
                                    jarPath = jarPath.substring(0, jarPath.lastIndexOf('.')) + ".jar";
                                    if (new File(jarPath).exists())
                                        gpath = jarPath;
                                }
                            }
                            Logger.log("VersionManager", "gameId=" + gid + " version=" + gver
                                    + " level=" + slevel + " gameLib=" + gabbr);
                            // Each ginfo element replaces the previous result, so only the last
                            // one is returned. A non-numeric size, flag, gametype, cid or gnet
                            // throws and leaves the earlier result.
                            game = new GameInfo(gid, gabbr, gname, gurl, gameType, gNet,
                                    gpath, path, Long.parseLong(dsize),
                                    gver, slevel, supgrade, cicon, cid, patch, omd5,
                                    nmd5, dmd5, adl, flag, ntftitle, ntfmsg);
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
            inputStream.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return game;
    }

    public void writeGameConfig(String configPath, GameInfo game) {
        writeGameConfig(configPath, game, true);
    }

    public void writeGameConfig(String configPath, GameInfo game, boolean fullConfig) {
        try {
            File file = new File(configPath);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } else {
                // The file is recreated because RandomAccessFile "rw" does not truncate. Shorter
                // new content would otherwise leave old trailing bytes.
                file.delete();
                file.createNewFile();
            }
            String jarPath = game.savePath;
            // With no usable savePath, it is derived from the config location. Example:
            // "/r/game_res/3rd/config/a.xml" with url ".../f.apk" gives
            // "/r/game_res/3rd/jar/f.apk.dload". Without a url the original value is written,
            // printing "null" for null.
            if (game.savePath == null || game.savePath.length() == 0 || game.savePath.equals("null")) {
                String tPath = configPath.substring(0, configPath.lastIndexOf("/"));
                tPath = tPath.substring(0, tPath.lastIndexOf("/"));
                if (game.url != null && game.url.length() > 0) {
                    jarPath = tPath + "/jar/" + game.url.substring(game.url.lastIndexOf("/") + 1) + ".dload";
                }
            }
            RandomAccessFile rf = new RandomAccessFile(file, "rw");
            StringBuilder sb = new StringBuilder();
            sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "\n");
            sb.append("<game>" + "\n");
            sb.append("<ginfo id=\"" + game.gameId + "\" ");
            sb.append("version=\"" + game.version + "\" ");
            sb.append("level=\"" + game.level + "\" ");
            sb.append("gfup=\"" + game.upgradeFlag + "\" ");
            sb.append("name=\"" + game.name + "\" ");
            sb.append("abbr=\"" + game.gameLib + "\" ");
            sb.append("savepath=\"" + jarPath + "\" ");
            sb.append("icon=\"" + game.icon + "\" ");
            sb.append("gametype=\"" + game.gameType + "\" ");
            sb.append("cid=\"" + game.cid + "\" ");
            sb.append("gnet=\"" + game.netType + "\" ");
            sb.append("flag=\"" + game.flag + "\" ");
            sb.append("size=\"" + game.size + "\" ");
            sb.append("dmd5=\"" + game.diffMd5 + "\" ");
            if (fullConfig) {
                sb.append("url=\"" + game.url + "\" ");
                sb.append("omd5=\"" + game.oldMd5 + "\" ");
                sb.append("nmd5=\"" + game.newMd5 + "\" ");
                sb.append("patch=\"" + ((game.patch ? "1" : "0")) + "\" ");
                sb.append("adl=\"" + ((game.autoDownload ? "1" : "0")) + "\" ");
                sb.append("ntftitle=\"" + game.notifyTitle + "\" ");
                sb.append("ntfmsg=\"" + game.notifyMsg + "\" ");
            } else {
                sb.append("omd5=\"" + game.newMd5 + "\" ");
                sb.append("nmd5=\"" + game.newMd5 + "\" ");
            }
            sb.append(" />" + "\n");
            sb.append("</game>" + "\n");
            byte[] buffer = sb.toString().getBytes();
            rf.write(buffer);
            rf.close();
        } catch (Exception e) {
            Log.e("VersionManager", "writeToFile Exception");
            e.printStackTrace();
        }
    }

    /**
     * Lines are joined without separators. Returns null when the file is missing, empty, or fails
     * before any line is read.
     */
    public synchronized String readAppListFile(String configPath) {
        String content = "";
        File listFile = new File(configPath);
        if (listFile.exists()) {
            try {
                InputStreamReader inputreader = new InputStreamReader(new FileInputStream(listFile), "UTF-8");
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line;
                while ((line = buffreader.readLine()) != null) {
                    content += line;
                }
                inputreader.close();
            } catch (Exception e) {
                Logger.log("VersionManager", "getAppListFileContent: Exception = " + content);
                e.printStackTrace();
            }
        }
        if (content.length() == 0) {
            content = null;
        }
        return content;
    }

    public synchronized void writeAppListFile(String filePath, String xmlDoc) {
        writeAppListFile(filePath, xmlDoc, 0);
    }

    public synchronized void writeAppListFile(String filePath, String xmlDoc, int status) {
        Logger.log("VersionManager", String.format("VersionManager/generateAppListFile:thread(%s)",
                Thread.currentThread().getName()));
        // Written to a .tmp file and then renamed, so readers of filePath see either the old or
        // the complete new list. Null or empty input leaves the file untouched.
        String tmpFilePath = filePath + ".tmp";
        if (xmlDoc == null || xmlDoc.length() == 0)
            return;
        File appListFile = new File(filePath);
        File listFile = new File(tmpFilePath);
        try {
            if (!listFile.exists()) {
                listFile.getParentFile().mkdirs();
            } else {
                listFile.delete();
            }
            OutputStreamWriter osWriter = new OutputStreamWriter(new FileOutputStream(listFile),
                    "UTF-8");
            BufferedWriter bufferedWriter = new BufferedWriter(osWriter);
            bufferedWriter.write(xmlDoc);
            bufferedWriter.close();
            listFile.renameTo(appListFile);
            AppListRepository.getInstance(this.context).onListChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only games with download status 5 are candidates. They are refused when an app with the same
     * lib has status 5 or cid 0 and the new game's cid is non-zero.
     */
    public boolean canAddGame(GameInfo game) {
        if (game.downloadStatus != 5) {
            return false;
        }
        boolean add = true;
        for (AppInfo info : getApps(false)) {
            if (info.gameLib.equals(game.gameLib) && (info.downloadStatus == 5 || info.cid == 0)
                    && game.cid != 0) {
                // Before refusing, an existing type-4 entry gets a gtype=2 request sent for both
                // the default config and the upgrade list.
                if (info.gameType == 4 && game.gameType == 2) {
                    Map<String, String> params = new HashMap<>();
                    params.put("gtype", String.valueOf(2));
                    postRequest(info.gameId, info.gameLib, params, getDefaultConfigPath());
                    postRequest(info.gameId, info.gameLib, params, getUpgradeListPath());
                }
                add = false;
                break;
            }
        }
        return add;
    }

    /**
     * Only status 1 or 8 with game type 5 or 1 marks the lib as enabled. The config is written in
     * every case.
     */
    public synchronized void saveGameConfig(GameInfo game, boolean hasPermissions) {
        if (game != null && (game.downloadStatus == 1 || game.downloadStatus == 8)
                && (game.gameType == 5 || game.gameType == 1)) {
            enabledPackages.put(game.gameLib, true);
        }
        writeConfigFile(game, hasPermissions);
    }

    public synchronized void addGameToList(GameInfo game) {
        addGameToListFile(game, false);
    }

    public synchronized void addGameToListFile(GameInfo game, boolean isUpgradeList) {
        Logger.log("VersionManager", String.format("VersionManager/addToAppListFileDirect:thread(%s)",
                Thread.currentThread().getName()));
        String abbr = convertKey(game.listKey);
        String listFilePath = getRootPath(isUpgradeList) + "game_res/3rd/config/" + abbr;
        String listFilePathTmp = getRootPath(isUpgradeList) + "game_res/3rd/config/" + abbr + ".tmp";
        // The per-path lock covers the whole read-modify-write. The finally below releases it on
        // every exit, including the early returns.
        FileLockManager.getInstance().lock(listFilePath);
        try {
            boolean newListFile = false;
            String line = readAppListFile(listFilePath);
            Logger.log("VersionManager", String.format("VersionManager/addToAppListFileDirect:thread(%s) xml(%s)",
                    Thread.currentThread().getName(), line));
            if (line == null) {
                line = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                        + "<listpack ver=\"1.0\"></listpack>";
                newListFile = true;
            }
            StringBuilder sb = new StringBuilder(line);
            // Duplicates are detected by a plain substring search over the whole list, so a
            // matching gid or glib anywhere in the text counts. canAddGame then decides whether to
            // go on.
            if (sb.indexOf("gid=\"" + game.gameId + "\"") >= 0
                    || sb.indexOf("glib=\"" + game.gameLib + "\"") >= 0) {
                Logger.log("VersionManager", "add to list return" + game.name);
                if (!canAddGame(game)) {
                    return;
                }
            }

            int insertIdx = -1;
            if (newListFile == false) {
                // An existing list gets the new entry right after its last self-closing entry, or
                // before its last closing tag if it has none. Example: "<listpack
                // ver=\"1.0\"><glist .../></listpack>" inserts just before "</listpack>".
                insertIdx = sb.lastIndexOf("/>") >= 0 ? sb.lastIndexOf("/>") + "/>".length() : sb.lastIndexOf("</");
            } else {
                insertIdx = sb.lastIndexOf("</listpack>");
            }

            // An entry for the same lib and type is kept unless its download status is 7
            int insertedGameIdx = sb.indexOf("glib=\"" + game.gameLib + "\"");
            if (insertedGameIdx >= 0) {
                String strInsertedGame1 = "gtype=\"" + game.gameType + "\"";
                int insertedGameTypeIdx = sb.indexOf(strInsertedGame1, insertedGameIdx);

                String strInsertedStatus = "dstatus=";
                int insertedStatusIdx = sb.indexOf(strInsertedStatus, insertedGameIdx);
                int insertedStatusStart = sb.indexOf("\"", insertedStatusIdx) + 1;
                String insertedStatus = sb.substring(insertedStatusStart, sb.indexOf("\"", insertedStatusStart));
                int insertedGameEnd = sb.indexOf("/>", insertedGameIdx);
                // The gtype match only counts if it falls before the end ("/>") of the first entry
                // with this lib. Otherwise it belongs to a later entry. Only that first entry is
                // checked.
                if (insertedGameTypeIdx >= 0 && insertedGameTypeIdx < insertedGameEnd && !String.valueOf(7).equals(insertedStatus)) {
                    return;
                }

            }

            String ppath;
            String gpath = null;
            String savepath;
            // Three savePath cases. A path outside getDirName() is used as given with an empty
            // gpath. A path inside it derives icon and save paths. A path of length 0 or 1 gives
            // empty values. savePath and name must be non-null here, since this block has no
            // catch.
            if (game.savePath.length() > 1 && !game.savePath.contains(getDirName())) {
                ppath = game.icon;
                savepath = game.savePath;
                gpath = "";
            } else if (game.savePath.length() > 1) {
                // Requires "jar/" in savePath. Example: ".../3rd/jar/x.dload" with icon "a.webp"
                // gives ".../3rd/icon/<lib>.webp", or ".png" when there is no icon.
                ppath = game.savePath.substring(0, game.savePath.indexOf("jar/")) + "icon/" + game.gameLib
                        + (game.icon != null && game.icon.length() > 0 ? game.icon.substring(game.icon
                        .lastIndexOf(".")) : ".png");
                // "x.apk.dload" becomes "x.jar".
                savepath = game.savePath.replace(".dload", "").replace(".apk", ".jar");
                if (game.url != null) {
                    gpath = game.url.replaceAll("&", "&amp;");
                }
            } else {
                ppath = "";
                gpath = "";
                savepath = "";
            }
            String tm = game.tm;

            String strGame =
                    "<glist gid=\"" + game.gameId + "\" " +
                    "gver=\"" + game.version + "\" " +
                    "glvl=\"" + game.level + "\" " +
                    "gfup=\"" + game.upgradeFlag + "\" " +
                    "gname=\"" + ((!game.name.contains("&amp;")) ? game.name.replaceAll("&", "&amp;") : game.name) + "\" " +
                    "glib=\"" + game.gameLib + "\" " +
                    "gpath=\"" + gpath + "\" " +
                    "gsize=\"" + game.size + "\" " +
                    "ppath=\"" + ppath + "\" " +
                    "gtype=\"" + game.gameType + "\" " +
                    "gtime=\"" + game.time + "\" " +
                    "gcid=\"" + game.cid + "\" " +
                    "gnet=\"" + game.netType + "\" " +
                    "gsid=\"" + game.sid + "\" " +
                    "patch=\"0\" " +
                    "omd5=\"" + game.oldMd5 + "\" " +
                    "nmd5=\"" + game.newMd5 + "\" " +
                    "dmd5=\"" + game.diffMd5 + "\" " +
                    "flag=\"" + game.flag + "\" " +
                    "notifytitle=\"" + game.notifyTitle + "\" " +
                    "notifymsg=\"" + game.notifyMsg + "\" " +
                    "dstatus=\"" + game.downloadStatus + "\" " +
                    (tm != null ? ("tm=\"" + tm + "\" ") : "") +
                    "savepath=\"" + savepath + "\" " +
                    "importFromSdCard=\"" + game.importFromSdCard + "\" " +
                    "gprc=\"" + "0" + "\" " +
                    "/>";


            sb.insert(insertIdx, strGame);

            // Waits with no time limit while another writer's .tmp file exists, polling every 20
            // ms. An interrupt is only logged and the wait continues.
            while (new File(listFilePathTmp).exists()) {
                Logger.log("VersionManager", "tmpConfigPath exists");
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            File listFile = new File(listFilePathTmp);
            try {
                if (!listFile.exists()) {
                    listFile.getParentFile().mkdirs();
                } else {
                    listFile.delete();
                }
                listFile.createNewFile();
                OutputStreamWriter osWriter = new OutputStreamWriter(
                        new FileOutputStream(listFile), "UTF-8");
                BufferedWriter bufferedWriter = new BufferedWriter(osWriter);
                bufferedWriter.write(sb.toString());
                bufferedWriter.close();
                new File(listFilePathTmp).renameTo(new File(listFilePath));

                // Re-reads the written file only so the log shows what actually landed on disk.
                Logger.log("VersionManager", String.format("VersionManager/addToAppListFileDirect:thread(%s) xml(%s)",
                        Thread.currentThread().getName(), readXmlString(new File(listFilePath))));
                AppListRepository.getInstance(context).onListChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            FileLockManager.getInstance().release(listFilePath);
        }
    }
}
