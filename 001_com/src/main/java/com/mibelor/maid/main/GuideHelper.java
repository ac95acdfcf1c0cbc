package com.mibelor.maid.main;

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

    public static void setupWindow(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
