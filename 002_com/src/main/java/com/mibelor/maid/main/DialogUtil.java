package com.mibelor.maid.main;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

public class DialogUtil {

    public interface DialogClickListener extends DialogBuilder.ClickListener {
    }

    public interface DialogCallback {
        void onPositive(Dialog dialog);

        void onNegative(Dialog dialog);
    }

    /** The left button is the negative one, the right button the positive one. */
    public static Dialog createDialog(Context context, CharSequence message, boolean leftHidden,
                                      String leftText, String rightText, final DialogCallback callback) {
        return createDialog(context, message, leftHidden, leftText, rightText, new DialogClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                callback.onNegative(dialog);
            }

            @Override
            public void onClickRight(Dialog dialog) {
                callback.onPositive(dialog);
            }
        });
    }

    public static Dialog createDialog(Context context, CharSequence message, boolean leftHidden,
                                      String leftText, String rightText, DialogClickListener listener) {
        return DialogBuilder.createDialog(context, new DialogBuilder.Builder()
                .setMessage(message)
                .setLeftHidden(leftHidden)
                .setLeftText(leftText)
                .setRightText(rightText)
                .setClickListener(listener));
    }

    public static Dialog createDialog(Context context, boolean contentLeft, CharSequence message, boolean leftHidden,
                                      String leftText, String rightText, DialogClickListener listener) {
        return DialogBuilder.createDialog(context, new DialogBuilder.Builder()
                .setContentLeft(contentLeft)
                .setMessage(message)
                .setLeftHidden(leftHidden)
                .setLeftText(leftText)
                .setRightText(rightText)
                .setClickListener(listener));
    }

    public static Dialog createDialog(Context context, boolean contentLeft, CharSequence message, boolean leftHidden,
                                      String leftText, String rightText, DialogClickListener listener,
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

    public static void applyLayoutParams(Context context, WindowManager.LayoutParams lp) {
        DialogBuilder.applyDialogWidth(context, lp);
    }

    public static class Builder {
        private final DialogBuilder.Builder builder = new DialogBuilder.Builder();
        private boolean cancelable;

        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setContent(CharSequence content) {
            builder.setMessage(content);
            return this;
        }

        public Builder setShowButtons(boolean showButtons) {
            builder.setLeftHidden(!showButtons);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setLeftText(String leftText) {
            builder.setLeftText(leftText);
            return this;
        }

        public Builder setRightText(String rightText) {
            builder.setRightText(rightText);
            return this;
        }

        public Builder setClickListener(DialogClickListener listener) {
            builder.setClickListener(listener);
            return this;
        }

        public Dialog build(Context context) {
            Dialog dialog = DialogBuilder.createDialog(context, builder);
            if (dialog != null) {
                dialog.setCancelable(cancelable);
            }
            return dialog;
        }
    }
}
