/*
 * Holds static helpers for two jobs: checking whether an animation, an edit or an add-selection is
 * in progress, with an optional toast, and loading app icons. Icon loading falls back from the
 * icon path to the installed package or apk file, and finally to the bundled default icon.
 * loadAppIcon puts the AppInfo's own bitmap and IconCache in front of that chain.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.AnimationFlags;
import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.SpaceUtil;
import com.mibelor.maid.pay.NotchUtils;
import com.galtenor.kxqp.repository.IconCache;
import com.galtenor.kxqp.res.R;

import java.io.File;

public class StoreUtil {

    /**
     * 检测提示，并返回是否存在需要显示的提示
     * @param context 上下文
     * @return 是否存在提示
     */
    public static boolean checkEditing(Context context){
        return checkEditingWithToast(context, true);
    }

    /**
     * 检测提示，并返回是否存在需要显示的提示
     * @param context 上下文
     * @param showInfo 是否弹出提示
     * @return 是否存在提示
     */
    public static boolean checkEditingWithToast(Context context, boolean showInfo){
        // Conditions are checked in priority order, so at most one toast is chosen. An animation
        // or SpaceUtil.sdkReady wins over an edit in progress (editingIndex other than -1), which
        // wins over add-selection. When none holds, info stays 0 and false is returned.
        int info = 0;
        if(context==null){
            return false;
        }
        else if(AnimationFlags.animating || SpaceUtil.sdkReady){
            info = R.string.toast_adv_animation;
        }else if(AnimationFlags.editingIndex !=-1){
            info = R.string.toast_editting;
        }else if(AnimationFlags.selectingToAdd){
            info = R.string.toast_select_to_add;
        }

        if(info >0){
            // The return value reports the busy state whether or not the toast is shown.
            if(showInfo){
                ToastUtil.showToast(context, info, false);
            }
            return true;
        }
        return false;

    }

    /**
     * 加载图标资源，都失败时返回默认图标
     * @param iconPath  图标路径
     * @param pkgName  包名
     * @param apkPath  apkPath
     * @param context   ctx
     * @return 图标
     */
    public static Bitmap loadIconFile(String iconPath, String pkgName, String apkPath, Context context) {

        try {
            // A path with no file behind it is passed to NotchUtils.getBitmap, and an existing
            // file is decoded from disk. A null result in either branch is turned into an
            // exception, so control falls through to the package lookup below.
            if (!TextUtils.isEmpty(iconPath)) {
                File icon = new File(iconPath);
                Bitmap iBitmap = null;
                if(!icon.exists()){
                    iBitmap = NotchUtils.getBitmap(context, iconPath);
                    if(iBitmap == null){
                        throw new NullPointerException();
                    }
                }else{
                    Log.d("StoreUtil", "ZMKJTEST getAppIcon iconPath exits " + iconPath);
                    iBitmap = BitmapFactory.decodeFile(iconPath);
                    if (iBitmap == null) {
                        throw new NullPointerException();
                    }
                }
                return iBitmap;
            }
        } catch (Exception e) {
            Log.e("StoreUtil", "getAppIcon exception: " + e.getMessage());
        }


        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pkgInfo = null;
            try {
                // An installed package is preferred. If it is not installed, pkgInfo stays null
                // and the apk file at apkPath is parsed instead.
                pkgInfo = pm.getPackageInfo(pkgName, 0);
            } catch (PackageManager.NameNotFoundException ignored) {
                // 未安装时从apk文件读取
            }
            if (pkgInfo == null) {
                pkgInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            }
            // If the archive cannot be parsed, pkgInfo is still null and this line throws. The
            // catch below turns that into the default icon, as it does for a null bitmap.
            Bitmap bitmap = ApkUtils.drawableToBitmap(pkgInfo.applicationInfo.loadIcon(pm));
            if (bitmap == null) {
                throw new NullPointerException();
            }
            return bitmap;
        } catch (Exception e) {
            Log.e("StoreUtil", "getAppIcon: " + e);
            int resId = R.drawable.default_icon;
            Bitmap drawable = BitmapFactory.decodeResource(context.getResources(), resId);
            return drawable;
        }
    }

    /**
     * 加载AppInfo的图标
     * @param info 应用信息
     * @return 图标
     */
    public static Bitmap loadAppIcon(AppInfo info, Context context) {
        // A null context or info gives null. Otherwise the order is the AppInfo's own bitmap, then
        // IconCache, then loadIconFile.
        if (context == null || info == null) {
            return null;
        }
        Bitmap result = info.getAppIcon();
        if(result == null){
            // An empty icon path skips the cache lookup and goes straight to loadIconFile, which
            // then also skips its path stage.
            result = TextUtils.isEmpty(info.getIconPath()) ? null : IconCache.getInstance(context).get(info.getIconPath());
            if (result != null) {
                return result;
            } else {
                String iconPath = info.getIconPath();
                result = loadIconFile(iconPath, info.getAppPackageName(), info.getPath(), context);
                // Caches whatever loadIconFile returned under the icon path when there is one, including
                // the default icon. The bitmap is not stored on info.
                if (!TextUtils.isEmpty(iconPath)) {
                    IconCache.getInstance(context).put(iconPath,result);
                }
            }
        }
        return result;
    }
}
