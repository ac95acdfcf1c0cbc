/*
 * Reacts to a system locale change by refreshing stored app names and rebuilding an installed-app
 * cache. One background thread walks each space's app list config, reloads every app's label from
 * the package manager, edits the config through VersionManager and broadcasts a refresh when a
 * label was found. Meanwhile rebuildCacheList deletes cache_list.config, and a second thread
 * regenerates it as XML with icon files, writing a .tmp file and renaming it. The second thread
 * then ends the process unless this package is in front, otherwise it sets a bit in shared
 * preferences for the UI.
 */
package com.mibelor.maid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import com.mibelor.maid.main.AppLaunchHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 语言切换广播接收器
 */
public class LocaleChangeReceiver extends BroadcastReceiver {
    /**
     * Static, so every receiver instance shares it and a second rebuild cannot start while one is
     * running.
     */
    public static boolean rebuilding = false;
    private Context context;
    //游戏列表修改标志
    private boolean hasChanges = false;
    /**
     * Reset to null for each app so a failed lookup is not taken for the previous app's label.
     */
    String appLabel;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }
        // Stored before the threads start, since both read it later.
        this.context = context;
        if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
            //系统语言发生改变，重置应用的显示名称
            new Thread() {
                public void run() {
                    VersionManager vm = VersionManager.getInstance();
                    vm.init(context);
                    int spaceNum = PlatSdk.getMaxSpaceNum(context);
                    // The loop runs spaceNum + 1 times, covering index 0 through the max; with a
                    // max of 2 it processes configs 0, 1 and 2.
                    for (int i = 0; i < spaceNum + 1; ++i) {
                        String splitGameName = vm.getConfigFileName(i);
                        String fileName = vm.getDefaultRootPath() + "game_res/3rd/config/" + splitGameName;
                        String gameConfig = vm.readAppListFile(fileName);
                        // A missing or unreadable config is treated as empty text so the builder
                        // can still be edited and written.
                        if (gameConfig == null) {
                            gameConfig = "";
                        }
                        StringBuilder gameDateSB = new StringBuilder(gameConfig);
                        List<AppInfo> apps = VersionManager.getInstance().getAppsOfType(false, i);
                        PackageManager packageManager = context.getPackageManager();
                        Map<String, String> newLabels = new HashMap<>();

                        for (AppInfo info : apps) {
                            appLabel = null;
                            try {
                                // A package that cannot be looked up throws; the exception is
                                // swallowed and the app is skipped below.
                                ApplicationInfo AppInfo = packageManager.getApplicationInfo(info.packageName, 0);
                                appLabel = AppInfo.loadLabel(packageManager).toString();
                            } catch (Exception e) {

                            }
                            if (appLabel == null || appLabel.length() <= 0) {
                                continue;
                            }
                            // The map is reused for each app and cleared after the edit, so each
                            // call gets only gname.
                            newLabels.put("gname", appLabel);
                            gameDateSB = vm.editAppList(info.appId, info.packageName, newLabels, gameDateSB);
                            hasChanges = true;
                            newLabels.clear();
                        }
                        // When editAppList returns null, the file for this space is not rewritten.
                        if (gameDateSB != null) {
                            vm.writeAppListFile(fileName, gameDateSB.toString(), i);
                        }
                    }
                    if (hasChanges) {
                        Intent intent = new Intent(context.getPackageName() + VersionManager.dlistActionSuffix);
                        intent.putExtra("type", VersionManager.MODE_SECOND);
                        context.sendBroadcast(intent);
                    }
                }

            }.start();
            // Called right after the label thread starts, so both jobs run at the same time.
            rebuildCacheList();
        }
    }

    /**
     * 重设游戏列表
     *
     */
    private synchronized void rebuildCacheList() {
        // A call made while a rebuild is running returns at once; the worker thread clears the
        // flag later.
        if (rebuilding) {
            return;
        }
        rebuilding = true;

        VersionManager vm = VersionManager.getInstance();
        vm.init(context);
        String gameListPath = vm.getDefaultRootPath() + "game_res/3rd/config/cache_list.config";
        final File cacheFile = new File(gameListPath);
        // The old cache is deleted up front, so no cache file exists until the new one is renamed
        // into place.
        if (cacheFile.exists()) {
            cacheFile.delete();
        }

        new Thread() {
            public void run() {
                // app_list holds package names separated by semicolons; empty pieces are dropped,
                // so "a;;b;" yields a and b.
                String pkgConfig = context.getSharedPreferences("appsConfig", 0).getString("app_list", null);
                Map<String, Boolean> pkgMap = new HashMap<>();
                if (pkgConfig != null) {
                    String[] pkgs = pkgConfig.split(";");
                    if (pkgs != null)
                        for (int i = 0; i < pkgs.length; ++i)
                            if (pkgs[i].length() > 0)
                                pkgMap.put(pkgs[i], true);
                }
                String cachePath = gameListPath;
                cacheFile.getParentFile().mkdirs();
                PackageManager packageManager = context.getPackageManager();
                List<ApplicationInfo> apps = null;
                try {
                    apps = AppLaunchHelper.getInstalledApplications(context);
                } catch (Exception e) {

                }
                // A failed lookup leaves apps null, giving a count of zero and an empty listpack.
                int appCount = apps != null ? apps.size() : 0;
                StringBuilder appConfigSB = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                        + "<listpack ver=\"1.0\">");
                ApplicationInfo info;
                int effectiveCount = 0;

                for (int iex = 0; iex < appCount; ++iex) {
                    try {
                        // A non-empty app_list acts as an allow list; when it is empty, system
                        // apps are skipped instead.
                        if (apps != null && apps.size() > 0) {
                            info = apps.get(iex);
                        } else {
                            info = null;
                        }

                        //排除不在白名单中的应用程序
                        if (pkgMap.size() > 0 && pkgMap.containsKey(info.packageName) == false) {
                            continue;
                        }

                        //排除系统的应用程序
                        if (pkgMap.size() == 0 && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            continue;
                        }

                        // Apps without a launch intent are left out.
                        if (packageManager.getLaunchIntentForPackage(info.packageName) == null) {
                            continue;
                        }

                        PackageInfo appPackageInfo = packageManager
                                .getPackageInfo(info.packageName, 0);
                        //gameId, gameVersion, gameVersionName
                        String gameId = appPackageInfo.packageName;
                        String gameVersionName = appPackageInfo.versionName;
                        int gameVersion = appPackageInfo.versionCode;
                        //label
                        String label = info.loadLabel(packageManager).toString();
                        //iconpath
                        Drawable drawable = appPackageInfo.applicationInfo
                                .loadIcon(packageManager);
                        // Icons are saved as the package name plus .png under getResourceRoot,
                        // which can differ from the VersionManager root used for the config.
                        String iconPath = getResourceRoot()
                                + "game_res/3rd/icon/" + gameId + ".png";
                        Bitmap mBitmap = ApkUtils.drawableToBitmap(drawable);
                        // An app whose icon cannot become a bitmap is skipped before any icon file
                        // or entry is written.
                        if (mBitmap == null || label == null) {
                            continue;
                        }

                        IconCache.saveBitmap(mBitmap, iconPath);
                        appConfigSB.append("<glist glib=\"" + gameId + "\" ");
                        appConfigSB.append("gver=\"" + gameVersion + "\" ");
                        // versionName may be null; escapeAttr then returns null, which the
                        // concatenation writes as the text null.
                        appConfigSB.append("gvname=\"" + escapeAttr(gameVersionName) + "\" ");
                        // A label that already contains "&amp;" is kept as it is. Otherwise every
                        // & is escaped, so "A & B" becomes "A &amp; B".
                        if (label.contains("&amp;")) {
                            appConfigSB.append("gname=\"" + escapeAttr(label) + "\" ");
                        } else {
                            appConfigSB.append("gname=\"" + escapeAttr(label.replaceAll("&", "&amp;")) + "\" ");
                        }
                        appConfigSB.append("ppath=\"" + iconPath + "\" ");
                        appConfigSB.append("flag=\"" + info.flags + "\" ");
                        appConfigSB.append("/>");

                        // Counted only after a full entry is appended; an exception for one app
                        // drops that app and the loop moves on.
                        ++effectiveCount;
                    } catch (Exception e) {

                    }
                }

                appConfigSB.append("</listpack>");

                //有有效应用时才写入缓存文件
                if (effectiveCount != 0) {
                    // The cache is written only if at least one app made it in. The .tmp file is
                    // written first, so the real file appears only when complete, after the
                    // rename.
                    File mTmpConfigFile = new File(cachePath + ".tmp");
                    try {
                        if (!mTmpConfigFile.exists()) {
                            mTmpConfigFile.getParentFile().mkdirs();
                        } else {
                            // A leftover .tmp file from an earlier run is removed so createNewFile
                            // starts with an empty file.
                            mTmpConfigFile.delete();
                        }
                        mTmpConfigFile.createNewFile();

                        OutputStreamWriter outputStream =
                                new OutputStreamWriter(new FileOutputStream(mTmpConfigFile),
                                        "UTF-8");
                        BufferedWriter writer = new BufferedWriter(outputStream);
                        try {
                            writer.write(appConfigSB.toString());
                        } finally {
                            // Closing the buffered writer flushes it and closes the underlying
                            // file stream.
                            writer.close();
                        }

                        // rename
                        new File(cachePath + ".tmp").renameTo(new File(cachePath));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Cleared before the one-second wait, so a new locale change can start another
                // rebuild while this thread decides whether to end the process.
                rebuilding = false;

                try {
                    Thread.sleep(1000);
                } catch (Exception e) {

                }

                //前台不是本应用时结束当前进程
                String fp = IconCache.getForegroundPackage(context);
                Log.d("LOCALE_CHANGED", "LOCALE_CHANGED " + fp + ", isMainFg = " + IconCache.isMainForeground());
                // The process ends when the foreground package is known and is another app, or
                // when it is unknown and IconCache reports the main screen is not in front.
                if ((fp == null && !IconCache.isMainForeground()) ||
                        (fp != null && !fp.equals(context.getPackageName()))) {
                    Process.killProcess(Process.myPid());
                } else {
                    //标记界面需要更新
                    SharedPreferences tmpUiSP = context.getSharedPreferences("platform",
                            Build.VERSION.SDK_INT >= 11 ?
                                    Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
                    // update_info is kept as a decimal string, "0" when absent, and parsed back to
                    // an int.
                    String oldUpdateInfo = tmpUiSP.getString("update_info", "0");
                    // Bit 1 (value 2) is ORed in so other bits stay set: "1" becomes 3, "2" stays
                    // 2.
                    int newUpdateInfo = Integer.parseInt(oldUpdateInfo) | 0x00000002;
                    // commit writes synchronously before the thread ends.
                    tmpUiSP.edit()
                            .putString("update_info", String.valueOf(newUpdateInfo))
                            .commit();
                }
            }

        }.start();
    }

    /**
     * Escapes double quotes and angle brackets for an XML attribute; ampersands pass through
     * unchanged, and null returns null.
     */
    private static String escapeAttr(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * 资源根目录：外部存储可用时使用外部存储，否则使用私有目录
     */
    String getResourceRoot() {
        // When external storage is mounted, the root is the external storage directory plus
        // VersionManager's dir name; otherwise it is the app's private data directory. Both forms
        // end in a slash, so subpaths can be appended directly.
        String state = Environment.getExternalStorageState();
        String pkg = context.getPackageName();
        String path = "";

        if (state.equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().toString()
                    + "/" + VersionManager.getInstance().getDirName() + "/";
        } else {//sdcard不可用时，使用私有目录
            path = context.getApplicationInfo().dataDir + "/";
        }

        return path;
    }

}
