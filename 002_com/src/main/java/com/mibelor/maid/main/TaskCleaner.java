package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class TaskCleaner {
    private static volatile TaskCleaner instance;

    private final SharedPreferences prefs;

    private TaskCleaner(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("task_cleaner", Context.MODE_PRIVATE);
    }

    public static TaskCleaner getInstance(Context context) {
        if (instance == null) {
            synchronized (TaskCleaner.class) {
                if (instance == null) {
                    instance = new TaskCleaner(context);
                }
            }
        }
        return instance;
    }

    // 白名单中的应用（"包名_uid"）在清理时保留
    public boolean isWhitelisted(String pkg, int uid) {
        Set<String> whitelist = prefs.getStringSet("whitelist", new HashSet<String>());
        return whitelist.contains(pkg + "_" + uid);
    }

    public void commit() {
        prefs.edit().putLong("last_clean_time", System.currentTimeMillis()).apply();
    }
}
