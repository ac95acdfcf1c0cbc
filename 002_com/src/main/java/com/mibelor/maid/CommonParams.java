package com.mibelor.maid;

import android.content.Context;
import org.json.JSONObject;
import com.mibelor.maid.main.HttpClient;
import com.mibelor.maid.main.EventTracker;
import com.galtenor.kxqp.util.CommonData;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.info.AppInfoHelper;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.AsynNetUtils;
import com.mibelor.maid.main.AppInfo;
import com.mibelor.maid.main.AutoInstallManager;
import com.mibelor.maid.main.DownloadHelper;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * The app's game_res tree: its directory name and base path under the data dir (ending in "/"),
 * and the text config files inside it.
 */
public class CommonParams {
    private static final String TAG = "CommonParams";
    private static final CommonParams INSTANCE = new CommonParams();

    private Context context;

    public static CommonParams getInstance() {
        return INSTANCE;
    }

    /** The device and build fields every request to the app's servers carries. */
    public static Map<String, Object> getCommonParams(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("aid", AppInfoHelper.getAndroidId(context));
        params.put("pkgName", context.getPackageName());
        params.put("model", AppInfoHelper.getModel());
        params.put("api", Build.VERSION.SDK_INT);
        params.put("vercode", DualaidApkInfoUser.getCurrentApkVersion(context));
        params.put("vername", DualaidApkInfoUser.getApkVersionName(context));
        params.put("chid", DualaidApkInfoUser.getMainChId(context));
        params.put("subchid", DualaidApkInfoUser.getApkSubCh(context));
        return params;
    }

    /** Adds the common fields to a request's string parameters. */
    public static void add(Context context, Map<String, String> params) {
        for (Map.Entry<String, Object> entry : getCommonParams(context).entrySet()) {
            params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    public synchronized void init(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }

    public String getAppDirName() {
        return "dygameres.apps";
    }

    public String getBasePath() {
        return context.getApplicationInfo().dataDir + "/." + getAppDirName() + "/";
    }

    public String getCloudConfigPath() {
        return getBasePath();
    }

    /** The order token kept with the signed-in user ("USERINFO", "MM_ORDER"); empty without one. */
    public String getOrdersToken() {
        return context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).getString("MM_ORDER", "");
    }

    /** The file's text, or null when it cannot be read. */
    public String readFile(String path) {
        try {
            return FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.d(TAG, "readFile: " + path + ", " + e.getMessage());
            return null;
        }
    }

    public void writeFile(String path, String content) {
        try {
            FileUtils.writeStringToFile(new File(path), content, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "writeFile: " + path + ", " + e.getMessage());
        }
    }

    /** Where the APK of pkg is kept in this app's own storage. */
    public String getApkFilePath(String pkg) {
        return DownloadHelper.getInnerApkPath(context, pkg);
    }

    public String getGamePath(GameInfo game) {
        return getApkFilePath(game.packageName);
    }

    /** The app-list record of gameLib in space uid (its arm64 list when prefer64), or null; gameId must match when given. */
    public AppInfo getAppInfo(String gameId, String gameLib, int uid, boolean prefer64) {
        AppInfo info = InitialData.getInstance(context).getAppInfo(-1, uid, gameLib, prefer64);
        if (info != null && !TextUtils.isEmpty(gameId) && !TextUtils.equals(gameId, info.getGameId())) {
            return null;
        }
        return info;
    }

    /** True when gameLib has a record in the given list and is cloned in space uid. */
    public boolean checkArm64Install(String gameLib, int type, int flags, int uid, boolean prefer64) {
        return InitialData.getInstance(context).getAppInfo(type, uid, gameLib, prefer64) != null
                && AutoInstallManager.getInstance().getInstalledAppInfo(uid, gameLib, flags) != null;
    }

    /** True when gameLib is cloned in space uid and its APK is still on disk. */
    public boolean isGameReady(Context context, String gameLib, int uid) {
        ApplicationInfo info = AutoInstallManager.getInstance().getInstalledAppInfo(uid, gameLib, 0);
        return info != null && new File(info.sourceDir).exists();
    }

    /** Writes the given attributes (gname, ppath, ...) into the app-list entry of gameLib in space uid. */
    public void updateAppConfig(String gameId, String gameLib, Map<String, String> config, int uid, boolean prefer64) {
        GameResManager gameRes = GameResManager.getInstance();
        gameRes.init(context);
        gameRes.updateAppInfo(gameId, gameLib, config, uid, prefer64);
    }

    /** The component version in use. */
    public int getCommonVersion(Context context) {
        return DualaidApkInfoUser.getCurrentUseCompVersion(context);
    }

    public SSLSocketFactory getSslSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        return AsynNetUtils.getSslSocketFactory();
    }

    /** Suffix of space uid's app-list file: "" for the main space, else the uid ("app_list3.config"). */
    public String getUidKey(int uid) {
        return uid > 0 ? String.valueOf(uid) : "";
    }

    /** Writes values into the app-list rows of gameLib (and gameId when given) of the space named by uidKey, both ABIs. */
    public void saveEditInfo(String gameId, String gameLib, Map<String, String> values, String uidKey) {
        int uid = TextUtils.isEmpty(uidKey) ? 0 : Integer.parseInt(uidKey);
        GameResManager res = GameResManager.getInstance();
        res.init(context);
        for (boolean prefer64 : new boolean[]{false, true}) {
            res.updateAppInfo(gameId, gameLib, values, uid, prefer64);
        }
    }

    /** Suffix of the broadcast the engine sends the main page with an app result. */
    public static final String MAIN_ACTION = ".action.app.result";

    private volatile boolean multiPayEnabled;

    /** Whether the companion APK is fetched for the multi-pay mode. */
    public void setMultiPayEnabled(boolean enabled) {
        multiPayEnabled = enabled;
    }

    /**
     * Asks the server where the companion APK is downloaded from and keeps the answer in "ext_app_info"
     * (path, url, md5); true when a path arrived.
     */
    public boolean requestDownloadPath(int connectTimeout, int readTimeout) {
        java.net.HttpURLConnection conn = null;
        try {
            conn = (java.net.HttpURLConnection) new java.net.URL(CommonData.ServerHost2Url + "ext_app_path.php").openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            try (java.io.OutputStream out = conn.getOutputStream()) {
                out.write(new JSONObject(getCommonParams(context)).toString().getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() != java.net.HttpURLConnection.HTTP_OK) {
                return false;
            }
            String response;
            try (java.io.InputStream in = conn.getInputStream()) {
                response = new String(org.apache.commons.io.IOUtils.toByteArray(in), StandardCharsets.UTF_8);
            }
            JSONObject json = new JSONObject(response);
            String path = json.optString("path");
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            com.mibelor.maid.main.SpUtil.putString(context, "ext_app_info", "path", path);
            com.mibelor.maid.main.SpUtil.putString(context, "ext_app_info", "url", json.optString("url", path));
            com.mibelor.maid.main.SpUtil.putString(context, "ext_app_info", "md5", json.optString("md5"));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "requestDownloadPath: " + e.getMessage());
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The download task of the companion APK whose path is path, as requestDownloadPath stored it; null for another path. */
    public com.mibelor.maid.main.DownloadTaskInfo getTaskInfo(String path) {
        if (!TextUtils.equals(path, com.mibelor.maid.main.SpUtil.getString(context, "ext_app_info", "path", ""))) {
            return null;
        }
        com.mibelor.maid.main.DownloadTaskInfo task = new com.mibelor.maid.main.DownloadTaskInfo();
        task.setDownloadUrl(com.mibelor.maid.main.SpUtil.getString(context, "ext_app_info", "url", path));
        task.setMd5(com.mibelor.maid.main.SpUtil.getString(context, "ext_app_info", "md5", ""));
        return task;
    }

    /** Fetches the news and channels of the content pages ("jrttStream"); the stream SDK is not in this build, so nothing arrives. */
    public void prefetch() {
        Log.d(TAG, "prefetch: no stream source");
    }

    /** Suffix of the broadcast sent when an app was added from the add-app screen. */
    public static final String ACTION_GAME_ADDED = MAIN_ACTION;
    /** The "type" of an app result: refresh, add to the list, uninstall, add to the light (minify) page (as AppManager numbers them). */
    public static final int RESULT_TYPE_REFRESH = 2;
    public static final int RESULT_TYPE_ADD_TO_LIST = 4;
    public static final int RESULT_TYPE_UNINSTALL = 5;
    public static final int RESULT_TYPE_ADD_TO_MINIFY = 7;
    public static final int TYPE_NORMAL = RESULT_TYPE_ADD_TO_LIST;
    public static final int TYPE_LOW_END = RESULT_TYPE_ADD_TO_MINIFY;
    public static final int ACTION_TYPE_ADD = 1;

    private com.mibelor.maid.main.ListRefreshNotifier.Callback refreshCallback;

    public void setCallback(com.mibelor.maid.main.ListRefreshNotifier.Callback callback) {
        this.refreshCallback = callback;
    }

    /** The screen told when an add or download has been recorded. */
    public com.mibelor.maid.main.ListRefreshNotifier.Callback getDownloadListener() {
        return refreshCallback;
    }

    /** Reloads the app list off the main thread, then tells the callback to refresh. */
    public void loadTasks() {
        com.galtenor.kxqp.util.ThreadUtil.runOnBackground(new Runnable() {
            @Override
            public void run() {
                InitialData.getInstance(context).getAppList(-1, 0);
                notifyRefresh(refreshCallback);
            }
        });
    }

    /** Stores attrs (gtype, cid, savepath) in the app-list row of gameLib, starts its download, then tells listener. */
    public void startDownload(String gameId, String gameLib, Map<String, String> attrs,
                              com.mibelor.maid.main.ListRefreshNotifier.Callback listener) {
        GameResManager gameRes = GameResManager.getInstance();
        gameRes.init(context);
        gameRes.updateAppInfo(gameId, gameLib, attrs, 0, false);
        downloadApp(gameId);
        notifyRefresh(listener);
    }

    private void notifyRefresh(final com.mibelor.maid.main.ListRefreshNotifier.Callback callback) {
        if (callback != null) {
            com.galtenor.kxqp.util.ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onRefresh();
                }
            });
        }
    }

    /** Reports an action (ACTION_TYPE_ADD, ...) on the app named "package/versionName". */
    public void reportAction(String app, int actionType) {
        EventTracker.getInstance().newEvent().setName("app_action").setExtra(app)
                .setData(String.valueOf(actionType)).build().report(context);
    }

    /** The signed-in user's token ("userInfo"), empty when signed out. */
    public String getToken() {
        return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("token", "");
    }

    /** The signed-in user's id ("userInfo"), empty when signed out. */
    public String getUid() {
        return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("uid", "");
    }

    /** The user-installed packages of the device, comma separated. */
    public static String getInstalledList(Context context) {
        StringBuilder sb = new StringBuilder();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(info.packageName);
            }
        }
        return sb.toString();
    }

    /** True when an APK of pkg is at hand, in this app's storage or on the device. */
    public static boolean isReady(String pkg) {
        return !TextUtils.isEmpty(pkg) && INSTANCE.context != null
                && PackageUtils.getInstance().getLocalApkPath(pkg) != null;
    }

    /** The APK directory when it has room for size bytes, else null. */
    public String getStoragePath(long size) {
        File dir = new File(DownloadHelper.getApkDir(context));
        dir.mkdirs();
        return dir.getUsableSpace() > size ? dir.getAbsolutePath() : null;
    }

    /** Starts the download of the app-list entry with gameId through DownloadService. */
    public void downloadApp(String gameId) {
        for (AppInfo info : InitialData.getInstance(context).getAppList(-1, 0)) {
            if (TextUtils.equals(gameId, info.getGameId()) && !TextUtils.isEmpty(info.getUrl())) {
                Intent intent = new Intent(context, DownloadService.class);
                intent.setAction(context.getPackageName() + ".action.dcomp");
                intent.putExtra("urlpath", info.getUrl());
                intent.putExtra("filename", info.getAppPackageName() + ".apk");
                intent.putExtra("filepath", DownloadHelper.getApkDir(context));
                intent.putExtra("gamelib", info.getAppPackageName());
                context.startService(intent);
                return;
            }
        }
        Log.d(TAG, "downloadApp: no entry for " + gameId);
    }

    /**
     * pkg as listed in space uid, with the APK it is installed from: the device-installed package is put
     * in that space's app list when it is not there yet (VersionManager); null when it is not installed.
     */
    public GameInfo getGameInfo(String pkg, int uid) {
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(context);
        ApkUtils.getInstance().init(context);
        return versionManager.addLocalPackage(pkg, uid);
    }

    /** Clones the device-installed pkg into space uid; the new clone, or null when pkg is not installed. */
    public GameInfo addGameInfo(String pkg, int uid) {
        String apk = PackageUtils.getInstalledApkPath(context, pkg);
        if (apk == null) {
            return null;
        }
        AutoInstallManager.getInstance().addApp(uid, pkg, apk);
        return getGameInfo(pkg, uid);
    }

    /** True until the install of pkg in space uid has been reported once. */
    public boolean shouldReport(String pkg, int type, int flags, int uid) {
        return !context.getSharedPreferences("install_report", Context.MODE_PRIVATE)
                .getBoolean(pkg + "_" + uid + "_-1_0", false);
    }

    /** Sends an install report of pkg with its values; once marks it so shouldReport turns false. */
    public void report(String gameId, String pkg, Map<String, String> values, String uidKey, boolean once) {
        int uid = TextUtils.isEmpty(uidKey) ? 0 : Integer.parseInt(uidKey);
        EventTracker.getInstance().newEvent().setName("install_result").setExtra(pkg + "/" + uid)
                .setData(String.valueOf(values)).build().report(context);
        if (once) {
            context.getSharedPreferences("install_report", Context.MODE_PRIVATE).edit()
                    .putBoolean(pkg + "_" + uid + "_-1_0", true).apply();
        }
    }

    /** Asks the server for the activity icons of the main page. */
    public void requestActivityIcons(HttpClient.HttpCallback callback) {
        HttpClient.getInstance().post(CommonData.ACTIVITY_ICON_URL,
                new JSONObject(getCommonParams(context)).toString(), callback);
    }

    private String partnerId = "";

    /** Reads the customer-service partner id that the server config stored. */
    public void load(Context context) {
        partnerId = context.getSharedPreferences("customer_service_info", Context.MODE_PRIVATE).getString("partner_id", "");
    }

    public String getPartnerId() {
        return partnerId;
    }
}
