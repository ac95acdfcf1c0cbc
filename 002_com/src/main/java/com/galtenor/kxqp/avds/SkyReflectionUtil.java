package com.galtenor.kxqp.avds;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class SkyReflectionUtil {
    private static final String TAG = "SkyReflectionUtil";

    public static Object getNewInstance(String className, ClassLoader classLoader, Class<?>[] paramTypes, Object... args) {
        try {
            Class<?> clazz = Class.forName(className, true, classLoader);
            Constructor<?> constructor = clazz.getDeclaredConstructor(paramTypes);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (Throwable e) {
            Log.w(TAG, "getNewInstance " + className + ": " + e);
            return null;
        }
    }

    public static Object invokeMethod(String className, Object target, ClassLoader classLoader, String methodName,
                                      Class<?>[] paramTypes, Object... args) {
        try {
            Class<?> clazz = Class.forName(className, true, classLoader);
            Method method = clazz.getMethod(methodName, paramTypes);
            return method.invoke(target, args);
        } catch (Throwable e) {
            Log.w(TAG, "invokeMethod " + className + "." + methodName + ": " + e);
            return null;
        }
    }

    public static Object invokeAllMethod(String className, Object target, ClassLoader classLoader, String methodName,
                                         Class<?>[] paramTypes, Object... args) {
        try {
            Class<?> clazz = Class.forName(className, true, classLoader);
            while (clazz != null) {
                try {
                    Method method = clazz.getDeclaredMethod(methodName, paramTypes);
                    method.setAccessible(true);
                    return method.invoke(target, args);
                } catch (NoSuchMethodException e) {
                    clazz = clazz.getSuperclass();
                }
            }
            Log.w(TAG, "invokeAllMethod " + className + "." + methodName + ": no such method");
        } catch (Throwable e) {
            Log.w(TAG, "invokeAllMethod " + className + "." + methodName + ": " + e);
        }
        return null;
    }
}
