package com.mibelor.maid.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mibelor.maid.main.AppInfo;
import com.mibelor.maid.main.SpUtil;

/**
 * The loading view shown over the screen while a clone is being prepared and launched: the app's
 * icon and name, and a progress bar.
 */
public class DownloadTaskManager {
    private static final String TAG = "DownloadTaskManager";
    private static final DownloadTaskManager INSTANCE = new DownloadTaskManager();

    private Context context;
    private Dialog dialog;
    private Context dialogOwner;
    private ProgressBar progressBar;
    private ImageView iconView;
    private TextView nameView;
    private AppInfo appInfo;
    private boolean active;
    private boolean cancelable = true;
    private boolean showProgress = true;
    private boolean safe;
    private boolean skip;

    public static DownloadTaskManager getInstance() {
        return INSTANCE;
    }

    /** The task view is used for launches when switched on in "sundry_config". */
    public boolean isEnabled(Context context) {
        return SpUtil.getBoolean(context, "sundry_config", "launch_task_view", false);
    }

    public void attach(Context context) {
        this.context = context;
    }

    public void detach(Context context) {
        if (this.context == context) {
            hide();
            this.context = null;
        }
    }

    public DownloadTaskManager setActive(boolean active) {
        this.active = active;
        return this;
    }

    public DownloadTaskManager setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
        return this;
    }

    public DownloadTaskManager setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DownloadTaskManager setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    public DownloadTaskManager setSafeFlag(boolean safe) {
        this.safe = safe;
        return this;
    }

    public DownloadTaskManager setSkipFlag(boolean skip) {
        this.skip = skip;
        return this;
    }

    /** Builds the view for context without showing it; views are built on the main thread. */
    public void prepare(final Context context) {
        this.context = context;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    prepare(context);
                }
            });
            return;
        }
        if (dialog != null && dialogOwner == context) {
            return;
        }
        hide();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        nameView = new TextView(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        root.addView(iconView);
        root.addView(nameView);
        root.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog = new Dialog(context);
        dialog.setContentView(root);
        dialogOwner = context;
    }

    public void show(Context context, boolean animate) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        prepare(context);
        if (appInfo != null) {
            iconView.setImageBitmap(appInfo.getAppIcon());
            nameView.setText(appInfo.getAppName());
        }
        dialog.setCancelable(cancelable);
        progressBar.setVisibility(showProgress ? ProgressBar.VISIBLE : ProgressBar.GONE);
        Log.d(TAG, "show: " + appInfo + ", active = " + active + ", safe = " + safe + ", skip = " + skip
                + ", animate = " + animate);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public boolean isShowing(Context context) {
        return dialog != null && dialog.isShowing() && dialogOwner == context;
    }

    /** Sets the bar for pkg's launch; 100 closes the view. */
    public void updateProgress(int progress, String pkg) {
        if (appInfo != null && !TextUtils.equals(pkg, appInfo.getAppPackageName())) {
            return;
        }
        if (progress >= 100) {
            hide();
        } else if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public void hide() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.e(TAG, "hide: " + e.getMessage());
                }
            }
            dialog = null;
            dialogOwner = null;
            progressBar = null;
            iconView = null;
            nameView = null;
        }
    }
}
