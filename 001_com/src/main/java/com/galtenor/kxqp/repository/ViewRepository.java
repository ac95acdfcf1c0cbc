package com.galtenor.kxqp.repository;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Decodes the drawables of the first screens by name and keeps them for later use.
 */
public class ViewRepository {
    private static ViewRepository instance;

    private final Context context;
    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    private ViewRepository(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ViewRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ViewRepository(context);
        }
        return instance;
    }

    public synchronized Bitmap decodeBitmap(String name) {
        Bitmap bitmap = bitmaps.get(name);
        if (bitmap == null) {
            Resources res = context.getResources();
            int id = res.getIdentifier(name, "drawable", context.getPackageName());
            if (id != 0) {
                bitmap = BitmapFactory.decodeResource(res, id);
                if (bitmap != null) {
                    bitmaps.put(name, bitmap);
                }
            }
        }
        return bitmap;
    }
}
