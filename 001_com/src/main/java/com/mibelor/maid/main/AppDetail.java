package com.mibelor.maid.main;

import android.content.Context;

public class AppDetail {
    public final Context context;
    public String gameLib;
    public String gameName;
    public String url;
    public String iconPath;
    public String savePath;
    public String flag;
    public String gameType;
    public String gameId;
    public long category;
    public int playTime;
    public int downloadStatus;
    public int downloadProgress;
    public boolean safe;
    public String belongFfhPkg;
    public int uid;
    public int appType;
    public boolean arm64;
    public boolean importFromSdCard;

    public AppDetail(Context context, String gameLib, String gameName, String url, String iconPath, String savePath,
                     String flag, String gameType, String gameId, long category) {
        this.context = context;
        this.gameLib = gameLib;
        this.gameName = gameName;
        this.url = url;
        this.iconPath = iconPath;
        this.savePath = savePath;
        this.flag = flag;
        this.gameType = gameType;
        this.gameId = gameId;
        this.category = category;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setSafe(boolean safe) {
        this.safe = safe;
    }

    public void setBelongFfhPkg(String belongFfhPkg) {
        this.belongFfhPkg = belongFfhPkg;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setArm64(boolean arm64) {
        this.arm64 = arm64;
    }

    public void setImportFromSdCard(boolean importFromSdCard) {
        this.importFromSdCard = importFromSdCard;
    }
}
