// Stand-in for com.android.app.content.avds.InitFactory (private ad aggregator SDK): called members only; serves no ads.
package com.android.app.content.avds;

import android.content.Context;

public class InitFactory {
    public static int b_total = 0;
    public static int failedMaxCount = 3;

    public static String getPref(String prefix, int position) {
        return prefix + position;
    }

    public static AvdsFactory initAdFactory(Context context, int adSource) {
        return new AvdsFactory(context, adSource);
    }
}
