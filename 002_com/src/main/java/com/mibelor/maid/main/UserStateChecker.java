package com.mibelor.maid.main;

import android.content.Context;

import com.galtenor.kxqp.info.ApkInfo;

public class UserStateChecker {

    /** True when the build's "SystemFlag" meta-data is set ("true" or "1"). */
    public static boolean checkSystemFlag(Context context) {
        String value = ApkInfo.getMetaDataString(context, "SystemFlag");
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
