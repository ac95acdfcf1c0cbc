package com.mibelor.maid.ad;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionActivity extends Activity {

    public interface PermissionResultCallback {
        void onResult(boolean success);
    }

    private PermissionResultCallback resultCallback;

    public void setResultCallback(PermissionResultCallback callback) {
        resultCallback = callback;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionResultCallback callback = resultCallback;
        resultCallback = null;
        if (callback != null) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            callback.onResult(granted);
        }
    }
}
