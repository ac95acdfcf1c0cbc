package com.mibelor.maid;

public class ConfigRecord {
    public int type;
    public String gameId;
    public String gameLib;
    public String gameName;
    public String url;
    public String urlPath;
    public int gameType;
    public int netType;
    public int gnet;
    public String savePath;
    public String cfgPath;
    public long size;
    public String version;
    public String level;
    public String forceUpdate;
    public String icon;
    public String iconUrl;
    public int cid;
    public int downloadType;
    public boolean patch;
    public String omd5;
    public String nmd5;
    public String dmd5;
    public boolean autoDownload;
    public boolean adl;
    public int flag;
    public String notifyTitle;
    public String notifyMsg;
    public int downloadStatus;
    public int downloadProgress;
    public int sortId;
    public int gameTime;
    public int isInstalled;
    public int notExist;

    public ConfigRecord(String gameId, String gameLib, String gameName, String url, int gameType, int netType,
                        String savePath, String cfgPath, long size, String version, String level, String forceUpdate,
                        String iconUrl, int cid, boolean patch, String omd5, String nmd5, String dmd5,
                        boolean autoDownload, int flag, String notifyTitle, String notifyMsg) {
        this(0, gameId, gameLib, gameName, url, gameType, netType, cfgPath, savePath, size, version, level,
                forceUpdate, cid, patch, omd5, nmd5, dmd5, autoDownload, flag, notifyTitle, notifyMsg);
        this.icon = iconUrl;
        this.iconUrl = iconUrl;
    }

    public ConfigRecord(int type, String gameId, String gameLib, String gameName, String url, int gameType,
                        int netType, String cfgPath, String savePath, long size, String version, String level,
                        String forceUpdate, int cid, boolean patch, String omd5, String nmd5, String dmd5,
                        boolean autoDownload, int flag, String notifyTitle, String notifyMsg) {
        this.type = type;
        this.gameId = gameId;
        this.gameLib = gameLib;
        this.gameName = gameName;
        this.url = url;
        this.urlPath = url;
        this.gameType = gameType;
        this.netType = netType;
        this.gnet = netType;
        this.cfgPath = cfgPath;
        this.savePath = savePath;
        this.size = size;
        this.version = version;
        this.level = level;
        this.forceUpdate = forceUpdate;
        this.cid = cid;
        this.patch = patch;
        this.omd5 = omd5;
        this.nmd5 = nmd5;
        this.dmd5 = dmd5;
        this.autoDownload = autoDownload;
        this.adl = autoDownload;
        this.flag = flag;
        this.notifyTitle = notifyTitle;
        this.notifyMsg = notifyMsg;
    }

    public void setGameTime(int gameTime) {
        this.gameTime = gameTime;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setProgress(int progress) {
        this.downloadProgress = progress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }
}
