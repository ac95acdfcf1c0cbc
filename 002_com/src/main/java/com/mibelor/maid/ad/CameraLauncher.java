package com.mibelor.maid.ad;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;

public class CameraLauncher {
    private static final CameraLauncher INSTANCE = new CameraLauncher();

    public static CameraLauncher getInstance() {
        return INSTANCE;
    }

    public void launch(Activity activity, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Log.d("CameraLauncher", "launch: no camera app");
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
