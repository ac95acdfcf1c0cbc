package com.mibelor.maid.main;

import android.content.Context;
import android.os.Build;

import com.mibelor.maid.R;
import com.galtenor.kxqp.util.LogUtil;

public class RunEnvChecker {
    private static final String TAG = "RunEnvChecker";

    // 64 位应用需要设备支持 64 位运行环境
    public static void check(Context context, AppInfo info, Runnable onPass, Runnable onFail) {
        if (info.isArm64() && Build.SUPPORTED_64_BIT_ABIS.length == 0) {
            LogUtil.d(TAG, "check: device has no 64-bit abi for " + info.getAppPackageName());
            ToastUtil.show(context, R.string.device_not_support_64);
            onFail.run();
            return;
        }
        onPass.run();
    }
}
