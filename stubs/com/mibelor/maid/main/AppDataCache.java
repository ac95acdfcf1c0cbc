// Stand-in for the clone engine's service client (a host program, not rebuilt): installs, lists, starts and removes
// clones in the one store AutoInstallManager keeps; per-clone flags and plugins in files/engine_extra.json.
package com.mibelor.maid.main;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;

import com.mibelor.maid.PlatSdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppDataCache {
    private static final String TAG = "AppDataCache";
    private static final String EXTRA_FILE = "engine_extra.json";
    public static final int NOT_INSTALLED = -100;
    private static final AppDataCache INSTANCE = new AppDataCache();

    private final AutoInstallManager manager = AutoInstallManager.getInstance();
    private final Object readyLock = new Object();
    private Context context;
    private boolean ready;
    private JSONObject extra = new JSONObject();

    public static AppDataCache getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        attach(application, application);
    }

    public void attach(Application application, Context base) {
        synchronized (readyLock) {
            Context app = application.getApplicationContext() != null ? application.getApplicationContext() : base;
            if (context != app) {
                context = app;
                manager.init(application);
                extra = new JSONObject();
                load();
            }
            ready = true;
            readyLock.notifyAll();
        }
    }

    /** The engine service is up beside the app's process: the client binds to the application that is running. */
    private Context bind() {
        Context app = ContextProvider.getContext();
        if (app instanceof Application && app != context) {
            attach((Application) app, app);
        }
        return context;
    }

    public boolean isServiceReady() {
        synchronized (readyLock) {
            return ready;
        }
    }

    public void connect(PlatSdk sdk) {
        bind();
        synchronized (readyLock) {
            ready = context != null;
            readyLock.notifyAll();
        }
        Logger.d(TAG, "connect: ready = " + ready);
    }

    public void waitForServiceReady() {
        bind();
        synchronized (readyLock) {
            long end = System.currentTimeMillis() + 5000;
            while (!ready && System.currentTimeMillis() < end) {
                try {
                    readyLock.wait(end - System.currentTimeMillis());
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public List<Integer> getUserIds() {
        return manager.getUserIds();
    }

    public List<Integer> getAppIds() {
        List<Integer> ids = new ArrayList<>();
        for (Integer uid : manager.getUserIds()) {
            if (manager.getAppsByUid(uid).size() > 0) {
                ids.add(uid);
            }
        }
        return ids;
    }

    /** Creates the lowest space user id not in use (1, 2, ...), so PlatSdk's one-by-one creation reaches any free id. */
    public int nextVirtualUser() {
        List<Integer> used = manager.getUserIds();
        int next = 1;
        while (used.contains(next)) {
            next++;
        }
        manager.createUser(next);
        return next;
    }

    public int initUser(int uid, int mode) {
        manager.createUser(uid);
        return put(uid, null, "initMode", mode) ? 0 : -1;
    }

    public void removeUser(int uid) {
        manager.removeUser(uid);
        clear(uid);
    }

    public synchronized void clear(int uid) {
        bind();
        String prefix = uid + "/";
        for (Iterator<String> it = extra.keys(); it.hasNext(); ) {
            if (it.next().startsWith(prefix)) {
                it.remove();
            }
        }
        save();
    }

    public int installPackage(int uid, String target, int flags) {
        if (bind() == null || target == null) {
            return -1;
        }
        PackageManager pm = context.getPackageManager();
        String pkg;
        String path;
        if (new File(target).isFile()) {
            PackageInfo info = pm.getPackageArchiveInfo(target, 0);
            if (info == null) {
                return -2;
            }
            pkg = info.packageName;
            path = target;
        } else {
            try {
                path = pm.getApplicationInfo(target, 0).sourceDir;
                pkg = target;
            } catch (PackageManager.NameNotFoundException e) {
                return -3;
            }
        }
        manager.addApp(uid, pkg, path);
        Logger.d(TAG, "installPackage " + pkg + " in " + uid + " from " + path);
        return 1;
    }

    public void uninstallPackage(int uid, String pkg, int flags) {
        manager.removeApp(uid, pkg);
        synchronized (this) {
            if (bind() != null && extra.remove(key(uid, pkg)) != null) {
                save();
            }
        }
    }

    public ApplicationInfo getApplicationInfo(int uid, String pkg, int flags) {
        return manager.getApplicationInfo(uid, pkg, flags);
    }

    public ApplicationInfo getAppInfo(int uid, String pkg, int flags) {
        return manager.getApplicationInfo(uid, pkg, flags);
    }

    public PackageInfo getPackageInfo(int uid, String pkg, int flags) {
        ApplicationInfo ai = manager.getApplicationInfo(uid, pkg, flags);
        if (ai == null) {
            return null;
        }
        PackageManager pm = bind().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(ai.sourceDir, flags);
        if (info == null) {
            try {
                info = pm.getPackageInfo(pkg, flags);
            } catch (PackageManager.NameNotFoundException e) {
                info = new PackageInfo();
                info.packageName = pkg;
            }
        }
        // A copy: the clone's application info must not replace the device package's own.
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        info = PackageInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        info.applicationInfo = ai;
        return info;
    }

    public void preStart(int uid, String pkg, int flags, Intent intent) {
        Logger.d(TAG, "preStart " + pkg + " in " + uid + ": " + intent);
    }

    public int startActivity(int uid, Intent intent) {
        String pkg = packageOf(intent);
        if (pkg == null || manager.getApplicationInfo(uid, pkg, 0) == null) {
            return NOT_INSTALLED;
        }
        Intent launch = new Intent(intent);
        if (launch.getComponent() == null) {
            Intent found = bind().getPackageManager().getLaunchIntentForPackage(pkg);
            if (found != null) {
                launch = found;
            }
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            bind().startActivity(launch);
            return 0;
        } catch (Exception e) {
            Logger.d(TAG, "startActivity " + pkg + " failed: " + e);
            return -1;
        }
    }

    public ComponentName startService(int uid, Intent intent) {
        String pkg = packageOf(intent);
        if (pkg == null || manager.getApplicationInfo(uid, pkg, 0) == null) {
            return null;
        }
        return bind().startService(intent);
    }

    public void sendBroadcast(int uid, Intent intent, List<String> pkgList) {
        for (String pkg : pkgList) {
            if (manager.getApplicationInfo(uid, pkg, 0) != null) {
                bind().sendBroadcast(new Intent(intent).setPackage(pkg));
            }
        }
    }

    public List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(int uid) {
        List<ActivityManager.RunningAppProcessInfo> result = new ArrayList<>();
        ActivityManager am = (ActivityManager) bind().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> all = am.getRunningAppProcesses();
        if (all != null) {
            for (ActivityManager.RunningAppProcessInfo info : all) {
                if (info.pkgList == null) {
                    continue;
                }
                for (String pkg : info.pkgList) {
                    if (manager.getApplicationInfo(uid, pkg, 0) != null) {
                        result.add(info);
                        break;
                    }
                }
            }
        }
        return result;
    }

    public void forceStopPackage(int uid, String pkg) {
        ActivityManager am = (ActivityManager) bind().getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(pkg);
    }

    public Integer getGmsStatus() {
        return manager.getGmsState();
    }

    public int installPlugin(int uid, String pkg, String pluginPath, int flags) {
        if (manager.getApplicationInfo(uid, pkg, 0) == null || !new File(pluginPath).exists()) {
            return -1;
        }
        return put(uid, pkg, "plugin:" + pluginPath, true) ? 0 : -1;
    }

    public synchronized Map<String, Boolean> getPlugins(int uid, String pkg) {
        bind();
        Map<String, Boolean> plugins = new HashMap<>();
        JSONObject entry = extra.optJSONObject(key(uid, pkg));
        if (entry != null) {
            for (Iterator<String> it = entry.keys(); it.hasNext(); ) {
                String k = it.next();
                if (k.startsWith("plugin:")) {
                    plugins.put(k.substring(7), entry.optBoolean(k));
                }
            }
        }
        return plugins;
    }

    public void disablePlugin(int uid, String pkg, String plugin, int flags) {
        put(uid, pkg, "plugin:" + plugin, false);
    }

    public synchronized String[] getIncompatiblePackages(int uid, String pkg) {
        bind();
        JSONObject entry = extra.optJSONObject(key(uid, pkg));
        JSONArray array = entry == null ? null : entry.optJSONArray("incompatible");
        if (array == null) {
            return null;
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.optString(i);
        }
        return result;
    }

    public boolean setIncompatiblePackages(int uid, String pkg, String[] packages) {
        return put(uid, pkg, "incompatible", new JSONArray(java.util.Arrays.asList(packages)));
    }

    public void setAliases(int uid, String pkg, String[] aliases) {
        put(uid, pkg, "aliases", new JSONArray(java.util.Arrays.asList(aliases)));
    }

    public void setProfile(int uid, Map<String, String> profile) {
        put(uid, null, "profile", new JSONObject(profile));
    }

    public void setLocation(int uid, String pkg, boolean enabled, double latitude, double longitude) {
        try {
            JSONObject location = new JSONObject();
            location.put("enabled", enabled);
            location.put("lat", latitude);
            location.put("lng", longitude);
            put(uid, pkg, "location", location);
        } catch (Exception e) {
            Logger.d(TAG, "setLocation: " + e);
        }
    }

    public void setUiEvent(int uid, String pkg, long event, boolean enabled) {
        setFlagBits(uid, pkg, "uiEvent", event, enabled);
    }

    public boolean setAppFlag(int uid, String pkg, long flag, boolean enabled) {
        return setFlagBits(uid, pkg, "flag", flag, enabled);
    }

    public boolean setFlag(int uid, String pkg, long flag, boolean clear) {
        return setFlagBits(uid, pkg, "flag", flag, !clear);
    }

    public synchronized void refreshAppFlag(int uid, String pkg) {
        bind();
        JSONObject entry = extra.optJSONObject(key(uid, pkg));
        Logger.d(TAG, "refreshAppFlag " + pkg + " in " + uid + ": " + (entry == null ? 0 : entry.optLong("flag")));
    }

    private synchronized boolean setFlagBits(int uid, String pkg, String name, long bits, boolean set) {
        bind();
        JSONObject entry = extra.optJSONObject(key(uid, pkg));
        long value = entry == null ? 0 : entry.optLong(name);
        value = set ? (value | bits) : (value & ~bits);
        return put(uid, pkg, name, value);
    }

    private static String key(int uid, String pkg) {
        return uid + "/" + (pkg == null ? "" : pkg);
    }

    private static String packageOf(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getPackageName();
        }
        return intent.getPackage();
    }

    private synchronized boolean put(int uid, String pkg, String name, Object value) {
        bind();
        try {
            String key = key(uid, pkg);
            JSONObject entry = extra.optJSONObject(key);
            if (entry == null) {
                entry = new JSONObject();
                extra.put(key, entry);
            }
            entry.put(name, value);
            return save();
        } catch (Exception e) {
            Logger.d(TAG, "put " + name + ": " + e);
            return false;
        }
    }

    private void load() {
        File file = new File(context.getFilesDir(), EXTRA_FILE);
        if (!file.exists()) {
            return;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            extra = new JSONObject(new String(data, 0, off, StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.d(TAG, "load: " + e);
        }
    }

    private synchronized boolean save() {
        if (context == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), EXTRA_FILE))) {
            out.write(extra.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            Logger.d(TAG, "save: " + e);
            return false;
        }
    }
}
