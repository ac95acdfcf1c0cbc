package com.galtenor.kxqp.common;

import java.util.Arrays;
import java.util.List;

public class AppConfig {
    // 使用内置安装包的应用
    public static final List<String> SPECIAL_PACKAGES = Arrays.asList("com.taobao.taobao");
}
