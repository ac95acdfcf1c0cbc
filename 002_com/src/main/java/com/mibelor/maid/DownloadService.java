package com.mibelor.maid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads for the app, one at a time on a worker thread:
 * <ul>
 * <li>"&lt;pkg&gt;.action.dcomp": a file (urlpath) into filepath/filename, with progress broadcasts;</li>
 * <li>"&lt;pkg&gt;.action.downloadcomp" with a gamelib: that app's jar (urlpath to savePath) and icon;</li>
 * <li>"&lt;pkg&gt;.action.downloadcomp" alone: the server's list of offered apps is queried again.</li>
 * </ul>
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        final String action = intent.getAction();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                handle(action, intent);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    private void handle(String action, Intent intent) {
        String prefix = getPackageName();
        if (TextUtils.equals(action, prefix + ".action.dcomp")) {
            String url = intent.getStringExtra("urlpath");
            String fileName = intent.getStringExtra("filename");
            String dir = intent.getStringExtra("filepath");
            download(url, new File(dir, fileName), fileName, intent.getStringExtra("gamelib"));
        } else if (TextUtils.equals(action, prefix + ".action.downloadcomp")) {
            String gameLib = intent.getStringExtra("gamelib");
            if (TextUtils.isEmpty(gameLib)) {
                VersionManager versionManager = VersionManager.getInstance();
                versionManager.init(this);
                Log.d(TAG, "queryDlList: " + versionManager.getAppList(VersionManager.MODE_NORMAL).size());
                return;
            }
            GameResManager resManager = GameResManager.getInstance();
            resManager.init(this);
            String iconUrl = intent.getStringExtra("iconurl");
            if (!TextUtils.isEmpty(iconUrl)) {
                File icon = new File(resManager.getRootPath() + "game_res/3rd/icon/" + gameLib + ".png");
                download(iconUrl, icon, icon.getName(), gameLib);
            }
            String url = intent.getStringExtra("urlpath");
            String savePath = intent.getStringExtra("savePath");
            if (intent.getBooleanExtra("autodl", true) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(savePath)) {
                File target = new File(savePath);
                if (download(url, target, target.getName(), gameLib)) {
                    resManager.updateDownloadStatus(intent.getStringExtra("gameid"), 1, savePath);
                }
            }
        }
    }

    /** Downloads url into target through a ".dload" file; true when the whole file arrived. */
    private boolean download(String url, File target, String fileName, String pkg) {
        if (TextUtils.isEmpty(url) || target == null) {
            return false;
        }
        File temp = new File(target.getPath() + ".dload");
        HttpURLConnection conn = null;
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "download " + url + " http code " + conn.getResponseCode());
                return false;
            }
            long total = conn.getContentLengthLong();
            long done = 0;
            int lastProgress = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != lastProgress && progress < 100) {
                        lastProgress = progress;
                        sendProgress(".download.progress", url, fileName, pkg, progress);
                    }
                }
            }
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                return false;
            }
            sendProgress(".download.progress", url, fileName, pkg, 100);
            sendProgress(".download.finished", url, fileName, pkg, 100);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "download " + url + " failed: " + e);
            temp.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void sendProgress(String suffix, String url, String fileName, String pkg, int progress) {
        Intent intent = new Intent(getPackageName() + suffix);
        intent.setPackage(getPackageName());
        intent.putExtra("urlpath", url);
        intent.putExtra("filename", fileName);
        intent.putExtra("pkg", pkg);
        intent.putExtra("progress", progress);
        sendBroadcast(intent);
    }
}
