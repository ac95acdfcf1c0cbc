package com.mibelor.maid.config;

import java.util.Arrays;
import java.util.List;

public class PackageConfig {
    /** Packages never offered for cloning; GuideAddUtil.updateDefaultBlackList may extend it. */
    public static String[] defaultBlackList = AppConfig.DEFAULT_BLACK_LIST.clone();

    /** Apps the system itself already clones ("CloneInfo"); added to the blacklist where that is on. */
    public static final String[] extraBlackList = new String[]{"com.tencent.mm", "com.tencent.mobileqq"};

    /** Apps checked by AppFilter (32-bit-only builds on 64-bit devices) before they are suggested. */
    public static final List<String> filterCandidates = Arrays.asList("com.tencent.mm", "com.tencent.mobileqq");
}
