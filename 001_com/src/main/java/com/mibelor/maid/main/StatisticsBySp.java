/*
 * Keeps advertising and app-entry statistics as counters in two SharedPreferences files: a general
 * one and one for icon counts. Each value sits under a key built from a prefix plus slot numbers,
 * for example "bannerShow_3_2_1". Callers read a counter, change it and write it back through the
 * matching getter and setter. Set-valued index keys record the free-form ids and codes used in key
 * names, so the reset methods can find and remove those keys later. init compares the stored app
 * version with the installed one once per instance and, on a change, either starts the upload
 * service or backs up and clears the counters. shouldUpload combines elapsed time, entry counts
 * and a force flag to decide when to send.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.mibelor.maid.ApkUtils;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.ui.InitialData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every accessor uses the two store fields directly. A method that does not reopen them needs
 * init, the three-argument constructor or a reset method to have run first, or the field it uses
 * is still null.
 */
public class StatisticsBySp implements AdStatistics {
    /**
     * General counter store. init, updateVersionInfo, setFilter and the reset methods reassign it
     * to the "statistics" file, so it may end up pointing at a different file than the constructor
     * opened.
     */
    SharedPreferences statisticsPrefs;
    /**
     * Store behind getIconCount and setIconCount, cleared on a version change and by clearAll.
     * Only the constructors and init assign it; no other method reopens it.
     */
    SharedPreferences iconPrefs;
    /**
     * Stays true until the first init call finishes its version check. checkUpload runs init on a
     * new thread, so reads and writes of this flag happen under lock.
     */
    private boolean firstCheck = true;
    /**
     * Monitor for the firstCheck test, which makes concurrent init calls on one instance run the
     * version check only once.
     */
    private Object lock = new Object();

    /**
     * Leaves both stores null. init must run before any getter or setter is used.
     */
    public StatisticsBySp() {
    }

    /**
     * Opens both stores under names chosen by the caller. A later init call replaces them with the
     * fixed "statistics" and "statistics_icon" files.
     */
    public StatisticsBySp(String name, String iconPrefsName, Context context) {
        statisticsPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        iconPrefs = context.getSharedPreferences(iconPrefsName, Context.MODE_PRIVATE);
    }

    @Override
    public void init(final Context context) {
        // The stores are reopened outside the lock on every call, so they point at the fixed files
        // even when firstCheck is already false and the check is skipped.
        statisticsPrefs = context.getSharedPreferences("statistics", Context.MODE_PRIVATE);
        iconPrefs = context.getSharedPreferences("statistics_icon", Context.MODE_PRIVATE);
        synchronized (lock) {
            if (firstCheck) {
                Log.v("StatisticsBySpImpl", "init   isFirstCheck");
                int currentVer = ApkInfo.getApkVersion(context);
                String currentVerName = ApkInfo.getVersionName(context);
                // 324 is also the default value here, so a missing apkVersion key and a stored 324
                // take the same branch.
                int oldVer = statisticsPrefs.getInt("apkVersion", 324);
                if (oldVer == 324) {
                    // Writes 324 and its name back so the key exists afterwards. With network
                    // available, the stored version stays 324, and a later instance takes this
                    // branch again until updateVersionInfo stores the installed version.
                    statisticsPrefs.edit().putInt("apkVersion", 324).putString("apkVersionName", "2.6.2").apply();
                    if (PhoneInfo.isNetworkAvailable(context)) {
                        Log.e("StatisticsBySpImpl", "install new version, old version is 324, net is ok, upload now!");
                        // Hands the upload to UploadService through the upload action.
                        // startService can throw, for example IllegalStateException when the app
                        // may not start a background service; the error is only logged and
                        // firstCheck is still cleared below.
                        Intent intent = new Intent(context, UploadService.class);
                        intent.setAction("com.galtenor.kxqp.action.upload");
                        try {
                            context.startService(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("StatisticsBySpImpl", "StatisticsBySpImpl/init:" + e.toString());
                        }
                    } else {
                        Log.e("StatisticsBySpImpl", "install new version, old version is 324, no net, backup!");
                        // Without network, the old counters are copied to the backup files before
                        // clearing. Only after that is the installed version written, so the same
                        // version change is not detected again.
                        backupPrefs(context);
                        // clear and both puts sit in one editor. Android applies clear before the
                        // puts, so the new version keys survive the clear.
                        statisticsPrefs.edit().clear().putInt("apkVersion", currentVer).putString("apkVersionName", currentVerName).apply();
                        iconPrefs.edit().clear().apply();
                    }
                } else {
                    // Equal versions do nothing. For example, stored 330 and installed 330 skip
                    // straight to clearing firstCheck.
                    if (currentVer != oldVer) {
                        Log.v("StatisticsBySpImpl", "apkVersion>>>" + currentVer + "   oldApkVersion>>>" + oldVer);
                        if (PhoneInfo.isNetworkAvailable(context)) {
                            Log.e("StatisticsBySpImpl", "install new version, net is ok, upload now!");
                            Intent intent = new Intent(context, UploadService.class);
                            intent.setAction("com.galtenor.kxqp.action.upload");
                            try {
                                context.startService(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("StatisticsBySpImpl", "StatisticsBySpImpl/init:" + e.toString());
                            }
                        } else {
                            Log.e("StatisticsBySpImpl", "install new version, no net, backup!");
                            backupPrefs(context);
                            statisticsPrefs.edit().clear().putInt("apkVersion", currentVer).putString("apkVersionName",
                                    currentVerName).apply();
                            iconPrefs.edit().clear().apply();
                        }
                    }

                }
                // Cleared after every branch, including when startService failed, so this instance
                // does not repeat the check.
                firstCheck = false;
            }
        }
    }

    /**
     * Copies every entry of both live stores into "statistics_backup" and
     * "statistics_icon_backup". It runs before the live stores are cleared in init, so the
     * counters from the previous version survive there.
     */
    private void backupPrefs(Context context) {
        SharedPreferences stat = context.getSharedPreferences("statistics_backup", Context.MODE_PRIVATE);
        SharedPreferences statIcon = context.getSharedPreferences("statistics_icon_backup", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = stat.edit();
        // The target is cleared first, so the backup holds exactly the current entries and no
        // leftovers from an earlier backup.
        editor.clear();
        for (Map.Entry<String, ?> entry : statisticsPrefs.getAll().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Each value is put back with the typed setter matching its runtime class. Values of
            // any other type, such as string sets like the id indexes, fall through every branch
            // and are not copied.
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            }
        }
        // apply updates the backup's in-memory map at once and writes to disk asynchronously. The
        // caller's clear of the live stores therefore does not wait for disk.
        editor.apply();
        // Reuses the variable for a second editor on the icon backup, with the same
        // clear-then-copy rule.
        editor = statIcon.edit();
        editor.clear();
        for (Map.Entry<String, ?> entry : iconPrefs.getAll().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            }
        }
        editor.apply();
    }

    @Override
    public void checkUpload(final Context context) {
        // The app list is read on the calling thread before the worker starts. The worker only
        // sees this captured reference.
        final ArrayList packageNames = InitialData.getInstance(context).getAllApps();
        new Thread(new Runnable()
        {
            @Override
            public void run() {
                // init runs on the worker, so the version check, any backup and any service start
                // happen off the caller's thread.
                init(context);
                // When statistics are disabled, the worker stops after the version check and
                // multiSpace is left unchanged.
                if (!ApkUtils.isStatisticsEnabled()) {
                    return;
                }
                // Any exception from the id cache or the store is discarded, which also leaves
                // multiSpace as it was.
                try {
                    List<Integer> list = AppDataCache.getInstance().getAppIds();
                    if (list != null && list.size() >= 0) {
                        // An empty package list stores one less than the app id count; for
                        // example, 4 ids and no packages give multiSpace 3. A null or non-empty
                        // package list stores the full count.
                        if (packageNames != null && packageNames.size() == 0) {
                            setMultiSpace(list.size() - 1);
                        } else {
                            setMultiSpace(list.size());
                        }
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    @Override
    public void resetGetCounts(Context context) {
        // Reopens the general store in MODE_PRIVATE, unlike resetClickCounts, clearAll and
        // resetGetSuccessCounts, which pick MODE_MULTI_PROCESS on newer platforms.
        statisticsPrefs = context.getSharedPreferences("statistics", Context.MODE_PRIVATE);

        // Fixed-name counters are set to 0 rather than removed, so they stay present as keys with
        // value 0.
        statisticsPrefs.edit().putInt("bdRsGet", 0).putInt("bdBannerGet", 0)
                .putInt("bdIconGet", 0).putInt("wdjBannerGet", 0).putInt("tryLuckyGet", 0).apply();

        // otherIconGet_ keys end in free-form codes, so the otherIconGetGids index written by
        // addOtherIconGetGid is the only way to find them. The index itself is removed after its
        // keys.
        Set<String> otherIconGetCodes = getOtherIconGetGids();
        if (otherIconGetCodes != null && otherIconGetCodes.size() > 0) {
            String[] codes = otherIconGetCodes.toArray(new String[otherIconGetCodes.size()]);
            for (int i = 0; i < codes.length; i++) {
                statisticsPrefs.edit().remove("otherIconGet_" + codes[i]).apply();
            }
            statisticsPrefs.edit().remove("otherIconGetGids").apply();
        }

        // Slots 1 to 55 get a full reset. For each slot, resetAdptGet clears banner and splash
        // keys. Then channel keys for codes 1, 2, 4 … 128 (1 << 0 through 1 << 7) and code 0 are
        // cleared, and then the icon key.
        for (int adpt = 1; adpt < 56; adpt++) {
            resetAdptGet(adpt);
            for (int channel = 0; channel <= 7; channel++) {
                int code = 1 << channel;
                // Only keys holding a positive count are removed; a stored zero or negative value
                // stays in the file.
                if (getChannelGet(adpt, code) > 0) {
                    statisticsPrefs.edit().remove("ChannelGet_" + adpt + "_" + code).apply();
                }
            }
            if (getChannelGet(adpt, 0) > 0) {
                statisticsPrefs.edit().remove("ChannelGet_" + adpt + "_0").apply();
            }

            if (getIconGet(adpt) > 0) {
                statisticsPrefs.edit().remove("iconGet_" + adpt).apply();
            }
        }

        // Slots above 1000 are reset only up to the maxSubCon value in the "adSwitcher" file. With
        // the default of 1000 the loop is skipped, and with 1003 it resets slots 1001, 1002 and
        // 1003. These slots get only the resetAdptGet keys, not channel or icon keys.
        int lastMaxSubCon = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE)
                .getInt("maxSubCon", 1000);
        if (lastMaxSubCon > 1000) {
            for (int adpt = 1001; adpt <= lastMaxSubCon; adpt++) {
                resetAdptGet(adpt);
            }
        }
    }

    /**
     * Covers adPos 1 to 8 and subPos 1 to 3. That makes 24 three-part keys, 8 two-part keys and
     * one one-part key per slot; for adpt 3 these are bannerGet_3_1_1 to bannerGet_3_8_3,
     * bannerGet_3_1 to bannerGet_3_8, and bannerGet_3.
     */
    private void resetAdptGet(int adpt) {
        for (int adPos = 1; adPos < 9; adPos++) {
            for (int subPos = 1; subPos < 4; subPos++) {
                if (getBannerGet(adpt, adPos, subPos) > 0) {
                    statisticsPrefs.edit().remove("bannerGet_" + adpt + "_" + adPos + "_" + subPos).apply();
                }
            }

            if (getBannerGet(adpt, adPos) > 0) {
                statisticsPrefs.edit().remove("bannerGet_" + adpt + "_" + adPos).apply();
            }

            // The one-part key is removed once per slot and without a value check. Tying it to
            // adPos 1 keeps it from being removed eight times.
            if (adPos == 1) {
                statisticsPrefs.edit().remove("bannerGet_" + adpt).apply();
            }
        }
        // Splash positions 1 to 3 map to keys such as rsGet_3_2 for adpt 3, position 2.
        for (int splashAdPos = 1; splashAdPos <= 3; splashAdPos++) {
            if (getRsGetCount(adpt, splashAdPos) > 0) {
                statisticsPrefs.edit().remove("rsGet_" + adpt + "_" + splashAdPos).apply();
            }
        }

        /**
         * 开屏广告
         */
        for (int i = 1; i < 4; i++) {
            if (getRsGetAlt(adpt, i) > 0) {
                statisticsPrefs.edit().remove("rsGet_" + adpt + "_" + i).apply();
            }
        }
    }

    @Override
    public void resetShowCounts(Context context) {
        // MODE_PRIVATE again here, so this reset does not get the multi-process reload that the
        // click reset asks for.
        statisticsPrefs = context.getSharedPreferences("statistics", Context.MODE_PRIVATE);
        // Fixed-name show counters are zeroed, not removed.
        statisticsPrefs.edit().putInt("otherIconShow", 0).putInt("otherBannerShow", 0)
                .putInt("ban1Show", 0).putInt("ban2Show", 0)
                .putInt("bdRsShow", 0).putInt("bdBannerShow", 0)
                .putInt("bdIconShow", 0).putInt("wdjBannerShow", 0)
                .putInt("tryLuckyShow", 0).putInt("", 0).apply();

        // otherBannerShowBids is filled by addOtherBannerShowBid. Each listed bid names one
        // otherBannerShow_<bid> key, and the index is dropped after its keys.
        Set<String> otherBannerShowBids = getOtherBannerShowBids();
        if (otherBannerShowBids != null && otherBannerShowBids.size() > 0) {
            String[] bids = otherBannerShowBids.toArray(new String[otherBannerShowBids.size()]);
            for (int i = 0; i < bids.length; i++) {
                statisticsPrefs.edit().remove("otherBannerShow_" + bids[i]).apply();
            }
            statisticsPrefs.edit().remove("otherBannerShowBids").apply();
        }

        // The set read here is the otherIconShowGids index, whatever the local name says. Its
        // codes name otherIconShow_<code> keys.
        Set<String> otherIconGetCodes = getOtherIconShowGids();
        if (otherIconGetCodes != null && otherIconGetCodes.size() > 0) {
            String[] codes = otherIconGetCodes.toArray(new String[otherIconGetCodes.size()]);
            for (int i = 0; i < codes.length; i++) {
                statisticsPrefs.edit().remove("otherIconShow_" + codes[i]).apply();
            }
            statisticsPrefs.edit().remove("otherIconShowGids").apply();
        }

        // Same slot range and channel codes as resetGetCounts, applied to the Show keys through
        // resetAdptShow.
        for (int adpt = 1; adpt < 56; adpt++) {
            resetAdptShow(adpt);
            for (int channel = 0; channel <= 7; channel++) {
                int code = 1 << channel;
                if (getChannelShow(adpt, code) > 0) {
                    statisticsPrefs.edit().remove("ChannelShow_" + adpt + "_" + code).apply();
                }
            }
            if (getChannelShow(adpt, 0) > 0) {
                statisticsPrefs.edit().remove("ChannelShow_" + adpt + "_0").apply();
            }

            if (getIconShow(adpt) > 0) {
                statisticsPrefs.edit().remove("iconShow_" + adpt).apply();
            }

            // Splash show status codes are free-form per slot and listed under
            // splashShowStatusCodes_<adpt> by addSplashShowCode. Each listed code's key is removed
            // whatever its value, and then the index.
            Set<String> splashShowCodes = getSplashShowStatusCodes(adpt);
            if (splashShowCodes != null && splashShowCodes.size() > 0) {
                for (String code : splashShowCodes) {
                    statisticsPrefs.edit().remove("splashShowStatusCode_" + adpt + "_" + code).apply();
                }
                statisticsPrefs.edit().remove("splashShowStatusCodes_" + adpt).apply();
            }
        }

        // Slots 1001 up to the stored maxSubCon get only the resetAdptShow keys.
        int lastMaxSubCon = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE)
                .getInt("maxSubCon", 1000);
        if (lastMaxSubCon > 1000) {
            for (int adpt = 1001; adpt <= lastMaxSubCon; adpt++) {
                resetAdptShow(adpt);
            }
        }
    }

    /**
     * Mirrors resetAdptGet for the bannerShow_ and rsShow_ key families, with the same position
     * ranges and positive-value checks.
     */
    private void resetAdptShow(int adpt) {
        for (int adPos = 1; adPos < 9; adPos++) {
            for (int subPos = 1; subPos < 4; subPos++) {
                if (getBannerShow(adpt, adPos, subPos) > 0) {
                    statisticsPrefs.edit().remove("bannerShow_" + adpt + "_" + adPos + "_" + subPos).apply();
                }
            }

            if (getBannerShow(adpt, adPos) > 0) {
                statisticsPrefs.edit().remove("bannerShow_" + adpt + "_" + adPos).apply();
            }

            // One-part bannerShow_<adpt> key, removed once per slot without a value check.
            if (adPos == 1) {
                statisticsPrefs.edit().remove("bannerShow_" + adpt).apply();
            }
        }
        for (int splashAdPos = 1; splashAdPos <= 3; splashAdPos++) {
            if (getRsShowCount(adpt, splashAdPos) > 0) {
                statisticsPrefs.edit().remove("rsShow_" + adpt + "_" + splashAdPos).apply();
            }
        }

        /**
         * 开屏广告
         */
        for (int i = 1; i < 4; i++) {
            if (getRsShowAlt(adpt, i) > 0) {
                statisticsPrefs.edit().remove("rsShow_" + adpt + "_" + i).apply();
            }
        }
    }

    @Override
    public void resetClickCounts(Context context) {
        // On API level 11 and above, MODE_MULTI_PROCESS makes Android check the file for changes
        // made by another process when it is opened. Below that, MODE_PRIVATE is used.
        statisticsPrefs = context.getSharedPreferences("statistics", Build.VERSION.SDK_INT < android
                .os.Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // Zeroes the fixed-name click counters, including outTryLuckyClick.
        statisticsPrefs.edit().putInt("outTryLuckyClick", 0).putInt("otherClick", 0)
                .putInt("bdRsClick", 0).putInt("bdBannerClick", 0).putInt("bdIconClick", 0)
                .putInt("wdjBannerClick", 0).putInt("tryLuckyClick", 0).apply();
        // The whole wdjPkgs set is dropped together with the click counters.
        statisticsPrefs.edit().remove("wdjPkgs").apply();

        // otherBannerClickBids is written by addOtherBannerClickBid. Its bids name
        // otherClick_<bid> keys, which are removed before the index.
        Set<String> otherBannerClickBids = getOtherBannerClickBids();
        if (otherBannerClickBids != null && otherBannerClickBids.size() > 0) {
            String[] bids = otherBannerClickBids.toArray(new String[otherBannerClickBids.size()]);
            for (int i = 0; i < bids.length; i++) {
                statisticsPrefs.edit().remove("otherClick_" + bids[i]).apply();
            }
            statisticsPrefs.edit().remove("otherBannerClickBids").apply();
        }

        // Same slot range and channel codes as the other resets. Click keys additionally cover
        // icon positions and splash click status codes.
        for (int adpt = 1; adpt < 56; adpt++) {
            resetAdptClick(adpt);
            for (int channel = 0; channel <= 7; channel++) {
                int code = 1 << channel;
                if (getChannelClick(adpt, code) > 0) {
                    statisticsPrefs.edit().remove("ChannelClick_" + adpt + "_" + code).apply();
                }
            }
            if (getChannelClick(adpt, 0) > 0) {
                statisticsPrefs.edit().remove("ChannelClick_" + adpt + "_0").apply();
            }

            // Icon click positions 1 to 5 map to keys such as iconClick_7_3 for adpt 7, position
            // 3.
            for (int iconPos = 1; iconPos < 6; iconPos++) {
                if (getIconClick(adpt, iconPos) > 0) {
                    statisticsPrefs.edit().remove("iconClick_" + adpt + "_" + iconPos).apply();
                }
            }

            // Splash click codes come from the splashClickStatusCodes_<adpt> index written by
            // addSplashClickCode. They are removed without a value check, and then the index.
            Set<String> splashClickStatusCodes = getSplashClickStatusCodes(adpt);
            if (splashClickStatusCodes != null && splashClickStatusCodes.size() > 0) {
                for (String codes : splashClickStatusCodes) {
                    statisticsPrefs.edit().remove("splashClickStatusCode_" + adpt + "_" + codes).apply();
                }
                statisticsPrefs.edit().remove("splashClickStatusCodes_" + adpt).apply();
            }
        }

        // Slots 1001 up to the stored maxSubCon get only the resetAdptClick keys.
        int lastMaxSubCon = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE)
                .getInt("maxSubCon", 1000);
        if (lastMaxSubCon > 1000) {
            for (int adpt = 1001; adpt <= lastMaxSubCon; adpt++) {
                resetAdptClick(adpt);
            }
        }
    }


    /**
     * Mirrors resetAdptGet for the bannerClick_ and rsClick_ key families.
     */
    private void resetAdptClick(int adpt) {
        for (int adPos = 1; adPos < 9; adPos++) {
            for (int subPos = 1; subPos < 4; subPos++) {
                if (getBannerClick(adpt, adPos, subPos) > 0) {
                    statisticsPrefs.edit().remove("bannerClick_" + adpt + "_" + adPos + "_" + subPos).apply();
                }
            }

            if (getBannerClick(adpt, adPos) > 0) {
                statisticsPrefs.edit().remove("bannerClick_" + adpt + "_" + adPos).apply();
            }

            // One-part bannerClick_<adpt> key, removed once per slot without a value check.
            if (adPos == 1) {
                statisticsPrefs.edit().remove("bannerClick_" + adpt).apply();
            }
        }
        for (int splashAdPos = 1; splashAdPos <= 3; splashAdPos++) {
            if (getRsClickCount(adpt, splashAdPos) > 0) {
                statisticsPrefs.edit().remove("rsClick_" + adpt + "_" + splashAdPos).apply();
            }
        }

        /**
         * 开屏广告
         */
        for (int i = 1; i < 4; i++) {
            if (getRsClickAlt(adpt, i) > 0) {
                statisticsPrefs.edit().remove("rsClick_" + adpt + "_" + i).apply();
            }
        }
    }

    @Override
    public void clearAll(Context context) {
        // Reopens the general store, but iconPrefs is not reopened. It must already have been set
        // by a constructor or init.
        statisticsPrefs = context.getSharedPreferences("statistics", Build.VERSION.SDK_INT < android
                .os.Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // Only wdjPkgs leaves the general store, so the counters there are kept; the icon store is
        // emptied completely.
        statisticsPrefs.edit().remove("wdjPkgs").apply();
        iconPrefs.edit().clear().apply();
    }

    @Override
    public void resetGetSuccessCounts(Context context) {
        statisticsPrefs = context.getSharedPreferences("statistics", Build.VERSION.SDK_INT < android
                .os.Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // Zeroes the fixed-name success counters. The channel and per-slot success keys are
        // removed below.
        statisticsPrefs.edit().putInt("bdRsGetSuccess", 0).putInt("bdBannerGetSuccess", 0)
                .putInt("bdIconGetSuccess", 0).putInt("bdTryLuckyGetSuccess", 0).apply();

        // Slots 1 to 55 get banner, splash and channel success keys reset. Slots above 1000 get
        // only the resetAdptGetSuccess keys.
        for (int adpt = 1; adpt < 56; adpt++) {
            resetAdptGetSuccess(adpt);

            for (int channel = 0; channel <= 7; channel++) {
                int code = 1 << channel;
                if (getChannelGetSuccess(adpt, code) > 0) {
                    statisticsPrefs.edit().remove("ChannelGetSuccess_" + adpt + "_" + code).apply();
                }
            }
            if (getChannelGetSuccess(adpt, 0) > 0) {
                statisticsPrefs.edit().remove("ChannelGetSuccess_" + adpt + "_0").apply();
            }
        }

        // Slots 1001 up to the stored maxSubCon, as in the other reset methods.
        int lastMaxSubCon = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE)
                .getInt("maxSubCon", 1000);
        if (lastMaxSubCon > 1000) {
            for (int adpt = 1001; adpt <= lastMaxSubCon; adpt++) {
                resetAdptGetSuccess(adpt);
            }
        }
    }

    /**
     * Mirrors resetAdptGet for bannerGetSuccess_ and rsGetSuccess_ keys.
     */
    private void resetAdptGetSuccess(int adpt) {
        for (int adPos = 1; adPos < 9; adPos++) {
            for (int subPos = 1; subPos < 4; subPos++) {
                if (getBannerGetSuccess(adpt, adPos, subPos) > 0) {
                    statisticsPrefs.edit().remove("bannerGetSuccess_" + adpt + "_" + adPos + "_" + subPos).apply();
                }
            }

            if (getBannerGetSuccess(adpt, adPos) > 0) {
                statisticsPrefs.edit().remove("bannerGetSuccess_" + adpt + "_" + adPos).apply();
            }

            if (adPos == 1) {
                statisticsPrefs.edit().remove("bannerGetSuccess_" + adpt).apply();
            }
        }
        for (int splashAdPos = 1; splashAdPos <= 3; splashAdPos++) {
            if (getRsGetSuccessCount(adpt, splashAdPos) > 0) {
                statisticsPrefs.edit().remove("rsGetSuccess_" + adpt + "_" + splashAdPos).apply();
            }
        }

        /**
         * 开屏广告
         */
        for (int i = 1; i < 4; i++) {
            // Removes the splash success keys for positions 1 to 3 without a value check. Removing
            // an absent key has no effect.
            statisticsPrefs.edit().remove("rsGetSuccess_" + adpt + "_" + i).apply();
        }
    }

    @Override
    public void resetEnterCounts(Context context) {
        statisticsPrefs = context.getSharedPreferences("statistics", Context.MODE_PRIVATE);
        // These three counters feed the entry threshold in shouldUpload. Zeroing enterByMain and
        // enterByShortcut restarts the count toward more than 10.
        statisticsPrefs.edit().putInt("enterByIcon", 0).putInt("enterByMain", 0)
                .putInt("enterByShortcut", 0).apply();
    }

    @Override
    public void setFilter(Context context, boolean filter) {
        statisticsPrefs = context.getSharedPreferences("statistics", Context.MODE_PRIVATE);
        // Written here and not read anywhere in this class.
        statisticsPrefs.edit().putBoolean("isFilter", filter).apply();
    }

    @Override
    public void updateVersionInfo(Context context) {
        statisticsPrefs = context.getSharedPreferences("statistics", Context.MODE_PRIVATE);
        // Records an upload that just finished: this stamp restarts the interval in shouldUpload,
        // and the next line clears the force flag.
        statisticsPrefs.edit().putLong("lastTimeToServer", System.currentTimeMillis()).apply();
        statisticsPrefs.edit().remove("forceUp").apply();
        int currentVer = ApkInfo.getApkVersion(context);
        String currentVerName = ApkInfo.getVersionName(context);
        // Stores the installed version, so the next init on a new instance finds no version change
        // and neither uploads nor clears.
        statisticsPrefs.edit().putInt("apkVersion", currentVer).putString("apkVersionName", currentVerName).apply();
    }

    @Override
    public boolean shouldUpload() {
        // With the default 60 minutes, the interval is 3,600,000 ms; a last upload 70 minutes ago
        // makes the first condition true. The absolute difference also triggers when the stored
        // time lies more than one interval in the future. For entries, 6 by main plus 5 by
        // shortcut is 11 and triggers, while a total of exactly 10 does not; entries by icon are
        // not counted. Calling getLastTimeToServer can write a value first.
        long cur = System.currentTimeMillis();
        //距离上次上传超过间隔时间
        boolean result = (Math.abs(cur - getLastTimeToServer())) >= (getIntervalMinute() * 60 * 1000);
        //启动超过10次
        result = result || (getEnterByMain() + getEnterByShortcut()) > 10;
        //强制上传
        result = result || isForceUp();
        return result;
    }

    @Override
    public long getLastTimeToServer() {
        // 0 means never set. The current time is stored and returned, so the first interval starts
        // now instead of at the epoch, and shouldUpload sees an elapsed time of 0.
        long result = statisticsPrefs.getLong("lastTimeToServer", 0);
        if (result == 0) {
            result = System.currentTimeMillis();
            statisticsPrefs.edit().putLong("lastTimeToServer", result).apply();
        }
        return result;
    }

    public int getIntervalMinute() {
        // A missing or zero interval_minute falls back to 60 minutes. A negative stored value is
        // returned as it is.
        int result = statisticsPrefs.getInt("interval_minute", 0);
        if (result == 0) {
            result = 60;
        }
        return result;
    }

    @Override
    public boolean isForceUp() {
        // Set by setForceUp and removed by updateVersionInfo.
        return statisticsPrefs.getBoolean("forceUp", false);
    }

    @Override
    public void setForceUp(boolean forceUp) {
        statisticsPrefs.edit().putBoolean("forceUp", forceUp).apply();
    }

    @Override
    public int getEnterByMain() {
        return statisticsPrefs.getInt("enterByMain", 0);
    }

    @Override
    public void setEnterByMain(int enterByMain) {
        // Stores the caller's new total; the caller reads the old value and adds to it.
        statisticsPrefs.edit().putInt("enterByMain", enterByMain).apply();
    }

    @Override
    public int getEnterByShortcut() {
        return statisticsPrefs.getInt("enterByShortcut", 0);
    }


    @Override
    public int getEnterByIcon() {
        return statisticsPrefs.getInt("enterByIcon", 0);
    }

    @Override
    public void setEnterByIcon(int enterByIcon) {
        statisticsPrefs.edit().putInt("enterByIcon", enterByIcon).apply();
    }

    @Override
    public int getBdRsGet() {
        return statisticsPrefs.getInt("bdRsGet", 0);
    }

    @Override
    public int getBdRsShow() {
        return statisticsPrefs.getInt("bdRsShow", 0);
    }

    @Override
    public int getBdRsClick() {
        return statisticsPrefs.getInt("bdRsClick", 0);
    }

    @Override
    @Deprecated
    public int getBdBannerGet() {
        // Fixed-name counter. resetGetCounts zeroes it, and nothing in this class sets it.
        return statisticsPrefs.getInt("bdBannerGet", 0);
    }

    @Deprecated
    @Override
    public int getBannerGet(int adpt) {
        // One-part key form bannerGet_<adpt>. It is read and removed here, while setBannerGet
        // writes only the three-part form.
        return statisticsPrefs.getInt("bannerGet_" + adpt, 0);
    }

    @Override
    public int getBannerGet(int adpt, int adPos) {
        // Two-part key form, e.g. bannerGet_3_2. No setter in this class writes it; resetAdptGet
        // removes it when positive.
        return statisticsPrefs.getInt("bannerGet_" + adpt + "_" + adPos, 0);
    }

    @Override
    public int getBannerGet(int adpt, int adPos, int subPos) {
        // Three-part key written by setBannerGet, e.g. adpt 3, adPos 2, subPos 1 gives
        // bannerGet_3_2_1.
        return statisticsPrefs.getInt("bannerGet_" + adpt + "_" + adPos + "_" + subPos, 0);
    }

    @Override
    @Deprecated
    public int getBdBannerShow() {
        return statisticsPrefs.getInt("bdBannerShow", 0);
    }

    @Deprecated
    @Override
    public int getBannerShow(int adpt) {
        // getInt throws ClassCastException when the key holds a value of another type. The catch
        // logs the error and reports 0 instead of failing the caller.
        try {
            return statisticsPrefs.getInt("bannerShow_" + adpt, 0);
        } catch (Exception e) {
            Log.e("StatisticsBySpImpl", "getBannerShowCount: " + e.getMessage());
            return 0;
        }
    }

    @Override
    public int getBannerShow(int adpt, int adPos) {
        try {
            // Same guard for the two-part key form.
            return statisticsPrefs.getInt("bannerShow_" + adpt + "_" + adPos, 0);
        } catch (Exception e) {
            Log.e("StatisticsBySpImpl", "getBannerShowCount: " + e.getMessage());
            return 0;
        }
    }

    @Override
    public int getBannerShow(int adpt, int adPos, int subPos) {
        try {
            // Same guard for the three-part key written by setBannerShow.
            return statisticsPrefs.getInt("bannerShow_" + adpt + "_" + adPos + "_" + subPos, 0);
        } catch (Exception e) {
            Log.e("StatisticsBySpImpl", "getBannerShowCount: " + e.getMessage());
            return 0;
        }
    }

    @Override
    public int getOtherBannerShow() {
        return statisticsPrefs.getInt("otherBannerShow", 0);
    }

    @Override
    public int getOtherBannerShow(String bid) {
        try {
            // A null bid yields the key otherBannerShow_null through string concatenation.
            // setOtherBannerShow never writes that key because it rejects null bids.
            return statisticsPrefs.getInt("otherBannerShow_" + bid, 0);
        } catch (Exception e) {
            Log.e("StatisticsBySpImpl", "getOtherShowCount: " + e.getMessage());
            return 0;
        }
    }

    @Override
    public int getBan1Show() {
        return statisticsPrefs.getInt("ban1Show", 0);
    }

    @Override
    public int getBan2Show() {
        return statisticsPrefs.getInt("ban2Show", 0);
    }

    @Override
    @Deprecated
    public int getBdBannerClick() {
        return statisticsPrefs.getInt("bdBannerClick", 0);
    }

    @Deprecated
    @Override
    public int getBannerClick(int adpt) {
        try {
            // Guarded read of the one-part click key, which the reset removes once per slot.
            return statisticsPrefs.getInt("bannerClick_" + adpt, 0);
        } catch (Exception e) {
            Log.e("StatisticsBySpImpl", "getBannerClickCount: " + e.getMessage());
            return 0;
        }
    }

    @Override
    public int getBannerClick(int adpt, int adPos) {
        try {
            return statisticsPrefs.getInt("bannerClick_" + adpt + "_" + adPos, 0);
        } catch (Exception e) {
            Log.e("StatisticsBySpImpl", "getBannerClickCount: " + e.getMessage());
            return 0;
        }
    }

    @Override
    public int getBannerClick(int adpt, int adPos, int subPos) {
        try {
            return statisticsPrefs.getInt("bannerClick_" + adpt + "_" + adPos + "_" + subPos, 0);
        } catch (Exception e) {
            Log.e("StatisticsBySpImpl", "getBannerClickCount: " + e.getMessage());
            return 0;
        }
    }

    /**
     * On a type mismatch the catch logs and falls through to the final return of 0.
     */
    @Override
    public int getOtherClick() {
        try {
            return statisticsPrefs.getInt("otherClick", 0);
        } catch (Exception e) {
            Log.e("StatisticsBySpImpl", "getOtherClickCount: " + e.getMessage());
        }
        return 0;
    }

    @Override
    public int getOtherClick(String bid) {
        try {
            // Reads the key written by setOtherClick for a non-empty bid.
            return statisticsPrefs.getInt("otherClick_" + bid, 0);
        } catch (Exception e) {
            Log.e("StatisticsBySpImpl", "getOtherClickCount: " + e.getMessage());
            return 0;
        }
    }

    @Override
    public int getBdIconGet() {
        try {
            return statisticsPrefs.getInt("bdIconGet", 0);
        } catch (Exception e) {
            Log.e("StatisticsBySpImpl", "getBdIconGetCount: " + e.getMessage());
            return 0;
        }
    }

    @Override
    public void setBdIconGet(int bdIconGet) {
        statisticsPrefs.edit().putInt("bdIconGet", bdIconGet).apply();
    }

    @Override
    public int getBdIconShow() {
        try {
            return statisticsPrefs.getInt("bdIconShow", 0);
        } catch (Exception e) {
            // Falls through to the return of 0 after logging, like getOtherClick.
            Log.e("StatisticsBySpImpl", "getBdIconShowCount: " + e.getMessage());
        }
        return 0;
    }

    @Override
    public void setBdIconShow(int bdIconShow) {
        statisticsPrefs.edit().putInt("bdIconShow", bdIconShow).apply();
    }

    @Override
    public int getBdIconClick() {
        try {
            return statisticsPrefs.getInt("bdIconClick", 0);
        } catch (Exception e) {
            Log.e("StatisticsBySpImpl", "getBdIconClickCount: " + e.getMessage());
            return 0;
        }
    }

    @Override
    public void setBdIconClick(int bdIconClick) {
        statisticsPrefs.edit().putInt("bdIconClick", bdIconClick).apply();
    }

    @Override
    public int getOtherIconShow() {
        try {
            return statisticsPrefs.getInt("otherIconShow", 0);
        } catch (Exception e) {
            Log.e("StatisticsBySpImpl", "getOtherIconShowCount: " + e.getMessage());
            return 0;
        }
    }

    @Override
    public void setOtherIconGet(String appCode, int count) {
        statisticsPrefs.edit().putInt("otherIconGet_" + appCode, count).apply();
        addOtherIconGetGid(appCode);
    }


    @Override
    public int getOtherIconGet(String appCode) {
        try {
            return statisticsPrefs.getInt("otherIconGet_" + appCode, 0);
        } catch (Exception e) {
            Log.e("StatisticsBySpImpl", "getOtherIconGetCount: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Reads the stored index, copies it into a new HashSet, adds the code and writes the copy
     * back. A repeated code collapses into one entry; a missing index starts an empty set.
     */
    public void addOtherIconGetGid(String code) {
        Set<String> otherIconGetGids = statisticsPrefs.getStringSet("otherIconGetGids", null);
        Set<String> temp = new HashSet<>();
        if (otherIconGetGids != null) {
            temp.addAll(otherIconGetGids);
        }
        temp.add(code);
        statisticsPrefs.edit().putStringSet("otherIconGetGids", temp).apply();
    }

    @Override
    public Set<String> getOtherIconGetGids() {
        try {
            // Returns null when no code has been recorded. resetGetCounts checks for null before
            // using the set.
            return statisticsPrefs.getStringSet("otherIconGetGids", null);
        } catch (Exception e) {
            Log.e("StatisticsBySpImpl", "getOtherIconGetGids: " + e.getMessage());
            return null;
        }
    }

    @Override
    public void setOtherIconShow(int otherIconShow) {
        // Fixed-name total, separate from the per-code otherIconShow_<code> keys set by the
        // two-argument overload.
        statisticsPrefs.edit().putInt("otherIconShow", otherIconShow).apply();
    }


    @Override
    public int getOtherIconShow(String appCode) {
        try {
            return statisticsPrefs.getInt("otherIconShow_" + appCode, 0);
        } catch (Exception e) {
            Log.e("StatisticsBySpImpl", "getOtherIconShowCount: " + e.getMessage());
            return 0;
        }
    }

    @Override
    public int getWdjBannerGet() {
        try {
            return statisticsPrefs.getInt("wdjBannerGet", 0);
        } catch (Exception e) {
            Log.e("StatisticsBySpImpl", "getWdjBannerGetCount: " + e.getMessage());
            return 0;
        }
    }

    @Override
    public int getWdjBannerClick() {
        return statisticsPrefs.getInt("wdjBannerClick", 0);
    }

    @Override
    public int getWdjBannerShow() {
        try {
            return statisticsPrefs.getInt("wdjBannerShow", 0);
        } catch (Exception e) {
            Log.e("StatisticsBySpImpl", "getWdjBannerShowCount: " + e.getMessage());
            return 0;
        }
    }

    @Override
    public Set<String> getWdjPkgs() {
        try {
            // The set is only read here and removed by resetClickCounts and clearAll.
            return statisticsPrefs.getStringSet("wdjPkgs", null);
        } catch (Exception e) {
            Log.e("StatisticsBySpImpl", "getWdjDownloadCount: " + e.getMessage());
        }
        // Reached only after a caught exception, returning null like a missing key.
        return null;
    }

    @Override
    public int getIconCount(String key, int adpt) {
        return iconPrefs.getInt(key + "_" + adpt, 0);
    }

    @Override
    public void setBannerGet(int count, int adpt, int adPos, int subPos) {
        statisticsPrefs.edit().putInt("bannerGet_" + adpt + "_" + adPos + "_" + subPos, count).apply();
    }

    @Override
    public void setBannerShow(int count, int adpt, int adPos, int subPos) {
        statisticsPrefs.edit().putInt("bannerShow_" + adpt + "_" + adPos + "_" + subPos, count).apply();
    }

    @Override
    public void setOtherBannerShow(String bid, int count) {
        if (bid == null || bid.length() == 0) {
            return;
        }
        statisticsPrefs.edit().putInt("otherBannerShow_" + bid, count).apply();
        addOtherBannerShowBid(bid);
    }

    public void addOtherBannerShowBid(String bid) {
        // Registers the bid so resetShowCounts can remove otherBannerShow_<bid> later.
        Set<String> otherBannerShowBids = statisticsPrefs.getStringSet("otherBannerShowBids", null);
        // copy: the set returned by SharedPreferences must not be modified
        otherBannerShowBids = otherBannerShowBids == null
                ? new HashSet<String>() : new HashSet<>(otherBannerShowBids);
        otherBannerShowBids.add(bid);
        statisticsPrefs.edit().putStringSet("otherBannerShowBids", otherBannerShowBids).apply();
    }

    @Override
    public Set<String> getOtherBannerShowBids() {
        return statisticsPrefs.getStringSet("otherBannerShowBids", null);
    }

    @Override
    public void setBannerClick(int count, int adpt, int adPos, int subPos) {
        statisticsPrefs.edit().putInt("bannerClick_" + adpt + "_" + adPos + "_" + subPos, count).apply();
    }

    @Override
    public void setOtherClick(String bid, int count) {
        if (bid == null || bid.length() == 0) {
            return;
        }
        statisticsPrefs.edit().putInt("otherClick_" + bid, count).apply();
        addOtherBannerClickBid(bid);
    }

    public void addOtherBannerClickBid(String bid) {
        Set<String> otherBannerClickBids = statisticsPrefs.getStringSet("otherBannerClickBids", null);
        // copy: the set returned by SharedPreferences must not be modified
        otherBannerClickBids = otherBannerClickBids == null
                ? new HashSet<String>() : new HashSet<>(otherBannerClickBids);
        otherBannerClickBids.add(bid);
        statisticsPrefs.edit().putStringSet("otherBannerClickBids", otherBannerClickBids).apply();
    }

    @Override
    public Set<String> getOtherBannerClickBids() {
        return statisticsPrefs.getStringSet("otherBannerClickBids", null);
    }

    @Override
    public void setOtherIconShow(String appCode, int count) {
        // Writes the per-code show count and indexes the code for resetShowCounts. No empty-code
        // guard is applied here.
        statisticsPrefs.edit().putInt("otherIconShow_" + appCode, count).apply();
        addOtherIconShowGid(appCode);
    }

    public void addOtherIconShowGid(String code) {
        Set<String> otherIconShowGids = statisticsPrefs.getStringSet("otherIconShowGids", null);
        // copy: the set returned by SharedPreferences must not be modified
        otherIconShowGids = otherIconShowGids == null
                ? new HashSet<String>() : new HashSet<>(otherIconShowGids);
        otherIconShowGids.add(code);
        statisticsPrefs.edit().putStringSet("otherIconShowGids", otherIconShowGids).apply();
    }

    @Override
    public Set<String> getOtherIconShowGids() {
        return statisticsPrefs.getStringSet("otherIconShowGids", null);
    }

    @Override
    public void setIconCount(String key, int adpt, int count) {
        // Writes to the icon store with the same key_adpt form that getIconCount reads.
        iconPrefs.edit().putInt(key + "_" + adpt, count).apply();
    }

    @Override
    public int getTryLuckyGet() {
        return statisticsPrefs.getInt("tryLuckyGet", 0);
    }

    @Override
    public int getTryLuckyClick() {
        return statisticsPrefs.getInt("tryLuckyClick", 0);
    }

    @Override
    public int getOutTryLuckyClick() {
        return statisticsPrefs.getInt("outTryLuckyClick", 0);
    }

    @Override
    public void setOutTryLuckyClick(int outTryLuckyClick) {
        statisticsPrefs.edit().putInt("outTryLuckyClick", outTryLuckyClick).apply();
    }

    @Override
    public int getTryLuckyShow() {
        return statisticsPrefs.getInt("tryLuckyShow", 0);
    }

    @Override
    public void setBannerGetSuccess(int count, int adpt, int adPos, int subPos) {
        statisticsPrefs.edit().putInt("bannerGetSuccess_" + adpt + "_" + adPos + "_" + subPos, count).apply();
    }

    @Override
    public int getBdRsGetSuccess() {
        return statisticsPrefs.getInt("bdRsGetSuccess", 0);
    }

    @Override
    @Deprecated
    public int getBdBannerGetSuccess() {
        return statisticsPrefs.getInt("bdBannerGetSuccess", 0);
    }

    @Deprecated
    @Override
    public int getBannerGetSuccess(int adpt) {
        return statisticsPrefs.getInt("bannerGetSuccess_" + adpt, 0);
    }

    @Override
    public int getBannerGetSuccess(int adpt, int adPos) {
        return statisticsPrefs.getInt("bannerGetSuccess_" + adpt + "_" + adPos, 0);
    }

    @Override
    public int getBannerGetSuccess(int adpt, int adPos, int subPos) {
        // Three-part success key written by setBannerGetSuccess, e.g. bannerGetSuccess_3_2_1.
        return statisticsPrefs.getInt("bannerGetSuccess_" + adpt + "_" + adPos + "_" + subPos, 0);
    }

    @Override
    public int getBdIconGetSuccess() {
        return statisticsPrefs.getInt("bdIconGetSuccess", 0);
    }

    @Override
    public void setBdIconGetSuccess(int count) {
        statisticsPrefs.edit().putInt("bdIconGetSuccess", count).apply();
    }

    @Override
    public int getBdTryLuckyGetSuccess() {
        return statisticsPrefs.getInt("bdTryLuckyGetSuccess", 0);
    }

    @Override
    public int getRsClickCount(int adpt, int splashAdPos) {
        // Logs only when the count is positive, so empty slots produce no log lines.
        int count = statisticsPrefs.getInt("rsClick_" + adpt + "_" + splashAdPos, 0);
        if (count > 0) {
            Log.d("StatisticsBySpImpl", "ZMKJTEST getRsClickCount : splashAdPos = " + splashAdPos + ", adpt = " + adpt + ", rsClickCount = " + count);
        }
        return count;
    }

    @Override
    public int getRsClickAlt(int adpt, int splashAdPos) {
        // Key form with two underscores after the prefix; adpt 3, position 1 reads rsClick__3_1.
        return statisticsPrefs.getInt("rsClick__" + adpt + "_" + splashAdPos, 0);
    }

    @Override
    public int getRsGetCount(int adpt, int splashAdPos) {
        int count = statisticsPrefs.getInt("rsGet_" + adpt + "_" + splashAdPos, 0);
        if (count > 0) {
            Log.d("StatisticsBySpImpl", "ZMKJTEST getRsGetCount : splashAdPos = " + splashAdPos + ", adpt = " + adpt + ", rsGetCount = " + count);
        }
        return count;
    }

    @Override
    public int getRsGetAlt(int adpt, int splashAdPos) {
        // Key form with two underscores after the prefix, e.g. rsGet__3_1 for adpt 3, position 1.
        return statisticsPrefs.getInt("rsGet__" + adpt + "_" + splashAdPos, 0);
    }

    @Override
    public int getRsShowCount(int adpt, int splashAdPos) {
        int count = statisticsPrefs.getInt("rsShow_" + adpt + "_" + splashAdPos, 0);
        if (count > 0) {
            Log.d("StatisticsBySpImpl", "ZMKJTEST getRsShowCount : splashAdPos = " + splashAdPos + ", adpt = " + adpt + ", rsShowCount = " + count);
        }
        return count;
    }

    @Override
    public int getRsShowAlt(int adpt, int splashAdPos) {
        // Key form with two underscores after the prefix, e.g. rsShow__3_1.
        return statisticsPrefs.getInt("rsShow__" + adpt + "_" + splashAdPos, 0);
    }


    @Override
    public int getRsGetSuccessCount(int adpt, int splashAdPos) {
        int count = statisticsPrefs.getInt("rsGetSuccess_" + adpt + "_" + splashAdPos, 0);
        if (count > 0) {
            Log.d("StatisticsBySpImpl", "ZMKJTEST getRsGetSuccessCount : splashAdPos = " + splashAdPos + ", adpt = " + adpt +
                    ", rsGetSuccessCount = " + count);
        }
        return count;
    }

    @Override
    public int getRsGetSuccessAlt(int adpt, int splashAdPos) {
        // Key form with two underscores after the prefix, e.g. rsGetSuccess__3_1.
        return statisticsPrefs.getInt("rsGetSuccess__" + adpt + "_" + splashAdPos, 0);
    }


    @Override
    public void setRsShowCount(int count, int adpt, int splashAdPos) {
        // Position 0 is rejected and nothing is written. Valid splash positions in the resets are
        // 1 to 3.
        if (splashAdPos == 0) {
            return;
        }
        statisticsPrefs.edit().putInt("rsShow_" + adpt + "_" + splashAdPos, count).apply();
        // apply updates the in-memory map at once, so this read-back already sees the new count
        // and logs it when it is positive.
        int showCount = getRsShowCount(adpt, splashAdPos);
        if (showCount > 0) {
            Log.d("StatisticsBySpImpl", "ZMKJTEST setRsShowCountWithAdPos : splasAdPos = " + splashAdPos + ", adpt = " + adpt +
                    ", rsShowCount = " + showCount);
        }
    }

    @Override
    public void setRsClickCount(int count, int adpt, int splashAdPos) {
        // Position 0 is ignored, as in setRsShowCount.
        if (splashAdPos == 0) {
            return;
        }
        statisticsPrefs.edit().putInt("rsClick_" + adpt + "_" + splashAdPos, count).apply();
        int clickCount = getRsClickCount(adpt, splashAdPos);
        if (clickCount > 0) {
            Log.d("StatisticsBySpImpl", "ZMKJTEST setRsClickCount splashAdPos = " + splashAdPos + ", adpt = " + adpt +
                    ", rsClickCount = " + clickCount);
        }
    }

    @Override
    public void setRsGetCount(int count, int adpt, int splashAdPos) {
        // Position 0 is ignored; otherwise the count is written and read back for the log.
        if (splashAdPos == 0) {
            return;
        }
        statisticsPrefs.edit().putInt("rsGet_" + adpt + "_" + splashAdPos, count).apply();
        int getCount = getRsGetCount(adpt, splashAdPos);
        if (getCount > 0) {
            Log.d("StatisticsBySpImpl", "ZMKJTEST setRsGetCount ：splashAdPos =  " + splashAdPos + ", adpt = " + adpt +
                    ", rsGetCount = " + getCount);
        }
    }

    @Override
    public void setRsGetSuccessCount(int count, int adpt, int splashAdPos) {
        // Position 0 is ignored; otherwise the count is written to rsGetSuccess_<adpt>_<pos> and
        // logged when positive.
        if (splashAdPos == 0) {
            return;
        }
        statisticsPrefs.edit().putInt("rsGetSuccess_" + adpt + "_" + splashAdPos, count).apply();
        int getSuccessCount = getRsGetSuccessCount(adpt, splashAdPos);
        if (getSuccessCount > 0) {
            Log.d("StatisticsBySpImpl", "ZMKJTEST setRsGetSuccessCount : splashAdPos = " + splashAdPos + ", adpt = " + adpt +
                    ", rsGetSuccessCount = " + getSuccessCount);
        }
    }

    @Override
    public int getPosCount(int adpt, int channel) {
        // pos_<adpt>_<channel> keys are only read here; no method in this class writes or resets
        // them.
        return statisticsPrefs.getInt("pos_" + adpt + "_" + channel, 0);
    }

    @Override
    public int getChannelClick(int adpt, int channelCode) {
        // channelCode is the stored code itself, not a bit index. Channel 2 uses code 4, giving
        // ChannelClick_5_4 for adpt 5, and code 0 is a separate key.
        return statisticsPrefs.getInt("ChannelClick_" + adpt + "_" + channelCode, 0);
    }

    @Override
    public int getChannelShow(int adpt, int channelCode) {
        return statisticsPrefs.getInt("ChannelShow_" + adpt + "_" + channelCode, 0);
    }

    @Override
    public int getChannelGet(int adpt, int channelCode) {
        return statisticsPrefs.getInt("ChannelGet_" + adpt + "_" + channelCode, 0);
    }

    @Override
    public int getChannelGetSuccess(int adpt, int channelCode) {
        return statisticsPrefs.getInt("ChannelGetSuccess_" + adpt + "_" + channelCode, 0);
    }

    @Override
    public int getDoubleApp() {
        // Plain counter, not touched by any reset method in this class.
        return statisticsPrefs.getInt("doubleApp", 0);
    }

    @Override
    public void setDoubleApp(int count) {
        statisticsPrefs.edit().putInt("doubleApp", count).apply();
    }

    @Override
    public int getMultiSpace() {
        return statisticsPrefs.getInt("multiSpace", 0);
    }

    @Override
    public void setMultiSpace(int count) {
        // Written by the checkUpload worker from the app id count.
        statisticsPrefs.edit().putInt("multiSpace", count).apply();
    }

    @Override
    public int getIconGet(int adpt) {
        return statisticsPrefs.getInt("iconGet_" + adpt, 0);
    }

    @Override
    public int getIconShow(int adpt) {
        return statisticsPrefs.getInt("iconShow_" + adpt, 0);
    }

    @Override
    public int getIconClick(int adpt, int splashAdPos) {
        // The last key part runs from 1 to 5 in resetClickCounts, e.g. iconClick_7_3.
        return statisticsPrefs.getInt("iconClick_" + adpt + "_" + splashAdPos, 0);
    }

    @Override
    public void setIconGet(int count, int adpt) {
        // Written per slot as iconGet_<adpt>; resetGetCounts removes it for slots 1 to 55 when
        // positive.
        statisticsPrefs.edit().putInt("iconGet_" + adpt, count).apply();

    }

    @Override
    public void setIconShow(int count, int adpt) {
        statisticsPrefs.edit().putInt("iconShow_" + adpt, count).apply();
    }

    @Override
    public void setIconClick(int count, int adpt, int splashAdPos) {
        statisticsPrefs.edit().putInt("iconClick_" + adpt + "_" + splashAdPos, count).apply();
    }

    @Override
    public void setSplashShowStatusCode(String code, int adpt, int statusCode) {
        // Stores the status under the code, e.g. code "A" for adpt 2 gives
        // splashShowStatusCode_2_A. The code is then indexed so resetShowCounts can remove that
        // key.
        statisticsPrefs.edit().putInt("splashShowStatusCode_" + adpt + "_" + code, statusCode).apply();
        addSplashShowCode(code, adpt);
    }

    @Override
    public int getSplashShowStatusCode(String code, int adpt) {
        return statisticsPrefs.getInt("splashShowStatusCode_" + adpt + "_" + code, 0);
    }

    /**
     * Copies the per-slot index into a new set before adding, and writes the copy back; duplicates
     * collapse.
     */
    public void addSplashShowCode(String code, int adpt) {
        Set<String> codes = statisticsPrefs.getStringSet("splashShowStatusCodes_" + adpt, null);
        Set<String> temp = new HashSet<>();
        if (codes != null) {
            temp.addAll(codes);
        }
        temp.add(code);
        statisticsPrefs.edit().putStringSet("splashShowStatusCodes_" + adpt, temp).apply();
    }

    @Override
    public Set<String> getSplashShowStatusCodes(int adpt) {
        return statisticsPrefs.getStringSet("splashShowStatusCodes_" + adpt, null);
    }

    @Override
    public void setSplashClickStatusCode(String code, int adpt, int statusCode) {
        // Stores the click status under the code, then adds the code to the
        // splashClickStatusCodes_<adpt> index read by resetClickCounts.
        statisticsPrefs.edit().putInt("splashClickStatusCode_" + adpt + "_" + code, statusCode).apply();
        addSplashClickCode(code, adpt);
    }

    @Override
    public int getSplashClickStatusCode(String code, int adpt) {
        return statisticsPrefs.getInt("splashClickStatusCode_" + adpt + "_" + code, 0);
    }

    /**
     * Same copy-add-write pattern as addSplashShowCode, keyed by slot.
     */
    public void addSplashClickCode(String code, int adpt) {
        Set<String> codes = statisticsPrefs.getStringSet("splashClickStatusCodes_" + adpt, null);
        Set<String> temp = new HashSet<>();
        if (codes != null) {
            temp.addAll(codes);
        }
        temp.add(code);
        statisticsPrefs.edit().putStringSet("splashClickStatusCodes_" + adpt, temp).apply();
    }

    @Override
    public Set<String> getSplashClickStatusCodes(int adpt) {
        // Returns null for a slot with no recorded codes; resetClickCounts checks for null before
        // iterating.
        return statisticsPrefs.getStringSet("splashClickStatusCodes_" + adpt, null);
    }
}
