/*
 * Decides whether a user action is currently blocked, from shared static flags in ActionState and
 * AppLauncher, and can show a toast that says why. It also debounces clicks with one static
 * timestamp and a 500 ms window. It resolves app icons through a fallback chain: the icon already
 * held by AppInfo, then IconCache keyed by icon path, then the path itself, then the installed
 * package's icon, and last the bundled default icon.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.ActionState;
import com.mibelor.maid.AppLauncher;
import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.R;
import com.mibelor.maid.ad.BitmapLoader;

import java.io.File;

public class StoreUtil {

    /**
     * Same check as isEditingBlockedShowingToast, but the explaining toast is always shown when
     * blocked.
     */
    public static boolean isEditingBlocked(Context context) {
        return isEditingBlockedShowingToast(context, true);
    }

    /**
     * Static, so all callers of isClickBlocked share one debounce window.
     */
    private static long lastClickTime;

    /**
     * 编辑被禁止时，或距上次有效点击不足500毫秒时返回true
     */
    public static boolean isClickBlocked(Context context) {
        long currentTime = System.currentTimeMillis();
        // Example: the last accepted click was at 1000 and this one is at 1300, so the difference
        // is 300 and the click is blocked. lastClickTime stays 1000, so the window counts from the
        // last accepted click, not from the last attempt.
        if (Math.abs(currentTime - lastClickTime) < 500) {
            return true;
        }
        // The time is recorded before the editing check, so a click turned down because editing is
        // blocked still starts a new 500 ms window.
        lastClickTime = currentTime;
        return isEditingBlocked(context);
    }

    /**
     * 编辑被禁止时返回true，否则返回false
     */
    public static boolean isEditingBlockedShowingToast(Context context, boolean showToast) {
        // Without a context no toast can be shown, so null is reported as not blocked.
        if (context == null) {
            return false;
        }
        int toastStringId = 0;
        // The order of the checks sets the priority: the animation or launch state wins over
        // editing, and editing wins over select-to-add. Only the first match's message is used.
        if (ActionState.blocked || AppLauncher.loaded) {
            toastStringId = R.string.toast_adv_animation;
        } else if (ActionState.editingIndex != -1) {
            toastStringId = R.string.toast_editting;
        } else if (ActionState.selectToAdd) {
            toastStringId = R.string.toast_select_to_add;
        }
        boolean isBlocked = false;
        // Resource ids are positive, so 0 means no condition matched.
        if (toastStringId > 0) {
            isBlocked = true;
            if (showToast) {
                ToastUtil.showMessage(context, toastStringId, false);
            }
        }
        return isBlocked;
    }

    /**
     * Each failure on the icon path, including a null bitmap turned into an exception, is logged
     * and falls through to the package icon, and then to the default_icon resource.
     */
    public static Bitmap loadAppIcon(String localDefaultIconPath, String packageName,
                                     String apkPath, Context context) {
        try {
            if (!TextUtils.isEmpty(localDefaultIconPath)) {
                File file = new File(localDefaultIconPath);
                // A path that is not an existing file goes to BitmapLoader instead of being
                // decoded from disk.
                if (!file.exists()) {
                    Bitmap bitmap = BitmapLoader.getBitmap(context, localDefaultIconPath);
                    if (bitmap == null) {
                        throw new NullPointerException();
                    }
                    return bitmap;
                } else {
                    Log.d("StoreUtil", "ZMKJTEST getAppIcon iconPath exits " + localDefaultIconPath);
                    Bitmap bitmap = BitmapFactory.decodeFile(localDefaultIconPath);
                    if (bitmap == null) {
                        throw new NullPointerException();
                    }
                    return bitmap;
                }
            }
        } catch (Exception e) {
            Log.e("StoreUtil", "getAppIcon exception: " + e.getMessage());
        }
        try {
            PackageManager pm = context.getPackageManager();
            // getApplicationInfo throws when the package is not installed, which leads to the
            // default icon.
            Bitmap bitmap = PackageUtils.drawableToBitmap(pm.getApplicationInfo(packageName, 0).loadIcon(pm));
            if (bitmap == null) {
                throw new NullPointerException();
            }
            return bitmap;
        } catch (Exception e) {
            Log.e("StoreUtil", "getAppIcon: " + e);
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_icon);
        }
    }

    /**
     * 获取应用的 Icon 图标
     */
    public static Bitmap loadCachedAppIcon(AppInfo appInfo, Context context) {
        if (context == null || appInfo == null) {
            return null;
        }
        Bitmap bitmap = appInfo.getAppIcon();
        if (null == bitmap) {
            String url = appInfo.getIconPath();
            // The cache is keyed by icon path, so an empty path skips the lookup.
            bitmap = TextUtils.isEmpty(url) ? null : IconCache.getInstance(context).get(url);
            if (null == bitmap) {
                bitmap = StoreUtil.loadAppIcon(url, appInfo.getAppPackageName(), appInfo.getPath(), context);
                // Whatever the fallback chain returned, even the package or default icon, is
                // cached under the path, so later calls do not retry the path. With an empty path
                // nothing is cached and every call reloads.
                if (!TextUtils.isEmpty(url)) {
                    IconCache.getInstance(context).put(url, bitmap);//将获取到的icon 缓存起来
                }
            }
        }
        return bitmap;
    }
}
