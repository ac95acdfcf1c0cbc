package com.mibelor.maid;

public class AppItem {
    private final String gameId;
    private final String appPackageName;

    public AppItem(String gameId, String appPackageName) {
        this.gameId = gameId;
        this.appPackageName = appPackageName;
    }

    public String getGameId() {
        return gameId;
    }

    public String getAppPackageName() {
        return appPackageName;
    }
}
