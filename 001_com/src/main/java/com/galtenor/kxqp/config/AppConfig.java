package com.galtenor.kxqp.config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Package lists that switch special launch and install handling on for particular apps.
 */
public class AppConfig {
    /** Apps installed from the copy bundled with this app (WeChat). */
    public static final List<String> INNER_APP_PACKAGES = Arrays.asList("com.tencent.mm");

    /** Apps whose copies may be 64-bit builds. */
    public static final List<String> ARM64_PKGS = Arrays.asList("com.tencent.mm");

    /** Apps that get the incompatible-package fix on launch; none configured. */
    public static final String[] INCOMPATIBLE_FIX_PKGS = new String[0];

    /** Apps that register the UI event directly instead of through WeChat login; none configured. */
    public static final List<String> NO_UI_PKGS = Collections.emptyList();

    /** Apps that log in through Taobao; none configured. */
    public static final String[] TAOBAO_LOGIN_PKGS = new String[0];
}
