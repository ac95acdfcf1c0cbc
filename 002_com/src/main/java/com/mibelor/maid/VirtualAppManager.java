// Stand-in for the clone engine's app manager (a host program, not rebuilt): keeps which package is cloned in which space on disk and launches clones through PackageManager.
package com.mibelor.maid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class VirtualAppManager {
    private static final String TAG = "VirtualAppManager";
    private static final String STATE_FILE = "clones.json";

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
        File dir = new File(context.getApplicationContext().getFilesDir(), "vapp");
        dir.mkdirs();
        return dir;
    }

    static synchronized JSONObject loadState(Context context) {
        File file = new File(getEngineDir(context), STATE_FILE);
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                byte[] data = new byte[(int) file.length()];
                int off = 0;
                while (off < data.length) {
                    int n = in.read(data, off, data.length - off);
                    if (n < 0) break;
                    off += n;
                }
                return new JSONObject(new String(data, 0, off, StandardCharsets.UTF_8));
            } catch (Exception e) {
                Log.w(TAG, "loadState: " + e);
            }
        }
        return new JSONObject();
    }

    static synchronized boolean saveState(Context context, JSONObject state) {
        File file = new File(getEngineDir(context), STATE_FILE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(state.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            Log.w(TAG, "saveState: " + e);
            return false;
        }
    }

    static synchronized JSONObject getClone(Context context, String pkg, int uid) {
        JSONObject space = loadState(context).optJSONObject(String.valueOf(uid));
        return space == null || pkg == null ? null : space.optJSONObject(pkg);
    }

    static synchronized boolean putClone(Context context, String pkg, int uid, String apkPath, String extPkg) {
        try {
            JSONObject state = loadState(context);
            JSONObject space = state.optJSONObject(String.valueOf(uid));
            if (space == null) {
                space = new JSONObject();
                state.put(String.valueOf(uid), space);
            }
            JSONObject clone = space.optJSONObject(pkg);
            if (clone == null) {
                clone = new JSONObject();
                clone.put("flags", 0L);
                space.put(pkg, clone);
            }
            if (apkPath != null) {
                clone.put("apk", apkPath);
            }
            if (extPkg != null) {
                clone.put("ext", extPkg);
            }
            new File(getGamePluginDir(context, pkg, uid)).mkdirs();
            return saveState(context, state);
        } catch (Exception e) {
            Log.w(TAG, "putClone: " + e);
            return false;
        }
    }

    static synchronized boolean removeClone(Context context, String pkg, int uid) {
        JSONObject state = loadState(context);
        JSONObject space = state.optJSONObject(String.valueOf(uid));
        if (space == null || space.remove(pkg) == null) {
            return false;
        }
        if (space.length() == 0) {
            state.remove(String.valueOf(uid));
        }
        return saveState(context, state);
    }

    /** Set while an app is being added into a space. */
    public static volatile boolean loaded;

    /** Number of extra spaces (uid above 0) that hold clones. */
    public static int getUserCount(Context context) {
        int count = 0;
        Iterator<String> keys = loadState(context).keys();
        while (keys.hasNext()) {
            try {
                if (Integer.parseInt(keys.next()) > 0) {
                    count++;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return count;
    }

    /** Drops space uid with all its clones and their data. */
    public void removeUser(Context context, int uid) {
        synchronized (VirtualAppManager.class) {
            JSONObject state = loadState(context);
            if (state.remove(String.valueOf(uid)) != null) {
                saveState(context, state);
            }
        }
        deleteDir(new File(getEngineDir(context), "data" + File.separator + uid));
    }

    private static void deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        dir.delete();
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
        putClone(context, pkg, uid, apkPath, null);
        synchronized (installingPkgs) {
            installingPkgs.remove(pkg);
        }
        pendingInstall = false;
    }

    public static int getMaxUid(Context context) {
        int max = 0;
        JSONObject state = loadState(context);
        Iterator<String> keys = state.keys();
        while (keys.hasNext()) {
            try {
                max = Math.max(max, Integer.parseInt(keys.next()));
            } catch (NumberFormatException ignored) {
            }
        }
        return max;
    }

    public static String getGamePluginDir(Context context, String pkg, int uid) {
        return new File(getEngineDir(context), "data" + File.separator + uid + File.separator + pkg).getAbsolutePath();
    }

    public boolean startAppInUid(Context context, String apkPath, String pkg, int uid) {
        if (getClone(context, pkg, uid) == null) {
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
        if (getClone(context, pkg, uid) == null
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

    public boolean setInstallFlag(Context context, String pkg, int uid, long flag, boolean set) {
        synchronized (VirtualAppManager.class) {
            try {
                JSONObject state = loadState(context);
                JSONObject space = state.optJSONObject(String.valueOf(uid));
                JSONObject clone = space == null ? null : space.optJSONObject(pkg);
                if (clone == null) {
                    return false;
                }
                long flags = clone.optLong("flags", 0L);
                clone.put("flags", set ? (flags | flag) : (flags & ~flag));
                return saveState(context, state);
            } catch (Exception e) {
                Log.w(TAG, "setInstallFlag: " + e);
                return false;
            }
        }
    }

    public String getApkPath(Context context, String pkg, int uid) {
        JSONObject clone = getClone(context, pkg, uid);
        return clone == null ? null : clone.optString("apk", null);
    }

    public java.util.List<String> getClonedPackages(Context context, int uid) {
        java.util.List<String> result = new java.util.ArrayList<>();
        JSONObject space = loadState(context).optJSONObject(String.valueOf(uid));
        if (space != null) {
            Iterator<String> keys = space.keys();
            while (keys.hasNext()) {
                result.add(keys.next());
            }
        }
        return result;
    }

    public long getInstallFlag(Context context, String pkg, int uid) {
        JSONObject clone = getClone(context, pkg, uid);
        return clone == null ? 0L : clone.optLong("flags", 0L);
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
            boolean ok = putClone(context, info.packageName, uid, apkPath, null);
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

    static boolean isInstalledOnDevice(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
