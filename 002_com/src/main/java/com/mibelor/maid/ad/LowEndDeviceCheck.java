package com.mibelor.maid.ad;

import android.app.ActivityManager;
import android.content.Context;

import com.galtenor.kxqp.util.ChannelHelper;

/**
 * Device class checks: low-end devices (little memory) get the light main page.
 */
public class LowEndDeviceCheck {
    private static final long LOW_END_TOTAL_MEMORY = 2L * 1024 * 1024 * 1024;

    public static boolean isLowEndDevice(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        if (am.isLowRamDevice()) {
            return true;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem > 0 && info.totalMem <= LOW_END_TOTAL_MEMORY;
    }

    public static boolean isLowEnd(Context context) {
        return isLowEndDevice(context);
    }

    /** The lock switch of the main page, as the user last set it. */
    public static boolean isLocked(Context context) {
        return ChannelHelper.getInstance().isEnabled(context);
    }
}
