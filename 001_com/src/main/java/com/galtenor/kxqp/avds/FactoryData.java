package com.galtenor.kxqp.avds;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

public class FactoryData {

    public static ArrayList<Integer> getOrderAdsFactory(boolean all, Context context, int adType) {
        return new ArrayList<>();
    }

    public static ArrayList<Map<String, String>> getFactoryDataOld(Context context) {
        return new ArrayList<>();
    }
}
