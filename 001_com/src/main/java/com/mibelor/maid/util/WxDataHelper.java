package com.mibelor.maid.util;

import android.content.Context;

import com.mibelor.maid.main.SpManager;

public class WxDataHelper {
    private static final String SP_FILE = "inner_app";

    // 记录微信数据归属的应用及空间，uid 小于 0 表示清除
    public static void setDataOwner(Context context, String pkg, int uid) {
        if (uid < 0) {
            SpManager.remove(context, SP_FILE, "wx_data_belong_uid_" + pkg);
            SpManager.remove(context, SP_FILE, "wx_data_belong_pkg");
            return;
        }
        SpManager.putString(context, SP_FILE, "wx_data_belong_pkg", pkg);
        SpManager.putInt(context, SP_FILE, "wx_data_belong_uid_" + pkg, uid);
    }
}
