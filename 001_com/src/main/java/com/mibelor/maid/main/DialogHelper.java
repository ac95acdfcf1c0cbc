package com.mibelor.maid.main;

import android.app.Dialog;
import android.content.Context;

public class DialogHelper {

    public interface DialogCallback {
        void onPositive(Dialog dialog);

        void onNegative(Dialog dialog);
    }

    public static Dialog createDialog(Context context, CharSequence message, boolean leftHidden,
                                      String leftText, String rightText, final DialogCallback callback) {
        return DialogBuilder.createDialog(context, new DialogBuilder.Builder()
                .setMessage(message)
                .setLeftHidden(leftHidden)
                .setLeftText(leftText)
                .setRightText(rightText)
                .setClickListener(new DialogBuilder.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        callback.onNegative(dialog);
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        callback.onPositive(dialog);
                    }
                }));
    }

    public static void dismissSecondGradeDialog() {
        GradeDialogHelper.dismissSecondGradeDialog();
    }
}
