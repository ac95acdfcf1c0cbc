package com.mibelor.maid.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * One row of an app_list config: a cloned or offered app in one space.
 */
public class AppInfo {
    public int count;
    public String iconPath1;

    private final Context context;
    private final String appPackageName;
    private final String appName;
    private final Bitmap appIcon;
    private final String iconPath;
    private final String savePath;
    private final String flag;
    private final String gameType;
    private final String gameId;
    private final long sid;
    private final String adt;
    private final String adp;
    private final String getTime;
    private final String proMsg;
    private final String proIcon;

    private String path;
    private String url;
    private String patch;
    private String omd5;
    private String dmd5;
    private String nmd5;
    private String probabity;
    private String tm;
    private String notifymsg;
    private String notifytitle;
    private String belongFfhPkg;
    private int uid;
    private int cid;
    private int playTime;
    private int downloadStatus;
    private int downloadProgress;
    private int appSize;
    private boolean forceUpdate;
    private boolean importFromSdCard;
    private boolean inAssistant;
    private boolean arm64;
    private boolean safe;
    private boolean isNew;

    public AppInfo(Context context, String appPackageName, String appName, Bitmap appIcon, String iconPath,
                   String savePath, String flag, String gameType, String gameId, long sid) {
        this(context, appPackageName, appName, appIcon, iconPath, savePath, flag, gameType, gameId, sid,
                null, null, null, null, null);
    }

    public AppInfo(Context context, String appPackageName, String appName, Bitmap appIcon, String iconPath,
                   String savePath, String flag, String gameType, String gameId, long sid,
                   String adt, String adp, String getTime, String proMsg, String proIcon) {
        this.context = context;
        this.appPackageName = appPackageName;
        this.appName = appName;
        this.appIcon = appIcon;
        this.iconPath = iconPath;
        this.savePath = savePath;
        this.flag = flag;
        this.gameType = gameType;
        this.gameId = gameId;
        this.sid = sid;
        this.adt = adt;
        this.adp = adp;
        this.getTime = getTime;
        this.proMsg = proMsg;
        this.proIcon = proIcon;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameType() {
        return gameType;
    }

    public String getAdt() {
        return adt;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPatch(String patch) {
        this.patch = patch;
    }

    public void setOmd5(String omd5) {
        this.omd5 = omd5;
    }

    public void setDmd5(String dmd5) {
        this.dmd5 = dmd5;
    }

    public void setNmd5(String nmd5) {
        this.nmd5 = nmd5;
    }

    public void setProbabity(String probabity) {
        this.probabity = probabity;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public void setNotifymsg(String notifymsg) {
        this.notifymsg = notifymsg;
    }

    public void setNotifytitle(String notifytitle) {
        this.notifytitle = notifytitle;
    }

    public void setBelongFfhPkg(String belongFfhPkg) {
        this.belongFfhPkg = belongFfhPkg;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setAppSize(int appSize) {
        this.appSize = appSize;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setImportFromSdCard(boolean importFromSdCard) {
        this.importFromSdCard = importFromSdCard;
    }

    public void setInAssistant(boolean inAssistant) {
        this.inAssistant = inAssistant;
    }

    public void setArm64(boolean arm64) {
        this.arm64 = arm64;
    }

    public void setSafe(boolean safe) {
        this.safe = safe;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    @Override
    public String toString() {
        return "AppInfo{pkg='" + appPackageName + "', name='" + appName + "', gameId='" + gameId
                + "', gameType='" + gameType + "', uid=" + uid + ", downloadStatus=" + downloadStatus
                + ", savePath='" + savePath + "', path='" + path + "', flag='" + flag + "', adt='" + adt
                + "', arm64=" + arm64 + ", safe=" + safe + ", importFromSdCard=" + importFromSdCard
                + ", inAssistant=" + inAssistant + ", count=" + count + '}';
    }
}
