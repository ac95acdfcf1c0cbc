/*
 * Keeps per-package long flag masks fetched from a server and applies them through AppDataCache to
 * apps in each space. pullFlagConfig posts the installed-app list at most once per hour, and a
 * successful reply goes to parseConfig, which replaces the in-memory map, mirrors it into the
 * private vm_flag_config preferences, then rechecks every configured app. getFlag reads the map
 * first and falls back to those preferences. Applying a mask sets its bits and clears the FLAG_32
 * bits it lacks; a 64-bit removal is bracketed by a per uid/package marker key, so an unfinished
 * one is retried. Every apply path returns early unless ApkUtils.isFlagEnabled().
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.main.util.UrlEncodeUtil;
import com.mibelor.maid.MultiAppManager;
import com.mibelor.maid.pay.PayUtil;
import com.galtenor.kxqp.IntentLauncher;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.model.VMFlagBean;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.CommonData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VmFlagManager {
    private static final String TAG = "VMCapFlagUtil";
    /**
     * One preferences file holds the last pull time, the per-package flags and the removal
     * markers; its name is also passed to SpManager.
     */
    private static final String SP_VM_FLAG_CONFIG = "vm_flag_config";
    private static final String SP_VM_CAP_FLAG_LAST_PULL_TIME = "vm_cap_flag_last_pull_time";
    /**
     * Each package's flag is stored as a long under this prefix plus the package name.
     */
    private static final String SP_VM_CAP_FLAG_PKG_PREFIX = "vm_cap_flag_pkg_";
    /**
     * Marker key prefix, followed by uid_pkg, set while a 64-bit removal is being applied.
     */
    private static final String SP_VM_CAP_FLAG_REMOVE_64BIT_PKG_PREFIX = "vm_cap_flag_remove_64bit_pkg_";
    /**
     * ORed into the flag of one hard-coded package before it is applied.
     */
    private static final long FLAG_CTRIP = 0x8000000000L;
    /**
     * Mask of bits that are cleared when absent from a package's flag.
     */
    private static final long FLAG_32 = 0x3ffedf00000L;
    /**
     * Bit tested by needs64bitRemoval.
     */
    private static final long FLAG_64 = 0x2000000000L;

    /**
     * Created lazily by the synchronized getInstance; it holds the application context, so an
     * Activity passed in is not retained.
     */
    private static VmFlagManager instance;
    private final Context context;
    private SharedPreferences prefs;
    /**
     * Single editor reused by cacheDataToSp and clearCachedFlags, each of which ends with a
     * synchronous commit.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Cache from package to flag; parseConfig and getFlag synchronize on it, and cacheDataToSp
     * runs while that lock is held.
     */
    private final HashMap<String, Long> flagMap = new HashMap<>();
    private final AppDataCache appDataCache = AppDataCache.getInstance();

    public static synchronized VmFlagManager getInstance(Context context) {
        if (instance == null) {
            instance = new VmFlagManager(context);
        }
        return instance;
    }

    private VmFlagManager(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(SP_VM_FLAG_CONFIG, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    /**
     * Request body: base params from IntentLauncher, fixed key, apiver and imported values, and
     * pkgs2, which holds the installed-app array as a JSON string rather than a nested array. A
     * failing put leaves the object partly filled.
     */
    public static String getBlackList(final Context context) {
        JSONObject jsonObject = IntentLauncher.getBaseParams(context);
        try {
            jsonObject.put("key", "blacklist");
            jsonObject.put("apiver", 5);
            jsonObject.put("imported", true);
            jsonObject.put("pkgs2", getInstalledPkgsJson(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.d(TAG, new Logger.MessageSupplier() {
            @Override
            public String get() {
                return "getBlackList: " + jsonObject;
            }
        });
        return jsonObject.toString();
    }

    /**
     * Each launchable app becomes {"pkg":..., "vc":...}; vc is left out when the package cannot be
     * found, and any other exception returns the array built so far, "[]" if nothing was added.
     */
    public static String getInstalledPkgsJson(final Context context) {
        JSONArray pkgsArray = new JSONArray();
        try {
            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> list = AppLaunchHelper.getLaunchableApps(context);
            if (list != null) {
                for (ApplicationInfo item : list) {
                    JSONObject object = new JSONObject();
                    object.put("pkg", item.packageName);
                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = pm.getPackageInfo(item.packageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (packageInfo != null) {
                        object.put("vc", packageInfo.versionCode);
                    }
                    pkgsArray.put(object);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkgsArray.toString();
    }

    public void pullFlagConfig() {
        Logger.d(TAG, "pullFlagConfig: arm64 = false");
        // The default of 0 makes the first call always pull. abs() means a clock moved back by
        // more than an hour also triggers a pull; e.g. saved at 10:00 and now 10:40 gives 40
        // minutes, so the call returns.
        long saveTime = SpManager.getLong(context, SP_VM_FLAG_CONFIG, SP_VM_CAP_FLAG_LAST_PULL_TIME, 0L);
        long gapTime = Math.abs(System.currentTimeMillis() - saveTime);
        if (gapTime <= TimeUnit.HOURS.toMillis(1)) {
            //未到一小时，不急着更新
            return;
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                //黑名单直接传给服务器端
                String blackList = getBlackList(context);
                // The body goes through these steps: JSON string, URL-encoded, then xorEncode with
                // CommonData.AESKey, then POST.
                String encStr = UrlEncodeUtil.encode(blackList);
                Logger.d(TAG, "pullFlagConfig url = " + CommonData.VM_FLAG_PULL_URL);
                //加密数据
                encStr = PayUtil.xorEncode(encStr, CommonData.AESKey);
                HttpClient.getInstance().post(CommonData.VM_FLAG_PULL_URL, encStr, new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Logger.d(TAG, "onSuccess: response = " + response);

                        // The time is saved only on success, so a failed pull is retried on the
                        // next call; it is saved before parsing, so even an unparsable reply
                        // suppresses pulls for an hour.
                        SpManager.putLong2(context, SP_VM_FLAG_CONFIG, SP_VM_CAP_FLAG_LAST_PULL_TIME, System.currentTimeMillis());
                        parseConfig(response);
                    }

                    @Override
                    public void onFailed(String response) {
                        Logger.d(TAG, "onFailed: ");
                    }
                });
            }
        });
    }

    /**
     * Parsing runs on its own worker. Only a reply with code 1 changes anything; a null, malformed
     * or other-code reply keeps the current map and preferences.
     */
    public void parseConfig(final String json) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                ResponseData<ArrayList<VMFlagBean>> response = null;
                try {
                    response = new Gson().fromJson(json, new TypeToken<ResponseData<ArrayList<VMFlagBean>>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.d(TAG, "parseConfig: response = " + response);
                if (response != null && response.code == 1) {
                    //获取到最新的配置
                    synchronized (flagMap) {
                        // Non-empty data replaces the whole map; code 1 with null or empty data
                        // wipes every cached package flag from memory and preferences.
                        if (response.data != null && response.data.size() > 0) {
                            //缓存到内存和SP中
                            flagMap.clear();
                            for (VMFlagBean bean : response.data) {
                                flagMap.put(bean.getPkg(), bean.getFlag());
                                Logger.d(TAG, new Logger.MessageSupplier() {
                                    @Override
                                    public String get() {
                                        return "parseConfig: bean = " + bean;
                                    }
                                });
                            }
                            cacheDataToSp();
                        } else {
                            flagMap.clear();
                            clearCachedFlags();
                        }
                    }
                    // Runs after the lock is released, in both branches.
                    checkFlagAfterConfigUpdate();
                }
            }
        });
    }

    /**
     * Brings the preferences in line with flagMap: prefixed keys whose package is no longer in the
     * map are removed, then every map entry, zero values included, is written with putLong.
     */
    private void cacheDataToSp() {
        Logger.d(TAG, "cacheDataToSp: ");
        Map<String, ?> all = prefs.getAll();
        Set<String> existKeys = all.keySet();
        Set<String> reqKeys = flagMap.keySet();
        for (String existKey : existKeys) {
            if (existKey.startsWith(SP_VM_CAP_FLAG_PKG_PREFIX)) {
                boolean containKey = false;
                for (String reqKey : reqKeys) {
                    // Nested scan over the map keys for each stored key, so the cost grows with
                    // both counts.
                    if (existKey.equals(SP_VM_CAP_FLAG_PKG_PREFIX + reqKey)) {
                        containKey = true;
                        break;
                    }
                }
                if (containKey) {
                    //修改的key
                    Object sj = all.get(existKey);
                    if (sj != null && sj instanceof Long) {
                        if (unboxFlag((Long) sj) == 0L) {
                            prefsEditor.remove(existKey);
                        }
                    }
                } else {
                    //移除的key
                    prefsEditor.remove(existKey);
                }
            }
        }
        //新增或修改的
        reqKeys = flagMap.keySet();
        for (String reqKey : reqKeys) {
            long flag = unboxFlag(flagMap.get(reqKey));
            String mapKey = SP_VM_CAP_FLAG_PKG_PREFIX + reqKey;
            prefsEditor.putLong(mapKey, flag);
        }
        prefsEditor.commit();
        Logger.d(TAG, "cacheDataToSp: end");
    }

    /**
     * Removes only the per-package flag keys; the last pull time and the removal markers stay.
     */
    private void clearCachedFlags() {
        Map<String, ?> all = prefs.getAll();
        Set<String> keys = all.keySet();
        for (String key : keys) {
            if (key.startsWith(SP_VM_CAP_FLAG_PKG_PREFIX)) {
                prefsEditor.remove(key);
            }
        }
        prefsEditor.commit();
    }

    /**
     * A miss reads the preferences and stores the result, even 0, in the map, so each package is
     * read from disk at most once until the map is next cleared.
     */
    public long getFlag(String pkg) {
        synchronized (flagMap) {
            Long saveFlag = flagMap.get(pkg);
            if (saveFlag == null) {
                saveFlag = readFlagFromSp(pkg);
                flagMap.put(pkg, saveFlag);
            }
            return saveFlag;
        }
    }

    private long readFlagFromSp(String pkg) {
        long defValue = 0L;
        long saveFlag = SpManager.getLong(context, SP_VM_FLAG_CONFIG,
                SP_VM_CAP_FLAG_PKG_PREFIX + pkg, defValue);
        return saveFlag;
    }


    /**
     * 配置更新后检查
     */
    public void checkFlagAfterConfigUpdate() {
        if (!ApkUtils.isFlagEnabled()) {
            return;
        }
        Logger.d(TAG, "checkFlagAfterConfigUpdate: ");
        // Spaces 0 through count inclusive are scanned; e.g. count 3 collects the app lists of
        // spaces 0, 1, 2 and 3.
        int count = MultiAppManager.getMaxSpaceNum(context);
        ArrayList<AppInfo> allList = new ArrayList<>();
        for (int i = 0; i <= count; i++) {
            List<AppInfo> appList = InitialData.getInstance(context).getAppListFromConfig(-1, i, false);
            allList.addAll(appList);
        }
        for (AppInfo appEntry : allList) {
            String pkg = appEntry.getAppPackageName();
            // hasFlag already writes the mask into AppDataCache and returns true only if that
            // changed something, so only changed apps are made effective.
            if (hasFlag(appEntry.getUid(), pkg)) {
                makeFlagEffectiveForApp(appEntry);
            }
        }
    }

    /**
     * 应用flag生效
     */
    public void makeFlagEffectiveForApp(AppInfo appEntry) {
        Logger.d(TAG, "makeFlagEffective: serial");
        if (!ApkUtils.isFlagEnabled()) {
            return;
        }
        try {
            String pkg = appEntry.getAppPackageName();
            int uid = appEntry.getUid();
            long flag = getFlag(pkg);
            // The marker is set before applyAppFlag and removed after it; if applyAppFlag throws,
            // the catch skips the removal, the marker stays, and a later checkAndApplyFlag calls
            // makeFlagEffective again.
            if (needs64bitRemoval(flag)) {
                SpManager.putBoolean2(context, SP_VM_FLAG_CONFIG,
                        SP_VM_CAP_FLAG_REMOVE_64BIT_PKG_PREFIX + buildUidPkgKey(uid, pkg), true);
                ApkUtils.applyAppFlag(context, appEntry, false);
                SpManager.removeKey(context, SP_VM_FLAG_CONFIG,
                        SP_VM_CAP_FLAG_REMOVE_64BIT_PKG_PREFIX + buildUidPkgKey(uid, pkg));
            } else {
                // Otherwise only the cached flag for this uid and package is refreshed.
                appDataCache.refreshAppFlag(uid, pkg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as makeFlagEffectiveForApp, but it finds the AppInfo itself, passing uid where
     * checkFlagAfterConfigUpdate passes a space index; only the first entry with a matching
     * package is processed, and if none matches nothing happens.
     */
    public void makeFlagEffective(int uid, String pkg) {
        Logger.d(TAG, "makeFlagEffective: ");
        if (!ApkUtils.isFlagEnabled()) {
            return;
        }
        try {
            long flag = getFlag(pkg);
            if (needs64bitRemoval(flag)) {
                //找到该uid下对应的应用，标记后重新应用flag
                int index = -1;
                List<AppInfo> appList = InitialData.getInstance(context).getAppListFromConfig(index, uid, false);
                for (AppInfo appEntry : appList) {
                    if (pkg.equals(appEntry.getAppPackageName())) {
                        SpManager.putBoolean2(context, SP_VM_FLAG_CONFIG,
                                SP_VM_CAP_FLAG_REMOVE_64BIT_PKG_PREFIX + buildUidPkgKey(uid, pkg), true);
                        ApkUtils.applyAppFlag(context, appEntry, false);
                        SpManager.removeKey(context, SP_VM_FLAG_CONFIG,
                                SP_VM_CAP_FLAG_REMOVE_64BIT_PKG_PREFIX + buildUidPkgKey(uid, pkg));
                        break;
                    }
                }
            } else {
                appDataCache.refreshAppFlag(uid, pkg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查应用的flag，有变化或待移除64位时使其生效
     */
    public boolean checkAndApplyFlag(int uid, String pkg) {
        Logger.d(TAG, "checkFlagAndEffective:");
        if (!ApkUtils.isFlagEnabled()) {
            return false;
        }
        // The config flag for the package, with the extra constant ORed in for one hard-coded
        // package.
        long allFlag = getFlag(pkg);
        if (TextUtils.equals(pkg, "ctrip.android.view")) {
            allFlag |= FLAG_CTRIP;
        }
        boolean uUpdate = updateFlag(uid, pkg, allFlag);
        // The clear mask keeps the FLAG_32 bits absent from allFlag. E.g. with allFlag 0,
        // updateFlag skips and every FLAG_32 bit is cleared; with allFlag holding every FLAG_32
        // bit, the mask is 0 and nothing is cleared.
        long clearFlag = ~allFlag & FLAG_32;
        boolean uClear = clearFlag(uid, pkg, clearFlag);
        boolean has = false;
        if (uUpdate || uClear) {
            has = true;
        }

        // A leftover marker forces makeFlagEffective even when nothing changed; the return value
        // reports only whether bits changed.
        if (has || SpManager.getBoolean(context, SP_VM_FLAG_CONFIG,
                SP_VM_CAP_FLAG_REMOVE_64BIT_PKG_PREFIX + buildUidPkgKey(uid, pkg), false)) {
            makeFlagEffective(uid, pkg);
        }
        return has;
    }

    /**
     * Same set and clear steps as checkAndApplyFlag without making the flag effective; it still
     * writes to AppDataCache.
     */
    public boolean hasFlag(int uid, String pkg) {
        Logger.d(TAG, "checkFlag:");
        if (!ApkUtils.isFlagEnabled()) {
            return false;
        }
        long allFlag = getFlag(pkg);
        if (TextUtils.equals(pkg, "ctrip.android.view")) {
            allFlag |= FLAG_CTRIP;
        }
        boolean uUpdate = updateFlag(uid, pkg, allFlag);
        long clearFlag = ~allFlag & FLAG_32;
        boolean uClear = clearFlag(uid, pkg, clearFlag);
        boolean has = false;
        if (uUpdate || uClear) {
            has = true;
        }
        return has;
    }

    /**
     * 更新当前缓存的flag
     */
    public boolean updateFlag(final int uid, final String pkg, final long allFlag) {
        Logger.d(TAG, new Logger.MessageSupplier() {
            @Override
            public String get() {
                return "updateFlag: uid = " + uid + " pkg = " + pkg + " flag = " + allFlag
                        + ":" + Long.toBinaryString(allFlag) + ":" + flagToString(allFlag);
            }
        });
        boolean result = false;
        try {
            // A zero mask is skipped and reported as false; setFlag is called with false here and
            // with true in clearFlag.
            if (allFlag != 0) {
                result = appDataCache.setFlag(uid, pkg, allFlag, false);
                Logger.d(TAG, "updateFlag: result = " + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 清除指定的flag
     */
    public boolean clearFlag(final int uid, final String pkg, final long clearFlag) {
        Logger.d(TAG, new Logger.MessageSupplier() {
            @Override
            public String get() {
                return "clearFlag: uid = " + uid + " pkg = " + pkg + " flag = " + clearFlag
                        + ":" + Long.toBinaryString(clearFlag) + ":" + flagToString(clearFlag);
            }
        });
        boolean result = false;
        try {
            // A zero clear mask skips the call and returns false.
            if (clearFlag != 0) {
                result = appDataCache.setFlag(uid, pkg, clearFlag, true);
                Logger.d(TAG, "clearFlag: result = " + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lists the indices of set bits from lowest to highest. E.g. 5 is "101": i=0 adds 0, i=1 is
     * skipped, and i=2 is the last index, so it adds 2 without a comma, giving [0,2]; 0 gives [].
     */
    public static String flagToString(long flag) {
        String binaryString = Long.toBinaryString(flag);
        char[] chars = binaryString.toCharArray();
        int length = chars.length;
        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < length; i++) {
            if (chars[length - i - 1] == '1') {
                //从低位向高位
                if (i != length - 1) {
                    builder.append(i).append(",");
                } else {
                    builder.append(i);
                }
            }
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * 为空时返回0
     */
    public long unboxFlag(Long sj) {
        // Used on flagMap lookups so a package with no entry yields 0 rather than failing to
        // unbox.
        long result = 0L;
        if (sj == null) {
            return result;
        }
        result = sj.longValue();
        return result;
    }

    /**
     * E.g. uid 10001 and pkg a.b give 10001_a.b, the suffix of the marker key.
     */
    public String buildUidPkgKey(int uid, String pkg) {
        return uid + "_" + pkg;
    }

    /**
     * True when the FLAG_64 bit is set in allFlag, or when that bit is part of FLAG_32 and is
     * clear in allFlag.
     */
    public boolean needs64bitRemoval(long allFlag) {
        return (allFlag & FLAG_64) == (FLAG_64) || ((~allFlag) & FLAG_32 & FLAG_64) == (FLAG_64);
    }
}
