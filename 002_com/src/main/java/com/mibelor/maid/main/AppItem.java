package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.Bitmap;

public class AppItem {
    public int appType;
    public long fileSize;

    private Context context;
    private String appPackageName;
    private String appName;
    private Bitmap icon;
    private String iconPath;
    private String detail;
    private String type;
    private String subType;
    private String flag;
    private String gameId;
    private String url;
    private int uid;
    private int tag;
    private int downloadStatus;
    private int waitInstall;
    private boolean inAssistant;
    private boolean importFromSdCard;
    private boolean preToList;

    public AppItem(Context context) {
        this.context = context;
    }

    public AppItem(AppItem other) {
        this.appType = other.appType;
        this.fileSize = other.fileSize;
        this.context = other.context;
        this.appPackageName = other.appPackageName;
        this.appName = other.appName;
        this.icon = other.icon;
        this.iconPath = other.iconPath;
        this.detail = other.detail;
        this.type = other.type;
        this.subType = other.subType;
        this.flag = other.flag;
        this.gameId = other.gameId;
        this.url = other.url;
        this.uid = other.uid;
        this.tag = other.tag;
        this.downloadStatus = other.downloadStatus;
        this.waitInstall = other.waitInstall;
        this.inAssistant = other.inAssistant;
        this.importFromSdCard = other.importFromSdCard;
        this.preToList = other.preToList;
    }

    public AppItem(Context context, String appPackageName, String appName, Bitmap icon, String iconPath,
                   String detail, String type, String flag, String gameId, long fileSize) {
        this.context = context;
        this.appPackageName = appPackageName;
        this.appName = appName;
        this.icon = icon;
        this.iconPath = iconPath;
        this.detail = detail;
        this.type = type;
        this.flag = flag;
        this.gameId = gameId;
        this.fileSize = fileSize;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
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

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getTag() {
        return tag;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setWaitInstall(int waitInstall) {
        this.waitInstall = waitInstall;
    }

    public boolean isInAssistant() {
        return inAssistant;
    }

    public void setImportFromSdCard(boolean importFromSdCard) {
        this.importFromSdCard = importFromSdCard;
    }

    public boolean isPreToList() {
        return preToList;
    }

    @Override
    public String toString() {
        return "AppItem{pkg=" + appPackageName + ", name=" + appName + ", uid=" + uid + ", type=" + type
                + ", gameId=" + gameId + ", status=" + downloadStatus + "}";
    }
}
