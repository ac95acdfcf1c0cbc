package com.galtenor.kxqp.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mibelor.maid.R;
import com.mibelor.maid.main.CustomNoticeDialogUtil;
import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.main.SpUtil;

public class PrivacyDialogHelper {
    private static final String TAG = "PrivacyDialogHelper";

    private Dialog dialog;

    public interface Callback {
        void onDecline();

        void onAgree();
    }

    public static boolean isPrivacyAgreed(Context context) {
        return SpUtil.getBoolean(context, "user_phone_info", "user_agree_privacy", false);
    }

    public static void reportClick(Context context, String description, int eventId, int count) {
        EventTracker.getInstance()
                .newEvent()
                .setDescription(description)
                .setEventId(eventId)
                .setCount(count)
                .build()
                .send(context);
    }

    public void showPrivacyDialog(Context context, Callback callback, DialogInterface.OnKeyListener keyListener) {
        show(context, context.getString(R.string.privacy_dialog_message), callback, keyListener);
    }

    public void showSecondPrivacyDialog(Context context, Callback callback) {
        show(context, context.getString(R.string.privacy_dialog_second_message), callback, null);
    }

    private void show(Context context, CharSequence message, final Callback callback, DialogInterface.OnKeyListener keyListener) {
        dismiss();
        LogUtil.d(TAG, "show privacy dialog");
        dialog = CustomNoticeDialogUtil.createNoticeDialog(
                context,
                message,
                false,
                context.getString(R.string.refuse),
                context.getString(R.string.dialog_sure),
                new CustomNoticeDialogUtil.NoticeButtonListener() {
                    @Override
                    public void onLeftClick(Dialog d) {
                        d.dismiss();
                        callback.onDecline();
                    }

                    @Override
                    public void onRightClick(Dialog d) {
                        d.dismiss();
                        callback.onAgree();
                    }
                });
        if (dialog == null) {
            return;
        }
        dialog.setCancelable(false);
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
