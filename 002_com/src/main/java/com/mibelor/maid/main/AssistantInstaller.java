package com.mibelor.maid.main;

import java.util.HashSet;
import java.util.Set;

public class AssistantInstaller {

    private static final Set<String> inProgress = new HashSet<>();
    private static final Set<String> reInstallInBack = new HashSet<>();

    public static synchronized boolean isInAssistantProgress(String pkg, int uid) {
        return inProgress.contains(pkg + "_" + uid);
    }

    public static synchronized boolean isReInstallInBack(String pkg) {
        return reInstallInBack.contains(pkg);
    }
}
