// Stand-in for the clone engine's app manager (a host program, not rebuilt): adds, lists and removes clones in the
// engine's one store (AutoInstallManager) and launches a clone by its package's launch intent through PackageManager.
package com.mibelor.maid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Log;
import android.util.SparseArray;

import com.mibelor.maid.main.AppDataCache;
import com.mibelor.maid.main.AutoInstallManager;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VirtualAppManager {
    private static final String TAG = "VirtualAppManager";

    private static VirtualAppManager instance;

    private final Map<String, Boolean> runningMap = new HashMap<>();
    private final Set<String> installingPkgs = new HashSet<>();
    private boolean pendingInstall;
    private boolean launchPending;

    public static synchronized VirtualAppManager getInstance() {
        if (instance == null) {
            instance = new VirtualAppManager();
        }
        return instance;
    }

    static File getEngineDir(Context context) {
        File dir = new File(context.getApplicationContext().getFilesDir(), "engine_data");
        dir.mkdirs();
        return dir;
    }

    private static AutoInstallManager engine() {
        return AutoInstallManager.getInstance();
    }

    static boolean isCloned(String pkg, int uid) {
        return pkg != null && engine().getInstalledAppInfo(uid, pkg, 0) != null;
    }

    /** Set while an app is being added into a space. */
    public static volatile boolean loaded;

    /** Number of extra spaces (uid above 0) that hold clones. */
    public static int getUserCount(Context context) {
        int count = 0;
        for (Integer uid : engine().getUserIds()) {
            if (uid > 0 && engine().getAppsByUid(uid).size() > 0) {
                count++;
            }
        }
        return count;
    }

    /** Drops space uid with all its clones and their data. */
    public void removeUser(Context context, int uid) {
        engine().removeUser(uid);
    }

    /** Clones the APK at apkPath into space uid. */
    public boolean installApk(Context context, String apkPath, boolean importFromSd, int uid, boolean multi,
            boolean install, boolean vmFlagEnabled, boolean useDefaultSpeed, boolean installToAssistant,
            boolean preStart, boolean fromDownloadDir) {
        loaded = true;
        try {
            Log.d(TAG, "installApk: " + apkPath + ", uid=" + uid + ", importFromSd=" + importFromSd
                    + ", fromDownloadDir=" + fromDownloadDir);
            return new Builder().setApkPath(apkPath).setUid(uid).setMulti(multi).setInstall(install)
                    .setVmFlagEnabled(vmFlagEnabled).setUseDefaultSpeed(useDefaultSpeed)
                    .setInstallToAssistant(installToAssistant).setPreStart(preStart).build(context);
        } finally {
            loaded = false;
        }
    }

    /** Records where the clone of pkg in space uid was installed from and ends its pending install. */
    public void afterInstall(Context context, String apkPath, String pkg, int uid) {
        engine().addApp(uid, pkg, apkPath);
        synchronized (installingPkgs) {
            installingPkgs.remove(pkg);
        }
        pendingInstall = false;
    }

    public static int getMaxUid(Context context) {
        int max = 0;
        for (Integer uid : engine().getUserIds()) {
            max = Math.max(max, uid);
        }
        return max;
    }

    public static String getGamePluginDir(Context context, String pkg, int uid) {
        return new File(getEngineDir(context), uid + File.separator + pkg).getAbsolutePath();
    }

    public boolean startAppInUid(Context context, String apkPath, String pkg, int uid) {
        if (!isCloned(pkg, uid)) {
            Log.d(TAG, "startAppInUid: not cloned " + pkg + ", " + uid);
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            Log.d(TAG, "startAppInUid: no launch intent " + pkg);
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchPending = true;
        try {
            context.startActivity(intent);
            synchronized (runningMap) {
                runningMap.put(pkg + "_" + uid, true);
            }
            return true;
        } catch (Exception e) {
            Log.w(TAG, "startAppInUid: " + e);
            return false;
        } finally {
            launchPending = false;
        }
    }

    public boolean startAppWithCheck(Context context, String apkPath, String pkg, int uid, boolean withPlugin, boolean ignoreLimit) {
        if (!isCloned(pkg, uid)
                && !new Builder().setApkPath(apkPath).setUid(uid).setMulti(true).build(context)) {
            return false;
        }
        return startAppInUid(context, apkPath, pkg, uid);
    }

    public boolean isProcessRunning(Context context, String pkg, int uid) {
        return isAppRunningInUid(pkg, uid);
    }

    public boolean isAppRunningInUid(String pkg, int uid) {
        synchronized (runningMap) {
            return Boolean.TRUE.equals(runningMap.get(pkg + "_" + uid));
        }
    }

    public void stopApp(String pkg, int uid) {
        synchronized (runningMap) {
            runningMap.remove(pkg + "_" + uid);
        }
    }

    public boolean isLaunchPending() {
        return launchPending || pendingInstall;
    }

    public void setPendingInstall(boolean pending) {
        pendingInstall = pending;
    }

    public void addInstallingPkg(String pkg) {
        synchronized (installingPkgs) {
            installingPkgs.add(pkg);
        }
    }

    /** True while an install of pkg is under way (from addInstallingPkg until it is installed). */
    public boolean isInstalling(String pkg) {
        synchronized (installingPkgs) {
            return installingPkgs.contains(pkg);
        }
    }

    public Map<String, Boolean> getRunningMap() {
        synchronized (runningMap) {
            return new HashMap<>(runningMap);
        }
    }

    public void setRunningList(String pkg, String uid) {
        synchronized (runningMap) {
            runningMap.clear();
            if (pkg != null) {
                runningMap.put(pkg + "_" + uid, true);
            }
        }
    }

    /** Sets or clears flag bits of the clone pkg in space uid (the engine's app flags); false when it is not cloned there. */
    public boolean setInstallFlag(Context context, String pkg, int uid, long flag, boolean set) {
        return isCloned(pkg, uid) && AppDataCache.getInstance().setAppFlag(uid, pkg, flag, set);
    }

    public String getApkPath(Context context, String pkg, int uid) {
        ApplicationInfo info = pkg == null ? null : engine().getInstalledAppInfo(uid, pkg, 0);
        return info == null ? null : info.sourceDir;
    }

    public java.util.List<String> getClonedPackages(Context context, int uid) {
        java.util.List<String> result = new java.util.ArrayList<>();
        SparseArray<HashMap<String, Object>> apps = engine().getAppsByUid(uid);
        for (int i = 0; i < apps.size(); i++) {
            result.add((String) apps.valueAt(i).get("pkg"));
        }
        return result;
    }

    public static class Builder {
        private String apkPath;
        private int uid;
        private boolean multi;
        private boolean preStart;
        private boolean vmFlagEnabled;
        private boolean standby;
        private boolean install;
        private boolean installToAssistant;
        private boolean useDefaultSpeed;

        public Builder setApkPath(String apkPath) {
            this.apkPath = apkPath;
            return this;
        }

        public Builder setUid(int uid) {
            this.uid = uid;
            return this;
        }

        public Builder setMulti(boolean multi) {
            this.multi = multi;
            return this;
        }

        public Builder setPreStart(boolean preStart) {
            this.preStart = preStart;
            return this;
        }

        public Builder setVmFlagEnabled(boolean vmFlagEnabled) {
            this.vmFlagEnabled = vmFlagEnabled;
            return this;
        }

        public Builder setStandby(boolean standby) {
            this.standby = standby;
            return this;
        }

        public Builder setInstall(boolean install) {
            this.install = install;
            return this;
        }

        public Builder setInstallToAssistant(boolean installToAssistant) {
            this.installToAssistant = installToAssistant;
            return this;
        }

        public Builder setUseDefaultSpeed(boolean useDefaultSpeed) {
            this.useDefaultSpeed = useDefaultSpeed;
            return this;
        }

        public boolean build(Context context) {
            if (apkPath == null || !new File(apkPath).exists()) {
                Log.d(TAG, "build: no apk " + apkPath);
                return false;
            }
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
            if (info == null || info.packageName == null) {
                Log.d(TAG, "build: not an apk " + apkPath);
                return false;
            }
            engine().addApp(uid, info.packageName, apkPath);
            boolean ok = isCloned(info.packageName, uid);
            if (ok && vmFlagEnabled) {
                getInstance().setInstallFlag(context, info.packageName, uid, 1L, true);
            }
            synchronized (getInstance().installingPkgs) {
                getInstance().installingPkgs.remove(info.packageName);
            }
            Log.d(TAG, "build: " + info.packageName + ", uid=" + uid + ", multi=" + multi + ", standby=" + standby
                    + ", install=" + install + ", preStart=" + preStart + ", assistant=" + installToAssistant
                    + ", defaultSpeed=" + useDefaultSpeed + ", ok=" + ok);
            return ok;
        }
    }
}
