// Stand-in for the clone engine's space manager (a host program, not rebuilt): spaces and installs into them, through PlatSdk.
package com.mibelor.maid;

import android.content.Context;

/**
 * Spaces and app installs into them, carried out by {@link PlatSdk}.
 */
public class MultiAppManager {
    private static MultiAppManager instance;

    public static synchronized MultiAppManager getInstance() {
        if (instance == null) {
            instance = new MultiAppManager();
        }
        return instance;
    }

    public static int getMaxSpaceNum(Context context) {
        return PlatSdk.getMaxSpaceNum(context);
    }

    public static int getMaxUid(Context context) {
        return PlatSdk.getMaxSpaceNum(context);
    }

    /** (Re)installs the app at apkPath into space uid; true when it was installed. */
    public boolean makeAppCacheForUid(Context context, String apkPath, boolean standby, int uid) {
        return PlatSdk.getInstance().makeAppCacheUid(context, apkPath, standby, uid);
    }

    /** (Re)installs the app at apkPath into the main space; true when it was installed. */
    public boolean makeAppCacheStandby(Context context, String apkPath, boolean standby) {
        return PlatSdk.getInstance().makeAppCacheFlag(context, apkPath, standby);
    }
}
