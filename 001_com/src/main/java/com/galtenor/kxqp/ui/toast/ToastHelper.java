/*
 * Shows a toast whose text is fetched off the main thread. showToastAsync calls
 * MessageProvider.getMessage on ThreadUtil's executor, then posts Toast.show to a handler on the
 * main looper.
 */
package com.galtenor.kxqp.ui.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mibelor.maid.main.AboutActivity;
import com.mibelor.maid.main.ThreadUtil;

public class ToastHelper {
    private AboutActivity host;
    private Context context;
    private MessageProvider messageProvider;
    private Handler handler;

    public ToastHelper(AboutActivity mHost, Context context) {
        this.host = mHost;
        this.context = context;
        this.messageProvider = MessageProvider.create(context);
        // Bound explicitly to the main looper, so the constructor can run on any thread while the
        // toast is still shown on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public void showToastAsync() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Read on the worker thread and captured as final, so the posted runnable shows
                // exactly this text.
                final String message = messageProvider.getMessage();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
