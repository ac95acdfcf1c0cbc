package com.mibelor.maid.main;

import android.app.Dialog;
import android.content.Context;

public class CommonDialogBuilder {

    public interface ButtonCallback {
        void onNegativeClick(Dialog dialog);

        void onPositiveClick(Dialog dialog);
    }

    public static Dialog createDialog(Context context, CharSequence title, boolean titleCenter, boolean contentLeft,
                                      CharSequence message, boolean leftHidden, String leftText, String rightText,
                                      final ButtonCallback callback, boolean checkBoxShown,
                                      DialogBuilder.CheckedListener checkListener) {
        return DialogBuilder.createDialog(context, new DialogBuilder.Builder()
                .setTitle(title)
                .setTitleCenter(titleCenter)
                .setContentLeft(contentLeft)
                .setMessage(message)
                .setLeftHidden(leftHidden)
                .setLeftText(leftText)
                .setRightText(rightText)
                .setClickListener(new DialogBuilder.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        callback.onNegativeClick(dialog);
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        callback.onPositiveClick(dialog);
                    }
                })
                .setCheckBoxShown(checkBoxShown)
                .setCheckListener(checkListener));
    }
}
