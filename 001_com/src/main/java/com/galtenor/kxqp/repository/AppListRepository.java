package com.galtenor.kxqp.repository;

import android.content.Context;

public class AppListRepository {
    private static volatile AppListRepository instance;

    private final Context context;

    private AppListRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AppListRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (AppListRepository.class) {
                if (instance == null) {
                    instance = new AppListRepository(context);
                }
            }
        }
        return instance;
    }

    // 记录应用列表文件的修改时间，供其它进程判断是否需要重新读取
    public void onListChanged() {
        context.getSharedPreferences("app_list_state", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)
                .edit()
                .putLong("last_change_time", System.currentTimeMillis())
                .apply();
    }
}
