package com.mibelor.maid;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.FileLockManager;
import com.galtenor.kxqp.repository.AppRepository;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Map;

public class VersionManager implements IVersionManager {

    public static boolean debugEnabled2 = false;

    public static boolean flagE = false;
    public static boolean flagF = false;

    public static String dlistActionSuffix = ".action.dlist";
    public static int MODE_NORMAL = 1;
    public static int MAX_RETRY_COUNT = 4;
    public static boolean debugMode = false;

    private static Map<String, Boolean> enabledPackages = null;

    private Context mContext;

    /**
     * Rewrites app_list{pluginType}.config from glList. A pluginType of 0 or below writes
     * app_list.config.
     */
    public synchronized void addToAppListFileDirect(List<GameInfo> glList, int pluginType) {
        Logger.log("VersionManager", String.format("VersionManager/addToAppListFileDirect:thread(%s)", java.lang.Thread.currentThread().getName()));
        String filePath = getDefaultRootPath() + "game_res/3rd/config/app_list";
        if (pluginType > 0) {
            filePath = filePath + pluginType;
        }
        filePath = filePath + ".config";
        // Locks the target file path, not the tmp path. The lock is released in finally on every
        // exit.
        FileLockManager.getInstance().lock2(filePath);

        try {
            String tmpConfigPath = getDefaultRootPath() + "game_res/3rd/config/app_list.config.tmp";

            StringBuilder localAppListContent = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\">    </listpack>");
            String path = null;
            String savePath = null;
            for (GameInfo gameInfo : glList) {
                String gpath = null;
                int listIndex = localAppListContent.lastIndexOf("</listpack>");
                // A savePath of length 0 or 1 counts as absent. A savePath outside getDirName()
                // keeps its paths as given, but gpath is emptied.
                if (gameInfo.savePath == null || gameInfo.savePath.length() <= 1 || gameInfo.savePath.contains(this.getDirName())) {
                    // With no usable savePath, ppath, savepath and gpath are all written as empty
                    // strings.
                    if (gameInfo.savePath == null || gameInfo.savePath.length() <= 1) {
                        path = "";
                        savePath = "";
                        gpath = "";
                    } else {
                        if (gameInfo.gameType == 5) {
                            // For type 5 the icon path is built from the save path's root. For
                            // example, savePath "/r/jar/g1.apk.dload", gameLib "g1" and pluginPath
                            // "/p/i.webp" give ppath "/r/icon/g1.webp" and savepath
                            // "/r/jar/g1.jar". savePath must contain "jar/", or substring throws.
                            path = gameInfo.savePath.substring(0, gameInfo.savePath.indexOf("jar/")) + "icon/" + gameInfo.gameLib +
                                    (gameInfo.pluginPath != null && gameInfo.pluginPath.length() > 0 ? gameInfo.pluginPath.substring(gameInfo.pluginPath.lastIndexOf(".")) : ".png");
                            savePath = gameInfo.savePath.replace(".dload", "").replace(".apk", ".jar");
                        } else {
                            path = gameInfo.pluginPath;
                            savePath = gameInfo.savePath;
                        }
                        if (gameInfo.gamePath != null) {
                            gpath = gameInfo.gamePath.replaceAll("&", "&amp;");
                        }

                    }
                } else {
                    path = gameInfo.pluginPath;
                    savePath = gameInfo.savePath;
                    gpath = "";
                }
                String ffhpkg = gameInfo.ffhPkg == null ? "" : gameInfo.ffhPkg;
                String gameName;
                //避免转义两次(处理gamehlper这类游戏名的情况，已有&amp;, 如果再转义就把&amp中的&再转义多次为&amp;amp; )
                if (!gameInfo.gameName.contains("&amp;")) {
                    gameName = gameInfo.gameName.replaceAll("&", "&amp;");
                } else {
                    gameName = gameInfo.gameName;
                }
                String patch = "0";
                String prcNum = "0";

                // Each entry goes just before the closing tag, so entries keep the order of
                // glList. The whole file is rebuilt from glList, dropping entries that were there
                // before.
                localAppListContent.insert(listIndex, "<glist gid=\"" + gameInfo.gameId + "\" "
                        + "gver=\"" + gameInfo.gameVersion + "\" "
                        + "glvl=\"" + gameInfo.gameLevel + "\" "
                        + "gfup=\"" + gameInfo.gameForceUpdate + "\" "
                        + "gname=\"" + gameName + "\" "
                        + "glib=\"" + gameInfo.gameLib + "\" "
                        + "gpath=\"" + gpath + "\" "
                        + "gsize=\"" + gameInfo.gameSize + "\" "
                        + "ppath=\"" + path + "\" "
                        + "gtype=\"" + gameInfo.gameType + "\" "
                        + "gtime=\"" + gameInfo.gameTime + "\" "
                        + "gcid=\"" + gameInfo.gameCid + "\" "
                        + "gnet=\"" + gameInfo.gameNet + "\" "
                        + "gsid=\"" + gameInfo.gameSid + "\" "
                        + "patch=\"" + patch + "\" "
                        + "omd5=\"" + gameInfo.oldMd5 + "\" "
                        + "nmd5=\"" + gameInfo.newMd5 + "\" "
                        + "dmd5=\"" + gameInfo.diffMd5 + "\" "
                        + "flag=\"" + gameInfo.flag + "\" "
                        + "notifytitle=\"" + gameInfo.notifyTitle + "\" "
                        + "notifymsg=\"" + gameInfo.notifyMsg + "\" "
                        + "dstatus=\"" + gameInfo.downloadStatus + "\" "
                        + (gameInfo.tm != null ? "tm=\"" + gameInfo.tm + "\" " : "")
                        + "savepath=\"" + savePath + "\" "
                        + "gprc=\"" + prcNum + "\" "
                        + "ffhpkg=\"" + ffhpkg + "\" "
                        + "adt=\"" + gameInfo.getAdt() + "\" "
                        + "ppath1=\"" + gameInfo.pluginPath1 + "\" "
                        + "/>");
            }

            // Polls every 20 ms until the shared tmp file is gone. The tmp name is always
            // app_list.config.tmp whatever pluginType is, so writers of different lists wait on
            // each other here.
            while (true) {
                File tmpFile = new File(tmpConfigPath);
                if (tmpFile.exists()) {
                    Logger.log("VersionManager", "tmpConfigPath exists");
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }

            File file = new File(tmpConfigPath);
            try {
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                } else {
                    file.delete();
                }
                file.createNewFile();
                OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                BufferedWriter bw = new BufferedWriter(osw);
                bw.write(localAppListContent.toString());
                bw.flush();
                bw.close();
                // Writing to a tmp file and then renaming it over the target means readers see
                // either the old list or the complete new one. The repository is refreshed only
                // after the rename.
                new File(tmpConfigPath).renameTo(new File(filePath));
                AppRepository.getInstance(mContext).refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            FileLockManager.getInstance().release(filePath);
        }
    }

    public synchronized void removeFromAppList(String gameLib, String orignFromPkg) {
        removeFromAppListFile2(gameLib, orignFromPkg, 0);
    }

    /**
     * Removes the entry whose gid attribute equals gameLib, matched as the first attribute of a
     * "<glist" tag. If the file cannot be read or no entry matches, nothing is written.
     */
    public synchronized void removeFromAppListFile2(String gameLib, String orignFromPkg, int pluginType) {
        Logger.log("VersionManager", String.format("VersionManager/removeFromAppListFile:thread(%s)", java.lang.Thread.currentThread().getName()));
        String filePath = getAppListFileName(pluginType);
        String path = getDefaultRootPath() + "game_res/3rd/config/" + filePath;
        String tmpConfigPath = getDefaultRootPath() + "game_res/3rd/config/" + filePath + ".tmp";
        FileLockManager.getInstance().lock2(path);

        try {
            String content = readAppListFile(path);
            if (content == null) {
                return;
            }

            StringBuilder localAppListContent = new StringBuilder(content);
            int index2 = localAppListContent.indexOf("<glist gid=\"" + gameLib + "\"");
            if (index2 < 0) {
                return;
            }

            // The package is dropped from enabledPackages only after a matching entry is found.
            if (orignFromPkg != null) {
                enabledPackages.remove(orignFromPkg);
            }

            int index3 = localAppListContent.indexOf("/>", index2);
            // Deletes from the tag start through the entry's own closing "/>".
            localAppListContent.delete(index2, index3 + 2);
            File file = new File(tmpConfigPath);
            try {
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                } else {
                    file.delete();
                }
                file.createNewFile();
                OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                BufferedWriter bw = new BufferedWriter(osw);
                bw.write(localAppListContent.toString());
                bw.close();
                new File(tmpConfigPath).renameTo(new File(path));
                AppRepository.getInstance(mContext).refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            FileLockManager.getInstance().release(path);
        }

    }

    /**
     * 根据gameLib删除配置文件中对应信息
     */
    public synchronized void removeFromAppListByGid(String gameLib) {
        removeFromAppListFile3(gameLib, 0, false);
    }

    public synchronized void removeFromAppListByGid(String gameLib, boolean isOutlife) {
        removeFromAppListFile3(gameLib, 0, isOutlife);
    }

    /**
     * 根据gameLib删除配置文件中对应信息
     */
    public synchronized void removeFromAppListByGid(String gameLib, int pluginType) {
        removeFromAppListFile3(gameLib, pluginType, false);
    }

    /**
     * Removes the entry whose glib equals gameLib, in the list under the root chosen by isOutlife.
     */
    public synchronized void removeFromAppListFile3(String gameLib, int pluginType, boolean isOutlife) {
        Logger.log("VersionManager", String.format("VersionManager/removeFromAppListFile:thread(%s)", java.lang.Thread.currentThread().getName()));
        String filePath = getAppListFileName(pluginType);
        String path = getRootPath(isOutlife) + "game_res/3rd/config/" + filePath;
        String tmpConfigPath = getRootPath(isOutlife) + "game_res/3rd/config/" + filePath + ".tmp";
        FileLockManager.getInstance().lock2(path);

        try {
            String content = readAppListFile(path);
            if (content == null) {
                return;
            }
            // Unlike removeFromAppListFile2, gameLib leaves enabledPackages before the file is
            // checked for a matching entry.
            if (gameLib != null) {
                enabledPackages.remove(gameLib);
            }

            StringBuilder localAppListContent = new StringBuilder(content);
            int index2 = localAppListContent.indexOf("glib=\"" + gameLib + "\"");
            // Index 0 is excluded as well; the file begins with the XML header, so an attribute
            // cannot sit there.
            if (index2 <= 0) {
                return;
            }
            int index3 = localAppListContent.indexOf("/>", index2);

            // Find the start of the <glist entry that ends at index3
            int index11 = 0;
            while (index11 >= 0 && index11 < localAppListContent.length()) {
                // Each pass either keeps index11 when the first "/>" after it is index3, or moves
                // to the next "<glist". The loop stops at the "<glist" whose entry ends at index3,
                // the entry that holds the matched glib.
                index11 = localAppListContent.indexOf("/>", index11) == index3 ? (index11 == 0 ? localAppListContent.indexOf("<glist", index11) : index11) : localAppListContent.indexOf("<glist", ++index11);
                if (localAppListContent.indexOf("/>", index11) == index3) {
                    break;
                }
            }

            localAppListContent.delete(index11, index3 + 2);
            Logger.log("VersionManager", "removeFromAppListFile() ======= " + gameLib);
            File file = new File(tmpConfigPath);
            try {
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                } else {
                    file.delete();
                }
                file.createNewFile();
                OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                BufferedWriter bw = new BufferedWriter(osw);
                bw.write(localAppListContent.toString());
                bw.close();
                new File(tmpConfigPath).renameTo(new File(path));
                AppRepository.getInstance(mContext).refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            FileLockManager.getInstance().release(path);
        }
    }

    /**
     * The boolean is passed on as checkInnerPlugin, and the user id is fixed at 0.
     */
    public boolean existsInAppList(String orignFromPkg, int businessType, int cid, boolean isOutlife) {
        return existsInAppList(orignFromPkg, businessType, cid, 0, isOutlife);
    }

    public boolean existsInAppList(String orignFromPkg, int businessType, int cid, int userId) {
        return existsInAppList(orignFromPkg, businessType, cid, userId, false);
    }

    /**
     * A negative businessType or cid matches any value. The package name and user id must always
     * match exactly.
     */
    public boolean existsInAppList(String orignFromPkg, int businessType, int cid, int userId, boolean checkInnerPlugin) {
        boolean exists = false;
        List<AppInfo> appList = loadAppList(false, userId, checkInnerPlugin);
        for (AppInfo appInfo : appList) {
            if (!appInfo.packageName.equals(orignFromPkg)) {
                continue;
            }
            if (businessType >= 0 && appInfo.appType != businessType) {
                continue;
            }
            if (cid >= 0 && appInfo.cid != cid) {
                continue;
            }
            if (appInfo.uid != userId) {
                continue;
            }
            exists = true;
            break;
        }
        Logger.log("VersionManager", "existsInAppList packageName = " + orignFromPkg + ", uid = " + userId + ", exists = " + exists);
        return exists;
    }


    public synchronized void updateAppListFile(String gameLib, int status, String filePath) {
        updateAppListFile(gameLib, status, filePath, null);
    }

    /**
     * Updates one entry in app_list.config under the default root, found by gid, and always sets
     * its dstatus to status except in the cases noted below. Statuses other than 5, 3 and 1 change
     * only dstatus.
     */
    public synchronized void updateAppListFile(String gameLib, int status, String filePath, String iconPath) {
        Logger.log("VersionManager", String.format("VersionManager/updateAppListFile:thread(%s)", java.lang.Thread.currentThread().getName()));
        String configPath = getDefaultRootPath() + "game_res/3rd/config/app_list.config";
        String tmpConfigPath = getDefaultRootPath() + "game_res/3rd/config/app_list.config.tmp";
        FileLockManager.getInstance().lock2(configPath);

        try {
            String content = readAppListFile(configPath);
            if (content == null) {
                return;
            }

            StringBuilder sb = new StringBuilder(content);
            int index = sb.indexOf("gid=\"" + gameLib + "\"");
            int len = ("gid=\"" + gameLib + "\"").length();
            if (index >= 0) {
                //若gcid=0,直接退出,不更新配置文件
                {
                    // Takes the gcid value of this entry. If it is "0", the file is left
                    // untouched.
                    int index2 = sb.indexOf("gcid=",index);
                    if(index2 >= 0){
                        int index3 = sb.indexOf("\"",index2)+1;
                        String gcid = sb.substring(index3, sb.indexOf("\"", index3));
                        if(gcid.equals(String.valueOf(0))){
                            return;
                        }
                    }
                }

                int index2 = -1;
                switch (status) {
                    case 5:
                        if (filePath != null) {
                            // 重置tm
                            index2 = sb.indexOf("tm=\"", index);
                            int index3;
                            if (index2 >= 0) {
                                index2 = sb.indexOf("\"", index2);
                                index3 = sb.indexOf("\"", index2 + 1);
                                if (index2 + 1 != index3) {
                                    sb.delete(index2 + 1, index3);    // Remove old tm
                                }
                                sb.insert(index2 + 1, filePath);
                            } else {
                                index3 = sb.indexOf("/>", index);
                                sb.insert(index3, " tm=\"" + filePath + "\" ");
                            }
                            Logger.log("VersionManager", "updateAppListFile DS_INSTALLED: gameId = " + gameLib + ", dstatus = " + status
                                    + ", path = " + filePath + ", index2 = " + index2 + ", index = " + index + ", index3 = " + index3
                                    + ", sb.substring = " + sb.substring(index3 - 20));
                        }

                        //更新gtype
                        index2 = sb.indexOf("gtype", index);
                        if (index2 >= 0) {
                            int index1 = sb.indexOf("\"", index2) + 1;
                            int index3 = sb.indexOf("\"", index1);
                            String gameType = sb.substring(index1, index3);
                            if (String.valueOf(2).equals(gameType) || String.valueOf(4).equals(gameType)) {
                                //do nothing.
                            } else {
                                Logger.log("VersionManager", "gameId = " + gameLib + "  gtype = " + gameType);
                                sb.replace(index1,index3,String.valueOf(2));
                            }
                        }
                        break;

                    case 3:
                        if (filePath !=  null) {
                            //处理插件的源和合并包icon
                            Bitmap b = BitmapFactory.decodeFile(filePath);
                            if (b == null) {
                                //图片无法解码时删除该文件
                                new File(filePath).delete();
                                return;
                            }

                            //处理插件的源包icon
                            index2 = sb.indexOf("ppath=", index);
                            if (index2 >= 0) {
                                int index3 = sb.indexOf("\"", index2) + 1;
                                int index4 = sb.indexOf("\"", index3);
                                sb.delete(index3, index4);
                                sb.insert(index3, filePath);
                            }

                            //处理插件的合并包icon
                            if(!TextUtils.isEmpty(iconPath)){
                                index2 = sb.indexOf("ppath1=", index);
                                if (index2 >= 0) {
                                    int index3 = sb.indexOf("\"", index2) + 1;
                                    int index4 = sb.indexOf("\"", index3);
                                    sb.delete(index3, index4);
                                    sb.insert(index3, iconPath);
                                }
                            }
                        }
                        break;

                    case 1:
                        if (filePath != null) {
                            int index4 = sb.indexOf("savepath", index);
                            if (index4 >= 0) {
                                int index5 = sb.indexOf("gid=", index + 4);
                                // The first "savepath" after index may belong to a later entry. If
                                // it lies past the next "gid=", a new savepath attribute is added
                                // to this entry instead. Searching from index + 4 skips this
                                // entry's own "gid=".
                                if (index4 >= index5 && index5 != -1) {
                                    index2 = sb.indexOf("/>", index);
                                    sb.insert(index2, " savepath=\"" + filePath + "\" ");
                                } else {
                                    int index3 = sb.indexOf("\"", index4) + 1;
                                    index4 = sb.indexOf("\"", index3);
                                    sb.delete(index3, index4);
                                    sb.insert(index3, filePath);
                                }
                            } else {
                                index2 = sb.indexOf("/>", index);
                                sb.insert(index2, " savepath=\"" + filePath + "\" ");
                            }
                        }
                        break;
                }

                int index1 = sb.indexOf("gid=", index + len);
                int index11 = sb.indexOf("dstatus=", index);
                String dstatus = String.valueOf(status);
                // No dstatus before the next entry's "gid=" means this entry has none, so one is
                // inserted before its closing "/>".
                if (index11 < 0 || (index11 >= index1 && index1 != -1)) {
                    index2 = sb.indexOf("/>", index);
                    sb.insert(index2, " dstatus=\"" + dstatus + "\" ");
                } else {
                    // The old dstatus is read and overwritten as one character after the opening
                    // quote, so it is taken to be a single digit. For example, dstatus="3" with
                    // status 5 becomes dstatus="5".
                    String dstatus2 = sb.substring(index11 + "dstatus=".length() + 1, index11 + "dstatus=".length() + 2);
                    // A status 3 icon update with a file path keeps a stored nonzero dstatus.
                    // Every other call overwrites it with status.
                    if (filePath == null || status != 3 || Integer.parseInt(dstatus2) == 0) {
                        sb.delete(index11 + "dstatus=".length() + 1, index11 + "dstatus=".length() + 2);
                        sb.insert(index11 + "dstatus=".length() + 1, dstatus);
                    }
                }

                String cfg = sb.toString();
                File cfgFile = new File(tmpConfigPath);
                try {
                    if (!cfgFile.exists()) {
                        cfgFile.getParentFile().mkdirs();
                    } else {
                        cfgFile.delete();
                    }
                    cfgFile.createNewFile();
                    OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(cfgFile), "UTF-8");
                    BufferedWriter bw = new BufferedWriter(osw);
                    bw.write(cfg);
                    bw.close();
                    new File(tmpConfigPath).renameTo(new File(configPath));
                    AppRepository.getInstance(mContext).refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            FileLockManager.getInstance().release(configPath);
        }
    }

    /**
     * Runs only if the game's .cfg file exists under checkdir. Files are removed by type: type 0
     * removes native resources, other types remove jar and download files.
     */
    public void removeOldVersion(String checkdir, String gameLib, int gameType) {
        if (checkdir == null) {
            return;
        }
        Logger.log("VersionManager", "removeOldVersion checkdir=" + checkdir + " gameLib=" + gameLib + " gameType=" + gameType);
        File oldcfgFile = new File(checkdir + "config/" + gameLib + ".cfg");
        if (oldcfgFile.exists()) {
            oldcfgFile.delete();
            if (gameType == 0) {
                // The shared library is left in place for paths under /data.
                if (!checkdir.startsWith("/data")) {
                    new File(checkdir + "shared/lib" + gameLib + ".so").delete();
                }
                new File(checkdir + "resource/" + gameLib + "resource").delete();
                deleteDirectory(checkdir + "sound/" + gameLib + "sound");
            } else {
                new File(checkdir + "jar/" + gameLib + ".jar").delete();
                new File(checkdir + "downloading/" + gameLib + ".cfg").delete();
                new File(checkdir + "jar/" + gameLib + ".jar.dload").delete();
            }
        }
    }

    /**
     * An empty directory is deleted. A non-empty one has its contents removed recursively but is
     * itself kept. Errors are printed, not thrown.
     */
    private void deleteDirectory(String checkdirPath) {
        try {
            File checkdir = new File(checkdirPath);
            if (checkdir.exists() && checkdir.isDirectory()) {
                File[] files = checkdir.listFiles();
                if (files.length == 0) {
                    checkdir.delete();
                } else {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            deleteDirectory(files[i].getAbsolutePath());
                        }
                        files[i].delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<GameInfo> getAppList(int mode) {
        return queryDlList(mode, 30000, 30000, false);
    }

    public List<GameInfo> getAppList(int mode, int offset, int limit) {
        return queryDlList(mode, offset, limit, false);
    }


}
