/*
 * Decides whether a guide dialog should be shown for the current device model and, if it should,
 * shows it as a GuidelineFragment. There are two paths. The launch path needs an on-disk directory
 * named after the model plus "_launch" and uses router component 2. The notification path runs
 * only below API 26, checks the APK assets before the disk for "<model>_notification", and uses
 * component 1. Both paths need the "notification_main" layout to inflate and a BasePromptRouter
 * for the key, and both end in showGuidelineFragmentFull, which packs the component's package,
 * activity name and message into fragment arguments.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.mibelor.maid.VersionManager;
import com.mibelor.maid.pay.ActivityComponent;
import com.mibelor.maid.pay.BasePromptRouter;
import com.mibelor.maid.main.pay.ModelHelper;
import com.mibelor.maid.pay.NotchUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class GuidelineLauncher {

    /**
     * 启动页资源所在目录
     */
    public static String getGuidelineDirectory(Context context) {
        // Directory names from buildResourcePrefix are appended straight to this string, so
        // callers get "<root>game_res/3rd/res/<model>_..." with no extra separator added.
        return VersionManager.getInstance().getRootPathFor(context) + "game_res/3rd/res/";
    }

    /**
     * 检测并显示notification
     */
    public static boolean showNotification(FragmentActivity activity) {
        // isEngine is false here, so only "<model>_notification" is searched. On API 26 and above
        // this returns false without checking anything.
        return showNotificationManager(activity, false);
    }

    public static boolean showGuideline(FragmentActivity activity, boolean isEngine) {
        // With a null key the model name from ModelHelper becomes both the router key and the
        // fragment tag, and the back key is intercepted.
        return showGuidelineInternal(activity, isEngine, true, null);
    }

    /**
     * 加载启动页
     * @param activity activity
     * @param interceptBackKey intercept back key
     * @param key key
     * @return show or not
     */
    public static boolean showGuidelineWithKey(FragmentActivity activity, boolean interceptBackKey, String key) {
        // The given key replaces the model only for the router lookup and the fragment tag. The
        // resource directory is still built from ModelHelper's model.
        return showGuidelineInternal(activity, false, interceptBackKey, key);
    }

    /**
     * Returns true only when every step succeeds: the directory exists as a directory, the layout
     * inflates, a router and its component 2 are found, and the fragment show step does not throw.
     */
    public static boolean showGuidelineInternal(FragmentActivity activity, boolean isEngine, boolean interceptBackKey, String key) {
        if (key == null) {
            key = ModelHelper.getModel(activity);
        }
        String keySuffix = "_launch";
        // Built from the device model, never from key. For example, model "Pixel 4" with isEngine
        // false gives "pixel_4_launch".
        String directory = buildResourcePrefix(activity, keySuffix, isEngine);
        File targetDir = new File(getGuidelineDirectory(activity) + directory);
        if (!targetDir.exists() || !targetDir.isDirectory()) {
            Log.e("ShowGuideline", targetDir.getAbsolutePath() + " is not exists");
            return false;
        }

        boolean isLayoutMainExist = isNotificationMainExist(activity);
        if (!isLayoutMainExist) {
            return false;
        }

        boolean ret = false;
        // forModel may return null for a key with no router. In that case ret stays false.
        BasePromptRouter modelDependentRouter = BasePromptRouter.forModel(key);
        if (null != modelDependentRouter) {
            ActivityComponent component = modelDependentRouter.getComponent(2);
            if (component != null) {
                // isAsset is false because the directory was found on disk. layoutName is 0 and
                // keyOfProp is null.
                ret = showGuidelineFragmentFull(key,
                        targetDir.getAbsolutePath(),
                        component.getPackageName(),
                        component.getActivityName(),
                        activity,
                        0,
                        false,
                        component.getMessage(activity),
                        null,
                        interceptBackKey);
            }
        }

        return ret;
    }

    /**
     * Returns false, with a verbose log, whenever NotchUtils.inflate returns null for the
     * "notification_main" name.
     */
    public static boolean isNotificationMainExist(Context activity) {
        if (null == NotchUtils.inflate(activity,"notification_main")) {
            Log.v("ShowGuideline", "notification_main is not exist");
            return false;
        }

        return true;
    }

    public static String buildResourceName(Context context, String suffix) {
        return buildResourcePrefix(context, suffix, false);
    }

    /**
     * A null model becomes "", so the result is just the suffix, such as "_launch". Locale.ROOT
     * keeps lower-casing the same in every device language. Example: "Mi Note 3" with
     * "_notification" and isEngine true gives "mi_note_3_notification_engine".
     */
    public static String buildResourcePrefix(Context context, String suffix, boolean isEngine) {
        String key = ModelHelper.getModel(context);
        if (key == null) {
            key = "";
        }
        if (isEngine) {
            return key.toLowerCase(Locale.ROOT).replace(" ", "_").concat(suffix).concat("_engine");
        } else {
            return key.toLowerCase(Locale.ROOT).replace(" ", "_").concat(suffix);
        }
    }

    public static boolean showNotificationManager(FragmentActivity activity, boolean isEngine) {
        if (Build.VERSION.SDK_INT >= 26) {
            return false;
        }

        String key = ModelHelper.getModel(activity);
        Log.v("ShowGuideline", "showNotificationManager model:" + key);
        boolean isLayoutMainExist = isNotificationMainExist(activity);
        if (!isLayoutMainExist) {
            return false;
        }

        String directory = buildResourcePrefix(activity, "_notification", isEngine);
        try {
            // AssetManager.list takes the relative name. An empty or null listing counts as "not
            // an asset", so an asset folder with no entries falls through to the disk check.
            String[] dirFiles = activity.getAssets().list(directory);
            boolean isAsset = dirFiles != null && dirFiles.length != 0;
            boolean isDirectory = isAsset;
            if (!isDirectory) {
                // From here on, directory holds the full disk path, and that is what gets passed
                // as girParentPath. In the asset case the relative asset name is passed with
                // isAsset true instead.
                directory = getGuidelineDirectory(activity) + directory;
                File targetDir = new File(directory);
                // Only exists() is checked on this path, whereas showGuidelineInternal also
                // requires isDirectory().
                isDirectory = targetDir.exists();
            }

            if (!isDirectory) {
                Log.e("ShowGuideline", directory + " is not exists");
                return false;
            }

            boolean ret = false;
            BasePromptRouter modelDependentRouter = BasePromptRouter.forModel(key);
            if (null != modelDependentRouter) {
                ActivityComponent component = modelDependentRouter.getComponent(1);
                if (component != null) {
                    ret = showGuidelineFragment(key,
                            directory,
                            component.getPackageName(),
                            component.getActivityName(),
                            activity,
                            0,
                            isAsset,
                            component.getMessage(activity));
                }
            }

            // Reached whenever a directory was found, even if no router or component existed and
            // ret is false. The IOException path skips it.
            NotificationSettingsHelper.recordShown(activity, isEngine);
            return ret;
        } catch (IOException e) {
            Log.e("ShowGuideline", "e :" + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Fixes keyOfProp to null and interceptBackKey to true through showGuidelineFragmentWithProp.
     */
    public static boolean showGuidelineFragment(String key, String girParentPath, String packageName, String clickIntent, FragmentActivity activity, int layoutName, boolean isAsset, String txMessage) {
        return showGuidelineFragmentWithProp(key, girParentPath, packageName, clickIntent, activity, layoutName, isAsset, txMessage, null);
    }

    public static boolean showGuidelineFragmentWithProp(String key, String girParentPath, String packageName, String clickIntent, FragmentActivity activity, int layoutName, boolean isAsset, String txMessage, String keyOfProp) {
        return showGuidelineFragmentFull(key, girParentPath, packageName, clickIntent, activity, layoutName, isAsset, txMessage, keyOfProp, true);
    }

    /**
     * A new fragment and Bundle are built on every call, even when a fragment with this tag
     * already exists. jumpAction is always the empty string, and the message gets two full-width
     * (U+3000) spaces prepended.
     */
    public static boolean showGuidelineFragmentFull(String key, String girParentPath, String packageName, String clickIntent, FragmentActivity activity, int layoutName, boolean isAsset, String txMessage, String keyOfProp, boolean interceptBackKey) {
        GuidelineFragment guidelineFragment = new GuidelineFragment();
        Bundle args = new Bundle();
        args.putInt("layoutName", layoutName);
        args.putString("packageName", packageName);
        args.putString("activityName", clickIntent);
        args.putString("jumpAction", "");
        args.putString("girParentPath", girParentPath);
        args.putBoolean("is_asset", isAsset);
        args.putString("tx_message", "　　" + txMessage);
        args.putString("keyOfProp", keyOfProp);
        args.putBoolean("interceptBackKey", interceptBackKey);
        Log.d("ShowGuideline", "interceptBackKey = " + interceptBackKey);
        guidelineFragment.setArguments(args);
        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // When findFragmentByTag(key) returns null the fragment is added under key. Otherwise nothing is
            // added, but true is still returned.
            if (null == fragmentManager.findFragmentByTag(key)) {
                guidelineFragment.show(fragmentManager, key);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ShowGuideline", "e:" + e.getLocalizedMessage());
        }
        return false;
    }
}
