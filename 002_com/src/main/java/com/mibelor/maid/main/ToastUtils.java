/*
 * Shows short toasts from any thread, running Toast calls on the main looper when called from
 * elsewhere. Uncentered calls build a fresh toast each time. Centered calls reuse one shared
 * toast, change its text on the main handler and show it 100 ms later, dropping any show still
 * pending so that a quick burst displays only the last text. showNow builds and shows a new toast
 * at once on the calling thread.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    private static Toast toast;
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the last scheduled show; it is removed before the next one is scheduled, so calls at 0
     * ms and 50 ms give one display at about 150 ms with the second text.
     */
    private static Runnable pendingShow;

    public static void show(final Context context, final int resId) {
        show(context, resId, false);
    }

    public static void show(final Context context, final int resId, boolean center) {
        show(context, context.getString(resId), center);
    }

    public static void show(final Context context, final String text) {
        show(context, text, false);
    }

    public static void show(final Context context, final String text, boolean center) {
        if (!center) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return;
        }
        // The first centered call creates the shared toast; later ones only update it, and both
        // happen on the main thread.
        if (toast == null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                createToast(context, text);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        createToast(context, text);
                    }
                });
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                    toast.setText(text);
                    if (center) {
                        toast.setGravity(Gravity.CENTER, 0, 0);
                    } else {
                        toast.setGravity(Gravity.BOTTOM, 0, 0);
                    }
                }
            });
        }
        // Runs 100 ms after any create or update posted above. It shows the toast only when the
        // caller's context is an Activity that is not finishing, so any other context gets no
        // toast.
        Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                    toast.show();
                }
            }
        };
        handler.removeCallbacks(pendingShow);
        pendingShow = showRunnable;
        handler.postDelayed(showRunnable, 100);
    }

    private static void createToast(Context context, String text) {
        // Built on the application context, so the shared toast does not keep the calling
        // Activity.
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.setText(text);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    public static void showNow(final Context context, final int resId, boolean center) {
        showNow(context, context.getString(resId), center);
    }

    public static void showNow(final Context context, final String text, boolean center) {
        Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.setText(text);
        toast.show();
    }

}
