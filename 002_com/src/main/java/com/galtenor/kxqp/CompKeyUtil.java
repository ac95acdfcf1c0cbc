package com.galtenor.kxqp;

import android.os.Process;

public class CompKeyUtil {

    public static String getCompKey(String key) {
        return key;
    }

    public static String getLogPrefix() {
        return "pid=" + Process.myPid() + ",thread=" + Thread.currentThread().getName();
    }
}
