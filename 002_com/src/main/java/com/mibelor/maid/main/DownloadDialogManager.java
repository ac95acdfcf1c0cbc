package com.mibelor.maid.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mibelor.maid.R;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.ad.ApkDownloadTask;
import com.mibelor.maid.ad.ApkLinkFetcher;
import com.mibelor.maid.ad.ApkLinkInfo;
import com.galtenor.kxqp.util.RewardAdUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.yingyongbao.ui.view.DownProgress;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadDialogManager {

    public Map<String, ApkDownloadTask> taskMap = new HashMap<>();
    public ApkDownloadTask downloadTask = new ApkDownloadTask();
    Handler handler = new Handler();

    public static boolean downloadBlocked;

    //多扣费地址是否获取成功
    public static boolean pathResolved;
    public static boolean multiPayMode;


    private String downloadUrl;
    ResultListener resultListener;
    DismissListener dismissListener = null;

    private Dialog progressDialog;
    private Dialog badNetworkDialog;
    private int lastProgress;
    private Runnable timeoutTask;
    private DownProgress progressBar;
    private TextView sizeText;
    private TextView bottomHintText;
    private TextView messageText;
    private int currentProgress;

    private ApkLinkInfo linkInfo;

    public interface DismissListener {
        void onDismiss();
    }

    public interface ResultListener {
        void onResult(boolean result);
    }

    public void updateProgress(final Context context, final int progressPercent) {
        LogUtil.d("DownProgressDialogUtil", "setDialogProgress--progressPercent="+progressPercent + ", " + linkInfo);
        String size = SpUtil.getString(context, "ext_app_info", "size", "0");
        if(multiPayMode && linkInfo != null){
            size = linkInfo.getSize();
        }
        float fsize = Float.parseFloat(size);
        Log.d("DownProgressDialogUtil", "size=" + size);
        float temp = progressPercent * fsize / 100f;

        String total = "";
        total = String.format("%.1f", fsize / 1024f / 1024f) + "MB";

        String cur = "";
        if (temp < 1024f) {
            cur = String.format("%.0f", temp) + "B";
        } else if (temp >= 1024f && temp < 1024f * 1024f) {
            cur = String.format("%.0f", temp / 1024f) + "KB";
        } else {
            cur = String.format("%.1f", temp / 1024f / 1024f) + "MB";
        }
        progressBar.setProgress(100,progressPercent);
        this.currentProgress = progressPercent;
        if (progressPercent > 0) {
            if (timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
            }
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    if (lastProgress > 0
                            && lastProgress != 100
                            && progressPercent == lastProgress && progressDialog != null) {
                        progressDialog.dismiss();
                        showBadNetworkDialog(context);
                    }
                }
            };
            Log.d("DownProgressDialogUtil", "setDialogProgress: postDelay 6000");
            handler.postDelayed(timeoutTask, 10000);
            lastProgress = progressPercent;
        }

        sizeText.setText(cur + "/" + total);
        if (progressPercent >= 100) {
            AppState.fromUninstall = true;
            resetFlags();
            if (progressDialog != null && progressDialog.isShowing()) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                if (timeoutTask != null) {
                    handler.removeCallbacks(timeoutTask);
                }
                progressDialog.dismiss();
                taskMap.clear();
            }
        }
    }

    private void resetFlags() {
        downloadBlocked = false;
        multiPayMode = false;
        pathResolved = false;
        linkInfo = null;
    }

    public void startDownload(Context context, String downloadUrl) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                boolean sdPermission = PermissionChecker.hasStoragePermission(context, false);
                Log.d("DownProgressDialogUtil", "showDownloadProgressBar: sdPermission=" + sdPermission);
                if (!sdPermission) {
                    String[] mStr = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions((Activity) context, mStr, PermissionUtil.REQUEST_CODE);
                    this.downloadUrl = downloadUrl;
                    return;
                }
            }
        }
        if(multiPayMode){
            startMultiPayDownload(context,downloadUrl);
        }else if(!downloadBlocked){
            startSingleDownload(context,downloadUrl);
        }
    }
    private void startSingleDownload(Context context, String downloadUrl){
        Log.d("DownProgressDialogUtil", "toDownload: " + downloadUrl);
        createDialog(context);
        if ((context == null) || !(context instanceof Activity)) {
            return;
        }
        if (((Activity) context).isFinishing()) {
            return;
        }
        boolean installed = SpUtil.getInt(context, "ext_app_info", "enabled", -1) == 1;
        if (!installed) {
            downloadUrl = null;
        }
        this.downloadUrl = downloadUrl;
        if (TextUtils.isEmpty(downloadUrl)) {
            progressDialog.setCancelable(false);
            progressDialog.show();
            scheduleTimeout(context);
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d("DownProgressDialogUtil", "onClickRight needShowMultiDialog run: start");
                    CommonParams commonParams = CommonParams.getInstance();
                    boolean result = commonParams.requestDownloadPath(6000, 6000);
                    Log.d("DownProgressDialogUtil", "onClickRight needShowMultiDialog run: result = " + result);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (resultListener != null) {
                                resultListener.onResult(result);
                            }
                            if (result) {
                                String path = SpUtil.getString(context, "ext_app_info", "path", "");
                                DownloadDialogManager.this.downloadUrl = path;
                                if (!TextUtils.isEmpty(path)) {
                                    if (taskMap != null && taskMap.containsKey(path)) {
                                        taskMap.remove(path);
                                    }
                                    prepareDownload(context, path);
                                    return;
                                }
                            }
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            showBadNetworkDialog(context);
                        }
                    });
                }
            });
        } else {
            boolean apkExits = prepareDownload(context, downloadUrl);
            Log.d("DownProgressDialogUtil", "toDownload: apkExits=" + apkExits);
            if (!apkExits) {
                progressDialog.setCancelable(false);
                progressDialog.show();
                scheduleTimeout(context);
            }
        }
    }

    /**
     * 启动下载的入口方法。用于多扣费模式
     */
    private void startMultiPayDownload(final Context activity, final String downloadUrl) {
        Log.d("DownProgressDialogUtil", "toDownloadMultiPay: " + downloadUrl);
        createDialog(activity);
        if (!(activity instanceof Activity) || ((Activity) activity).isFinishing()) {
            return;
        }
        this.downloadUrl = downloadUrl;
        if (TextUtils.isEmpty(downloadUrl) || pathResolved) {
            progressDialog.setCancelable(false);
            progressDialog.show();
            scheduleTimeout(activity);
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d("DownProgressDialogUtil", "onClickRight needShowMultiDialog run: start");
                    CommonParams commonParams = CommonParams.getInstance();
                    commonParams.init(activity);
                    String durlTmp = null;
                    if (pathResolved) {
                        DownloadTaskInfo task = commonParams.getTaskInfo(downloadUrl);
                        if(task != null){
                            durlTmp = task.getUrl();
                        }
                    } else {
                        commonParams.setMultiPayEnabled(true);
                        linkInfo = ApkLinkFetcher.fetch(activity);
                        if (linkInfo != null && !TextUtils.isEmpty(linkInfo.getDownloadUrl())) {
                            durlTmp = linkInfo.getDownloadUrl();
                        }
                        LogUtil.d("DownProgressDialogUtil", "toDownloadMultiPay run: durlTmp=" + durlTmp + ", " + linkInfo);
                    }
                    final String finalDurlTmp = durlTmp;
                    DownloadDialogManager.this.downloadUrl = finalDurlTmp;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (multiPayMode) {
                                if (resultListener != null) {
                                    resultListener.onResult(!TextUtils.isEmpty(DownloadDialogManager.this.downloadUrl));
                                }
                                if (!TextUtils.isEmpty(DownloadDialogManager.this.downloadUrl)) {
                                    if (taskMap != null) {
                                        taskMap.remove(DownloadDialogManager.this.downloadUrl);
                                    }
                                    prepareDownload(activity, DownloadDialogManager.this.downloadUrl);
                                    multiPayMode = false;
                                    pathResolved = false;
                                    return;
                                }
                            }
                            //失败
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            showBadNetworkDialog(activity);
                        }
                    });
                }
            });
        } else {
            boolean apkExits = prepareDownload(activity, downloadUrl);
            Log.d("DownProgressDialogUtil", "toDownload: apkExits=" + apkExits);
            if (!apkExits) {
                progressDialog.setCancelable(false);
                progressDialog.show();
                scheduleTimeout(activity);
            }
        }
    }

    private void scheduleTimeout(final Context context) {
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        currentProgress = 0;
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                Log.d("DownProgressDialogUtil", "run: currentProcess = " + currentProgress);
                if (currentProgress == 0) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        showBadNetworkDialog(context);
                    }
                }
            }
        };
        handler.postDelayed(timeoutTask, 15000);
    }

    private void createDialog(Context context) {
        progressDialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        View view = LayoutInflater.from(context).inflate(R.layout.qn8, null);
        progressDialog.setContentView(view);
        progressBar = view.findViewById(R.id.downPrg);
        progressBar.init();
        progressBar.setBgBlueDrawable(context);
        sizeText = view.findViewById(R.id.down_text);
        bottomHintText = view.findViewById(R.id.bottom_hint);
        messageText = view.findViewById(R.id.tv_message);
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    private boolean prepareDownload(final Context context, String downloadUrl) {
        try {
            if (taskMap.containsKey(downloadUrl)) {
                return taskMap.get(downloadUrl).start(false);
            } else {
                downloadTask = new ApkDownloadTask(context);
                downloadTask.setUrl(downloadUrl);
                taskMap.put(downloadUrl, downloadTask);
                downloadTask.finishListener = new ApkDownloadTask.FinishListener() {
                    @Override
                    public void onFinish() {
                        Log.d("DownProgressDialogUtil", "finish: ");
                        scheduleTimeout(context);
                    }
                };
                return downloadTask.start(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * 删除已下载的文件并显示网络不佳的重试对话框
     */
    public void showBadNetworkDialog(Context context) {
        Log.d("DownProgressDialogUtil", "showDialogForTryInBadNetWork: ");
        try {
            downloadTask.running = false;
            String url = downloadTask.getUrl();
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            File file = new File(ApkDownloadTask.getDownloadDir(context) + File.separator + fileName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String s = context.getString(R.string.network_bad);
        String s2 = context.getString(R.string.exit_dialog_no);
        String s1 = context.getString(R.string.retry_download);
        if (badNetworkDialog == null) {
            badNetworkDialog = DialogBuilder.showDialogWithCheckBox(context, "", true, true, s, false,
                    s2,
                    s1, new DialogBuilder.ClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            resetFlags();
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            if(multiPayMode){
                                startMultiPayDownload(context,downloadUrl);
                            }else if(!downloadBlocked){
                                startSingleDownload(context,downloadUrl);
                            }
                        }
                    }, false, null);
        }
        if (badNetworkDialog != null && !badNetworkDialog.isShowing()) {
            badNetworkDialog.setCanceledOnTouchOutside(false);
            RewardAdUtil.getInstance(context).showDialog(badNetworkDialog);
            if (timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
            }
        }
    }
}
