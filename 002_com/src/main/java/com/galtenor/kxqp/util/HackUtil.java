package com.galtenor.kxqp.util;

import dalvik.system.DexClassLoader;

public class HackUtil {

    // 为引擎 jar 创建类加载器：dexPath、优化目录、so 目录、父加载器
    public static ClassLoader addJarToClassLoaderList(String jarPath, String optimizedDir, String libPath,
                                                      ClassLoader parent, boolean isolated, boolean preload) {
        LogUtil.d("HackUtil", "addJarToClassLoaderList: " + jarPath + ", isolated = " + isolated + ", preload = " + preload);
        return new DexClassLoader(jarPath, optimizedDir, libPath, parent);
    }
}
