package com.galtenor.kxqp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.text.TextUtils;

import com.galtenor.kxqp.sdk.staticslio.StaticSdk;
import com.galtenor.kxqp.util.LogUtil;
import com.mibelor.maid.main.AbTestConfig;
import com.mibelor.maid.main.UserGuideImagePreloader;
import com.mibelor.maid.main.device.DeviceVersionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GameUtilBuild {
    private static final String TAG = "GameUtilBuild";
    private static final GameUtilBuild INSTANCE = new GameUtilBuild();
    private static boolean staticSdkInited;

    private Context context;

    public static GameUtilBuild getIntance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public int getCompVersion() {
        return DeviceVersionUtil.getCompVersion(context);
    }

    public int getMainVersion() {
        return DeviceVersionUtil.getMainVersion(context);
    }

    public void saveCompVersionToFile(String version) {
        saveInfoToFile(context, "compversion", version);
    }

    public void saveMainVersionToFile(String version) {
        saveInfoToFile(context, "mainversion", version);
    }

    public String getCurrentCompVersion() {
        String version = getInfoFromFile(context, "compversion");
        return TextUtils.isEmpty(version) ? String.valueOf(getCompVersion()) : version;
    }

    public String getCurrentMainVersion() {
        String version = getInfoFromFile(context, "mainversion");
        return TextUtils.isEmpty(version) ? String.valueOf(getMainVersion()) : version;
    }

    private static File infoFile(Context context, String name) {
        return new File(getAppRootDir(context), "game_res/info/" + name);
    }

    public String getInfoFromFile(Context context, String name) {
        File file = infoFile(context, name);
        if (!file.isFile()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = in.read(data);
            return read <= 0 ? "" : new String(data, 0, read, StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            LogUtil.e(TAG, "getInfoFromFile: " + e.getMessage());
            return "";
        }
    }

    public void saveInfoToFile(Context context, String name, String value) {
        File file = infoFile(context, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogUtil.e(TAG, "saveInfoToFile: " + e.getMessage());
        }
    }

    public static String getAppRootDir(Context context) {
        return context.getApplicationInfo().dataDir;
    }

    public static int getPlatformType() {
        return Process.is64Bit() ? 2 : 1;
    }

    public static int byteArraytoInt(byte[] bytes) {
        return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean checkIsNoGuid(int displayStyle) {
        return "C".equals(AbTestConfig.getAbTestType(displayStyle));
    }

    public static boolean checkIsUserI(int displayStyle) {
        return "B".equals(AbTestConfig.getAbTestType(displayStyle));
    }

    public static void checkSent(Context context, String abType) {
        SharedPreferences prefs = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        if (TextUtils.equals(prefs.getString("ab_type_sent", null), abType)) {
            return;
        }
        LogUtil.d(TAG, "checkSent: abType = " + abType);
        prefs.edit().putString("ab_type_sent", abType).apply();
    }

    public static boolean isMulitAccount(Context context) {
        return Process.myUid() / 100000 != 0;
    }

    public static boolean isUserAgree(Context context) {
        return context.getSharedPreferences("user_phone_info", Context.MODE_PRIVATE)
                .getBoolean("user_agree_privacy", false);
    }

    public static void initNewUserTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        if (!prefs.contains("new_usr_time")) {
            prefs.edit().putLong("new_usr_time", System.currentTimeMillis()).apply();
        }
    }

    public static void initStatitics(Context context) {
        String pkgName = context.getPackageName();
        boolean firstStart = context.getSharedPreferences("extractInfo", Context.MODE_MULTI_PROCESS)
                .getBoolean("gameCenterFirstStart", true);
        StaticSdk.getInstance(context).init(pkgName, pkgName + ".staticslioprovider", "200", firstStart ? 1 : 0);
        staticSdkInited = true;
    }

    public static void checkStaticSdkInited(Context context) {
        if (!staticSdkInited) {
            initStatitics(context);
        }
    }

    public static void initPkgList(Context context) {
        initLocalAppInfo(context);
    }

    public static void initLocalAppInfo(Context context) {
        StringBuilder list = new StringBuilder();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !info.packageName.equals(context.getPackageName())) {
                if (list.length() > 0) {
                    list.append(',');
                }
                list.append(info.packageName);
            }
        }
        context.getSharedPreferences("hello", Context.MODE_PRIVATE).edit()
                .putString("local_pkg_list", list.toString()).apply();
    }

    public static void checkNeddPreLoadImg(Context context) {
        UserGuideImagePreloader.preloadUserGuideAll(context);
    }

    public static List<Integer> allSelfRunningPid(Context context) {
        List<Integer> pids = new ArrayList<>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.uid == Process.myUid() && !context.getPackageName().equals(info.processName)) {
                    pids.add(info.pid);
                }
            }
        }
        return pids;
    }

    public static int mainRunningPid(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.uid == Process.myUid() && context.getPackageName().equals(info.processName)) {
                    return info.pid;
                }
            }
        }
        return Process.myPid();
    }
}
