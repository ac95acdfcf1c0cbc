package com.mibelor.maid;

import android.os.Process;

public class SubUserHelper {
    // 每个系统用户占用的 uid 区间
    private static final int PER_USER_RANGE = 100000;

    // 当前是否运行在系统的非主用户（分身/访客）下
    public static boolean isSubUser() {
        return Process.myUid() / PER_USER_RANGE != 0;
    }
}
