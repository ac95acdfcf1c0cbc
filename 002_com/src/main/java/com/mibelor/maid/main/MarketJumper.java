package com.mibelor.maid.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class MarketJumper {

    /** Opens the store page of pkg: in Google Play when market is 1, else in any store app. */
    public static void jumpToMarket(Context context, String pkg, int market) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        if (market == 1) {
            intent.setPackage("com.android.vending");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("MarketJumper", "jumpToMarket: no store for " + pkg);
        }
    }
}
