package com.mibelor.maid.main;

import android.util.Log;

import java.lang.reflect.Method;

public class ClassLoaderHolder {
    private static final String TAG = "ClassLoaderHolder";

    public static ClassLoader classLoader;

    public static Class<?> loadClass(String name) {
        try {
            ClassLoader loader = classLoader != null ? classLoader : ClassLoaderHolder.class.getClassLoader();
            return Class.forName(name, true, loader);
        } catch (Throwable e) {
            Log.d(TAG, "loadClass " + name + ": " + e);
            return null;
        }
    }

    public static Class<?> findClass(String name) {
        return loadClass(name);
    }

    public static Object invokeStatic(Class<?> paramType, Object arg, String methodName, Class<?> cls) {
        return invokeMethod(new Class[]{paramType}, new Object[]{arg}, methodName, cls);
    }

    public static Object invokeMethod(Class[] paramTypes, Object[] args, String methodName, Class<?> cls) {
        if (cls == null) {
            return null;
        }
        try {
            Method method = cls.getMethod(methodName, paramTypes);
            return method.invoke(null, args);
        } catch (Throwable e) {
            Log.d(TAG, "invoke " + cls.getName() + "." + methodName + ": " + e);
            return null;
        }
    }

    public static Object invoke(Class[] paramTypes, Object[] args, String methodName, Object target) {
        if (target == null) {
            return null;
        }
        try {
            Method method = target.getClass().getMethod(methodName, paramTypes);
            return method.invoke(target, args);
        } catch (Throwable e) {
            Log.d(TAG, "invoke " + target.getClass().getName() + "." + methodName + ": " + e);
            return null;
        }
    }
}
