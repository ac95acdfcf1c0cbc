package com.mibelor.maid.main;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.mibelor.maid.R;
import com.galtenor.kxqp.util.PermissionRequest;

public class ClipboardRec {
    public static PermissionRequest.Callback optListener;

    // 权限被永久拒绝时提示去设置中开启
    public static void handlePermissionResult(Context context, String[] permissions, int[] grantResults, int requestCode) {
        if (!(context instanceof Activity) || permissions == null) {
            return;
        }
        Activity activity = (Activity) context;
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !activity.shouldShowRequestPermissionRationale(permissions[i])) {
                ToastUtil.show(context, R.string.go_agree_change_settings);
                return;
            }
        }
    }
}
