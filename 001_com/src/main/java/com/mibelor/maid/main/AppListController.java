package com.mibelor.maid.main;

import android.content.Context;

public class AppListController {
    private final AppDeleteHelper deleteHelper = new AppDeleteHelper();
    private Context context;

    public void setContext(Context context) {
        this.context = context;
        deleteHelper.setContext(context);
    }

    public void removeApp(AppInfo appInfo, boolean isAutoUninstall, String from) {
        deleteHelper.removeAppInternal(context, appInfo, isAutoUninstall, from);
    }
}
