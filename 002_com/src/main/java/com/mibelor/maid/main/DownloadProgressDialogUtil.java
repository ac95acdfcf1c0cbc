/*
 * Runs an APK download behind a progress dialog with stall detection. startDownload builds the
 * dialog and calls ensureApkDownloaded. That call either finds a complete APK in the apk directory
 * and broadcasts 100% progress, or sends a service intent asking for the download. When the file
 * is not ready, the dialog is shown and a 15-second watchdog is armed. updateProgress, fed a
 * percentage from outside, updates the bar and text, re-arms a 6-second stall check and dismisses
 * the dialog at 100. Either timer can replace the dialog with a retry dialog, whose positive
 * button calls startDownload again with the saved URL.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.mibelor.maid.R;
import com.mibelor.maid.ServiceStarter;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class DownloadProgressDialogUtil {

    private Dialog progressDialog;
    private DownloadProgressView progressView;
    private TextView progressText;
    CancelListener dismissListener;
    private String downloadUrl;
    private boolean downloading;
    Handler handler;
    private Runnable delayedTask;
    private String pendingUrl;
    private int lastProgress;
    private int currentProgress;
    private String fileSize;
    private Dialog retryDialog;
    public FinishListener finishListener;

    private String getFileSize() {
        return fileSize;
    }

    public void updateProgress(Context context, int progress) {

        Log.d("DownProgressDialogUtil", "setDialogProgress--progressPercent=" + progress);
        String s = getFileSize();
        float size = Float.parseFloat(s);
        Log.d("DownProgressDialogUtil", "size=" + s);
        // Bytes so far are size * percent / 100. A size of 5242880 at 40% gives 2097152 bytes,
        // shown as "2.0MB/5.0MB".
        float current = (size * progress) / 100;
        String total = String.format("%.1f", size / 1024 / 1024) + "MB";
        String cUrrent = "";
        // Below 1024 the count is shown in bytes, below 1 MB in whole KB, and above that in MB
        // with one decimal.
        if (current < 1024) {
            cUrrent = String.format("%.0f", current) + "B";
        } else if (current < 1024 * 1024 && current >= 1024) {
            cUrrent = String.format("%.0f", current / 1024) + "KB";
        } else {
            current = current / (1024 * 1024);
            cUrrent = String.format("%.1f", current) + "MB";
        }
        progressView.setProgress(100, progress);
        currentProgress = progress;
        // Each positive update replaces the pending check. If the recorded progress still equals
        // this value 6 seconds later, and is neither 0 nor 100, the dialog is closed and a retry
        // is offered.
        if (progress > 0) {
            if (delayedTask != null) {
                handler.removeCallbacks(delayedTask);
            }
            // 进度停滞时提示重试
            delayedTask = new Runnable() {
                @Override
                public void run() {
                    if (lastProgress > 0 && lastProgress != 100 && progress == lastProgress
                            && progressDialog != null) {
                        progressDialog.dismiss();
                        showRetryDialog(context);
                    }
                }
            };
            Log.d("DownProgressDialogUtil", "setDialogProgress: postDelay 6000");
            handler.postDelayed(delayedTask, 6000);
            lastProgress = progress;
        }
        progressText.setText(cUrrent + "/" + total);

        // On completion, the cancel listener runs and the stall check is removed before the dialog
        // closes.
        if (progress >= 100) {
            if (progressDialog != null && progressDialog.isShowing()) {
                if (dismissListener != null) {
                    dismissListener.onCancel();
                }
                if (delayedTask != null) {
                    handler.removeCallbacks(delayedTask);
                }
                progressDialog.dismiss();
            }
        }
    }

    /**
     * A new dialog is built on every call. If the context is not a live Activity, the method
     * returns before any download request.
     */
    public void startDownload(final Context context, String pendingUrl) {
        Log.d("DownProgressDialogUtil", "toDownload: " + pendingUrl);
        createDialog(context);
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        setDownloadUrl(pendingUrl);
        this.pendingUrl = pendingUrl;
        // True means the APK was already complete, so no dialog or watchdog is needed.
        boolean isDownloadFinish = prepareDownload(context,pendingUrl);
        if (!isDownloadFinish) {
            progressDialog.setCancelable(false);
            progressDialog.show();
            scheduleTimeout(context);
        }
    }

    /**
     * Resets currentProgress to 0, so the retry dialog appears unless updateProgress reports a
     * nonzero value within 15 seconds. Any earlier pending task is removed, so repeated calls
     * leave one timer.
     */
    private void scheduleTimeout(final Context context) {
        if (delayedTask != null) {
            handler.removeCallbacks(delayedTask);
        }
        currentProgress = 0;
        delayedTask = new Runnable() {
            @Override
            public void run() {
                Log.d("DownProgressDialogUtil", "run: currentProcess = " + currentProgress);
                if (currentProgress == 0 && progressDialog != null) {
                    progressDialog.dismiss();
                    showRetryDialog(context);
                }
            }
        };
        handler.postDelayed(delayedTask, 15000);
    }

    private void createDialog(Context context) {
        progressDialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        View downView = LayoutInflater.from(context).inflate(R.layout.fz6, null);
        progressDialog.setContentView(downView);
        progressView = downView.findViewById(R.id.downPrg);
        progressView.reset();
        progressView.setBgBlueDrawable(context);
        progressText = (TextView) downView.findViewById(R.id.down_text);
    }

    /**
     * Installs a finish listener that re-arms the 15-second watchdog. ensureApkDownloaded calls it
     * on every outcome. An exception counts as not finished, so the dialog is still shown.
     */
    private boolean prepareDownload(final Context context, String pendingUrl) {
        try {
            finishListener = new FinishListener() {
                @Override
                public void onFinish() {
                    Log.d("DownProgressDialogUtil", "finish: ");
                    scheduleTimeout(context);
                }
            };
            return ensureApkDownloaded(false, context);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clearing downloading lets the retry send a fresh request. The retry dialog is built once and
     * reused, so its buttons keep the context from the first call. Showing it also removes the
     * pending timer.
     */
    public void showRetryDialog(final Context context) {
        downloading = false;
        String message = context.getString(R.string.network_bad);
        String cancel = context.getString(R.string.exit_dialog_no);
        String ok = context.getString(R.string.retry_download);
        if (retryDialog == null) {
            retryDialog = CommonDialogBuilder.createDialog(context, "", true, true,
                    message, false, cancel, ok, new CommonDialogBuilder.ButtonCallback() {
                        @Override
                        public void onNegativeClick(Dialog d) {
                            if (d != null) {
                                d.dismiss();
                                if (dismissListener != null) {
                                    dismissListener.onCancel();
                                }
                            }
                        }

                        @Override
                        public void onPositiveClick(Dialog d) {
                            if (d != null) {
                                d.dismiss();
                            }
                            startDownload(context, pendingUrl);
                        }
                    }, false, null);
        }

        if (retryDialog != null && !retryDialog.isShowing()) {
            retryDialog.setCanceledOnTouchOutside(false);
            retryDialog.show();
            if (delayedTask != null) {
                handler.removeCallbacks(delayedTask);
            }
        }
    }

    public interface CancelListener {
        void onCancel();
    }

    /**
     * 通知 下载任务准备完毕
     */
    public interface FinishListener {
        void onFinish();
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }


    /**
     * The file name is the last path segment of the URL; names over 50 characters keep their first
     * 51. setPackage restricts the intent to this app.
     */
    public void sendDownloadRequest(String tUrl, Context context) {
        downloading = true;
        Intent intent = new Intent(context.getPackageName() + ".action.dcomp");
        String filename = tUrl.substring(tUrl.lastIndexOf("/") + 1);
        if (filename != null && filename.length() > 50) {
            filename = filename.substring(0, 51);
        }
        Log.d("DownProgressDialogUtil", "apkName = " + filename);
        intent.putExtra("filename", filename);
        intent.putExtra("isShowUpatePrompt", false);
        intent.putExtra("filepath", getApkDir(context));
        intent.putExtra("urlpath", tUrl);
        intent.putExtra("type", "apk");
        intent.setPackage(context.getPackageName());
        ServiceStarter.startService(context,intent);
        Toast.makeText(context, R.string.downloading, Toast.LENGTH_LONG).show();
    }

    /**
     * Uses the public Downloads/apk folder when external storage is mounted, and otherwise the
     * app's data directory plus "apk". The directory is created if missing. The returned path has
     * no trailing separator.
     */
    public static String getApkDir(Context context) {
        String path = "";

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getPath()
                    + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
        } else {
            ApplicationInfo info = context.getApplicationInfo();
            path = info.dataDir + "/";
        }

        path += "apk";
        Log.v("path", "path:" + path);

        if (!(new File(path)).exists()) {
            new File(path).mkdirs();
        }

        return path;
    }

    /**
     * Opening the file as a ZipFile checks that it is a readable archive; a partial file fails and
     * returns false. On success, a 100% progress broadcast tells receivers the download is done.
     */
    public boolean isApkReady(final String tUrl, Context context)  {
        String apkName = tUrl.substring(tUrl.lastIndexOf("/") + 1);

        String apkLocation = getApkDir(context) + File.separator + apkName;
        File file = new File(apkLocation);
        Log.v("DownProgressDialogUtil", "" + apkLocation);
        if (file.exists()) {
            ZipFile zipFile = null;
            try {
                // 校验文件是否为完整的压缩包
                zipFile = new ZipFile(apkLocation);
                zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            downloading = false;
            Intent intent = new Intent(context.getPackageName() + ".download.progress");
            intent.putExtra("progress", 100);
            intent.putExtra("urlpath", downloadUrl);
            intent.putExtra("filename", apkName);
            Log.e("DownProgressDialogUtil", "sendBroadcast(intent)--url=" + downloadUrl + ",  filename=" + apkName);
            context.sendBroadcast(intent);
            return true;

        } else {
            return false;
        }
    }

    /**
     * Returns true only when the APK is already complete. Otherwise it toasts if a download is in
     * flight, or sends a new request, and returns false. The finish listener runs in every branch.
     */
    public boolean ensureApkDownloaded(boolean wifi, Context context) {

        if (isApkReady(getDownloadUrl(),context)) {
            Log.v("DownProgressDialogUtil", "apkIsExits");
            if (finishListener != null) {
                finishListener.onFinish();
            }
            return true;
        }

        if (downloading) {
            Toast.makeText(context, R.string.downloading, Toast.LENGTH_SHORT).show();
            Log.v("DownProgressDialogUtil", "apkIsExits");
            if (finishListener != null) {
                finishListener.onFinish();
            }
            return false;
        }

        ConnectivityManager mConnMgr =
                (ConnectivityManager) context.getSystemService("connectivity");
        mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (!wifi) {
            sendDownloadRequest(getDownloadUrl(), context);
            if (finishListener != null) {
                finishListener.onFinish();
            }
            return false;
        }

        Log.d("DownProgressDialogUtil", "showDownDialog: isWifi");
        sendDownloadRequest(getDownloadUrl(), context);
        if (finishListener != null) {
            finishListener.onFinish();
        }
        return false;
    }

    public boolean installApk(Context context, String path) {
        Log.d("DownProgressDialogUtil", "installApk: " + path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 由于没有在Activity环境下启动Activity,设置下面的标签
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkUri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", file);//在AndroidManifest中的android:authorities值
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        try {
            context.startActivity(intent);
            Intent broadcast = new Intent(context.getPackageName() + ".iconPackage.requestInstall");
            // Dropping the last four characters removes the ".apk" suffix, so "/d/apk/a.apk" is
            // sent as "/d/apk/a".
            broadcast.putExtra("packageName", path.substring(0, path.length() - 4));
            context.sendBroadcast(broadcast);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
