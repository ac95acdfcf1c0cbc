package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Reward-ad helper: dialogs shown around reward offers, and the callback that reports rewards.
 */
public class RewardAdUtil {
    private static RewardAdUtil instance;

    public interface RewardCallback {
        default void onRewardSuccess() {
        }

        default void onRewardResult(boolean rewarded) {
        }
    }

    public static synchronized RewardAdUtil getInstance(Context context) {
        if (instance == null) {
            instance = new RewardAdUtil();
        }
        return instance;
    }

    /** Shows the dialog unless the activity it belongs to is already going away. */
    public void showDialog(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }
}
