package com.mibelor.maid;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.galtenor.kxqp.info.AppInfoHelper;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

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
}
