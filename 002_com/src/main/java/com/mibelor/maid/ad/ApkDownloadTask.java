package com.mibelor.maid.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.mibelor.maid.DownloadService;
import com.mibelor.maid.main.DownloadProgressDialogUtil;

import java.io.File;

/**
 * An offered app shown as a banner (ad source 3): its APK is downloaded through
 * {@link DownloadService} and installed on the next click.
 */
public class ApkDownloadTask {
    private static final String TAG = "ApkDownloadTask";

    public static final int STATE_NOT_DOWNLOADED = 0;
    public static final int STATE_DOWNLOADED = 1;
    public static final int STATE_DOWNLOADING = 2;

    public interface FinishListener {
        void onFinish();
    }

    public Bitmap bitmap;
    public int state = STATE_NOT_DOWNLOADED;
    public boolean running;
    public FinishListener finishListener;

    private Context context;
    private String prefKey;
    private String url;
    private String name;
    private String iconUrl;
    private int position = -1;
    private int ad_source;
    private int ad_flag_upload;
    private String ad_bid;
    private BroadcastReceiver finishReceiver;

    public ApkDownloadTask() {
    }

    public ApkDownloadTask(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static String getDownloadDir(Context context) {
        return DownloadProgressDialogUtil.getApkDir(context);
    }

    /** Takes the banner slot named by the ad switch key; its page position is stored under key + "pos". */
    public void setPrefKey(String prefKey) {
        this.prefKey = prefKey;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
            position = prefs.getInt(prefKey + "pos", position);
        }
    }

    public int getBannerId() {
        return position;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return name;
    }

    public boolean hasText(String text) {
        return !TextUtils.isEmpty(text) && !"null".equals(text);
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getAd_source() {
        return ad_source;
    }

    public void setAd_source(int ad_source) {
        this.ad_source = ad_source;
    }

    public int getAd_flag_upload() {
        return ad_flag_upload;
    }

    public void setAd_flag_upload(int ad_flag_upload) {
        this.ad_flag_upload = ad_flag_upload;
    }

    public String getAd_bid() {
        return ad_bid;
    }

    public void setAd_bid(String ad_bid) {
        this.ad_bid = ad_bid;
    }

    private File getApkFile(Context context) {
        return new File(getDownloadDir(context), url.substring(url.lastIndexOf('/') + 1));
    }

    public int checkState(Context context) {
        if (running) {
            return STATE_DOWNLOADING;
        }
        if (!TextUtils.isEmpty(url) && getApkFile(context).exists()) {
            return STATE_DOWNLOADED;
        }
        return STATE_NOT_DOWNLOADED;
    }

    /** Starts the download; true when it started or the APK is already there. */
    public boolean start(boolean force) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        File apk = getApkFile(context);
        if (apk.exists() && !force) {
            state = STATE_DOWNLOADED;
            return true;
        }
        if (running) {
            return true;
        }
        running = true;
        state = STATE_DOWNLOADING;
        registerFinishReceiver();
        Intent intent = new Intent(context.getPackageName() + ".action.dcomp");
        intent.setClass(context, DownloadService.class);
        intent.putExtra("urlpath", url);
        intent.putExtra("filename", apk.getName());
        intent.putExtra("filepath", apk.getParent());
        intent.putExtra("type", "apk");
        context.startService(intent);
        Log.d(TAG, "start: " + url + ", " + name + ", position = " + position + ", icon = " + iconUrl);
        return true;
    }

    /** A click installs the downloaded APK, or starts its download. */
    public void handleClick() {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        File apk = getApkFile(context);
        if (!apk.exists()) {
            start(false);
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }

    private void registerFinishReceiver() {
        if (finishReceiver != null) {
            return;
        }
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                if (!TextUtils.equals(url, intent.getStringExtra("urlpath"))) {
                    return;
                }
                running = false;
                state = checkState(ctx);
                context.unregisterReceiver(this);
                finishReceiver = null;
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        };
        context.registerReceiver(finishReceiver, new IntentFilter(context.getPackageName() + ".download.finished"),
                Context.RECEIVER_NOT_EXPORTED);
    }
}
