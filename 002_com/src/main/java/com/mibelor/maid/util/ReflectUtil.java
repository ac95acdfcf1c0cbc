package com.mibelor.maid.util;

import java.lang.reflect.Method;

public class ReflectUtil {
    private static final String TAG = "ReflectUtil";

    public static ClassLoader classLoader;

    public static Class<?> loadClass(String className) {
        try {
            return Class.forName(className, false, classLoader != null ? classLoader : ReflectUtil.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            Logger.debug(TAG, "loadClass: " + className + " not found");
            return null;
        }
    }

    public static Object invokeStaticMethod(Class<?>[] parameterTypes, Object[] args, String methodName, Class<?> clazz) {
        try {
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (Exception e) {
            Logger.debug(TAG, "invokeStaticMethod: " + methodName + " failed: " + e);
            return null;
        }
    }
}
