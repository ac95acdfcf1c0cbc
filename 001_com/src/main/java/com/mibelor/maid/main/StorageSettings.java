package com.mibelor.maid.main;

import com.mibelor.maid.VersionManager;

public class StorageSettings {

    // 外部存储是否使用共享的 .dygameres.apps 目录
    public static boolean isSharedResDir() {
        return VersionManager.useSharedDirName;
    }
}
