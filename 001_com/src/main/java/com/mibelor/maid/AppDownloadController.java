package com.mibelor.maid;

public interface AppDownloadController {

    boolean downloadAppIcon(String gameId);

    void removeApp(String gameId);

    void useCustomizedDownloadNotify(boolean useCustomizedNotification);

    void stopDownloadingApp(String gameId);
}
