/*
 * Remembers an int path for each pair of icon id and title, keeping it both in a memory map and in
 * the "statistic" preferences under "add_path_" plus the key. The value 100 means nothing is
 * stored, and reads that find 100 fall back to the static defaultPath, which recordPath stores and
 * then resets to 100. buildPathIntKey packs the path and a per-key only-icon flag into one number.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PathRecorder {

    /**
     * Shared by all callers through static access; 100 means no pending default.
     */
    private static int defaultPath = 100;
    private final Context appContext;
    private static PathRecorder instance;
    private static String addPkg;
    private Map<String, Integer> pathCache = new HashMap<>();
    private static boolean enabled = false;

    private PathRecorder(Context context) {
        // Holding the application context keeps the singleton from retaining an Activity.
        appContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; only the first caller's
     * context is kept.
     */
    public synchronized static PathRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new PathRecorder(context);
        }
        return instance;
    }

    /**
     * Consumes the pending default: it is stored for this pair, then reset so it is not applied to
     * the next pair.
     */
    public void recordPath(int iconId, String titie) {
        putPath(iconId, titie, getDefaultPath());
        defaultPath = 100;
    }

    /**
     * Icon 5 with title "a" gives key "5_a", which is stored in preferences as "add_path_5_a".
     */
    public void putPath(int iconId, String title, int path) {
        Logger.debug("AddPathRecordUtil", "setPath: " + iconId + ", " + title + ", " + path);
        String key = buildPathKey(iconId, title);
        pathCache.put(key, path);
        savePathToSp(key, path);
    }

    /**
     * Looks in memory first, then in preferences. A stored or missing value of 100 yields the
     * current defaultPath instead; with nothing stored and defaultPath 7, the result is 7.
     */
    public int getPath(int iconId, String title) {
        String key = buildPathKey(iconId, title);
        Integer cached = pathCache.get(key);
        int path;
        if (cached == null) {
            path = loadPathFromSp(key);
            pathCache.put(key, cached);
        } else {
            path = cached;
        }
        // 100 means no path was stored for this key
        if (path == 100) {
            path = getDefaultPath();
        }
        Log.d("AddPathRecordUtil", "getPath: " + iconId + ", " + title + ", " + key + ", " + path);
        return path;
    }

    /**
     * Reads the stored value first and writes only when the new value differs, which skips
     * redundant preference edits.
     */
    public void savePathToSp(String key, int path) {
        int oldPath = loadPathFromSp(key);
        Log.d("AddPathRecordUtil", "savePathToSp: " + key + ", " + path + ", " + oldPath);
        if (path != oldPath) {
            PrefsUtil.putInt2(appContext, "statistic",
                "add_path_" + key, path);
        }
    }

    public int loadPathFromSp(String key) {
        return PrefsUtil.getInt(appContext, "statistic",
            "add_path_" + key, 100);
    }

    public String buildPathKey(int iconId, String forSpName) {
        String key = iconId + "_" + forSpName;
        return key;
    }

    /**
     * The only-icon flag becomes the last decimal digit. Path 3 with the flag set gives 31 and
     * without it 30; an unset path with the default still at 100 gives 1000.
     */
    public static int buildPathIntKey(Context context, String forSpName, int iconId) {
        boolean onlyIcon = PrefsUtil.getBoolean(context, "statistic",
            "add_path_only_icon_" + iconId + "_" + forSpName, false);

        int path = PathRecorder.getInstance(context)
            .getPath(iconId, forSpName);
        int pathOfKey = path * 10 + (onlyIcon ? 1 : 0);
        Log.d("AddPathRecordUtil", "getIntkey3: " + pathOfKey + ", " + forSpName + ", " + iconId);
        return pathOfKey;
    }

    public static String getAddPkg() {
        Logger.debug("AddPathRecordUtil", "getAddPkg: " + addPkg);
        return addPkg;
    }

    public static void setAddPkg(String addPkg) {
        Logger.debug("AddPathRecordUtil", "setAddPkg: " + addPkg);
        PathRecorder.addPkg = addPkg;
    }

    public static int getDefaultPath() {
        return defaultPath;
    }

    public static void setDefaultPath(int path) {
        Logger.debug("AddPathRecordUtil", "setPath: " + path);
        PathRecorder.defaultPath = path;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
