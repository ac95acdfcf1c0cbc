// Stand-in for com.android.app.content.avds.FactoryData (private ad aggregator SDK): called members only; no ad platforms are configured.
package com.android.app.content.avds;

import android.content.Context;

import java.util.ArrayList;

public class FactoryData {

    public static ArrayList<Integer> getOrderAdsFactory(boolean all, Context context) {
        return new ArrayList<>();
    }

    public static ArrayList<Integer> getOrderAdsFactory(boolean all, Context context, int adType) {
        return new ArrayList<>();
    }
}
