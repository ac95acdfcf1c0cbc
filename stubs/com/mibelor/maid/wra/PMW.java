// Stand-in for the clone engine's package manager wrapper (a host program, not rebuilt): answers from the engine's one clone store, read through VirtualAppManager.
package com.mibelor.maid.wra;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mibelor.maid.VirtualAppManager;
import com.mibelor.maid.main.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PMW {
    private static final PMW INSTANCE = new PMW();

    public static PMW getInstance() {
        return INSTANCE;
    }

    public ApplicationInfo getApplicationInfo(int userId, String pkg, int flags) {
        Context context = AppContextHolder.getContext();
        String apkPath = VirtualAppManager.getInstance().getApkPath(context, pkg, userId);
        if (apkPath == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo info = new File(apkPath).exists() ? pm.getPackageArchiveInfo(apkPath, flags) : null;
        if (info != null && info.applicationInfo != null) {
            info.applicationInfo.sourceDir = apkPath;
            info.applicationInfo.publicSourceDir = apkPath;
            return info.applicationInfo;
        }
        try {
            return pm.getApplicationInfo(pkg, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public List<String> getUnavailablePackages(int userId, String pkg) {
        Context context = AppContextHolder.getContext();
        List<String> result = new ArrayList<>();
        for (String clonedPkg : VirtualAppManager.getInstance().getClonedPackages(context, userId)) {
            String apkPath = VirtualAppManager.getInstance().getApkPath(context, clonedPkg, userId);
            boolean onDevice;
            try {
                context.getPackageManager().getApplicationInfo(clonedPkg, 0);
                onDevice = true;
            } catch (PackageManager.NameNotFoundException e) {
                onDevice = false;
            }
            if ((apkPath == null || !new File(apkPath).exists()) && !onDevice) {
                result.add(clonedPkg);
            }
        }
        return result;
    }
}
