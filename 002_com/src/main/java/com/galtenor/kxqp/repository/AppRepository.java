package com.galtenor.kxqp.repository;

import android.content.Context;

import com.galtenor.kxqp.ui.InitialData;
import com.mibelor.maid.GameResManager;
import com.mibelor.maid.VersionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps parsed app lists in memory so the config files are not parsed on every query. Writers of
 * the config files call refresh or reload to drop what is kept.
 */
public class AppRepository {
    private static AppRepository instance;

    private final Context context;
    private final Map<String, List<com.mibelor.maid.AppInfo>> offeredApps = new HashMap<>();
    private final Map<String, CachedList> spaceApps = new HashMap<>();

    private static class CachedList {
        final long lastModified;
        final long length;
        final ArrayList<com.mibelor.maid.main.AppInfo> apps;

        CachedList(File file, ArrayList<com.mibelor.maid.main.AppInfo> apps) {
            this.lastModified = file.lastModified();
            this.length = file.length();
            this.apps = apps;
        }

        boolean matches(File file) {
            return file.lastModified() == lastModified && file.length() == length;
        }
    }

    private AppRepository(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AppRepository getInstance(Context context) {
        if (instance == null) {
            instance = new AppRepository(context);
        }
        return instance;
    }

    /** The offered (downloadable) apps of a list type, parsed by VersionManager. */
    public synchronized List<com.mibelor.maid.AppInfo> queryApps(boolean excellenceExists, int type,
                                                                boolean taptapInclude) {
        String key = excellenceExists + "_" + type + "_" + taptapInclude;
        List<com.mibelor.maid.AppInfo> apps = offeredApps.get(key);
        if (apps == null) {
            apps = VersionManager.getInstance().parseAppList(excellenceExists, type, taptapInclude, true);
            offeredApps.put(key, apps);
        }
        return new ArrayList<>(apps);
    }

    /** The apps added to a space, parsed from its app_list config while that file is unchanged. */
    public synchronized ArrayList<com.mibelor.maid.main.AppInfo> queryApps(int type, int uid, String packageName,
                                                                          boolean prefer64) {
        GameResManager resManager = GameResManager.getInstance();
        resManager.init(context);
        String name = uid > 0 ? "app_list" + uid : "app_list";
        File file = new File(resManager.getBasePath(prefer64) + "game_res/3rd/config/" + name + ".config");
        String key = type + "_" + uid + "_" + packageName + "_" + prefer64;
        CachedList cached = spaceApps.get(key);
        if (cached == null || !cached.matches(file)) {
            ArrayList<com.mibelor.maid.main.AppInfo> apps = InitialData.getInstance(context)
                    .parseDownloadedAppListConfig(file.getPath(), type, uid, packageName, prefer64, true);
            cached = new CachedList(file, apps);
            spaceApps.put(key, cached);
        }
        return new ArrayList<>(cached.apps);
    }

    public synchronized void refresh() {
        offeredApps.clear();
        spaceApps.clear();
    }

    public synchronized void reload() {
        refresh();
    }
}
