package com.mibelor.maid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import com.mibelor.maid.main.InnerApkHelper;
import com.mibelor.maid.main.Logger;
import com.galtenor.kxqp.common.AppConfig;
import com.galtenor.kxqp.repository.AppRepository;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

public class VersionManager implements IVersionManager {
    public static boolean sDebug = false;
    public static boolean sFirstStart = false;
    public static boolean sUpdated = false;
    public static int sRetryCount = 2;
    public static int sMaxRetryCount = 3;
    public static boolean flagR = false;
    private Context mContext;

    /**
     * Read-modify-write of upgrade_list.config, synchronized so callers on one instance never
     * interleave. Action 0 appends the entry in opt, 1 removes the package's entry, 2 updates it
     * for the given status. Any other action does nothing. With a missing or empty file, action 0
     * writes opt as the whole file, and actions 1 and 2 return without writing.
     */
    public synchronized void updateUpgradeAppList(String pkg, int action, int status, String opt) {
        Logger.debug("VersionManager", String.format("VersionManager/updateUpgradeAppListFile:thread(%s)", new Object[]{Thread.currentThread().getName()}));
        String filePath = getDefaultRootPath() + "game_res/3rd/config/upgrade_list.config";
        String filePathTmp = getDefaultRootPath() + "game_res/3rd/config/upgrade_list.config.tmp";
        String content = readFileText(filePath);
        Logger.debug("VersionManager", "update: action = " + action + ", pkgName = " + pkg + ", dstatus = " + status);
        switch (action) {
            case 0: {
                if (content == null || content.length() == 0) {
                    writeAppListFile(filePath, opt);
                    break;
                }
                StringBuilder sb1 = new StringBuilder(content);
                // The new entry goes just before the closing tag, so it becomes the last child. If
                // the file has no "</gamelist>", it is left unchanged.
                int J = sb1.indexOf("</gamelist>");
                if (J >= 0) {
                    sb1.insert(J, opt);
                    writeAppListFile(filePath, sb1.toString());
                }
                break;
            }
            case 1: {
                if (content == null || content.length() <= 0) {
                    break;
                }
                StringBuilder sb2 = new StringBuilder(content);
                int J = sb2.indexOf("glib=\"" + pkg + "\"");
                if (status == 5) {
                    // look for the entry of this package that carries the given status
                    while (J >= 0) {
                        // Only a dstatus found before the next ">" counts, so it must lie inside
                        // the same tag as this glib. Otherwise the search moves on to the next
                        // entry of the same package.
                        int in = sb2.indexOf("dstatus=\"" + status + "\"", J);
                        int next = sb2.indexOf(">", J);
                        if (in >= 0 && in < next) {
                            break;
                        }
                        J = sb2.indexOf("glib=\"" + pkg + "\"", next);
                    }
                }
                if (J >= 0) {
                    // Scans backwards in 25-character steps, taking the first "<glist" at or after
                    // K each time. The loop stops once a match at or before J is found or K is no
                    // longer positive. When J is under 25, no search is made and start stays -1,
                    // so nothing is deleted.
                    int K = J >= 25 ? J - 25 : 0;
                    // step backwards to find the "<glist" tag that opens this entry
                    int start = -1;
                    while ((start < 0 || start > J) && K > 0) {
                        start = sb2.indexOf("<glist", K);
                        K -= 25;
                    }
                    int N = -1;
                    if (start >= 0) {
                        N = sb2.indexOf("/>", J);
                    }
                    if (start >= 0 && N >= 0) {
                        // Deletes from "<glist" through the entry's "/>", where N + 2 covers both
                        // characters.
                        sb2.delete(start, N + 2);
                        writeAppListFile(filePath, sb2.toString());
                    }
                }
                break;
            }
            case 2: {
                if (content == null || content.length() <= 0) {
                    break;
                }
                StringBuilder sb5 = new StringBuilder(content);
                int J = sb5.indexOf("glib=\"" + pkg + "\"");
                if (J < 0) {
                    break;
                }
                if (status == 1) {
                    if (opt != null) {
                        int N = sb5.indexOf("savepath", J);
                        if (N >= 0) {
                            // Starting at J + 4 skips this entry's own "glib=", so M is where the
                            // next entry begins, or -1.
                            int M = sb5.indexOf("glib=", J + 4);
                            // A savepath at or past the next entry belongs to that entry, so this
                            // entry gets a new attribute before its "/>".
                            if (N >= M && M != -1) {
                                sb5.insert(sb5.indexOf("/>", J), " savepath=\"" + opt + "\" ");
                            } else {
                                // Replaces only the text between the first quote after "savepath"
                                // and the following quote.
                                int J4 = sb5.indexOf("\"", N) + 1;
                                sb5.delete(J4, sb5.indexOf("\"", J4));
                                sb5.insert(J4, opt);
                            }
                        } else {
                            sb5.insert(sb5.indexOf("/>", J), " savepath=\"" + opt + "\" ");
                        }
                    }
                } else if (status == 3) {
                    if (opt != null) {
                        // drop the file when it is not a readable image
                        if (BitmapFactory.decodeFile(opt) == null) {
                            new File(opt).delete();
                            return;
                        }
                        int P = sb5.indexOf("ppath=", J);
                        if (P >= 0) {
                            int J4 = sb5.indexOf("\"", P) + 1;
                            sb5.delete(J4, sb5.indexOf("\"", J4));
                            sb5.insert(J4, opt);
                        }
                    }
                } else if (status == 5) {
                    String appListPath = getDefaultRootPath() + "game_res/3rd/config/app_list.config";
                    String appListContent = readFileContent(appListPath);
                    if (appListContent != null && appListContent.length() > 0) {
                        StringBuilder appList = new StringBuilder(appListContent);
                        int appPos = appList.indexOf("glib=\"" + pkg + "\"");
                        if (appPos >= 0) {
                            // Same backward search as in action 1, applied to this package's entry
                            // in app_list.config.
                            int K = appPos >= 25 ? appPos - 25 : 0;
                            int appStart = -1;
                            while ((appStart < 0 || appStart > appPos) && K > 0) {
                                appStart = appList.indexOf("<glist", K);
                                K -= 25;
                            }
                            int appEnd;
                            if (appStart >= 0) {
                                appEnd = appList.indexOf("/>", appPos);
                            } else {
                                appEnd = -1;
                            }
                            String gtype;
                            String gcid;
                            String savePath;
                            if (appStart >= 0 && appEnd >= 0) {
                                int typePos = appList.indexOf("gtype=", appStart);
                                if (typePos >= appStart && typePos < appEnd) {
                                    int quote1 = appList.indexOf("\"", typePos);
                                    int valueStart = quote1 + 1;
                                    int quote2 = appList.indexOf("\"", valueStart);
                                    if (quote1 > appStart && quote2 > appStart && quote1 < appEnd
                                            && quote2 < appEnd) {
                                        gtype = appList.substring(valueStart, quote2);
                                    } else {
                                        gtype = null;
                                    }
                                } else {
                                    gtype = null;
                                }
                                int cidPos = appList.indexOf("gcid=", appStart);
                                if (cidPos >= appStart && cidPos < appEnd) {
                                    int quote1 = appList.indexOf("\"", cidPos);
                                    int valueStart = quote1 + 1;
                                    int quote2 = appList.indexOf("\"", valueStart);
                                    if (quote1 > appStart && quote2 > appStart && quote1 < appEnd
                                            && quote2 < appEnd) {
                                        gcid = appList.substring(valueStart, quote2);
                                    } else {
                                        gcid = null;
                                    }
                                } else {
                                    gcid = null;
                                }
                                // appEnd is moved past "/>" so the slice and the delete include
                                // the closing characters.
                                appEnd += 2;
                                savePath = getAttrValue(appList.substring(appStart, appEnd), "savepath");
                                appList.delete(appStart, appEnd);
                            } else {
                                gcid = null;
                                savePath = null;
                                gtype = null;
                            }
                            // A gcid of "0" skips the move, and the entry only gets the generic
                            // dstatus update below.
                            if (gcid == null || !gcid.equals(String.valueOf(0))) {
                                int M = sb5.indexOf("glib=", ("glib=\"" + pkg + "\"").length() + J);
                                int N = sb5.indexOf("dstatus=", J);
                                // Inside this branch the entry's dstatus is set to 1, not to the
                                // incoming 5.
                                String value = String.valueOf(1);
                                if (N >= 0 && (N < M || M == -1)) {
                                    // Reads one character. "dstatus=" is 8 long, so N + 8 is the
                                    // opening quote and N + 9 the digit. For example, in
                                    // dstatus="3" at N = 40, the digit is at 49. Statuses are
                                    // assumed to be a single digit.
                                    String str4 = sb5.substring("dstatus=".length() + N + 1,
                                            "dstatus=".length() + N + 2);
                                    // Status is 5 here, so status != 3 holds and the digit is
                                    // always replaced.
                                    if (opt == null || status != 3 || Integer.parseInt(str4) == 0) {
                                        sb5.delete("dstatus=".length() + N + 1, "dstatus=".length() + N + 2);
                                        sb5.insert(N + "dstatus=".length() + 1, value);
                                    }
                                } else {
                                    sb5.insert(sb5.indexOf("/>", J), " dstatus=\"" + value + "\" ");
                                }
                                int K2 = J >= 25 ? J - 25 : 0;
                                int start = -1;
                                while ((start < 0 || start > J) && K2 > 0) {
                                    start = sb5.indexOf("<glist", K2);
                                    K2 -= 25;
                                }
                                int end;
                                if (start >= 0) {
                                    end = sb5.indexOf("/>", J);
                                    if (gtype != null && gtype.length() > 0) {
                                        // Carries the gtype taken from the app-list entry into
                                        // this entry. end is searched again because the value
                                        // length may have changed.
                                        int typePos = sb5.indexOf("gtype=", start);
                                        if (typePos >= start && typePos < end) {
                                            int quote1 = sb5.indexOf("\"", typePos);
                                            int valueStart = quote1 + 1;
                                            int quote2 = sb5.indexOf("\"", valueStart);
                                            if (quote1 > start && quote2 > start && quote1 < end
                                                    && quote2 < end) {
                                                sb5.delete(valueStart, quote2);
                                                sb5.insert(valueStart, gtype);
                                                end = sb5.indexOf("/>", J);
                                            }
                                        }
                                    }
                                } else {
                                    end = -1;
                                }
                                String gameId;
                                String gameLib;
                                if (start >= 0 && end >= 0) {
                                    end += 2;
                                    String entry = sb5.substring(start, end);
                                    StringBuilder movedEntry = new StringBuilder(entry);
                                    // The copy drops the text from ".dload" up to the closing
                                    // quote of that value, for example "a.apk.dload" becomes
                                    // "a.apk".
                                    int dloadPos = movedEntry.indexOf(".dload", 0);
                                    movedEntry.delete(dloadPos, movedEntry.indexOf("\"", dloadPos));
                                    gameId = getAttrValue(entry, "gid");
                                    gameLib = getAttrValue(entry, "glib");
                                    // move the entry back into the app list
                                    appList.insert(appStart, movedEntry);
                                    sb5.delete(start, end);
                                } else {
                                    gameLib = null;
                                    gameId = null;
                                }
                                Log.i("VersionManager", "updateUpgradeAppListFile gameId:" + gameId + ", gLib:" + gameLib);
                                // When the recorded savepath lies outside getSaveDir(), the moved
                                // entry is written with gcid set to "1".
                                if (!savePath.contains(getSaveDir())) {
                                    Map<String, String> map = new HashMap<>();
                                    map.put("gcid", "1");
                                    writeAppListFile(appListPath, editAppList(gameId, gameLib, map, appList).toString());
                                } else {
                                    writeAppListFile(appListPath, appList.toString());
                                }
                                // app_list.config is written first, then the upgrade list without
                                // the moved entry.
                                writeAppListFile(filePath, sb5.toString());
                                return;
                            }
                        }
                    }
                }
                int M = sb5.indexOf("glib=", ("glib=\"" + pkg + "\"").length() + J);
                int N = sb5.indexOf("dstatus=", J);
                String value = String.valueOf(status);
                if (N >= 0 && (N < M || M == -1)) {
                    String str4 = sb5.substring("dstatus=".length() + N + 1, "dstatus=".length() + N + 2);
                    // An existing dstatus is kept only when status is 3, opt is given and the
                    // current digit is not 0.
                    if (opt == null || status != 3 || Integer.parseInt(str4) == 0) {
                        sb5.delete("dstatus=".length() + N + 1, "dstatus=".length() + N + 2);
                        sb5.insert(N + "dstatus=".length() + 1, value);
                    }
                } else {
                    sb5.insert(sb5.indexOf("/>", J), " dstatus=\"" + value + "\" ");
                }
                String str5 = sb5.toString();
                // Writes to a .tmp file and renames it over the config, so a failed write leaves
                // the old file in place. Any existing tmp file is removed first.
                File f = new File(filePathTmp);
                try {
                    if (!f.exists()) {
                        f.getParentFile().mkdirs();
                    } else {
                        f.delete();
                    }
                    f.createNewFile();
                    OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
                    BufferedWriter bw = new BufferedWriter(osw);
                    bw.write(str5);
                    bw.close();
                    File file = new File(filePathTmp);
                    file.renameTo(new File(filePath));
                    // The repository is reloaded only on this path, after the rename.
                    AppRepository.getInstance(mContext).reload();
                } catch (Exception E) {
                    E.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * A non-empty local path is kept. An http or https URL (case-insensitive), an empty path or a
     * null path gives the icon file named after appId.
     */
    public String getIconPath(AppInfo ai) {
        String path = ai.iconPath;
        if (path != null && path.length() != 0 && !path.toLowerCase().startsWith("http")) {
            return path;
        }
        return getResRootPath() + "game_res/3rd/icon/" + ai.appId + ".png";
    }

    /**
     * The arguments are ignored. The result is only the static flagR.
     */
    public boolean isReady(Context context, String pkg) {
        return flagR;
    }

    public AppInfo addLocalPackage(String pkgName, int type) {
        return addLocalPackageOpt(pkgName, type, false);
    }

    /**
     * Builds an AppInfo for an installed package and registers it in the app list unless
     * dont_update and the existence checks prevent it. Any exception, including an unknown
     * package, is caught. A failure before construction returns null, and a failure after it still
     * returns the built AppInfo.
     */
    public AppInfo addLocalPackageOpt(String pkgName, int type, boolean dont_update) {
        Logger.debug("VersionManager", "addLocalPkgToCfg: " + pkgName + ", " + type + ", " + dont_update);

        AppInfo addApp = null;
        boolean isInternalAPK = false;
        //先检查是不是内置版本的
        String path = null;
        try {
            if (isReady(mContext, pkgName)) {
                path = getJarPath(pkgName);
            } else {
                path = ApkUtils.getInstance().getApkPath(pkgName);
                // The inner APK replaces the installed path only when that file exists.
                // isInternalAPK stays true only in that case.
                if (AppConfig.SPECIAL_PACKAGES.contains(pkgName)) {
                    boolean isSupport = InnerApkHelper.isArm32And64(mContext, pkgName, path);
                    Logger.debug("VersionManager", "addLocalPkgToCfg taobao isArm32_64 = " + isSupport);
                    if (isSupport) {
                        String ApkPath = InnerApkHelper.getInnerApkPath(mContext, pkgName);
                        boolean exists = new File(ApkPath).exists();
                        Logger.debug("VersionManager", "addLocalPkgToCfg taobao innerApkPath = " + ApkPath + ", exists = " + exists);
                        if (exists) {
                            path = ApkPath;
                            isInternalAPK = true;
                        }
                    } else {
                        boolean haveSpecialDir = InnerApkHelper.hasSpecialDir(mContext, pkgName);
                        if (haveSpecialDir) {
                            String ApkPath = InnerApkHelper.getInnerApkPath(mContext, pkgName);
                            boolean exists = new File(ApkPath).exists();
                            if (exists) {
                                path = ApkPath;
                                isInternalAPK = true;
                            } else {
                                isInternalAPK = false;
                                Logger.debug("VersionManager", "addLocalPkgToCfg: file not exits");
                            }
                        }
                    }
                }
            }
            Logger.debug("VersionManager", "addLocalPkgToCfg: apkPath = " + path + ", " + pkgName + ", " + type);
            PackageManager PM = mContext.getPackageManager();
            boolean exits;

            PackageInfo pkgInf = PM.getPackageInfo(pkgName, 0);
            if (pkgInf == null) {
                return null;
            }

            String name = pkgInf.applicationInfo.loadLabel(PM).toString();

            String pkg = pkgInf.packageName;
            String version = pkgInf.versionName;
            int code = pkgInf.versionCode;
            Drawable icon = pkgInf.applicationInfo.loadIcon(PM);

            // 构建一个正常的AppInfo实例
            addApp = new AppInfo(String.valueOf((name + pkg).hashCode()), version, "0", name, pkg, 5, 1, 0, 1);
            addApp.versionCode = String.valueOf(code);
            addApp.icon = icon;
            addApp.sourceType = 8;
            addApp.iconPath = getIconPath(addApp);
            addApp.extraInfo = "";
            addApp.description = "";
            addApp.remark = "";
            addApp.progress = 0;
            addApp.hasUpdate = false;
            addApp.size = "0";
            addApp.downloadedSize = 0L;
            addApp.apkPath = path;
            addApp.state = 0;
            addApp.position = 0;
            addApp.isNew = false;
            addApp.extraData = "";
            addApp.extraParams = "";
            addApp.appType = 1;
            addApp.installState = "1";
            addApp.extraObject = null;
            addApp.gameType = type;
            addApp.isInternalApk = isInternalAPK;

            // 更新配置文件

            exits = existsInAppList(pkgName, 5, 0, type, dont_update);
            Logger.debug("VersionManager", "addLocalPkgToCfg: existsInAppList = " + exits);
            if (!exits) {
                // 生成ICON
                Bitmap bpIcon = ApkUtils.drawableToBitmap(addApp.icon);
                try {
                    OutputStream os = new FileOutputStream(addApp.iconPath);
                    // PNG is lossless, so the quality argument of 100 has no effect.
                    bpIcon.compress(Bitmap.CompressFormat.PNG, 100, os);
                    os.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // 生成配置文件
                exits = existsInAppList(pkgName, -1, 0, type, dont_update);
                Logger.debug("VersionManager", "addLocalPkgToCfg: exits = " + exits);
                if (!exits) {
                    addGameToAppList(addApp, dont_update);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return addApp;
    }

    public AppInfo getGame(String pkgName) {
        return getGameWithFlag(pkgName, 0, false);
    }

    public AppInfo getGameByType(String pkgName, int type) {
        return getGameWithFlag(pkgName, type, false);
    }

    public AppInfo getGameWithFlag(String pkgName, int type, boolean flag) {
        return queryGame(pkgName, type, flag, true);
    }

    /**
     * Always passes false as the last argument of findGame.
     */
    public AppInfo queryGame(String pkgName, int type, boolean stat, boolean scanOrUpdate) {
        return findGame(pkgName, type, stat, scanOrUpdate, false);
    }
}
