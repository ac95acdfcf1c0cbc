package com.mibelor.maid.util;

import com.mibelor.maid.AppItem;
import com.mibelor.maid.main.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppListConverter {

    public static List<AppItem> convert(ArrayList<AppInfo> apps) {
        List<AppItem> items = new ArrayList<>();
        for (AppInfo app : apps) {
            items.add(new AppItem(app.getGameId(), app.getAppPackageName()));
        }
        return items;
    }
}
