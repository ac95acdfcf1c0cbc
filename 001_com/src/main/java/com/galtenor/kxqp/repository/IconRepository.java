package com.galtenor.kxqp.repository;

import android.content.Context;

import com.mibelor.maid.main.IconCache;

public class IconRepository {
    private static volatile IconRepository instance;
    private final Context context;

    private IconRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized IconRepository getInstance(Context context) {
        if (instance == null) {
            instance = new IconRepository(context);
        }
        return instance;
    }

    /** Drops the cached icon loaded from iconPath; done runs afterwards when given. */
    public void remove(String iconPath, Runnable done) {
        IconCache.getInstance(context).remove(iconPath);
        if (done != null) {
            done.run();
        }
    }
}
