package com.mibelor.maid.main;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mibelor.maid.R;
import com.mibelor.maid.ad.ProgressDialog2;
import com.galtenor.kxqp.yingyongbao.ui.view.DownProgress;

/**
 * Created only through Builder.build, which inflates the layout and binds the views immediately.
 * Every view field is therefore set before show() can run.
 */
public class DownloadProgressDialog {

    private DownloadProgressDialog() {

    }

    private Dialog dialog;
    private Builder options;

    private TextView titleView;
    private TextView downTextView;
    private DownProgress progressBar;
    private TextView hintView;

    public void show() {
        try {
            if (dialog != null && !dialog.isShowing()) {
                // Builder values are applied on each show. An empty title keeps the default
                // download text set in createDialog. An empty hint keeps the layout text.
                if (options != null) {
                    if (!TextUtils.isEmpty(options.getTitle())) {
                        titleView.setText(options.getTitle());
                    }
                    if (!TextUtils.isEmpty(options.getHint())) {
                        hintView.setText(options.getHint());
                    }
                    progressBar.updateProgress(options.max, options.progress);
                    dialog.setCanceledOnTouchOutside(options.isCanceledOnTouchOutside());
                    dialog.setCancelable(options.isCancelable());
                }
                dialog.show();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void dismiss(){
        try {
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
                // The dialog is released after dismissing, so later show() calls do nothing.
                // Showing again needs a new instance from Builder.build.
                dialog = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.updateProgress(options.max, progress);
        }
    }

    private Dialog createDialog(Context context, Builder options) {
        Dialog dialog = new ProgressDialog2(context, R.style.pop_custom_dialog_theme);

        View view = LayoutInflater.from(context).inflate(R.layout.lj0, null);
        dialog.setContentView(view);

        progressBar = (DownProgress) view.findViewById(R.id.downPrg);
        progressBar.setBgBlueDrawable(context);
        downTextView = (TextView) view.findViewById(R.id.down_text);

        titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setText(R.string.download_app_ing);

        hintView = (TextView) view.findViewById(R.id.bottom_hint);

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.dialog_bg_color);
        WindowManager.LayoutParams lp = window.getAttributes();
        // MATCH_PARENT is set before applyDialogWidth, so the helper starts from a full-width
        // value.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        DialogBuilder.applyDialogWidth(context, lp);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        // Stored here because show() reads both the dialog and the options.
        this.dialog = dialog;
        this.options = options;
        return dialog;
    }

    /**
     * There is no title setter, so getTitle returns null and the default title remains. Both
     * cancel flags default to false.
     */
    public static class Builder {
        private String title;
        private String hint;
        private boolean canceledOnTouchOutside;
        private boolean cancelable;
        private int progress;
        private int max;

        public String getTitle() {
            return title;
        }

        public String getHint() {
            return hint;
        }

        public boolean isCanceledOnTouchOutside() {
            return canceledOnTouchOutside;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public int getProgress() {
            return progress;
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setProgress(int progress) {
            this.progress = progress;
            return this;
        }

        public Builder setMax(int max) {
            this.max = max;
            return this;
        }

        public DownloadProgressDialog build(Context context) {
            DownloadProgressDialog instance = new DownloadProgressDialog();
            instance.createDialog(context, this);
            return instance;
        }
    }
}
