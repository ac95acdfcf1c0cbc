package com.mibelor.maid.main;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class DataInstallHelper {
    private static final String TAG = "DataInstallHelper";

    public interface Callback {
        void onResult(int ret);
    }

    public static void checkAndInstall(final Context context, final AppInfo appInfo, final Callback callback) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                int ret = 0;
                AutoInstallManager manager = AutoInstallManager.getInstance();
                String pkg = appInfo.getAppPackageName();
                String path = appInfo.getPath();
                if (manager.getApplicationInfo(appInfo.getUid(), pkg, 0) == null
                        && !TextUtils.isEmpty(path) && new File(path).exists()) {
                    manager.addApp(appInfo.getUid(), pkg, path);
                    ret = 1;
                }
                Logger.d(TAG, "checkAndInstall " + pkg + ", uid = " + appInfo.getUid() + ", ret = " + ret);
                final int result = ret;
                ThreadUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }
}
