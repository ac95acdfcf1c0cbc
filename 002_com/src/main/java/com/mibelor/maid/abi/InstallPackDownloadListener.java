/*
 * Shows a non-cancelable progress dialog while an install package downloads, then moves the
 * finished file to targetFile and runs the caller's runnable. The runnable runs on failure as well
 * as on success, so the caller continues after either outcome. A missing file or a failed move
 * goes through onFailed, which dismisses the dialog, shows the failure toast and runs the
 * runnable. On success a BI event tagged with item's package name is sent before the move, so it
 * is recorded even when the move then fails.
 */
package com.mibelor.maid.abi;

import com.mibelor.maid.main.ToastUtil;
import android.content.Context;

import com.example.bytedancebi.BiReport;
import com.mibelor.maid.R;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.model.AbiAppInfo;

import java.io.File;

import com.android.download.Downloader;

public class InstallPackDownloadListener implements Downloader.Callback {

    public DownloadProgressDialog progressDialog;

    public final Context context;
    /**
     * Read only in onSuccess, where getPackageName is called on it, so it must be non-null for a
     * download that completes.
     */
    public final AbiAppInfo.Data.PackageItem item;
    public final File targetFile;
    public final Runnable runnable;

    public InstallPackDownloadListener(Context context, AbiAppInfo.Data.PackageItem item, File targetFile, Runnable runnable) {
        this.context = context;
        this.item = item;
        this.targetFile = targetFile;
        this.runnable = runnable;
    }

    @Override
    public void onStart() {
        LogUtil.d("AbiManager", "onStart: ");
        progressDialog = new DownloadProgressDialog.Builder()
                .setMessage(context.getString(R.string.downloading_please_wait))
                .setMax(100)
                .setProgress(0)
                .setCancelable(false)
                .build(context);
        progressDialog.show();
    }

    @Override
    public void onProgress(int progress) {
        LogUtil.d("AbiManager", "onProgress: " + progress);
        DownloadProgressDialog dialog = progressDialog;
        if (dialog != null) {
            dialog.setProgress(progress);
        }
    }

    @Override
    public void onFailed(String message) {
        LogUtil.d("AbiManager", "onFailed: " + message);
        ToastUtil.showToastRes(context, R.string.ds_error_dload_failed);
        DownloadProgressDialog dialog = progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        Runnable callback = runnable;
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    public void onSuccess(String path) {
        LogUtil.d("AbiManager", "onSuccess: " + path);
        File file = new File(path);
        if (file.exists()) {
            DownloadProgressDialog dialog = progressDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            BiReport.builder().putKey("da_toast", "内置安装包下载成功").putKey("da_pkg", item.getPackageName()).apply("da_toast_exposure");
            boolean renameTo = file.renameTo(new File(targetFile.getAbsolutePath()));
            LogUtil.d("AbiManager", "onSuccess: renameTo = " + renameTo);
            if (!renameTo) {
                // Sends control through onFailed, which dismisses the already dismissed dialog
                // again and runs the runnable. The return keeps the runnable from also running
                // below.
                onFailed("renameTo failed: " + path);
                return;
            }
            ToastUtil.showToastRes(context, R.string.download_success);
            if (renameTo) {
                Runnable callback = runnable;
                if (callback != null) {
                    callback.run();
                }
            }
        } else {
            onFailed("file not exists: " + path);
        }
    }
}
