package com.mibelor.maid.util;

import android.content.Context;

import java.io.File;

public class MultiUserHelper {
    private static final MultiUserHelper INSTANCE = new MultiUserHelper();

    public static MultiUserHelper getInstance() {
        return INSTANCE;
    }

    // 启动前确保该空间的数据目录存在
    public void prepareUser(Context context, int uid) {
        File dir = new File(context.getFilesDir(), "users" + File.separator + uid);
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.debug("MultiUserHelper", "prepareUser: mkdirs failed " + dir);
        }
    }
}
