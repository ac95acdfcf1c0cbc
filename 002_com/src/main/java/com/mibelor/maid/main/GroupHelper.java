package com.mibelor.maid.main;

import android.content.Context;

public class GroupHelper {

    public static int getGroup(Context context) {
        return AbTestUtil.getBranch(context);
    }

    public static String getGroupName(int group) {
        return AbTestUtil.getBranchName(group);
    }
}
