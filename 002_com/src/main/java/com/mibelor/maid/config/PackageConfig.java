package com.mibelor.maid.config;

import java.util.Arrays;
import java.util.List;

public class PackageConfig {
    /** Packages never offered for cloning; GuideAddUtil.updateDefaultBlackList may extend it. */
    public static String[] defaultBlackList = AppConfig.DEFAULT_BLACK_LIST.clone();

    /** Added to the blacklist where the system clones apps itself ("CloneInfo"). */
    public static final String[] extraBlackList = com.mibelor.maid.main.PackageLists.extraBlackList;

    /** Apps checked by AppFilter (32-bit-only builds on 64-bit devices) before they are suggested. */
    public static final List<String> filterCandidates = Arrays.asList(com.mibelor.maid.main.PackageLists.protectedApps);
}
