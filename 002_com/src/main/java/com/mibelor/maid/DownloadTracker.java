package com.mibelor.maid;

import android.content.Context;
import android.util.Log;

import com.mibelor.maid.main.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadTracker {
    private static final String TAG = "DownloadTracker";

    private static AppInfo downloadingItem;
    private static final List<RecommendItem> recommItems = new ArrayList<>();

    public static synchronized void update(AppInfo item) {
        downloadingItem = item;
    }

    public static synchronized AppInfo getDownloadingItem() {
        return downloadingItem;
    }

    public static List<RecommendItem> getRecommItems() {
        return recommItems;
    }

    /**
     * Market recommendations for an icon slot are ad fills from the market hosts; none fill here.
     */
    public static List<RecommendItem> queryRecommList(Context context, int market, int adType,
                                                      String excludePkgs, int count, boolean refresh) {
        Log.d(TAG, "queryRecommList: market = " + market + ", adType = " + adType + ", exclude = "
                + excludePkgs + ", count = " + count + ", refresh = " + refresh + ": no fill");
        return new ArrayList<>();
    }
}
