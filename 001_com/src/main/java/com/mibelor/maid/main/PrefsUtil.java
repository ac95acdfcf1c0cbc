/*
 * Static helpers that read and write SharedPreferences by file name, limited to the fixed list in
 * spFileNames. Each method gets its file through getPrefs, which caches one SharedPreferences per
 * name. When no file can be obtained, writes do nothing and reads return the caller's default.
 * Writes use apply(), except the Commit variants when isCommit is true.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrefsUtil {

    /**
     * Whitelist of accepted file names; getPrefs refuses any other name, so a new file must be
     * listed here before it can be used.
     */
    private static final String[] spFileNames = {"launch_float_window", "activity_icon_sp_file",
        "pay_path_sp_file", "search_history", "data_move", "app_position", "jrttStream",
        "off_standard_position", "pl_version_config", "ext_app_info", "app_splash_sp_file", "hf_pay_switch",
        "v_p_temp", "open_freePay", "firstStart", "has_free_tip", "free_tip", "has_pop_dialog", "pop_dialog",
        "has_pop_safe_dialog", "has_pop_safe", "gdt_splash", "identify_app_info", "has_delete_recomm_mm",
        "feature_all", "lazy_sign", "app_use_time_file", "pay_pre_use_file", "splash_time_day_first",
        "universal_file", "about_fake_device", "check_notification_permission",
            "sundry_config","HomeOrBackNotificationOpertor","mainInfo","push_config","main_process",
            "encourage_mission","permission_file","ali_app","random_coupon","user_phone_info","ext_pay_app_info",
            "sp_pn_cfg_info","customer_service_info","touTiaoApi","about_one_more_icon","alipay","global_config_from_server",
        "wx_abi", "inner_app", "vm_flag_config", "statistic", "lock_screen_setting",
        "reward_setting", "space_data", "app_backup_data", "app_info",
        "sign_in_system", "USERINFO"};
    /**
     * When true, getPrefs bypasses the cache, asks the Context again and stores the fresh object.
     */
    public static boolean forceReload = false;

    /**
     * Holds one SharedPreferences per file name, filled lazily by getPrefs and kept for the life
     * of the process.
     */
    private static Map<String, SharedPreferences> spCache = new HashMap<>();

    public static void putBoolean2(Context context, String spFileName, String key, boolean value) {
        SharedPreferences prefs = getPrefs(context, spFileName);
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public static void putInt2(Context context, String spFileName, String key, int value) {
        putIntCommit(context, spFileName, key, value, false);
    }

    /**
     * commit() writes to disk before returning, while apply() updates memory at once and writes in
     * the background.
     */
    public static void putIntCommit(Context context, String spFileName, String key, int value, boolean isCommit) {
        SharedPreferences prefs = getPrefs(context, spFileName);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit().putInt(key, value);
            if (isCommit) {
                editor.commit();
            } else {
                editor.apply();
            }
        }
    }

    public static void putString2(Context context, String spFileName, String key, String value) {
        putStringCommit(context, spFileName, key, value, false);
    }

    public static void putStringCommit(Context context, String spFileName, String key, String value, boolean isCommit) {
        SharedPreferences prefs = getPrefs(context, spFileName);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit().putString(key, value);
            if (isCommit) {
                editor.commit();
            } else {
                editor.apply();
            }
        }
    }

    public static void putFloat2(Context context, String spFileName, String key, float value) {
        SharedPreferences prefs = getPrefs(context, spFileName);
        if (prefs != null) {
            prefs.edit().putFloat(key, value).apply();
        }
    }

    public static void putLong2(Context context, String spFileName, String key, long value) {
        SharedPreferences prefs = getPrefs(context, spFileName);
        if (prefs != null) {
            prefs.edit().putLong(key, value).apply();
        }
    }

    /**
     * Returns a boxed Boolean that is never null here, since both paths yield a primitive value.
     */
    public static Boolean getBoolean(Context context, String spFileName, String key, boolean defaultValue) {
        SharedPreferences prefs = getPrefs(context, spFileName);
        if (prefs != null) {
            return prefs.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public static int getInt(Context context, String spFileName, String key, int defaultValue) {
        SharedPreferences prefs = getPrefs(context, spFileName);
        if (prefs != null) {
            return prefs.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    public static String getString(Context context, String spFileName, String key, String defaultValue) {
        SharedPreferences prefs = getPrefs(context, spFileName);
        if (prefs != null) {
            return prefs.getString(key, defaultValue);
        }
        return defaultValue;
    }

    public static long getLong(Context context, String spFileName, String key, long defaultValue) {
        SharedPreferences prefs = getPrefs(context, spFileName);
        if (prefs != null) {
            return prefs.getLong(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Like the other writes, removeKey and clearFile apply asynchronously.
     */
    public static void removeKey(Context context, String spFileName, String key) {
        SharedPreferences prefs = getPrefs(context, spFileName);
        if (prefs != null) {
            prefs.edit().remove(key).apply();
        }
    }

    public static void clearFile(Context context, String spFileName) {
        SharedPreferences prefs = getPrefs(context, spFileName);
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
    }

    /**
     * Resolves a context, checks the name, then serves from the cache. A null context falls back
     * to ContextHolder, and the method returns null if that is null too. A null or empty name is
     * always rejected: explicitly when a context was given, and by the whitelist check otherwise.
     */
    private static SharedPreferences getPrefs(Context context, String spFileName) {
        if (context == null) {
            context = ContextHolder.getContext();
            Logger.warn("SpManager", "context is null=" + context + ", " + spFileName);
            if (context == null) return null;
        } else {
            if (TextUtils.isEmpty(spFileName)) {
                Logger.warn("SpManager", "spFileName is null");
                return null;
            }
        }
        // Only the known file names may be opened
        List<String> list = Arrays.asList(spFileNames);
        if (list != null && !list.contains(spFileName)) {
            Log.e("SpManager", "getSpObject invalid " + spFileName);
            return null;
        }
        // A cached object is returned unless forceReload is set or the name is new; in those cases
        // a fresh object from the Context replaces the cache entry.
        if (forceReload || !spCache.containsKey(spFileName)) {
        } else {
            SharedPreferences prefs = spCache.get(spFileName);
            if (prefs != null) return prefs;
        }
        SharedPreferences prefs = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        spCache.put(spFileName, prefs);
        return prefs;
    }
}
