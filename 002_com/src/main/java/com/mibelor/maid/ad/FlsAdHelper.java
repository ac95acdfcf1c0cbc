package com.mibelor.maid.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.RewardSceneCallBack;
import com.galtenor.kxqp.baseinterface.XiaoManOperation;

/**
 * Entry to the FLS / XiaoMan welfare ad plug-ins. The plug-ins are ad SDKs that are not hosted
 * here: nothing loads, so no config, operation or factory is ever available and no ad shows. The
 * keys the app hands over are kept.
 */
public class FlsAdHelper {
    private static final String TAG = "FlsAdHelper";
    private static final String PREFS = "fls_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The loaded plug-in's config; null while the plug-in is absent. */
    public static Object getConfig(Context context) {
        return null;
    }

    public static boolean isAvailable() {
        return false;
    }

    public static XiaoManOperation getOperation(Context context) {
        return null;
    }

    public static AvdsFactory getAvdsFactory(Context context) {
        return null;
    }

    public static void saveKeys(Context context, String appKey, String appSecret) {
        prefs(context).edit().putString("app_key", appKey).putString("app_secret", appSecret).apply();
    }

    public static void register(Context context, String token, String channel) {
        prefs(context).edit().putString("token", token).putString("channel", channel).apply();
        Log.d(TAG, "register: plug-in absent, kept token for " + channel);
    }

    public static void initXiaoMan(Context context, String appKey, String appSecret) {
        saveKeys(context, appKey, appSecret);
        Log.d(TAG, "initXiaoMan: plug-in absent");
    }

    public static void initAvds(Context context, AvdsFactory factory, String appKey) {
        prefs(context).edit().putString("avds_app_key", appKey).apply();
        Log.d(TAG, "initAvds: factory = " + factory);
    }

    public static void showFloatAd(Context context, ViewGroup container, String placeId,
                                   RewardSceneCallBack callBack) {
        Log.d(TAG, "showFloatAd: " + placeId + ": no ad");
    }

    public static void openWelfareClub(Context context) {
        Log.d(TAG, "openWelfareClub: plug-in absent");
    }

    public static void reportExposure(Context context, String userId, String placeId) {
        Log.d(TAG, "reportExposure: " + userId + ", " + placeId);
    }

    public static void reportXiaoManShow(Context context, String userId, String placeId) {
        Log.d(TAG, "reportXiaoManShow: " + userId + ", " + placeId);
    }
}
