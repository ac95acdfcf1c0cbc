package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.Bitmap;

public class AppInfo {
    public int appType;
    public int advIconIndex;
    public int count;
    public boolean rename;
    public String path;
    public int cid;
    public boolean withPlugin;

    private Context context;
    private String gameId;
    private String appName;
    private String appPackageName;
    private int uid;
    private String iconPath;
    private Bitmap icon;
    private String adt;
    private String adp;
    private String flag;
    private int downloadStatus;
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
    private String gameType;
    private long playTime;
    private boolean forceUpdate;
    private boolean safe;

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

    public int getUid() {
        return uid;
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

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public long getAppSize() {
        return appSize;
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

    public boolean isRalArm64() {
        return ralArm64;
    }

    public void setRalArm64(boolean ralArm64) {
        this.ralArm64 = ralArm64;
    }

    public boolean isImportFromSdCard() {
        return importFromSdCard;
    }

    public String getBelongFfhPkg() {
        return belongFfhPkg;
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

    public void setType(String type) {
        this.type = type;
    }

    public void setSubType(String subType) {
        this.subType = subType;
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

    public String getGameType() {
        return gameType;
    }

    public long getPlayTime() {
        return playTime;
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }

    public boolean getSafe() {
        return safe;
    }

    @Override
    public String toString() {
        return "AppInfo{gameId=" + gameId + ", name=" + appName + ", pkg=" + appPackageName + ", uid=" + uid
                + ", path=" + path + ", adt=" + adt + ", inAssistant=" + inAssistant + ", arm64=" + arm64 + "}";
    }
}
