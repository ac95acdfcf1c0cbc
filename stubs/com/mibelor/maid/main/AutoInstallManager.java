// Stand-in for the clone engine's package service (a host program, not rebuilt): the one store of which package is
// cloned in which space (user id), kept in files/engine_apps.json, from the installed package or APK it is handed.
package com.mibelor.maid.main;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.util.SparseArray;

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

public class AutoInstallManager {
    private static final String TAG = "AutoInstallManager";
    private static final String STATE_FILE = "engine_apps.json";
    public static final int STATUS_NONE = 0;
    public static final int STATUS_READY = 2;

    private static final AutoInstallManager INSTANCE = new AutoInstallManager();

    private Context context;
    private JSONObject state = new JSONObject();
    private int status = STATUS_NONE;

    public static AutoInstallManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application, Application host) {
        init(application);
    }

    public synchronized void init(Application application) {
        bind(application.getApplicationContext());
        status = STATUS_READY;
    }

    /** The engine runs beside the app's process: it reads the store of the application that is running. */
    private void bind(Context app) {
        if (app != null && app != context) {
            context = app;
            state = new JSONObject();
            load();
        }
    }

    public synchronized Integer getStatus() {
        return status;
    }

    public synchronized void addApp(int uid, String pkg, String apkPath) {
        ensureContext();
        try {
            JSONObject user = user(uid, true);
            JSONObject app = user.optJSONObject(pkg);
            if (app == null) {
                app = new JSONObject();
                app.put("id", state.optInt("nextId", 1));
                state.put("nextId", app.getInt("id") + 1);
            }
            app.put("pkg", pkg);
            app.put("path", apkPath);
            user.put(pkg, app);
            save();
        } catch (Exception e) {
            Log.e(TAG, "addApp " + pkg + " " + uid, e);
        }
    }

    public synchronized void removeApp(int uid, String pkg) {
        bind(ContextProvider.getContext());
        JSONObject user = user(uid, false);
        if (user != null && user.remove(pkg) != null) {
            deleteDir(dataDir(uid, pkg));
            save();
        }
    }

    public synchronized void createUser(int uid) {
        bind(ContextProvider.getContext());
        user(uid, true);
        save();
    }

    public synchronized void removeUser(int uid) {
        bind(ContextProvider.getContext());
        JSONObject users = state.optJSONObject("users");
        if (users != null && users.remove(String.valueOf(uid)) != null) {
            deleteDir(new File(context.getFilesDir(), "engine_data/" + uid));
            save();
        }
    }

    public synchronized List<Integer> getUserIds() {
        bind(ContextProvider.getContext());
        List<Integer> ids = new ArrayList<>();
        JSONObject users = state.optJSONObject("users");
        if (users != null) {
            for (Iterator<String> it = users.keys(); it.hasNext(); ) {
                ids.add(Integer.parseInt(it.next()));
            }
        }
        return ids;
    }

    public synchronized SparseArray<HashMap<String, Object>> getAppsByUid(int uid) {
        bind(ContextProvider.getContext());
        SparseArray<HashMap<String, Object>> result = new SparseArray<>();
        JSONObject user = user(uid, false);
        if (user != null) {
            for (Iterator<String> it = user.keys(); it.hasNext(); ) {
                JSONObject app = user.optJSONObject(it.next());
                HashMap<String, Object> map = new HashMap<>();
                map.put("pkg", app.optString("pkg"));
                map.put("path", app.optString("path"));
                result.put(app.optInt("id"), map);
            }
        }
        return result;
    }

    public synchronized HashMap<String, Object> getAutoInstallInfo(int uid, String pkg, boolean auto) {
        bind(ContextProvider.getContext());
        JSONArray list = state.optJSONArray("autoPackages");
        JSONObject user = user(uid, false);
        if (list == null || user == null || user.optJSONObject(pkg) == null) {
            return null;
        }
        for (int i = 0; i < list.length(); i++) {
            if (pkg.equals(list.optString(i))) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("pkg", pkg);
                map.put("uid", uid);
                map.put("auto", auto);
                return map;
            }
        }
        return null;
    }

    public synchronized void installAutoPackages(int uid) {
        bind(ContextProvider.getContext());
        JSONArray list = state.optJSONArray("autoPackages");
        if (list == null) {
            return;
        }
        JSONObject main = user(0, false);
        for (int i = 0; i < list.length(); i++) {
            String pkg = list.optString(i);
            JSONObject app = main == null ? null : main.optJSONObject(pkg);
            if (app != null && user(uid, true).optJSONObject(pkg) == null) {
                addApp(uid, pkg, app.optString("path"));
            }
        }
    }

    public ApplicationInfo getApplicationInfo(int uid, String pkg, int flags) {
        return getInstalledAppInfo(uid, pkg, flags);
    }

    public synchronized ApplicationInfo getInstalledAppInfo(int uid, String pkg, int flags) {
        bind(ContextProvider.getContext());
        JSONObject user = user(uid, false);
        JSONObject app = user == null ? null : user.optJSONObject(pkg);
        if (app == null || context == null) {
            return null;
        }
        String path = app.optString("path");
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = null;
        PackageInfo archive = pm.getPackageArchiveInfo(path, flags);
        if (archive != null) {
            info = new ApplicationInfo(archive.applicationInfo);
        } else {
            try {
                info = new ApplicationInfo(pm.getApplicationInfo(pkg, flags));
            } catch (PackageManager.NameNotFoundException e) {
                info = new ApplicationInfo();
                info.packageName = pkg;
            }
        }
        info.sourceDir = path;
        info.publicSourceDir = path;
        info.dataDir = dataDir(uid, pkg).getAbsolutePath();
        return info;
    }

    public synchronized List<ResolveInfo> queryActivities(Context ctx, int uid, Intent intent) {
        bind(ContextProvider.getContext());
        List<ResolveInfo> result = new ArrayList<>();
        JSONObject user = user(uid, false);
        if (user == null) {
            return result;
        }
        PackageManager pm = ctx.getPackageManager();
        for (Iterator<String> it = user.keys(); it.hasNext(); ) {
            String pkg = it.next();
            Intent query = new Intent(intent);
            query.setPackage(pkg);
            for (ResolveInfo info : pm.queryIntentActivities(query, 0)) {
                info.resolvePackageName = pkg;
                result.add(info);
            }
        }
        return result;
    }

    public synchronized boolean clearPackage(int uid, String pkg) {
        bind(ContextProvider.getContext());
        JSONObject user = user(uid, false);
        if (user == null || user.optJSONObject(pkg) == null) {
            return false;
        }
        deleteDir(dataDir(uid, pkg));
        return true;
    }

    public void dispatch(Intent intent, List<String> pkgList) {
        Log.d(TAG, "dispatch " + intent.getAction() + " to " + pkgList);
    }

    public byte[] getBadgeData() {
        return null;
    }

    public synchronized int setFakeDeviceInfo(int userId, int mode) {
        bind(ContextProvider.getContext());
        try {
            JSONObject fake = state.optJSONObject("fakeDevice");
            if (fake == null) {
                fake = new JSONObject();
                state.put("fakeDevice", fake);
            }
            fake.put(String.valueOf(userId), mode);
            save();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public synchronized Integer getGmsState() {
        bind(ContextProvider.getContext());
        return state.optInt("gmsState", 0);
    }

    public synchronized boolean setGmsState(int gmsState) {
        bind(ContextProvider.getContext());
        try {
            state.put("gmsState", gmsState);
            return save();
        } catch (Exception e) {
            return false;
        }
    }

    private JSONObject user(int uid, boolean create) {
        try {
            JSONObject users = state.optJSONObject("users");
            if (users == null) {
                if (!create) {
                    return null;
                }
                users = new JSONObject();
                state.put("users", users);
            }
            JSONObject user = users.optJSONObject(String.valueOf(uid));
            if (user == null && create) {
                user = new JSONObject();
                users.put(String.valueOf(uid), user);
            }
            return user;
        } catch (Exception e) {
            return null;
        }
    }

    private void ensureContext() {
        bind(ContextProvider.getContext());
        if (context == null) {
            throw new IllegalStateException("AutoInstallManager not initialized");
        }
    }

    /** Where the clone of pkg in space uid keeps its data. */
    public File dataDir(int uid, String pkg) {
        return new File(context.getFilesDir(), "engine_data/" + uid + "/" + pkg);
    }

    private void load() {
        File file = new File(context.getFilesDir(), STATE_FILE);
        if (!file.exists()) {
            return;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            state = new JSONObject(new String(data, 0, off, StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(TAG, "load state", e);
        }
    }

    private boolean save() {
        if (context == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), STATE_FILE))) {
            out.write(state.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "save state", e);
            return false;
        }
    }

    private static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteDir(f);
            }
        }
        dir.delete();
    }
}
