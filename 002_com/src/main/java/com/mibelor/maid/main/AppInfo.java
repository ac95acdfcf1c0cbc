package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * One row of an app_list config: a cloned or offered app in one space.
 */
public class AppInfo {
    public int appType;
    public int advIconIndex;
    public int count;
    public boolean rename;
    public String path;
    public int cid;
    public boolean withPlugin;
    public long fileSize;
    public String iconPath1;
    public int channelId;
    public int subChannelId;
    public String packageName;

    private Context context;
    private String gameId;
    private String appName;
    private String appPackageName;
    private int uid;
    private String iconPath;
    private Bitmap icon;
    private String savePath;
    private String gameType;
    private long sid;
    private String adt;
    private String adp;
    private String getTime;
    private String proMsg;
    private String proIcon;
    private String flag;
    private String patch;
    private String omd5;
    private String dmd5;
    private String nmd5;
    private String probabity;
    private String tm;
    private String notifymsg;
    private String notifytitle;
    private int downloadStatus;
    private int downloadProgress;
    private long appSize;
    private boolean inAssistant;
    private boolean arm64;
    private boolean ralArm64;
    private boolean importFromSdCard;
    private String belongFfhPkg;
    private int waitInstall;
    private int tag;
    private String index;
    private String type;
    private String subType;
    private String url;
    private int vipRemove;
    private int longClickRemove;
    private long playTime;
    private boolean forceUpdate;
    private boolean safe;
    private boolean isNew;
    private boolean preToList;

    public AppInfo() {
    }

    public AppInfo(Context context) {
        this.context = context;
    }

    public AppInfo(String appPackageName, int uid, String path) {
        this.appPackageName = appPackageName;
        this.uid = uid;
        this.path = path;
    }

    public AppInfo(Context context, String appPackageName, String appName, Bitmap icon, String iconPath,
                   String savePath, String flag, String gameType, String gameId, long sid) {
        this(context, appPackageName, appName, icon, iconPath, savePath, flag, gameType, gameId, sid,
                null, null, null, null, null);
    }

    public AppInfo(Context context, String appPackageName, String appName, Bitmap icon, String iconPath,
                   String savePath, String flag, String gameType, String gameId, long sid,
                   String adt, String adp, String getTime, String proMsg, String proIcon) {
        this.context = context;
        this.appPackageName = appPackageName;
        this.appName = appName;
        this.icon = icon;
        this.iconPath = iconPath;
        this.savePath = savePath;
        this.path = savePath;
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

    public AppInfo(AppInfo other) {
        this.appType = other.appType;
        this.advIconIndex = other.advIconIndex;
        this.count = other.count;
        this.rename = other.rename;
        this.path = other.path;
        this.cid = other.cid;
        this.withPlugin = other.withPlugin;
        this.fileSize = other.fileSize;
        this.iconPath1 = other.iconPath1;
        this.channelId = other.channelId;
        this.subChannelId = other.subChannelId;
        this.packageName = other.packageName;
        this.context = other.context;
        this.gameId = other.gameId;
        this.appName = other.appName;
        this.appPackageName = other.appPackageName;
        this.uid = other.uid;
        this.iconPath = other.iconPath;
        this.icon = other.icon;
        this.savePath = other.savePath;
        this.gameType = other.gameType;
        this.sid = other.sid;
        this.adt = other.adt;
        this.adp = other.adp;
        this.getTime = other.getTime;
        this.proMsg = other.proMsg;
        this.proIcon = other.proIcon;
        this.flag = other.flag;
        this.patch = other.patch;
        this.omd5 = other.omd5;
        this.dmd5 = other.dmd5;
        this.nmd5 = other.nmd5;
        this.probabity = other.probabity;
        this.tm = other.tm;
        this.notifymsg = other.notifymsg;
        this.notifytitle = other.notifytitle;
        this.downloadStatus = other.downloadStatus;
        this.downloadProgress = other.downloadProgress;
        this.appSize = other.appSize;
        this.inAssistant = other.inAssistant;
        this.arm64 = other.arm64;
        this.ralArm64 = other.ralArm64;
        this.importFromSdCard = other.importFromSdCard;
        this.belongFfhPkg = other.belongFfhPkg;
        this.waitInstall = other.waitInstall;
        this.tag = other.tag;
        this.index = other.index;
        this.type = other.type;
        this.subType = other.subType;
        this.url = other.url;
        this.vipRemove = other.vipRemove;
        this.longClickRemove = other.longClickRemove;
        this.playTime = other.playTime;
        this.forceUpdate = other.forceUpdate;
        this.safe = other.safe;
        this.isNew = other.isNew;
        this.preToList = other.preToList;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getAppIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public Bitmap getAppIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public String getAdt() {
        return adt;
    }

    public void setAdt(String adt) {
        this.adt = adt;
    }

    public String getAdp() {
        return adp;
    }

    public String getFlag() {
        return flag;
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

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public boolean isInAssistant() {
        return inAssistant;
    }

    public void setInAssistant(boolean inAssistant) {
        this.inAssistant = inAssistant;
    }

    public boolean isArm64() {
        return arm64;
    }

    public void setArm64(boolean arm64) {
        this.arm64 = arm64;
    }

    public boolean isRalArm64() {
        return ralArm64;
    }

    public void setRalArm64(boolean ralArm64) {
        this.ralArm64 = ralArm64;
    }

    public boolean isImportFromSdCard() {
        return importFromSdCard;
    }

    public void setImportFromSdCard(boolean importFromSdCard) {
        this.importFromSdCard = importFromSdCard;
    }

    public String getBelongFfhPkg() {
        return belongFfhPkg;
    }

    public void setBelongFfhPkg(String belongFfhPkg) {
        this.belongFfhPkg = belongFfhPkg;
    }

    public int getWaitInstall() {
        return waitInstall;
    }

    public void setWaitInstall(int waitInstall) {
        this.waitInstall = waitInstall;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVipRemove(int vipRemove) {
        this.vipRemove = vipRemove;
    }

    public void setLongClickRemove(int longClickRemove) {
        this.longClickRemove = longClickRemove;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getGameType() {
        return gameType;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public boolean getSafe() {
        return safe;
    }

    public void setSafe(boolean safe) {
        this.safe = safe;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isPreToList() {
        return preToList;
    }

    public void setPreToList(boolean preToList) {
        this.preToList = preToList;
    }

    @Override
    public String toString() {
        return "AppInfo{gameId=" + gameId + ", name=" + appName + ", pkg=" + appPackageName + ", uid=" + uid
                + ", gameType=" + gameType + ", type=" + type + ", downloadStatus=" + downloadStatus
                + ", savePath=" + savePath + ", path=" + path + ", flag=" + flag + ", adt=" + adt
                + ", inAssistant=" + inAssistant + ", arm64=" + arm64 + ", safe=" + safe
                + ", importFromSdCard=" + importFromSdCard + ", count=" + count + "}";
    }
}
