package com.mibelor.maid;

import android.content.Context;

public class UidHelper {

    public static int getMaxUid(Context context) {
        return PlatSdk.getMaxSpaceNum(context);
    }
}
