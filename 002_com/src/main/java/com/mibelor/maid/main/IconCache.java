package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;

public class IconCache {

    private static volatile IconCache instance;

    private final LruCache<String, Bitmap> cache;

    private IconCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public static IconCache getInstance(Context context) {
        if (instance == null) {
            synchronized (IconCache.class) {
                if (instance == null) {
                    instance = new IconCache();
                }
            }
        }
        return instance;
    }

    public Bitmap get(String key) {
        return key == null ? null : cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public void remove(String key) {
        if (key != null) {
            cache.remove(key);
        }
    }

    public Bitmap getBitmap(String path) {
        Bitmap bitmap = get(path);
        if (bitmap == null && path != null && new File(path).exists()) {
            bitmap = BitmapFactory.decodeFile(path);
            put(path, bitmap);
        }
        return bitmap;
    }
}
