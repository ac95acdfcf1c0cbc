package com.mibelor.maid.main;

import android.content.Context;

public class StatisticsFactory {

    public static AdStatistics create() {
        return new StatisticsBySp();
    }

    public static AdStatistics create(String name, String iconPrefsName, Context context) {
        return new StatisticsBySp(name, iconPrefsName, context);
    }
}
