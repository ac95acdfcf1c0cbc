package com.mibelor.maid.main;

import android.content.Context;

public class AbBranchHelper {

    // ab 测试分组，启动时写入 global_config
    public static String getAbBranch(Context context) {
        return context.getSharedPreferences("global_config", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)
                .getString("abTestType", "");
    }
}
