package com.galtenor.kxqp.util;

public class PackageLists {
    /** Apps suggested for cloning even when the installed-app list does not name them first. */
    public static final String[] defaultPackages = new String[]{
            "com.tencent.mm",
            "com.tencent.mobileqq",
            "com.ss.android.ugc.aweme",
            "com.sina.weibo",
            "com.taobao.taobao",
    };
}
