package com.mibelor.maid.main;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class PreloadManager {
    private static final PreloadManager INSTANCE = new PreloadManager();

    private final Set<String> preloaded = new HashSet<>();

    public static PreloadManager getInstance() {
        return INSTANCE;
    }

    // 应用进程是否只是预加载启动（用户尚未真正打开）
    public synchronized boolean checkPreload(Context context, AppInfo info) {
        return preloaded.contains(info.getAppPackageName() + "_" + info.getUid());
    }

    public boolean isPreloaded(Context context, AppInfo info) {
        return checkPreload(context, info);
    }
}
