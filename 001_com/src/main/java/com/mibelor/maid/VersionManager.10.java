package com.mibelor.maid;
import android.content.Context;
import android.content.Intent;
import android.util.Xml;
import com.mibelor.maid.main.Logger;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VersionManager implements IVersionManager {
    public static boolean isChecking = false;
    public static boolean isUpdating = false;
    public static boolean isLoading = false;
    public static int mode = 1;
    private Context context;
    private String savedValue;

    public List<AppInfo> parseUpgradeList(boolean bCached, String rawUpgradeList) {
        ByteArrayInputStream bais = null;
        XmlPullParser pullParser = null;
        int eventType = -1;
        String gid = null;
        String gname = null;
        String gpath = null;
        String gsize = null;
        String gnet = null;
        String gvername = null;
        String gcate = null;
        String gcid = null;
        String glib = null;
        String gtype = null;
        String glvl = null;
        String ppath = null;
        String notifytitle = null;
        String notifymsg = null;
        String omd5 = null;
        String nmd5 = null;
        String dmd5 = null;
        String savepath = null;
        String gver = null;
        String gfup = null;
        String flag = null;
        String dstatus = null;

        List<AppInfo> au = new ArrayList<AppInfo>();

        String ca = getDefaultRootPath() + "game_res/3rd/config/upgrade_list.config";
        String content = rawUpgradeList == null ? readFileText(ca) : rawUpgradeList;
        if (null == content || content.length() == 0) {
            // If the upgrade list file does not exist, directly return.
            return au;
        }
        List<AppInfo> ais = getApps(false);
        if (content == null || content.trim().equals("")) {
            return au;
        }
        bais = new ByteArrayInputStream(content.getBytes());
        pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(bais,"UTF-8");
            eventType = pullParser.getEventType();
            AppInfo app = null;
            while (true) {
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        String tag = "glist";
                        if (pullParser.getName().equalsIgnoreCase(tag)) {
                            gid = pullParser.getAttributeValue(null, "gid");
                            glib = pullParser.getAttributeValue(null, "glib");
                            gname = pullParser.getAttributeValue(null, "gname");
                            gpath = pullParser.getAttributeValue(null, "gpath");
                            if (gpath != null) {
                                gpath = gpath.replaceAll("&amp;", "&");
                            }
                            gtype = pullParser.getAttributeValue(null, "gtype");
                            if (gtype == null || gtype.length() == 0 || gtype.equals("0")) {
                                gtype = "1";
                            }
                            for (int i = 0; i < ais.size(); i++) {
                                AppInfo ai = ais.get(i);
                                if (ai.appId.equals(gid) || ai.packageName.equals(glib)) {
                                    gtype = String.valueOf(ai.type);
                                    if (gtype.equals("2") || gtype.equals("4")) {
                                        break;
                                    }
                                }
                            }
                            if (bCached && gtype.equals("1")) {
                                break;
                            }
                            gnet = pullParser.getAttributeValue(null, "gnet");
                            gsize = pullParser.getAttributeValue(null, "gsize");
                            gver = pullParser.getAttributeValue(null, "gver");
                            gvername = pullParser.getAttributeValue(null, "gvername");
                            gcate = pullParser.getAttributeValue(null, "gcate");
                            glvl = pullParser.getAttributeValue(null, "glvl");
                            gfup = pullParser.getAttributeValue(null, "gfup");
                            savepath = pullParser.getAttributeValue(null, "savepath");
                            ppath = pullParser.getAttributeValue(null, "ppath");
                            gcid = pullParser.getAttributeValue(null, "gcid");
                            omd5 = pullParser.getAttributeValue(null, "omd5");
                            nmd5 = pullParser.getAttributeValue(null, "nmd5");
                            dmd5 = pullParser.getAttributeValue(null, "dmd5");
                            notifytitle = pullParser.getAttributeValue(null, "notifytitle");
                            notifymsg = pullParser.getAttributeValue(null, "notifymsg");
                            flag = pullParser.getAttributeValue(null, "flag");
                            dstatus = pullParser.getAttributeValue(null, "dstatus");
                            if (null == dstatus) {
                                dstatus = "0";
                            } else if (dstatus.length() == 0) {
                                dstatus = "0";
                            }
                            String gsid = pullParser.getAttributeValue(null, "gsid");
                            String gtime = pullParser.getAttributeValue(null, "gtime");
                            String dtimes = pullParser.getAttributeValue(null, "dtimes");
                            String gtm = pullParser.getAttributeValue(null, "tm");
                            LanguageUtil.getLanguage().equals("zh");
                            GameInfo lcfg = null;
                            String appid = gid;
                            // Entries without an id are skipped.
                            if (appid == null) {
                                break;
                            }
                            lcfg = collectPartialDownloads().get(appid);
                            // If the partial download already exists.
                            if (lcfg != null) {
                                Logger.log("VersionManager","savePath=" + savepath + ", partial.savePath=" + (lcfg.savePath));
                            }
                            if (lcfg != null) {
                                File part = new File(lcfg.savePath);
                                // If there is data downloaded, check the free and occupied space.
                                if (part.exists()) {
                                    // If the dmd5 for local and net are not the same, clear the local data.
                                    if ((lcfg.downloadMd5 != null)
                                            && (lcfg.downloadMd5.length() > 0)
                                            && (dmd5 != null)
                                            && (dmd5.length() > 0)
                                            && !(lcfg.downloadMd5.equals(dmd5))) {
                                        new File(lcfg.configPath).delete();
                                        part.delete();
                                    } else {
                                        // Start to determine the available space of local system.
                                        File freeSpaceRecord = part;
                                        long left = ApkUtils.getFreeSpace(freeSpaceRecord.getParentFile());
                                        long down = freeSpaceRecord.length();
                                        long spaceRequired = Long.parseLong(gsize);
                                        if (spaceRequired < (left + down)) {
                                            Logger.log("VersionManager","left=" + left
                                                            + ", downloaded=" + down
                                                            + ", size=" + gsize);
                                            lcfg.savePath.indexOf("game_res/");
                                        }
                                    }
                                }
                            }

                            boolean installedApplication = false;
                            if (savepath != null) {
                                try {
                                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(glib);
                                    if ((gtype.equals("2") || gtype.equals("4"))
                                            && (null == launchIntent)
                                            && !(new File(savepath).exists())) {
                                        updateUpgradeAppList(glib, 1, 0, null);
                                        installedApplication = true;
                                    }
                                } catch (Exception e) {

                                }
                            }

                            String savePath = savepath;

                            String dconf;
                            if (savepath == null || savepath.length() == 0) {
                                String rootPath = getCachePath();
                                dconf = rootPath
                                        + "game_res/3rd/downloading/"
                                        + glib + ".cfg";
                                String savfname = glib + ".jar.dload";
                                savePath = (rootPath + "game_res/3rd/upgrade/jar/" + savfname);
                            } else {
                                if (!savePath.endsWith(".dload")) {
                                    savePath = (savePath + ".dload");
                                }
                                // The location of config file to record the downloading information is defined here.
                                String suffix = ".jar";
                                suffix = suffix.substring(1);
                                int pl = savePath.indexOf("/" + suffix + "/");
                                if (pl >= 0) {
                                    String dir = savePath.substring(0, pl) + "/downloading";
                                    dconf = dir + "/" + glib + ".cfg";
                                } else {
                                    String dir = ca.substring(0, ca.indexOf("/config/")) + "/downloading";
                                    dconf = dir + "/" + glib + ".cfg";
                                }
                            }

                            if (ppath == null) {
                                for (int i = 0; i < ais.size(); i++) {
                                    AppInfo ai = ais.get(i);
                                    if (ai.appId.equals(gid)) {
                                        ppath = ai.patchPath;
                                        break;
                                    }
                                }
                            }
                            if (ppath != null && ppath.length() != 0) {
                                ppath.toLowerCase().startsWith("http");
                            }

                            app = new AppInfo(gid, glib, gname, gpath,
                                    Integer.parseInt(gtype), Integer.parseInt(gnet), savePath, dconf, Long
                                    .parseLong(gsize), gver, glvl, gfup, ppath, Integer
                                    .parseInt(gcid), false,
                                    omd5, nmd5, dmd5, false, Integer.parseInt(flag), notifytitle, notifymsg);
                            app.serverId = Integer.parseInt(gsid);
                            app.gameTime = Integer.parseInt(gtime);
                            app.versionName = gvername;
                            app.category = gcate;
                            app.downloadStatus = Integer.parseInt(dstatus);
                            try {
                                app.downloadTimes = Integer.parseInt(dtimes);
                            } catch (Exception e) {
                                app.downloadTimes = 0;
                            }
                            app.timeMark = gtm;
                            if (!installedApplication && app.updateFlag == 1) {
                                au.add(app);
                            }
                        }
                    }
                    break;
                }
                eventType = pullParser.next();
            }
            bais.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return au;
    }

    public synchronized String readFileText(String path) {
        File f = new File(path);
        String result = "";
        if (f.exists()) {
            InputStreamReader isr = null;
            BufferedReader br = null;
            String line = "";
            try {
                isr = new InputStreamReader(new FileInputStream(f), "UTF-8");
                br = new BufferedReader(isr);
                while ((line = br.readLine()) != null) {
                    result = result + line;
                }
                isr.close();
            } catch (Exception e) {
                Logger.log("VersionManager","getUpgradeListFileContent: Exception = " + result);
                e.printStackTrace();
            }
        }
        return result.length() == 0 ? null : result;
    }
}
