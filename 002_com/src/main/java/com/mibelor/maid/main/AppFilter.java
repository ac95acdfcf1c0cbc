package com.mibelor.maid.main;

import android.content.Context;

public class AppFilter {

    public static boolean shouldFilter(Context context, String pkg) {
        return AbiChecker.checkIsAbi64() && ArmUtil.isOnlyArm32(context, pkg, null)
                && !AbiChecker.checkAssistantPkgInstalled(context);
    }
}
