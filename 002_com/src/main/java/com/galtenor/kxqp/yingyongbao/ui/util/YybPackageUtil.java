package com.galtenor.kxqp.yingyongbao.ui.util;

public class YybPackageUtil {
    public static final String YYB_PACKAGE = "com.tencent.android.qqdownloader";

    /** True for the Yingyongbao store app, whose downloads cannot be matched by package name. */
    public static boolean isYybPackage(String pkg) {
        return YYB_PACKAGE.equals(pkg);
    }
}
