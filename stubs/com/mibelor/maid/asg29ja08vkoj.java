// Stand-in for the clone engine facade (a host program, not rebuilt), the class PlatSdk loads by name as its
// AppListProvider: the app lists come from VersionManager, the custom-multi records are the app's own (VersionManager,
// "ext_app_info"), and the clones themselves are in the engine's one store (AutoInstallManager).
package com.mibelor.maid;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;

public class asg29ja08vkoj implements AppListProvider {
    private static final String TAG = "asg29ja08vkoj";
    public static final int REPORT_TYPE_LAUNCH = 1;

    private static asg29ja08vkoj instance;

    private String rid;

    public static synchronized asg29ja08vkoj getInstance() {
        if (instance == null) {
            instance = new asg29ja08vkoj();
        }
        return instance;
    }

    public static String getPluginFlagKey(String pluginName) {
        return pluginName + "_flag";
    }

    public static String getSystemProperty(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }

    public String getRootPath(Context context, boolean hasSdcardPermission) {
        File root = hasSdcardPermission ? context.getExternalFilesDir(null) : null;
        if (root == null) {
            root = context.getFilesDir();
        }
        return root.getAbsolutePath() + File.separator;
    }

    public boolean checkCustomMulti(Context context, String pkg, int uid) {
        return VersionManager.getInstance().checkCustomMulti(context, pkg, uid);
    }

    public boolean isIdentifyApp(Context context, String pkg) {
        return VersionManager.getInstance().isIdentifyApp(context, pkg);
    }

    public void addMultiApp(Context context, String pkg, int multiIndex) {
        VersionManager.getInstance().addMultiUserApp(context, pkg, multiIndex);
    }

    public void addExtMultiApp(Context context, String pkg, int multiIndex, String ffhPkg) {
        Log.d(TAG, "addExtMultiApp: " + pkg + ", " + multiIndex + ", " + ffhPkg);
        addMultiApp(context, pkg, multiIndex);
    }

    public void removeMultiApp(Context context, String pkg, int multiIndex) {
        VersionManager.getInstance().removeMultiUserApp(context, pkg, multiIndex);
    }

    public void removeExtMultiApp(Context context, String pkg, int multiIndex, String ffhPkg) {
        Log.d(TAG, "removeExtMultiApp: " + pkg + ", " + multiIndex + ", " + ffhPkg);
        removeMultiApp(context, pkg, multiIndex);
    }

    public void removePlugin(Context context, String templatePkg, String partnerPkg) {
        File dir = new File(VirtualAppManager.getEngineDir(context),
                "plugins" + File.separator + templatePkg + File.separator + partnerPkg);
        deleteDir(dir);
        Log.d(TAG, "removePlugin: " + templatePkg + ", " + partnerPkg);
    }

    public void reportLaunch(String title, int type) {
        Log.d(TAG, "reportLaunch: " + title + ", " + type);
    }

    public void syncAccount(Context context, int connectTimeout, int readTimeout) {
        Log.d(TAG, "syncAccount: " + connectTimeout + ", " + readTimeout);
    }

    public void loadRid(Context context) {
        rid = context.getSharedPreferences("vapp_info", Context.MODE_PRIVATE).getString("rid", "");
    }

    public String getRid() {
        return rid;
    }

    /** Called by PlatSdk.sdkInit once it has loaded this class. */
    public void setContext(Context context) {
        VersionManager.getInstance().init(context);
    }

    @Override
    public Map<String, Object> getAppDetails(String scidOrPackageName) {
        return VersionManager.getInstance().getAppDetails(scidOrPackageName);
    }

    @Override
    public Map<String, Map> getLocalAppList() {
        return VersionManager.getInstance().getLocalAppList();
    }

    @Override
    public Map<String, Map> getServerAppList() {
        return VersionManager.getInstance().getServerAppList();
    }

    @Override
    public Map<String, Map> getAllAppList() {
        return VersionManager.getInstance().getAllAppList();
    }

    @Override
    public boolean downloadApp(String packageName) {
        return VersionManager.getInstance().downloadApp(packageName);
    }

    @Override
    public boolean downloadAppIcon(String gameId) {
        return VersionManager.getInstance().downloadAppIcon(gameId);
    }

    @Override
    public void removeApp(String gameId) {
        VersionManager.getInstance().removeApp(gameId);
    }

    @Override
    public void useCustomizedDownloadNotify(boolean useCustomizedNotification) {
        VersionManager.getInstance().useCustomizedDownloadNotify(useCustomizedNotification);
    }

    @Override
    public void stopDownloadingApp(String gameId) {
        VersionManager.getInstance().stopDownloadingApp(gameId);
    }

    @Override
    public void setGameUrl(String url) {
        VersionManager.getInstance().setGameUrl(url);
    }

    @Override
    public void setPlatformUrl(String url) {
        VersionManager.getInstance().setPlatformUrl(url);
    }

    private static void deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }
}
