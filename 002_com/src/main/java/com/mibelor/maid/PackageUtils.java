package com.mibelor.maid;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import com.mibelor.maid.main.AutoInstallManager;
import com.mibelor.maid.main.SpUtil;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

public class PackageUtils {
    private static final String TAG = "PackageUtils";
    private static final PackageUtils INSTANCE = new PackageUtils();
    private static volatile boolean ready;
    private static volatile boolean pluginLoaded;

    private Context context;

    public static PackageUtils getInstance() {
        return INSTANCE;
    }

    public static void initPlatform() {
        Log.d(TAG, "initPlatform: " + Build.MANUFACTURER + "_" + Build.MODEL + ", ready = " + ready);
    }

    /** True once the clone engine (AutoInstallManager) has been initialised in this process. */
    public static boolean isPluginLoaded() {
        return pluginLoaded;
    }

    public static void setPluginLoaded(boolean loaded) {
        pluginLoaded = loaded;
    }

    public static boolean isPtLoaded() {
        return isPluginLoaded();
    }

    public static boolean isPluginReady() {
        return isPluginLoaded();
    }

    /** True once init has brought up the clone engine in this process. */
    public static boolean isReady() {
        return ready;
    }

    /** A space's user is new until its fake device info has been set ("vm_flag_config"). */
    public static boolean isNewUser(Context context, int userId) {
        return SpUtil.getBoolean(context, "vm_flag_config", "vm_user_fake_device_info_" + userId, true);
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
        AutoInstallManager.getInstance().init((Application) this.context);
        pluginLoaded = true;
        ready = true;
    }

    /** True when the clone of appInfo is registered in its space with an APK that exists. */
    public static boolean checkAppRepaired(Context context, com.mibelor.maid.main.AppInfo appInfo) {
        ApplicationInfo info = AutoInstallManager.getInstance()
                .getInstalledAppInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0);
        return info != null && new File(info.sourceDir).exists();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public void attach(Activity activity) {
        context = activity.getApplicationContext();
    }

    public boolean hasStorageAccess(Context context) {
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Copies the tree from into to; without keepSource the source tree is deleted afterwards. */
    public boolean moveDir(String from, String to, boolean keepSource) {
        try {
            FileUtils.copyDirectory(new File(from), new File(to));
            if (!keepSource) {
                FileUtils.deleteDirectory(new File(from));
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "moveDir: " + from + " -> " + to + ", " + e.getMessage());
            return false;
        }
    }

}
