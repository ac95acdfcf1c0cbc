package com.mibelor.maid.main;

import java.util.List;

public interface AppListListener {

    void uninstallApp(AppInfo appInfo);

    void addList(List<AppInfo> list);
}
