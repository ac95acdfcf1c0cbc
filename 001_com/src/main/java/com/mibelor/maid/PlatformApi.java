package com.mibelor.maid;

import android.content.Context;

import java.util.Map;

public interface PlatformApi extends IVersionManager, AppDownloadController {

    void sdkInit(Context context);

    void sdkExit();

    boolean startApp(String pkg);

    boolean makeAppCache(String pkg);

    void clearAppData(String pkg);

    void backupAppData(String pkg, String backupDir);

    void restoreAppData(String pkg, String backupFile);

    void clearAppDataByPkgName(String realPkg);

    boolean isVmRunnable(String pkg);

    Map<String, Map> getLocalAppList();

    Map<String, Map> getServerAppList();

    Map<String, Map> getAllAppList();

    boolean downloadApp(String pkg);
}
