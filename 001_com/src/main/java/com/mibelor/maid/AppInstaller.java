package com.mibelor.maid;

import android.content.Context;

import com.mibelor.maid.main.Logger;

public class AppInstaller {
    private static final AppInstaller INSTANCE = new AppInstaller();

    private String pendingPkg;

    public static AppInstaller getInstance() {
        return INSTANCE;
    }

    public void prepareInstall(String pkg) {
        pendingPkg = pkg;
        VirtualAppManager.getInstance().addInstallingPkg(pkg);
        VirtualAppManager.getInstance().setPendingInstall(true);
    }

    // 把 apk 克隆进 userId 空间，成功后记录来源
    public boolean installApp(Context context, String apkPath, boolean useInnerApk, int userId, boolean multi) {
        VirtualAppManager engine = VirtualAppManager.getInstance();
        boolean installed = engine.installApk(context, apkPath, false, userId, multi, true, true, true, false, false, false);
        Logger.d("AppInstaller", "installApp " + apkPath + ", uid = " + userId + ", inner = " + useInnerApk + ", installed = " + installed);
        if (installed && pendingPkg != null) {
            engine.afterInstall(context, apkPath, pendingPkg, userId);
        }
        engine.setPendingInstall(false);
        pendingPkg = null;
        return installed;
    }
}
