package com.mibelor.maid.ad;

import android.content.Context;
import android.content.pm.PackageManager;

public class OldManChecker {
    private static final OldManChecker INSTANCE = new OldManChecker();

    public static OldManChecker getInstance() {
        return INSTANCE;
    }

    // 老用户（安装时间超过新用户保护期）才展示广告；保护期小时数由服务端配置写入 global_config
    public boolean checkOldMan(Context context) {
        int protectHours = context.getSharedPreferences("global_config", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)
                .getInt("new_user_protect_hours", 0);
        if (protectHours <= 0) {
            return true;
        }
        long firstInstallTime;
        try {
            firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
        return System.currentTimeMillis() - firstInstallTime >= protectHours * 60L * 60 * 1000;
    }
}
