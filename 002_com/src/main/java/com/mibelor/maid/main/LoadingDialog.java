package com.mibelor.maid.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {

    private static final LoadingDialog INSTANCE = new LoadingDialog();

    private ProgressDialog dialog;

    public static LoadingDialog getInstance() {
        return INSTANCE;
    }

    public void attach(Context context) {
        dismiss();
        if (context != null) {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
        }
    }

    public void init(Context context) {
        attach(context);
    }

    public void setMessage(int resId) {
        if (dialog == null) {
            return;
        }
        dialog.setMessage(dialog.getContext().getString(resId));
        show();
    }

    public void show(int resId) {
        setMessage(resId);
    }

    public void show(Context context) {
        attach(context);
        show();
    }

    private void show() {
        Context context = dialog.getContext();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.hide();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
