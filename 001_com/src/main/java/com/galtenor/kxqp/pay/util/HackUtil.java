package com.galtenor.kxqp.pay.util;

import com.mibelor.maid.main.Logger;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import dalvik.system.DexClassLoader;

/**
 * Adds a jar to the dex element list of an existing class loader.
 */
public class HackUtil {
    private static final String TAG = "HackUtil";

    /**
     * Loads jarPath (optimized into optDir, native libraries from libDir) and merges its dex elements into
     * loader's path list, in front when addFirst is set. Returns the loader of the jar, or null on failure.
     */
    public static Object addJarToClassLoaderList(String jarPath, String optDir, String libDir, ClassLoader loader,
                                                 boolean keepOld, boolean addFirst) {
        try {
            File opt = new File(optDir);
            if (!opt.exists()) {
                opt.mkdirs();
            }
            DexClassLoader dexLoader = new DexClassLoader(jarPath, optDir, libDir, loader);
            Object targetPathList = getField(loader, "pathList");
            Object jarPathList = getField(dexLoader, "pathList");
            Object oldElements = getField(targetPathList, "dexElements");
            Object newElements = getField(jarPathList, "dexElements");
            Object merged = addFirst ? combine(newElements, oldElements) : combine(oldElements, newElements);
            setField(targetPathList, "dexElements", merged);
            Logger.d(TAG, "addJarToClassLoaderList: " + jarPath);
            return dexLoader;
        } catch (Throwable e) {
            Logger.e(TAG, "addJarToClassLoaderList failed: " + e);
            return null;
        }
    }

    private static Object combine(Object first, Object second) {
        int firstLength = Array.getLength(first);
        int secondLength = Array.getLength(second);
        Object result = Array.newInstance(first.getClass().getComponentType(), firstLength + secondLength);
        for (int i = 0; i < firstLength; i++) {
            Array.set(result, i, Array.get(first, i));
        }
        for (int i = 0; i < secondLength; i++) {
            Array.set(result, firstLength + i, Array.get(second, i));
        }
        return result;
    }

    private static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Object getField(Object obj, String name) throws Exception {
        return findField(obj.getClass(), name).get(obj);
    }

    private static void setField(Object obj, String name, Object value) throws Exception {
        findField(obj.getClass(), name).set(obj, value);
    }
}
