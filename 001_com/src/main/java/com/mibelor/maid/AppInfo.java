package com.mibelor.maid;

public class AppInfo extends GameInfo {

    public AppInfo(String gameId, String version, String level, String gameName, String gameLib,
                   int gameType, int netType, int cid, int flag) {
        super(gameId, version, level, gameName, gameLib, gameType, netType, cid, flag);
    }

    public AppInfo(String gameId, String gameLib, String gameName, String url, int gameType, int netType,
                   String savePath, String cfgPath, long size, String version, String level, String forceUpdate,
                   String iconPath, int cid, boolean patch, String omd5, String nmd5, String dmd5,
                   boolean autoDownload, int flag, String notifyTitle, String notifyMsg) {
        super(gameId, gameLib, gameName, url, gameType, netType, savePath, cfgPath, size, version, level,
                forceUpdate, iconPath, cid, patch, omd5, nmd5, dmd5, autoDownload, flag, notifyTitle, notifyMsg);
    }
}
