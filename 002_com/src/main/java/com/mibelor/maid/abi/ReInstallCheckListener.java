/*
 * When a PromptDialog is dismissed, queues a check through ThreadUtil.runOnSerial. The check looks
 * up packageName for userId through PMW, decides whether to call AbiManager.d0, and then posts
 * runnable, if present, to the main thread whatever the outcome. d0 is called when the package has
 * no ApplicationInfo, when checkPackages is false, or when the package's own name appears in PMW's
 * unavailable list.
 */
package com.mibelor.maid.abi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.galtenor.kxqp.util.LogUtil;
import com.mibelor.maid.wra.PMW;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.Iterator;
import java.util.List;

public class ReInstallCheckListener implements PromptDialog.OnDismissListener {
    public final Context context;

    public final boolean checkPackages;

    public final int userId;

    public final String packageName;

    public final AppPackage appPackage;

    public final Runnable runnable;

    public ReInstallCheckListener(int userId, String packageName, boolean checkPackages, Context context, AppPackage appPackage, Runnable runnable) {
        this.userId = userId;
        this.packageName = packageName;
        this.checkPackages = checkPackages;
        this.context = context;
        this.appPackage = appPackage;
        this.runnable = runnable;
    }

    @Override
    public void onDismiss() {
        LogUtil.d("AbiManager", "checkNeedReInstall onDismiss: ");
        ThreadUtil.runOnSerial(() -> {
            checkNeedReInstall(userId, packageName, checkPackages, context, appPackage, runnable);
        });
    }

    public static void checkNeedReInstall(int userId, String packageName, boolean checkPackages, Context context, AppPackage appPackage, Runnable runnable) {
        LogUtil.d("AbiManager", "checkNeedReInstall computationAfterSerial: ");
        ApplicationInfo applicationInfo = PMW.getInstance().getApplicationInfo(userId, packageName, 0);
        LogUtil.d("AbiManager", "checkNeedReInstall applicationInfo = " + applicationInfo + ", " + userId + ", " + packageName + ", " + checkPackages);
        // Example: with info found, checkPackages true and an unavailable list of ["a",
        // packageName], d0 is called. The same case with an empty or null list, or a list lacking
        // packageName, skips d0. With checkPackages false, d0 is called even for an installed
        // package.
        if (applicationInfo != null && checkPackages) {
            List<String> unavailablePackages = PMW.getInstance().getUnavailablePackages(userId, packageName);
            Log.d("AbiManager", "unavailblePackages = " + (unavailablePackages != null ? Integer.valueOf(unavailablePackages.size()) : null));
            if (unavailablePackages != null && unavailablePackages.size() > 0) {
                Iterator<String> iterator = unavailablePackages.iterator();
                while (iterator.hasNext()) {
                    Log.d("AbiManager", " unavailblePkg = " + iterator.next());
                }
                if (unavailablePackages.contains(packageName)) {
                    AbiManager.d0(context, appPackage);
                }
            }
        } else {
            AbiManager.d0(context, appPackage);
        }
        // d0 has already returned on the thread runOnSerial used; only runnable is moved to the
        // main thread.
        if (runnable != null) {
            ThreadUtil.runOnMain(runnable);
        }
    }
}
