package com.mibelor.maid.util;

import android.content.Context;

import java.io.File;

public class CacheHelper {
    private static final CacheHelper INSTANCE = new CacheHelper();

    public static CacheHelper getInstance() {
        return INSTANCE;
    }

    public void clearUserCache(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            FileUtil.delete(file);
        }
    }
}
