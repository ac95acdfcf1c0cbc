package com.mibelor.maid.main;

import android.app.Dialog;
import android.content.Context;

public class DialogFactory {

    public interface ButtonListener extends DialogBuilder.ClickListener {
    }

    public static Dialog create(Context context, CharSequence message, boolean leftHidden,
                                String leftText, String rightText, ButtonListener listener) {
        return DialogBuilder.createDialog(context, new DialogBuilder.Builder()
                .setMessage(message)
                .setLeftHidden(leftHidden)
                .setLeftText(leftText)
                .setRightText(rightText)
                .setClickListener(listener));
    }

    public static Dialog create(Context context, boolean contentLeft, CharSequence message, boolean leftHidden,
                                String leftText, String rightText, ButtonListener listener,
                                boolean checkBoxShown, DialogBuilder.CheckedListener checkListener) {
        return DialogBuilder.createDialog(context, new DialogBuilder.Builder()
                .setContentLeft(contentLeft)
                .setMessage(message)
                .setLeftHidden(leftHidden)
                .setLeftText(leftText)
                .setRightText(rightText)
                .setClickListener(listener)
                .setCheckBoxShown(checkBoxShown)
                .setCheckListener(checkListener));
    }
}
