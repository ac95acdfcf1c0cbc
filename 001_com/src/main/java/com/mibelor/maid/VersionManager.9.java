package com.mibelor.maid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.PathUtils;
import com.galtenor.kxqp.repository.AppRepository;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads game list entries from the app repository or from XML config files under the root path,
 * and filters them by type and by whether the entry is held on the SD card.
 */
public class VersionManager implements IVersionManager {
    public static boolean debugEnabled2 = false;
    private Context context;

    public static boolean flagE = false;
    public static boolean flagF = false;
    public static int MODE_NORMAL = 1;
    public static int MODE_THIRD = 3;

    /**
     * Children are deleted before their directory because File.delete fails on a non-empty
     * directory. listFiles returns null for a non-directory or on an I/O error, and then only the
     * delete of the path itself is tried.
     */
    private void deleteRecursive(File file) {
        if (file.isFile()) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteRecursive(f);
                }
            }
            file.delete();
        }
    }

    /**
     * A null input gives null. Callers must check the result.
     */
    private ConfigRecord toAppInfo(GameInfo gameInfo) {
        if (gameInfo == null) return null;
        ConfigRecord appInfo = new ConfigRecord(
                gameInfo.type,
                gameInfo.gameId,
                gameInfo.gameLib,
                gameInfo.gameName,
                gameInfo.url,
                gameInfo.gameType,
                gameInfo.netType,
                gameInfo.cfgPath,
                gameInfo.savePath,
                gameInfo.size,
                gameInfo.version,
                gameInfo.level,
                gameInfo.forceUpdate,
                gameInfo.cid,

                gameInfo.patch,
                gameInfo.omd5,
                gameInfo.nmd5,
                gameInfo.dmd5,
                gameInfo.autoDownload,
                gameInfo.flag,
                gameInfo.notifyTitle,
                gameInfo.notifyMsg
        );
        return appInfo;
    }

    /**
     * Some keys differ from the field names, for example nettype and autodl. Code that reads this
     * map must use these exact strings.
     */
    private Map<String, Object> toMap(ConfigRecord appInfo) {
        Map<String, Object> appInfos = new HashMap<String, Object>();
        appInfos.put("type", appInfo.type);
        appInfos.put("gameId", appInfo.gameId);
        appInfos.put("gameLib", appInfo.gameLib);
        appInfos.put("gameName", appInfo.gameName);
        appInfos.put("url", appInfo.url);
        appInfos.put("gameType", appInfo.gameType);
        appInfos.put("nettype", appInfo.netType);
        appInfos.put("savePath", appInfo.savePath);
        appInfos.put("size", appInfo.size);
        appInfos.put("version", appInfo.version);
        appInfos.put("level", appInfo.level);
        appInfos.put("forceUpdate", appInfo.forceUpdate);
        appInfos.put("icon", appInfo.icon);
        appInfos.put("cid", appInfo.cid);
        appInfos.put("cfgPath", appInfo.cfgPath);
        appInfos.put("downloadType", appInfo.downloadType);
        appInfos.put("patch", appInfo.patch);
        appInfos.put("omd5", appInfo.omd5);
        appInfos.put("nmd5", appInfo.nmd5);
        appInfos.put("dmd5", appInfo.dmd5);
        appInfos.put("autodl", appInfo.autoDownload);
        appInfos.put("notifyTitle", appInfo.notifyTitle);
        appInfos.put("notifyMsg", appInfo.notifyMsg);
        appInfos.put("flag", appInfo.flag);

        appInfos.put("downloadStatus", appInfo.downloadStatus);
        appInfos.put("downloadProress", appInfo.downloadProgress);

        appInfos.put("sortId", appInfo.sortId);
        appInfos.put("gameTime", appInfo.gameTime);

        return appInfos;
    }

    /**
     * Type 0 is the default list, and taptap entries are not included.
     */
    public List<AppInfo> getApps(boolean excellence) {
        return getAppsOfType(excellence, 0);
    }

    /**
     * Same as the default list, but the caller chooses whether taptap entries are included.
     */
    public List<AppInfo> getAppsFiltered(boolean excellenceExists, boolean taptapInclude) {
        return this.loadAppList(excellenceExists, 0, taptapInclude);
    }

    public List<AppInfo> getAppsOfType(boolean excellenceExists, int type) {
        return this.loadAppList(excellenceExists, type, false);
    }

    public List<AppInfo> loadAppList(boolean excellenceExists, int type, boolean taptapInclude) {
        // The repository result is used whenever it is non-null, even when it is empty. Only null
        // falls back to reading the config file.
        List<AppInfo> cached = AppRepository.getInstance(context).queryApps(excellenceExists, type, taptapInclude);
        if (cached != null) {
            return cached;
        }
        return parseAppList(excellenceExists, type, taptapInclude, true);
    }

    public List<AppInfo> parseAppList(boolean excellenceExists, int type, boolean taptapInclude, boolean checkInstalled) {
        ArrayList<AppInfo> list = new ArrayList<>();
        // The file name depends on the list type, and the root depends on taptapInclude. Both are
        // joined under game_res/3rd/config/.
        String appListFileName = getAppListFileName(type);
        String rootPath = getRootPath(taptapInclude);
        String content = readAppListFile(rootPath + "game_res/3rd/config/" + appListFileName);
        // A missing or empty file yields an empty list rather than null.
        if (content == null || content.length() == 0) {
            return list;
        }
        context.getPackageManager();
        if (content != null) {
            ByteArrayInputStream byteArrayInputStream;
            try {
                // Whitespace-only content also yields an empty list.
                if (content.trim().equals("")) {
                    return list;
                }
                // The replacement is all or nothing. Any &amp; in the text means no bare & is
                // escaped, and the parser gets the text unchanged.
                if (!content.contains("&amp;")) {
                    content = content.replaceAll("&", "&amp;");
                }
                byteArrayInputStream = new ByteArrayInputStream(content.getBytes());
            } catch (Exception e) {
                Logger.d("VersionManager", "getAllProviderApps e" + e);
                e.printStackTrace();
                return list;
            }
            XmlPullParser parser = Xml.newPullParser();
            try {
                int eventType;
                parser.setInput(byteArrayInputStream, "UTF-8");
                eventType = parser.getEventType();
                while (true) {
                    // Event 1 is end of document. The stream is closed only on this path.
                    if (eventType == 1) {
                        byteArrayInputStream.close();
                        break;
                    }
                    // The condition reduces to a start tag (event 2) named glist, compared
                    // case-insensitively. Every other event, including start of document (0), is
                    // skipped.
                    if (!(eventType == 0 || eventType != 2 || !parser.getName().equalsIgnoreCase("glist"))) {
                        String gameId = parser.getAttributeValue(null, "gid");
                        String gameVersion = parser.getAttributeValue(null, "gver");
                        String gameLevel = parser.getAttributeValue(null, "glvl");
                        // A missing gname makes getAttributeValue return null and throws here.
                        // That exception leaves this per-entry try, so the outer catch ends
                        // parsing and returns only the entries collected before this one.
                        String gameName = parser.getAttributeValue(null, "gname").replaceAll("&amp;", "&");
                        String gameLib = parser.getAttributeValue(null, "glib");
                        String savePath = parser.getAttributeValue(null, "savepath");
                        String ppath = parser.getAttributeValue(null, "ppath");
                        String gameType = parser.getAttributeValue(null, "gtype");
                        parser.getAttributeValue(null, "patch");
                        parser.getAttributeValue(null, "gsize");
                        parser.getAttributeValue(null, "omd5");
                        parser.getAttributeValue(null, "dmd5");
                        String downloadStatus = parser.getAttributeValue(null, "dstatus");
                        String flag = parser.getAttributeValue(null, "flag");
                        String gameTime = parser.getAttributeValue(null, "gtime");
                        parser.getAttributeValue(null, "gsid");
                        parser.getAttributeValue(null, "gfup");
                        parser.getAttributeValue(null, "gvername");
                        parser.getAttributeValue(null, "gcate");
                        String tm = parser.getAttributeValue(null, "tm");
                        String cid = parser.getAttributeValue(null, "gcid");
                        // An empty or missing gcid defaults to 3 and an empty gprc defaults to 0,
                        // so the parseInt calls below do not fail on these two fields.
                        if (TextUtils.isEmpty(cid)) {
                            cid = "3";
                        }
                        String price = parser.getAttributeValue(null, "gprc");
                        if (TextUtils.isEmpty(price)) {
                            price = "0";
                        }
                        String adt = parser.getAttributeValue(null, "adt");
                        parser.getAttributeValue(null, "adp");
                        String ffhPackage = parser.getAttributeValue(null, "ffhpkg");
                        String geTime = parser.getAttributeValue(null, "getime");
                        parser.getAttributeValue(null, "promsg");
                        parser.getAttributeValue(null, "proic");
                        // Boolean.valueOf gives true only for "true" in any case. A missing
                        // attribute gives false.
                        boolean importFromSdCard = Boolean.valueOf(parser.getAttributeValue(null, "importFromSdCard"));
                        boolean isOnSdCard = importFromSdCard;
                        // An entry counts as on the SD card if importFromSdCard is set, or if its
                        // save file exists under the expected lib path. When ffhPackage is set,
                        // that path is the package-specific lib path.
                        if (!importFromSdCard && !TextUtils.isEmpty(savePath)) {
                            if (TextUtils.isEmpty(ffhPackage)) {
                                File file = new File(savePath);
                                boolean exists = file.exists();
                                if (exists && savePath.startsWith(PathUtils.getLibPath(context, gameLib))) {
                                    isOnSdCard = true;
                                }
                            } else {
                                File file2 = new File(savePath);
                                boolean exists2 = file2.exists();
                                Logger.d("VersionManager", "parseDownloadedAppListConfig: exits = " + exists2 + ", " + savePath);
                                if (exists2 && savePath.startsWith(PathUtils.getPackageLibPath(context, gameLib, ffhPackage))) {
                                    isOnSdCard = true;
                                }
                            }
                        }
                        if (gameId != null) {
                            // This try covers one entry. A NumberFormatException from any parseInt
                            // drops only this glist entry, and parsing goes on with the next tag.
                            // A missing gtime gets no default, so parseInt(null) throws and drops
                            // the entry.
                            try {
                                if (gameId.length() > 0) {
                                    if (excellenceExists) {
                                        // Downloaded entries of type 2 or 4 are always kept; others need a
                                        // non-zero cid, a save path and an id of at least 100000
                                        boolean downloadedOfType = downloadStatus != null
                                                && downloadStatus.equals(String.valueOf(5)) && gameType != null
                                                && (gameType.equals(String.valueOf(2)) || gameType.equals(String.valueOf(4)));
                                        // The short-circuit matters here. Downloaded entries of
                                        // type 2 or 4 never reach parseInt(gameId), so a
                                        // non-numeric id drops only the other entries.
                                        if (downloadedOfType || (cid != null && !String.valueOf(0).equals(cid)
                                                && savePath != null && savePath.length() > 0
                                                && Integer.parseInt(gameId) >= 100000)) {
                                            AppInfo appInfo2 = new AppInfo(gameId, gameVersion, gameLevel, gameName, gameLib, 0, 0, 0, 0);
                                            appInfo2.savePath = savePath;
                                            if (downloadStatus != null && downloadStatus.length() > 0) {
                                                appInfo2.downloadStatus = Integer.parseInt(downloadStatus);
                                            }
                                            appInfo2.ppath = ppath;
                                            appInfo2.tm = tm;
                                            if (gameType != null && gameType.length() > 0) {
                                                appInfo2.gameType = Integer.parseInt(gameType);
                                            }
                                            if (flag != null && flag.length() > 0) {
                                                appInfo2.flag = Integer.parseInt(flag);
                                            }
                                            appInfo2.cid = Integer.parseInt(cid);
                                            appInfo2.price = Integer.parseInt(price);
                                            appInfo2.gameTime = Integer.parseInt(gameTime);
                                            appInfo2.adt = adt;
                                            appInfo2.geTime = geTime;
                                            appInfo2.listType = type;
                                            appInfo2.ffhPackage = ffhPackage;
                                            appInfo2.importFromSdCard = isOnSdCard;
                                            list.add(appInfo2);
                                        }
                                    } else {
                                        // Without excellenceExists every entry with a non-empty id
                                        // is kept, with no cid, path or id-range check.
                                        AppInfo appInfo3 = new AppInfo(gameId, gameVersion, gameLevel, gameName, gameLib, 0, 0, 0, 0);
                                        appInfo3.savePath = savePath;
                                        if (downloadStatus != null && downloadStatus.length() > 0) {
                                            appInfo3.downloadStatus = Integer.parseInt(downloadStatus);
                                        }
                                        appInfo3.ppath = ppath;
                                        appInfo3.tm = tm;
                                        if (gameType != null && gameType.length() > 0) {
                                            appInfo3.gameType = Integer.parseInt(gameType);
                                        }
                                        if (flag != null && flag.length() > 0) {
                                            appInfo3.flag = Integer.parseInt(flag);
                                        }
                                        appInfo3.cid = Integer.parseInt(cid);
                                        appInfo3.price = Integer.parseInt(price);
                                        appInfo3.gameTime = Integer.parseInt(gameTime);
                                        appInfo3.adt = adt;
                                        appInfo3.geTime = geTime;
                                        appInfo3.listType = type;
                                        appInfo3.ffhPackage = ffhPackage;
                                        appInfo3.importFromSdCard = isOnSdCard;
                                        list.add(appInfo3);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    eventType = parser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The count logged here covers only the entries that were kept, not every glist tag
            // read.
            Logger.d("VersionManager", "getAllProviderApps appList.size = " + list.size());
            return list;
        }
        return list;
    }

    public List<AppInfo> getUpgradeApps() {
        return loadUpgradeApps(false);
    }

    /**
     * The upgrade list always comes from the default root, whatever taptapInclude would select. An
     * absent or empty file gives an empty list.
     */
    public List<AppInfo> loadUpgradeApps(boolean excellenceExists) {
        ArrayList<AppInfo> arrayList = new ArrayList<>();
        String rootPath = getDefaultRootPath();
        String content = readFileText(rootPath + "game_res/3rd/config/upgrade_list.config");
        if (content == null || content.length() == 0) {
            return arrayList;
        }
        return parseUpgradeList(excellenceExists, content);
    }
}
