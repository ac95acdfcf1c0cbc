package com.mibelor.maid.main;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import dalvik.system.DexClassLoader;

/**
 * Extracts the ad SDK jars from the assets and loads them.
 */
public class SdkJarLoader {
    private static final String TAG = "SdkJarLoader";
    private static final Map<String, ClassLoader> loaders = new HashMap<>();

    /** Copies the asset assetFileName to jarFile for the SDK name. */
    public static void extractJar(Context context, String name, File jarFile, String assetFileName) {
        File dir = jarFile.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (InputStream in = context.getAssets().open(assetFileName);
             OutputStream out = new FileOutputStream(jarFile)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            Logger.d(TAG, "extractJar: " + name + " -> " + jarFile);
        } catch (Exception e) {
            Logger.e(TAG, "extractJar " + name + ": " + e);
        }
    }

    /** Loads the jar at jarPath for the SDK name, once. */
    public static synchronized void loadJar(Context context, String name, String jarPath) {
        if (loaders.containsKey(name) || jarPath == null || !new File(jarPath).exists()) {
            return;
        }
        try {
            File optDir = context.getDir("dex_" + name, Context.MODE_PRIVATE);
            ClassLoader loader = new DexClassLoader(jarPath, optDir.getAbsolutePath(), null, context.getClassLoader());
            loaders.put(name, loader);
            Logger.d(TAG, "loadJar: " + name);
        } catch (Exception e) {
            Logger.e(TAG, "loadJar " + name + ": " + e);
        }
    }
}
