package com.galtenor.kxqp.loader;

import android.app.Application;
import android.content.Context;

import com.mibelor.maid.main.Logger;

import java.lang.reflect.Field;

import dalvik.system.PathClassLoader;

/**
 * A PathClassLoader that takes over the dex path list of the application's original loader, so that
 * jars added to it later are seen by every class of the app (Android N and later).
 */
public class AndroidNClassLoader extends PathClassLoader {
    private static final String TAG = "AndroidNClassLoader";

    private final PathClassLoader originClassLoader;

    private AndroidNClassLoader(String dexPath, PathClassLoader parent) {
        super(dexPath, parent.getParent());
        this.originClassLoader = parent;
    }

    public static AndroidNClassLoader inject(PathClassLoader original, Application application) throws Exception {
        AndroidNClassLoader loader = new AndroidNClassLoader("", original);
        Field pathListField = findField(original.getClass(), "pathList");
        Object pathList = pathListField.get(original);
        pathListField.set(loader, pathList);
        Field definingContext = findField(pathList.getClass(), "definingContext");
        definingContext.set(pathList, loader);

        Context base = application.getBaseContext();
        Field packageInfoField = findField(base.getClass(), "mPackageInfo");
        Object packageInfo = packageInfoField.get(base);
        Field classLoaderField = findField(packageInfo.getClass(), "mClassLoader");
        classLoaderField.set(packageInfo, loader);
        Thread.currentThread().setContextClassLoader(loader);
        Logger.d(TAG, "inject: class loader replaced");
        return loader;
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            return super.findClass(name);
        } catch (ClassNotFoundException e) {
            return originClassLoader.loadClass(name);
        }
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
        throw new NoSuchFieldException(name + " in " + cls.getName());
    }
}
