package com.mibelor.maid.main;

import android.content.Context;

public class AbTestHelper {

    public static String getAbTestGroup(Context context) {
        return AbTestUtil.getAbTest(context);
    }
}
