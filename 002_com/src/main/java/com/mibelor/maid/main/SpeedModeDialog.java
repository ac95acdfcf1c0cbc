package com.mibelor.maid.main;

import android.content.Context;

/**
 * The speed-mode reminder shown before launching an app; the dialog itself is the one of
 * {@link SpeedModeUtil}.
 */
public class SpeedModeDialog extends SpeedModeUtil {

    public interface Callback {
        void onSuccess(int uid);

        void onCancel();
    }

    public void init(Context context) {
        setContext(context);
    }

    public void show(String pkgName, final Callback callback) {
        showEnableDialogAt(pkgName, 0, new OnSpeedModeListener() {
            @Override
            public void onSpeedModeChanged(int mode) {
                if (callback != null) {
                    callback.onSuccess(0);
                }
            }
        });
    }
}
