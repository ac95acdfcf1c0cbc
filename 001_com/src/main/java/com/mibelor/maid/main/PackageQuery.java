package com.mibelor.maid.main;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.mibelor.maid.PackageUtils;

import java.util.ArrayList;
import java.util.List;

public class PackageQuery {

    private static final PackageQuery INSTANCE = new PackageQuery();

    public interface Callback {
        void onResult(boolean isOk);
    }

    public static PackageQuery getInstance() {
        return INSTANCE;
    }

    /** True once the clone engine can take launch requests right away. */
    public static boolean isReady(Context context) {
        return PackageUtils.isReady();
    }

    /** Reports on a worker thread whether pkg can start in space uid (no blockers). */
    public void query(final Context context, final String pkg, final int uid, final Callback callback) {
        ThreadUtil.runOnBackground(new Runnable() {
            @Override
            public void run() {
                callback.onResult(getBlockers(context, pkg, uid).isEmpty());
            }
        });
    }

    /** Packages that keep pkg from starting in space uid; the stand-in engine has none. */
    public static List<String> getBlockers(Context context, String pkg, int uid) {
        return new ArrayList<>();
    }

    /** Packages named packName that the clone engine already holds in space userId. */
    public static List<String> queryPackages(Context context, String packName, int userId) {
        List<String> result = new ArrayList<>();
        if (AutoInstallManager.getInstance().getInstalledAppInfo(userId, packName, 0) != null) {
            result.add(packName);
        }
        return result;
    }

    public static boolean hasPhonePermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /** True once the clone engine that runs the apps is up in this process. */
    public static boolean isBaseAppReady(Context context) {
        return PackageUtils.isReady();
    }
}
