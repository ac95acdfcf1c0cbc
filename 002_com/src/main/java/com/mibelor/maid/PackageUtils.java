package com.mibelor.maid;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import java.util.List;
import com.mibelor.maid.main.ShortcutState;
import android.content.pm.ShortcutManager;
import android.content.pm.ShortcutInfo;
import android.content.Intent;
import android.view.View;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.pay.VipManager;
import com.mibelor.maid.config.PackageConfig;
import com.mibelor.maid.main.AppContextHolder;
import com.mibelor.maid.main.ad.VipPayActivity;
import com.mibelor.maid.main.AutoInstallManager;
import com.mibelor.maid.main.DownloadHelper;
import com.mibelor.maid.main.LoginActivity;
import com.mibelor.maid.main.SpUtil;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class PackageUtils {
    private static final String TAG = "PackageUtils";
    private static final PackageUtils INSTANCE = new PackageUtils();
    private static volatile boolean ready;
    private static volatile boolean pluginLoaded;

    private Context context;

    public static PackageUtils getInstance() {
        return INSTANCE;
    }

    public static void initPlatform() {
        Log.d(TAG, "initPlatform: " + Build.MANUFACTURER + "_" + Build.MODEL + ", ready = " + ready);
    }

    /** True once the clone engine (AutoInstallManager) has been initialised in this process. */
    public static boolean isPluginLoaded() {
        return pluginLoaded;
    }

    public static void setPluginLoaded(boolean loaded) {
        pluginLoaded = loaded;
    }

    public static boolean isPtLoaded() {
        return isPluginLoaded();
    }

    public static boolean isPluginReady() {
        return isPluginLoaded();
    }

    /** True once init has brought up the clone engine in this process. */
    public static boolean isReady() {
        return ready;
    }

    /** A space's user is new until its fake device info has been set ("vm_flag_config"). */
    public static boolean isNewUser(Context context, int userId) {
        return SpUtil.getBoolean(context, "vm_flag_config", "vm_user_fake_device_info_" + userId, true);
    }

    /** Binds the application context the version and channel getters read from. */
    public synchronized void refresh(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
        AutoInstallManager.getInstance().init((Application) this.context);
        pluginLoaded = true;
        ready = true;
    }

    /** True when the clone of appInfo is registered in its space with an APK that exists. */
    public static boolean checkAppRepaired(Context context, com.mibelor.maid.main.AppInfo appInfo) {
        ApplicationInfo info = AutoInstallManager.getInstance()
                .getInstalledAppInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0);
        return info != null && new File(info.sourceDir).exists();
    }

    /** Registers the clone of appInfo in its space with its APK, or the device-installed one; true when registered. */
    public static boolean installApp(Context context, com.mibelor.maid.main.AppInfo appInfo) {
        String pkg = appInfo.getAppPackageName();
        String path = appInfo.getPath();
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            path = getInstalledApkPath(context, pkg);
        }
        if (path == null) {
            return false;
        }
        AutoInstallManager.getInstance().addApp(appInfo.getUid(), pkg, path);
        return AutoInstallManager.getInstance().getInstalledAppInfo(appInfo.getUid(), pkg, 0) != null;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private Context appContext() {
        return context != null ? context : AppContextHolder.getContext();
    }

    public int getOtaVersion() {
        return DualaidApkInfoUser.getOTAVersion(appContext());
    }

    public int getChannel() {
        return DualaidApkInfoUser.getMainChId(appContext());
    }

    public int getSubChannel() {
        return DualaidApkInfoUser.getApkSubCh(appContext());
    }

    public void appendParams(Context context, JSONObject jsonObject) throws JSONException {
        jsonObject.put("oaid", DualaidApkInfoUser.getOAID(context));
    }

    public void attach(Activity activity) {
        context = activity.getApplicationContext();
    }

    public boolean hasStorageAccess(Context context) {
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Copies the tree from into to; without keepSource the source tree is deleted afterwards. */
    public boolean moveDir(String from, String to, boolean keepSource) {
        try {
            FileUtils.copyDirectory(new File(from), new File(to));
            if (!keepSource) {
                FileUtils.deleteDirectory(new File(from));
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "moveDir: " + from + " -> " + to + ", " + e.getMessage());
            return false;
        }
    }

    private static final String SP_SHORTCUT = "shortcut_state";
    private static final String SP_INSTALL_RECORD = "install_record";
    private static WeakReference<Activity> boundActivity;

    /** True when pkg is installed on the device itself (not as a clone). */
    public static boolean isInstalled(Context context, String pkg) {
        return getInstalledApkPath(context, pkg) != null;
    }

    /** The device-installed APK of pkg, or null when it is not installed. */
    public static String getInstalledApkPath(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Version code of the device-installed pkg, 0 when it is not installed. */
    public static int getVersionCode(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            return 0;
        }
    }

    /** Version code of the APK file at apkPath, 0 when it cannot be parsed. */
    public static int getApkVersionCode(Context context, String apkPath) {
        if (apkPath == null) {
            return 0;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? 0 : info.versionCode;
    }

    public static String getApkVersionName(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.versionName;
    }

    /** Label of the device-installed pkg, or null. */
    public static String getAppName(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationInfo(pkg, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Time the APK of pkg was last installed into the engine (see saveInstallRecord), 0 if never. */
    public long getInstallFlag(String pkg) {
        return SpUtil.getLong(appContext(), SP_INSTALL_RECORD, pkg, 0L);
    }

    public void saveInstallRecord(Context context, String pkg, int uid, boolean removed) {
        if (removed) {
            SpUtil.remove(context, SP_INSTALL_RECORD, pkg);
            SpUtil.remove(context, SP_INSTALL_RECORD, pkg + "_" + uid);
        } else {
            long now = System.currentTimeMillis();
            SpUtil.putLong(context, SP_INSTALL_RECORD, pkg, now);
            SpUtil.putLong(context, SP_INSTALL_RECORD, pkg + "_" + uid, now);
        }
    }

    public static void setFlag(Context context, boolean flag) {
        SpUtil.putBoolean(context, SP_SHORTCUT, "flag", flag);
    }

    /** True while desktop shortcuts made by an older version still have to be re-created. */
    public static boolean needShortcutUpdate(Context context) {
        return SpUtil.getBoolean(context, SP_SHORTCUT, "need_update", false);
    }

    /** Re-enables this app's launcher entry and clears the shortcut-update mark; true when enabled. */
    public static boolean getLauncherIconState(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(context.getPackageName());
        SpUtil.putBoolean(context, SP_SHORTCUT, "need_update", false);
        if (launch == null || launch.getComponent() == null) {
            return false;
        }
        ComponentName component = launch.getComponent();
        pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        return pm.getComponentEnabledSetting(component) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    public void bindActivity(Activity activity) {
        boundActivity = new WeakReference<>(activity);
        attach(activity);
    }

    public static void clearActivity(Activity activity) {
        if (boundActivity != null && boundActivity.get() == activity) {
            boundActivity = null;
        }
    }

    /** Process id of the engine, 0 while it is not up (the engine runs in this process). */
    public int getRpid() {
        return ready ? Process.myPid() : 0;
    }

    /** Pay-before-use mode, switched on by the config the app received ("pay_pre_use_file"). */
    public static boolean isPayPreEnabled(Context context) {
        return SpUtil.getBoolean(context, "pay_pre_use_file", "pay_pre_enabled", false);
    }

    public static void startVipActivity(Activity activity) {
        activity.startActivity(new Intent(activity, VipPayActivity.class));
    }

    /** Whether the activity's window hides the system bars in immersive mode. */
    public static boolean isImmersiveMode(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        int flags = ((Activity) context).getWindow().getDecorView().getSystemUiVisibility();
        return (flags & (View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)) != 0;
    }

    public static void launchLoginPage(Activity activity, Map<String, Object> params) {
        Intent intent = new Intent(activity, LoginActivity.class);
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() instanceof Boolean) {
                    intent.putExtra(e.getKey(), (Boolean) e.getValue());
                } else if (e.getValue() instanceof Integer) {
                    intent.putExtra(e.getKey(), (Integer) e.getValue());
                } else {
                    intent.putExtra(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        activity.startActivity(intent);
    }

    /** The APK the clone of pkg is installed from (getApkPath), which the one-key repair installs again. */
    public String resolvePackageName(Context context, String pkg) {
        return getApkPath(context, pkg);
    }

    /** The outside host package (ffhpkg of its app-list record) that the clone of gameLib in space uid runs in, else null. */
    public static String getPkgNameForUid(Context context, String gameLib, int uid) {
        com.mibelor.maid.main.AppInfo info = com.galtenor.kxqp.ui.InitialData.getInstance(context).getAppInfo(-1, uid, gameLib, false);
        return info == null ? null : info.getBelongFfhPkg();
    }

    /** APK a clone of gameLib runs from: the engine's copy in any space, else the device-installed one. */
    public static String getApkPath(Context context, String gameLib) {
        AutoInstallManager engine = AutoInstallManager.getInstance();
        for (Integer uid : engine.getUserIds()) {
            ApplicationInfo info = engine.getInstalledAppInfo(uid, gameLib, 0);
            if (info != null) {
                return info.sourceDir;
            }
        }
        return getInstalledApkPath(context, gameLib);
    }

    public String getPluginPath(String gameLib) {
        GameResManager res = GameResManager.getInstance();
        res.init(appContext());
        return res.getAppPath(gameLib);
    }

    public static BitmapDrawable drawableToBitmapDrawable(Drawable drawable, Context context) {
        return new BitmapDrawable(context.getResources(), drawableToBitmap(drawable));
    }

    /** True when the extension package runs a process named pkg:process (e.g. "x:platform.gameplugin"). */
    public boolean hasPlugin(Context context, String processName) {
        String pkg = processName.contains(":") ? processName.substring(0, processName.indexOf(':')) : processName;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg,
                    PackageManager.GET_SERVICES | PackageManager.GET_ACTIVITIES);
            for (ComponentInfo[] group : new ComponentInfo[][]{info.services, info.activities}) {
                if (group == null) {
                    continue;
                }
                for (ComponentInfo component : group) {
                    if (processName.equals(component.processName)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            Log.d(TAG, "hasPlugin: " + processName + " not installed");
        }
        return false;
    }

    /** True while the engine is still installing the clone from the APK at path: a launch of it waits (AppStartupManager). */
    public static boolean isPathAvailable(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return false;
        }
        PackageInfo info = AppContextHolder.getContext().getPackageManager().getPackageArchiveInfo(path, 0);
        return info != null && VirtualAppManager.getInstance().isInstalling(info.packageName);
    }

    /** True when the app's APK declares Google Play services and the engine has not got them enabled yet. */
    public static boolean needShowGms(Context context, com.mibelor.maid.main.AppInfo appInfo) {
        if (AutoInstallManager.getInstance().getGmsState() != 0 || TextUtils.isEmpty(appInfo.getPath())
                || !new File(appInfo.getPath()).exists()) {
            return false;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(appInfo.getPath(), PackageManager.GET_META_DATA);
        return info != null && info.applicationInfo != null && info.applicationInfo.metaData != null
                && info.applicationInfo.metaData.containsKey("com.google.android.gms.version");
    }

    /** The APK already kept in this app's storage for pkg, else the device-installed one. */
    public String getLocalApkPath(String pkg) {
        String path = DownloadHelper.getInnerApkPath(appContext(), pkg);
        return new File(path).exists() ? path : getInstalledApkPath(appContext(), pkg);
    }

    /** Copies the device-installed APK of pkg into this app's storage, so the next start runs from it. */
    public void preInstall(String pkg) {
        String from = getInstalledApkPath(appContext(), pkg);
        if (from == null) {
            return;
        }
        try {
            FileUtils.copyFile(new File(from), new File(DownloadHelper.getInnerApkPath(appContext(), pkg)));
        } catch (IOException e) {
            Log.e(TAG, "preInstall: " + pkg + ", " + e.getMessage());
        }
    }

    /** MD5 of the signing certificate of the device-installed pkg, "" when it is unknown. */
    public static String getSn(Context context, String pkg) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The server granted the free-trial VIP: stored as VIP status 4 (trial). */
    public static void onVipGranted(Context context) {
        VipManager.setVipStatus(context, 4);
    }

    /** Packages that may never be cloned. */
    public static ArrayList<String> getBlackPackages(Context context) {
        ArrayList<String> list = new ArrayList<>(Arrays.asList(PackageConfig.defaultBlackList));
        list.addAll(Arrays.asList(PackageConfig.extraBlackList));
        return list;
    }

    /** The app's own description (android:description) of the device-installed pkg, "" when it has none. */
    public String getDetail(String pkg) {
        PackageManager pm = appContext().getPackageManager();
        try {
            CharSequence description = pm.getApplicationInfo(pkg, 0).loadDescription(pm);
            return description == null ? "" : description.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Launcher aliases whose visibility the server config can switch, in index order. */
    private static final String[] ALIAS_NAMES = {
            "com.mibelor.maid.CloneAlias0", "com.mibelor.maid.CloneAlias1",
            "com.mibelor.maid.CloneAlias2", "com.mibelor.maid.CloneAlias3"};
    private static volatile boolean foreground;

    public static int getAliasCount() {
        return ALIAS_NAMES.length;
    }

    public static String getAliasName(int index) {
        return ALIAS_NAMES[index];
    }

    /** Index of the alias named by its full or simple class name, -1 when there is none. */
    public static int getAliasIndex(String name) {
        for (int i = 0; i < ALIAS_NAMES.length; i++) {
            if (ALIAS_NAMES[i].equals(name) || ALIAS_NAMES[i].endsWith("." + name)) {
                return i;
            }
        }
        return -1;
    }

    /** True when pkg was downloaded by this app's store, so its APK is kept in this app's storage. */
    public static boolean isFromStore(Context context, String pkg) {
        return new File(DownloadHelper.getInnerApkPath(context, pkg)).exists();
    }

    /** Disables the pinned desktop shortcut labelled name: 0 when one was removed, -1 otherwise. */
    public static int removeShortcut(Context context, String name) {
        int result = -1;
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager != null) {
            List<String> ids = new ArrayList<>();
            for (ShortcutInfo info : manager.getPinnedShortcuts()) {
                if (info.getShortLabel() != null && TextUtils.equals(info.getShortLabel().toString(), name)) {
                    ids.add(info.getId());
                }
            }
            if (!ids.isEmpty()) {
                manager.disableShortcuts(ids);
                result = 0;
            }
        }
        ShortcutState.setState(result);
        return result;
    }

    /** Whether the main page is in the foreground. */
    public static void setForeground(boolean value) {
        foreground = value;
    }

    public static boolean isForeground() {
        return foreground;
    }

    private static final androidx.collection.LruCache<String, Bitmap> ICON_CACHE =
            new androidx.collection.LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 16)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount() / 1024;
                }
            };

    /** Icons of the cloned apps, keyed by package name + "_" + uid. */
    public static androidx.collection.LruCache<String, Bitmap> getIconCache() {
        return ICON_CACHE;
    }

    /** The drawable drawn at launcher icon size. */
    public static Bitmap createIconBitmap(BitmapDrawable drawable) {
        Context context = AppContextHolder.getContext();
        int size = ((android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getLauncherLargeIconSize();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The launcher-size icon of pkg in space uid, kept in the icon cache. */
    public static Bitmap createAppIcon(Context context, BitmapDrawable drawable, String pkg, int uid) {
        Bitmap bitmap = createIconBitmap(drawable);
        ICON_CACHE.put(pkg + "_" + uid, bitmap);
        return bitmap;
    }

    /** Stops the clone, registers it again in its space, and tells whether it is usable now. */
    public static boolean repairApp(Context context, com.mibelor.maid.main.AppInfo appInfo) {
        com.mibelor.maid.main.RepairHelper.repair(context, null, appInfo);
        return checkAppRepaired(context, appInfo);
    }

    /** Where an APK of pkg placed outside the app's private storage (external files) is kept. */
    public static String getOuterApkPath(Context context, String pkg) {
        return DownloadHelper.getSdApkPath(context, pkg);
    }

    public String getFileMd5(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(FileUtils.readFileToByteArray(file));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "getFileMd5: " + path + ", " + e.getMessage());
            return null;
        }
    }

    /** Asks the launcher to pin a shortcut that opens the clone of item through ShortcutActivity. */
    public void createShortcut(Context context, com.mibelor.maid.main.AppInfo item) {
        Intent intent = new Intent(context, ShortcutActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("from", "shortcut");
        intent.putExtra("gameid", item.getGameId());
        intent.putExtra("gamelib", item.getAppPackageName());
        intent.putExtra("user", item.getUid());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, item.getAppPackageName() + "_" + item.getUid())
                .setShortLabel(item.getAppName())
                .setIntent(intent);
        if (item.getAppIcon() != null) {
            builder.setIcon(android.graphics.drawable.Icon.createWithBitmap(item.getAppIcon()));
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager != null && manager.isRequestPinShortcutSupported()) {
            manager.requestPinShortcut(builder.build(), null);
        }
    }

    private static volatile boolean addGameShowing;

    /** Whether the add-app screen is in the foreground. */
    public static void setAddGameShowing(boolean showing) {
        addGameShowing = showing;
    }

    public static boolean isAddGameShowing() {
        return addGameShowing;
    }

    /** Drops the entries that may not be offered for cloning: blacklisted ones and, on 64-bit devices, hidden 32-bit ones. */
    public static void filterList(Context context, List<com.mibelor.maid.GameInfo> list) {
        java.util.Iterator<com.mibelor.maid.GameInfo> it = list.iterator();
        while (it.hasNext()) {
            com.mibelor.maid.GameInfo game = it.next();
            if (game == null || com.mibelor.maid.main.SearchGameListUtil.isInBlackList(context, game.packageName)
                    || com.mibelor.maid.main.SearchGameListUtil.shouldHide32BitApp(context, game.packageName)) {
                it.remove();
            }
        }
    }

    /** Where the APK of pkg is saved when it is added. */
    public String getSavePath(String pkg) {
        return DownloadHelper.getInnerApkPath(appContext(), pkg);
    }

    /** The app lock needs its lock screen; a build without it hides the lock manager. */
    public static boolean isLockUnsupported(Context context) {
        Intent intent = new Intent().setComponent(new ComponentName(context, "com.mibelor.maid.main.LockAppActivity"));
        return context.getPackageManager().resolveActivity(intent, 0) == null;
    }

    public static String getVersionName(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** The engine stand-in holds no speed-mode hints, so no clone has a slider remind. */
    public boolean hasSliderRemind(String pkg, Context context) {
        return false;
    }

    public void updateRemindState(Context context, int channel) {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putLong("speed_mode_remind_" + channel, System.currentTimeMillis()).apply();
    }

    public static void cancelNotification(Context context, String tag, int id) {
        android.app.NotificationManager manager =
                (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(tag, id);
        }
    }
}
