/*
 * Shows a non-cancelable 0 to 100 progress dialog while a package downloads, then moves the file
 * to targetFile and starts ApkInstaller on it. Unlike the other download listeners here, it
 * dismisses the dialog before checking the file, so the dialog is dismissed on every success path.
 * A missing file or a failed move ends in the same failure toast that onFailed shows. It runs no
 * caller callback and writes no preferences.
 */
package com.mibelor.maid.abi;

import com.mibelor.maid.main.ToastUtil;
import android.content.Context;

import com.mibelor.maid.R;
import com.mibelor.maid.main.ApkInstaller;
import com.galtenor.kxqp.util.LogUtil;

import java.io.File;

import com.android.download.Downloader;

public class PkgDownloadListener implements Downloader.Callback {
    public DownloadProgressDialog progressDialog;

    public final Context context;
    public final File targetFile;

    public PkgDownloadListener(Context context, File targetFile) {
        this.context = context;
        this.targetFile = targetFile;
    }

    @Override
    public void onStart() {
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
        ToastUtil.showToast(context, "下载失败");
        DownloadProgressDialog dialog = progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onSuccess(String path) {
        LogUtil.d("AbiManager", "onSuccess: " + path);
        File file = new File(path);
        // Dismissed first, so the dialog closes on every success path, including those that end in
        // a failure toast.
        DownloadProgressDialog dialog = progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        if (file.exists()) {
            boolean renameTo = file.renameTo(targetFile);
            LogUtil.d("AbiManager", "onSuccess: renameTo = " + renameTo);
            if (renameTo) {
                ToastUtil.showToast(context, "下载成功");
                ApkInstaller.install(context, targetFile);
                return;
            }
        }
        // Reached when the file is missing or renameTo returned false.
        ToastUtil.showToast(context, "下载失败");
    }
}
