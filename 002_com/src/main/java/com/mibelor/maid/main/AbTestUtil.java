package com.mibelor.maid.main;

import android.content.Context;

public class AbTestUtil {
    private static final int SPECIAL_BRANCH = 17;
    private static int sBranch = -1;

    public static int getBranch(Context context) {
        sBranch = context.getSharedPreferences("global_config", Context.MODE_PRIVATE).getInt("defDisplayStyle", -1);
        return sBranch;
    }

    public static String getAbTest(Context context) {
        int branch = getBranch(context);
        return context.getSharedPreferences("global_config", Context.MODE_PRIVATE)
                .getString("abTestType", AppUtil.getAbTestType(branch));
    }

    public static String getBranchName(int branch) {
        return AppUtil.getAbTestType(branch);
    }

    public static boolean isSpecialBranch() {
        return sBranch == SPECIAL_BRANCH;
    }
}
