/*
 * Migrates an installed app's data from the assistant package into this host package and then
 * reinstalls the app. buildMigrationParams picks the assistant as source and the host as
 * destination, and only when it can, while migrateAppData consumes that map. migrateAppData stops
 * the app and runs a DataMigration by package with flag 1. If a data directory exists, it runs a
 * second DataMigration by explicit paths. Only the first migration's result decides the return
 * value and whether reInstallApp installs the app again.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.PluginEngine;
import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.R;
import com.mibelor.migration.DataMigration;
import com.mibelor.migration.MigrationPathUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * @Desc: 应用数据迁移工具
 */
public class AppDataMigrationUtil {

    private static final String TAG = "AppDataMigrationUtil";

    /**
     * 备份数据并迁移安装
     */
    public static boolean migrateAppData(Context context, AppInfo appInfo) {
        // Returns false straight away when no source and destination pair exists, before the app
        // is stopped or any data is touched.
        Map<String, String> migrationParams = buildMigrationParams(context, appInfo);
        if (migrationParams == null) {
            return false;
        }
        String fromPackageName = migrationParams.get("fromPackageName");
        String destPackage = migrationParams.get("destPackage");
        //停止目标应用
        PluginEngine.getInstance().stopApp(context, appInfo.getAppPackageName(), appInfo.getUid());
        // successed is set only by the package-level migration below; the later path copy never
        // changes it, so it alone decides the return value and whether the reinstall runs.
        boolean successed = false;
        Bundle bundle = null;
        try {
            // An IOException or RemoteException is only printed and leaves bundle null; the result
            // check below is then skipped and successed stays false.
            bundle = new DataMigration.Builder(context)
                    .setAppPackageName(appInfo.getAppPackageName())
                    .setUid(appInfo.getUid())
                    .setFromPackage(fromPackageName)
                    .setDestPackage(destPackage)
                    .setFlag(1)
                    .build()
                    .migrate();
        } catch (IOException | RemoteException e) {
            e.printStackTrace();
        }
        if (bundle != null) {
            int code = bundle.getInt("key_code");
            String msg = bundle.getString("key_msg");
            Log.d(TAG, String.format("RecoveryViewModel/migrateApk:thread(%s) code(%s) msg(%s)",
                    Thread.currentThread().getName(), code, msg));
            // A key_code of 1 counts as success; any other code returns false at once, so neither
            // the path copy nor the reinstall runs.
            if (code == 1) {
                successed = true;
                //数据迁移成功
                String data = bundle.getString("key_data");
                Log.d(TAG, String.format("RecoveryViewModel/migrateApk:thread(%s) data(%s)",
                        Thread.currentThread().getName(), data));
                Log.d(TAG, "backUpAppDataAndReInstall: " + String.format("迁移数据成功：%s 来源：%s \n",
                        appInfo.getAppPackageName(), fromPackageName
                ));
            } else {
                return false;
            }
        }
        // The app's data directory under this package is looked up by uid and package name, and it
        // is only copied into when it already exists.
        String appData = MigrationPathUtil.getAppDataPath(context, appInfo.getUid(), appInfo.getAppPackageName());
        if (new File(appData).exists()) {
            // The source path is the same path with every match of the host package name replaced
            // by the assistant package name, which points at the matching directory under the
            // assistant.
            String destData = appData.replaceAll(context.getPackageName(), AbiChecker.getAssistantPkgName(context));
            Log.d(TAG, "backUpAppDataAndReInstall: srcPath = " + destData + ", destPath = " + appData);
            try {
                // This second migration copies between explicit paths; its outcome is only logged
                // and never affects successed.
                bundle = new DataMigration.Builder(context)
                        .setFromPackage(fromPackageName)
                        .setDestPackage(destPackage)
                        .setFlag(1)
                        .setSrcPath(destData)
                        .setDestPath(appData)
                        .build()
                        .migrate();
            } catch (IOException | RemoteException e) {
                e.printStackTrace();
            }
            if (bundle != null) {
                int code = bundle.getInt("key_code");
                String msg = bundle.getString("key_msg");
                Log.d(TAG, String.format("RecoveryViewModel/migrateApk:thread(%s) code(%s) msg(%s)",
                        Thread.currentThread().getName(), code, msg));
                if (code == 1) {
                    //数据迁移成功
                    String data = bundle.getString("key_data");
                    Log.d(TAG, String.format("RecoveryViewModel/migrateApk:thread(%s) data(%s)",
                            Thread.currentThread().getName(), data));
                    Log.d(TAG, "backUpAppDataAndReInstall: " + String.format("迁移数据成功：%s 来源：%s \n",
                            appInfo.getAppPackageName(), fromPackageName
                    ));
                }
            }
        }
        // The reinstall happens only after the first migration reported code 1.
        if (successed) {
            reInstallApp(context, appInfo, fromPackageName);
        }
        return successed;
    }

    /**
     * 构建数据迁移参数
     */
    public static Map<String, String> buildMigrationParams(Context context, AppInfo appInfo) {
        // Returns null when appInfo is null, the assistant package is not installed, the device
        // ABI is not 64-bit, the app is only 32-bit ARM, or the app is not in the assistant.
        // Otherwise the map holds the two package names under the keys that migrateAppData reads.
        Log.d(TAG, "backUpAppDataAndReInstall: appInfo = " + appInfo);
        if (appInfo == null) {
            return null;
        }
        boolean assistantPkgInstalled = AbiChecker.checkAssistantPkgInstalled(context);
        Log.d(TAG, "backUpAppDataAndReInstall: assistantPkgInstalled = " + assistantPkgInstalled);
        if (!assistantPkgInstalled) {
            return null;
        }
        // armMatch stays true on a non-64-bit device, but fromPackageName then stays null, so the
        // empty check below still returns null.
        boolean armMatch = true;
        boolean isAbi64 = AbiChecker.checkIsAbi64();
        String fromPackageName = null;
        String destPackage = null;
        if (isAbi64) {
            armMatch = !ArmUtil.isOnlyArm32(context, appInfo.getAppPackageName(), null);
            if (!armMatch) {
                //过滤不兼容架构的数据
                Log.d(TAG, "backUpAppDataAndReInstall: isOnlyArm32");
            }
            if (armMatch && appInfo.isInAssistant()) {
                fromPackageName = AbiChecker.getAssistantPkgName(context);
                destPackage = context.getPackageName();
            }
        }
        Log.d(TAG, "backUpAppDataAndReInstall: fromPackageName = " + fromPackageName + ", destPackage = " + destPackage);
        if (TextUtils.isEmpty(fromPackageName) || TextUtils.isEmpty(destPackage)) {
            return null;
        }
        Log.d(TAG, "backUpAppDataAndReInstall: " + "armMatch = " + armMatch + ", isAbi64 = " + isAbi64 + ", " +
                appInfo.getAppPackageName() + ", " + appInfo.getUid()
        );
        Map<String, String> params = new HashMap<>();
        params.put("fromPackageName", fromPackageName);
        params.put("destPackage", destPackage);
        return params;
    }

    /**
     * 重新安装应用-数据迁移成功后，再迁移安装
     */
    private static void reInstallApp(Context context, AppInfo appInfo, String fromPackageName) {
        // A source equal to the host package marks the app as in the assistant. Any other source,
        // such as the assistant package that buildMigrationParams always supplies, marks it as in
        // the main area before installing.
        if (TextUtils.equals(fromPackageName, context.getPackageName())) {
            //应用辅助区reInstall
            Log.d(TAG, "reInstallApp: reInstall to assistantPkg");
            appInfo.setInAssistant(true);
        } else {
            //主应用区reInstall
            Log.d(TAG, "reInstallApp: reInstall to MainPkg");
            appInfo.setInAssistant(false);
        }
        Log.d(TAG, "reInstallApp: appInfo" + appInfo);
        // The toast appears only on a true install result; a failure is only logged.
        boolean ret = PackageUtils.installApp(context, appInfo);
        if (ret) {
            //安装成功
            ToastUtil.showToast(context, context.getResources().getString(R.string.data_migration_success));
        }
        Log.d(TAG, "reInstallApp: ret = " + ret);
    }
}
