package com.mibelor.maid;

import android.graphics.drawable.Drawable;

public class GameInfo {
    public String gameId;
    public String appId;
    public String gameLib;
    public String libName;
    public String packageName;
    public String gameName;
    public String name;
    public String url;
    public String gamePath;
    public int gameType;
    public int type;
    public int netType;
    public int gameNet;
    public String savePath;
    public String path;
    public String apkPath;
    public String cfgPath;
    public String configPath;
    public String configName;
    public String listKey;
    public long size;
    public long gameSize;
    public long fileLength;
    public long downloadedSize;
    public String version;
    public String gameVersion;
    public String subVersion;
    public String versionCode;
    public String versionName;
    public String level;
    public String gameLevel;
    public String forceUpdate;
    public String gameForceUpdate;
    public String upgradeFlag;
    public int updateFlag;
    public Drawable icon;
    public String iconPath;
    public String pluginPath;
    public String ppath;
    public String ppath1;
    public String pluginPath1;
    public String iconUrl;
    public int cid;
    public int channelId;
    public int gameCid;
    public int sid;
    public int gameSid;
    public int serverId;
    public boolean patch;
    public String omd5;
    public String oldMd5;
    public String md5;
    public String nmd5;
    public String newMd5;
    public String dmd5;
    public String diffMd5;
    public String downloadMd5;
    public boolean autoDownload;
    public int flag;
    public String notifyTitle;
    public String notifyMsg;
    public String adt;
    public String adp;
    public String geTime;
    public String promsg;
    public String proic;
    public String tm;
    public String statusTime;
    public String timeMark;
    public int time;
    public int gameTime;
    public int downloadStatus;
    public int downloadState;
    public int downloadProgress;
    public int downloadTimes;
    public int downloadCount;
    public int launchCount;
    public int progress;
    public int installState;
    public int updateState;
    public int status;
    public int state;
    public int appType;
    public int listType;
    public int sourceType;
    public int position;
    public int sortOrder;
    public int price;
    public int uid;
    public int userId;
    public int fromMode;
    public boolean importFromSdCard;
    public boolean isSelected;
    public boolean isUpdate;
    public boolean hasUpdate;
    public boolean isNew;
    public boolean isInternalApk;
    public boolean useInnerApk;
    public String ffhPkg;
    public String ffhPackage;
    public String category;
    public String description;
    public String downloadUrl;
    public String tags;
    public String mode;
    public String enabled;
    public String remark;
    public String extra;
    public String extraInfo;
    public String extraData;
    public String extraParams;
    public Object extraObject;
    public Object attachment;
    private String sortKey;

    public GameInfo() {
    }

    public GameInfo(String gameId, String version, String level, String gameName, String gameLib,
                    int gameType, int netType, int cid, int flag) {
        this.gameId = gameId;
        this.appId = gameId;
        this.version = version;
        this.gameVersion = version;
        this.level = level;
        this.gameLevel = level;
        this.gameName = gameName;
        this.name = gameName;
        this.gameLib = gameLib;
        this.libName = gameLib;
        this.packageName = gameLib;
        this.gameType = gameType;
        this.type = gameType;
        this.netType = netType;
        this.gameNet = netType;
        this.cid = cid;
        this.channelId = cid;
        this.gameCid = cid;
        this.flag = flag;
    }

    public GameInfo(String gameId, String gameLib, String gameName, String url, int gameType, int netType,
                    String savePath, String cfgPath, long size, String version, String level, String forceUpdate,
                    String iconPath, int cid, boolean patch, String omd5, String nmd5, String dmd5,
                    boolean autoDownload, int flag, String notifyTitle, String notifyMsg) {
        this(gameId, version, level, gameName, gameLib, gameType, netType, cid, flag);
        this.url = url;
        this.gamePath = url;
        this.savePath = savePath;
        this.path = savePath;
        this.cfgPath = cfgPath;
        this.configPath = cfgPath;
        this.size = size;
        this.gameSize = size;
        this.forceUpdate = forceUpdate;
        this.gameForceUpdate = forceUpdate;
        this.upgradeFlag = forceUpdate;
        this.updateFlag = "1".equals(forceUpdate) ? 1 : 0;
        this.iconPath = iconPath;
        this.pluginPath = iconPath;
        this.ppath = iconPath;
        this.patch = patch;
        this.omd5 = omd5;
        this.oldMd5 = omd5;
        this.md5 = omd5;
        this.nmd5 = nmd5;
        this.newMd5 = nmd5;
        this.dmd5 = dmd5;
        this.diffMd5 = dmd5;
        this.downloadMd5 = dmd5;
        this.autoDownload = autoDownload;
        this.notifyTitle = notifyTitle;
        this.notifyMsg = notifyMsg;
    }

    public GameInfo(String gameId, String gameLib, String gameName, String url, int gameType, int netType,
                    String savePath, String cfgPath, long size, String version, String level, String forceUpdate,
                    String iconPath, int cid, boolean patch, String omd5, String nmd5, String dmd5,
                    boolean autoDownload, int flag, String notifyTitle, String notifyMsg,
                    String adt, String adp, String getime, String promsg, String proic) {
        this(gameId, gameLib, gameName, url, gameType, netType, savePath, cfgPath, size, version, level,
                forceUpdate, iconPath, cid, patch, omd5, nmd5, dmd5, autoDownload, flag, notifyTitle, notifyMsg);
        this.adt = adt;
        this.adp = adp;
        this.geTime = getime;
        this.promsg = promsg;
        this.proic = proic;
    }

    public String getName() {
        return name;
    }

    public String getAdt() {
        return adt;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setFirstLetter(String firstLetter) {
        this.sortKey = firstLetter;
    }
}
