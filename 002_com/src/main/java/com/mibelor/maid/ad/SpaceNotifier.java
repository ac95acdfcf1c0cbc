package com.mibelor.maid.ad;

import android.content.Context;
import android.content.Intent;

public class SpaceNotifier {
    private static final SpaceNotifier INSTANCE = new SpaceNotifier();

    public static SpaceNotifier getInstance() {
        return INSTANCE;
    }

    /** Tells the app's own components that the apps of space uid changed. */
    public void notifySpace(Context context, int uid) {
        Intent intent = new Intent(context.getPackageName() + ".action.space.changed");
        intent.setPackage(context.getPackageName());
        intent.putExtra("uid", uid);
        context.sendBroadcast(intent);
    }
}
