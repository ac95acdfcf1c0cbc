package com.mibelor.maid.main;

import com.android.download.Downloader;
import com.mibelor.maid.R;
import com.galtenor.kxqp.util.LogUtil;

import java.io.File;

class ApkDownloadCallback implements Downloader.Callback {
    private DownloadProgressDialog downloadDialog;
    final AbiManager$21 owner;
    final File targetFile;

    ApkDownloadCallback(AbiManager$21 owner, File targetFile) {
        this.owner = owner;
        this.targetFile = targetFile;
    }

    @Override
    public void onStart() {
        downloadDialog = new DownloadProgressDialog.Builder()
                .setHint(this.owner.context.getString(R.string.downloading_please_wait))
                .setMax(100).setProgress(0).setCancelable(false).build(this.owner.context);
        downloadDialog.show();
    }

    @Override
    public void onSuccess(String path) {
        LogUtil.d("AbiManager", "onSuccess: " + path);
        File file = new File(path);
        if (file.exists()) {
            if(downloadDialog != null){
                downloadDialog.dismiss();
            }
            ToastUtil.showToast(owner.context, "下载成功");
            boolean renamed = file.renameTo(targetFile);
            LogUtil.d("AbiManager", "onSuccess: renameTo = " + renamed);
            if (renamed) {
                ApkInstaller.install(owner.context, targetFile);
            }
        }
    }

    @Override
    public void onProgress(int progress) {
        LogUtil.d("AbiManager", "onProgress: " + progress);
        if(downloadDialog != null){
            downloadDialog.setProgress(progress);
        }
    }

    @Override
    public void onFailed(String err) {
        LogUtil.d("AbiManager", "onFailed: " + err);
        ToastUtil.showToast(owner.context, "下载失败");
        if(downloadDialog != null){
            downloadDialog.dismiss();
        }
    }
}
