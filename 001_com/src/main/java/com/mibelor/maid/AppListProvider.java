package com.mibelor.maid;

import java.util.Map;

public interface AppListProvider extends IVersionManager, AppDownloadController {

    Map<String, Object> getAppDetails(String scidOrPackageName);

    Map<String, Map> getLocalAppList();

    Map<String, Map> getServerAppList();

    Map<String, Map> getAllAppList();

    boolean downloadApp(String packageName);
}
