// Stand-in for the clone engine facade (a host program, not rebuilt): keeps the spaces' app lists on disk through VirtualAppManager.
package com.mibelor.maid;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Iterator;

public class asg29ja08vkoj {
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
        JSONObject space = VirtualAppManager.loadState(context).optJSONObject(String.valueOf(uid));
        if (space == null) {
            return false;
        }
        if (pkg != null) {
            return space.has(pkg);
        }
        return space.length() > 0;
    }

    public boolean isIdentifyApp(Context context, String pkg) {
        JSONObject state = VirtualAppManager.loadState(context);
        Iterator<String> uids = state.keys();
        while (uids.hasNext()) {
            JSONObject space = state.optJSONObject(uids.next());
            JSONObject clone = space == null ? null : space.optJSONObject(pkg);
            if (clone != null && clone.optString("ext", "").length() > 0) {
                return true;
            }
        }
        return false;
    }

    public void addMultiApp(Context context, String pkg, int multiIndex) {
        VirtualAppManager.putClone(context, pkg, multiIndex, null, null);
    }

    public void addExtMultiApp(Context context, String pkg, int multiIndex, String ffhPkg) {
        VirtualAppManager.putClone(context, pkg, multiIndex, null, ffhPkg);
    }

    public void removeMultiApp(Context context, String pkg, int multiIndex) {
        VirtualAppManager.removeClone(context, pkg, multiIndex);
    }

    public void removeExtMultiApp(Context context, String pkg, int multiIndex, String ffhPkg) {
        VirtualAppManager.removeClone(context, pkg, multiIndex);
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
