package com.mibelor.maid.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

public class GuideHelper {

    public interface Callback {
        void onFinish();
    }

    public final Handler handler = new Handler(Looper.getMainLooper());
    public Runnable runnable;
    private int currentPage;

    public int getCurrentPage() {
        return currentPage;
    }

    public static Dialog show(Context context, final Callback callback) {
        Dialog dialog = new AlertDialog.Builder(context)
                .setMessage(context.getString(com.mibelor.maid.R.string.global_guide))
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                callback.onFinish();
            }
        });
        dialog.show();
        return dialog;
    }

    public static void setupWindow(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
