// Stand-in for the clone engine's app-list interface (a host program, not rebuilt): what PlatSdk asks of the class it loads.
package com.mibelor.maid;

import java.util.Map;

public interface AppListProvider extends IVersionManager, AppDownloadController {

    Map<String, Object> getAppDetails(String scidOrPackageName);

    Map<String, Map> getLocalAppList();

    Map<String, Map> getServerAppList();

    Map<String, Map> getAllAppList();

    boolean downloadApp(String packageName);
}
