package com.galtenor.kxqp.info;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.GameUtilBuild;

public class DualaidApkInfoUser extends ApkInfo {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("hello", Context.MODE_MULTI_PROCESS);
    }

    public static String getApkVersionName(Context context) {
        return getVersionName(context);
    }

    public static int getCurrentApkVersion(Context context) {
        return getApkVersion(context);
    }

    public static int getCurrentMainVersion(Context context) {
        return getMainVersion(context);
    }

    public static int getOTAVersion(Context context) {
        return getOtaVersion(context);
    }

    public static int getApkMainCh(Context context) {
        return getChannel(context);
    }

    public static int getMainChId(Context context) {
        return getChannel(context);
    }

    public static int getApkSubCh(Context context) {
        return getSubChId(context);
    }

    public static String getOAID(Context context) {
        return getOaid(context);
    }

    public static void setOAID(Context context) {
        initOaid(context);
    }

    public static void setMultiAppList(Context context, String list) {
        saveMultiAppList(context, list);
    }

    public static void setVipType(Context context, int vipType) {
        saveVipType(context, vipType);
    }

    public static boolean checkIsNewUser(Context context) {
        return isNewUser(context);
    }

    public static int getApkCompVersion() {
        return GameUtilBuild.getIntance().getCompVersion();
    }

    public static int getCurrentUseCompVersion(Context context) {
        return prefs(context).getInt("currentUseCompVersion", 0);
    }

    public static void setCurrentUseCompVersion(Context context, int version) {
        prefs(context).edit().putInt("currentUseCompVersion", version).commit();
    }

    public static int getSeverCompVersion(Context context) {
        return prefs(context).getInt("severCompVersion", 0);
    }

    public static void setSeverCompVersion(Context context, int version) {
        prefs(context).edit().putInt("severCompVersion", version).commit();
    }
}
