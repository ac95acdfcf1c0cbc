package com.mibelor.maid.main.pay;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class ImeiProvider {
    private static final int REQUEST_CODE_PHONE_STATE = 1102;
    private static final ImeiProvider INSTANCE = new ImeiProvider();

    public static ImeiProvider getInstance() {
        return INSTANCE;
    }

    // 能取到 IMEI 时返回 true；缺少权限时向用户申请并返回 false
    public boolean checkImei(Context context) {
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (context instanceof Activity) {
                ((Activity) context).requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_PHONE_STATE);
            }
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm != null && !TextUtils.isEmpty(tm.getImei());
        } catch (SecurityException e) {
            return false;
        }
    }
}
