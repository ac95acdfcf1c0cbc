package com.mibelor.maid.util;

import android.app.Dialog;
import android.content.Context;

import com.mibelor.maid.main.DialogBuilder;

public class DialogUtil {

    public interface DialogClickListener extends DialogBuilder.ClickListener {
    }

    public interface OnCheckedListener {
        void onChecked(boolean isChecked);
    }

    public static Dialog createDialog(Context context, boolean contentLeft, CharSequence message, boolean leftHidden,
                                      String leftText, String rightText, DialogClickListener listener,
                                      boolean checkBoxShown, final OnCheckedListener checkedListener) {
        DialogBuilder.Builder builder = new DialogBuilder.Builder()
                .setContentLeft(contentLeft)
                .setMessage(message)
                .setLeftHidden(leftHidden)
                .setLeftText(leftText)
                .setRightText(rightText)
                .setClickListener(listener)
                .setCheckBoxShown(checkBoxShown);
        if (checkedListener != null) {
            builder.setCheckListener(new DialogBuilder.CheckedListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    checkedListener.onChecked(isChecked);
                }
            });
        }
        return DialogBuilder.createDialog(context, builder);
    }
}
