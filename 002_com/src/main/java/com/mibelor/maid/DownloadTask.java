package com.mibelor.maid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.info.AppInfoHelper;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ProcessUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.zip.ZipException;

class DownloadTask implements Runnable {

    final boolean useLock;
    final String filePath;
    final String sizeText;
    final String downloadUrl;
    final String key;
    final String type;
    final boolean wifiOnly;
    final String dirPath;
    final String md5;
    final boolean directInstall;
    final boolean keepData;
    final String extra;
    final boolean restartApp;
    final DownloadService owner;

    DownloadTask(
            DownloadService owner, boolean useLock, String filePath, String sizeText, 
            String downloadUrl, String key, String type,
            boolean wifiOnly, String dirPath, String md5, boolean directInstall,
            boolean keepData, String extra, boolean restartApp) {
        this.owner = owner;
        this.useLock = useLock;
        this.filePath = filePath;
        this.sizeText = sizeText;
        this.downloadUrl = downloadUrl;
        this.key = key;
        this.type = type;
        this.wifiOnly = wifiOnly;
        this.dirPath = dirPath;
        this.md5 = md5;
        this.directInstall = directInstall;
        this.keepData = keepData;
        this.extra = extra;
        this.restartApp = restartApp;
    }

    @Override
    public void run() {
        boolean tue = wifiOnly;
        owner.taskTracker.onStart(this);

        owner.getSharedPrefs("kxqp", 0).edit().putString("apkDownloadStatus", "downloading").commit();

        FileChannel lockFileChannel = null;
        RandomAccessFile lockRandomFile = null;
        FileLock fileLock = null;
        if (useLock) {
            File file = new File(filePath + ".lock");
            try {
                File parent = file.getParentFile();

                if (!parent.exists()) {
                    parent.mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                lockRandomFile = new RandomAccessFile(file, "rw");
                lockFileChannel = lockRandomFile.getChannel();
                LogUtil.debug("DownloadService", "run: lockFileChannel = " + lockFileChannel);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int totalLength = 0;
            try {
                totalLength = Integer.parseInt(sizeText);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int q = 0;
            // while another holder keeps the lock, report the progress of its download
            while (lockFileChannel != null) {
                try {
                    fileLock = lockFileChannel.tryLock();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (fileLock != null) {
                    break;
                }
                int n = q;
                try {
                    Thread.sleep(1000);
                    File downloadedFile = new File(filePath);
                    if (downloadedFile.exists() && totalLength > 0) {
                        long l = downloadedFile.length();
                        n = (int) ((float) l / totalLength * 100f);
                        if (n == q) {
                            continue;
                        } else if (n > 100) {
                            q = n;
                            continue;
                        }
                        if (n == 100) {
                            Thread.sleep(5000);
                        }
                        owner.updateProgress(n, downloadUrl, key, type);
                        if (tue) {
                            boolean isWifi = AppInfoHelper.isWifiConnected(owner.context);
                            LogUtil.debug("DownloadService", "wifiConnected = " + isWifi);
                            if (!isWifi) {
                                break;
                            }
                        }
                        q = n;
                        if (q == 100) {
                            return;
                        }
                    }
                } catch (Exception e) {
                    q = n;
                    e.printStackTrace();
                }
            }
        }

        HttpURLConnection c = null;
        int totalRead = 0;
        int nRead = 0;
        byte[] buf = new byte[1024];
        BufferedInputStream stream = null;
        String sourceFileName = filePath;
        String destFileName = key;
        owner.onDownloadStart();
        try {
            File parentFile = new File(dirPath);
            parentFile.mkdirs();
            if (!parentFile.isDirectory()) {
                owner.showError(owner.getResources().getString(R.string.ds_error_create_dir_failed));
                return;
            } else {
                try {
                    String str = "chmod 777 " + dirPath;
                    Runtime.getRuntime().exec(str);
                } catch (IOException e) {
                    e.printStackTrace();
                    owner.showError(owner.getResources().getString(R.string.ds_error_create_dir_failed));
                    return;
                }
                //处理zip的名称
                if (type != null && (type.equals("zip") || type.equals("main") || type.endsWith("_jar") || type.endsWith("_res"))) {
                    if (type.equals("zip")) {
                        sourceFileName = dirPath + File.separator + "vm.zip.dload";
                        destFileName = "vm.zip";
                    } else if (type.equals("main")) {
                        sourceFileName = dirPath + File.separator + "main.zip.dload";
                        destFileName = "main.zip";
                    } else if (type.endsWith("_jar")) {
                        destFileName = type.replace("_jar", ".zip");
                        sourceFileName = dirPath + File.separator + destFileName + ".dload";
                    } else if (type.endsWith("_res")) {
                        destFileName = type.replace("_res", ".zip");
                        sourceFileName = dirPath + File.separator + destFileName + ".dload";
                    }
                }
                File file = new File(sourceFileName);
                URL url = new URL(downloadUrl);
                c = (HttpURLConnection) url.openConnection();
                c.setConnectTimeout(30000);
                c.setReadTimeout(30000);
                c.setRequestProperty("Accept-Encoding", "identity");
                if (file.exists()) {
                    totalRead = (int) file.length();
                    c.setRequestProperty("Range", "bytes=" + totalRead + "-");
                    int code = c.getResponseCode();
                    if (code != 206) {
                        c.disconnect();
                        c = (HttpURLConnection) url.openConnection();
                        c.setRequestProperty("Accept-Encoding", "identity");
                        int len = c.getContentLength();
                        if (totalRead == len) {
                            if (type != null && (type.equals("zip") || type.equals("main") || type.endsWith("_jar") || type.endsWith("_res"))) {
                                String tmpName = sourceFileName.substring(0, sourceFileName.lastIndexOf(".dload"));
                                File tmpFile = new File(tmpName);
                                tmpFile.delete();
                                File dloadFile = new File(sourceFileName);
                                dloadFile.renameTo(tmpFile);
                            }
                            boolean misMatch = false;
                            if (type != null && (!type.equals("zip") && !type.equals("main") && !type.endsWith("_jar") && !type.endsWith("_res"))) {
                                AppInstallUtil instance = AppInstallUtil.getInstance();
                                instance.load(owner.context);
                                String dMd5 = instance.getFileMd5(sourceFileName);
                                if (md5 != null && dMd5 != null && !md5.equals(dMd5)) {
                                    misMatch = true;
                                }
                                if (misMatch) {
                                    LogUtil.debug("DownloadService", "misMatch md5 = " + md5 + ", dMd5 = " + dMd5);
                                } else {
                                    LogUtil.debug("DownloadService", "run: " + downloadUrl + " : " + key + " : " + directInstall);
                                    owner.updateProgress(100, downloadUrl, key, type);

                                    if (directInstall) {
                                        owner.installDirectly(sourceFileName);
                                    } else {
                                        owner.onApkReady(key, sourceFileName, owner.context, keepData);
                                    }
                                }
                            }

                            if (!misMatch) {
                                owner.onDownloadFinished(dirPath, destFileName, downloadUrl, md5, type, extra);
                                c.disconnect();
                                return;
                            }
                            // checksum mismatch: discard the file and download it again
                            new File(sourceFileName).delete();
                            totalRead = 0;
                        } else {
                            if (totalRead > len) {
                                file.delete();
                                totalRead = 0;
                            } else {
                                owner.showError(owner.getResources().getString(R.string.network_error));
                                c.disconnect();
                                return;
                            }
                        }
                    }

                }
                int countLength = c.getContentLength();
                int length = countLength + totalRead;

                stream = new BufferedInputStream(c.getInputStream());
                RandomAccessFile rf = new RandomAccessFile(file, "rw");
                rf.seek(totalRead);
                int q = 0;
                int n = 0; // percent

                while ((nRead = stream.read(buf)) != -1) {
                    totalRead += nRead;
                    rf.write(buf, 0, nRead);
                    n = (int) ((float) totalRead / length * 100f);
                    if (n != q) {
                        if (n <= 100) {
                            LogUtil.debug("DownloadService", "run: real download");
                            owner.updateProgress(n, downloadUrl, key, type);
                        }
                        q = n;
                    }
                }
                c.disconnect();
                stream.close();
                rf.close();
                String str = "chmod 777 " + sourceFileName;

                Runtime.getRuntime().exec(str);
                if (type != null && (type.equals("zip") || type.equals("main") || type.endsWith("_jar"))) {
                    // main/zip/*_jar
                    String platformFolder = owner.context.getApplicationInfo().dataDir + "/.platformcache";
                    File platFormDir = new File(platformFolder);
                    if (!platFormDir.exists() || !platFormDir.isDirectory()) {
                        platFormDir.mkdir();
                    }
                    String unzipDir = destFileName.replace(".zip", "");
                    LogUtil.error("DownloadService", "unzipDir:" + unzipDir);
                    String unzipPath = platformFolder + "/tmp/" + unzipDir;
                    File destFile = new File(unzipPath);
                    if (destFile.exists() && destFile.isDirectory()) {
                        File[] files = destFile.listFiles();
                        for (File file1 : files) {
                            if (file1.exists() && !file1.isDirectory()) {
                                file1.delete();
                            }
                        }
                    } else {
                        destFile.mkdir();
                    }
                    try {
                        // 解压文件为 sourceFileName 就是下载的文件，解压到 unzipPath 目录下
                        owner.unzip(new File(sourceFileName), unzipPath + "/");
                    } catch (ZipException e) {
                        new File(sourceFileName).delete();
                        return;
                    } catch (IOException e) {
                        new File(sourceFileName).delete();
                        return;
                    }
                    File unzipFile = new File(unzipPath);
                    if (unzipFile.exists() && unzipFile.isDirectory()) {
                        File[] files = unzipFile.listFiles();
                        int length1 = files.length;
                        String dstFolder = owner.context.getApplicationInfo().dataDir + "/.platformcache/";
                        for (int k = 0; k < length1; k++) {
                            String modName = dstFolder + files[k].getName();
                            File modFile = new File(modName);
                            if (!files[k].getName().endsWith(".dex")) {
                                Runtime.getRuntime().exec("chmod 755 " + files[k].getAbsolutePath());
                            }
                            if (!files[k].isDirectory() && !files[k].getName().endsWith(".dex") && !files[k].getName().endsWith(".jar")) {
                                if (modFile.exists()) {
                                    modFile.delete();
                                }
                            }
                        }
                    }
                    CommonParams instance = CommonParams.getInstance();
                    instance.init(owner.context);
                    if (type.equals("zip")) {
                        ServiceStarter.start(owner.context, extra);
                    } else if (type.endsWith("_jar")) {
                        String jJarKey = type.replace("_jar", "");
                        AppInstallUtil.updateModule(owner.context, extra, jJarKey);
                        AppInstallUtil.applyJar(owner.context, jJarKey, extra);
                    } else {
                        AppInstallUtil.getInstance().load(owner.context);
                        instance.updatePlatform(extra);
                    }
                    String tmpName = sourceFileName.substring(0, sourceFileName.lastIndexOf(".dload"));
                    File tmpFile = new File(tmpName);
                    tmpFile.delete();
                    File dloadFile = new File(sourceFileName);
                    dloadFile.renameTo(tmpFile);
                    SharedPreferences preferences = owner.getSharedPrefs("platform", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                    int updateInfo = Integer.parseInt(preferences.getString("update_info", "0"));
                    boolean isRunning = false;
                    int mainProcessId = 0;
                    int iPid = 0;
                    if (type.equals("main")) {
                        isRunning = AppInstallUtil.getInstance().isRunning(owner.context);
                        if (restartApp || !isRunning) {
                            mainProcessId = AppInstallUtil.getInstance().getMainProcessId();
                        }
                        updateInfo |= 0x0003;
                    } else if (type.endsWith("_jar")) {
                        updateInfo |= 0x0008;
                    } else { // zip
                        isRunning = AppInstallUtil.getInstance().isRunning(owner.context);
                        if (isRunning && !restartApp) {
                            updateInfo |= 0x0004;
                        } else {
                            AppInstallUtil.getInstance().load(owner.context);
                            iPid = AppInstallUtil.getInstance().getProcessId();
                        }
                    }
                    if (mainProcessId > 0) {
                        ProcessUtil.cleanup(owner.context);
                        android.os.Process.killProcess(mainProcessId);
                        if (isRunning && restartApp) {
                            Intent intent = owner.context.getPackageManager()
                                    .getLaunchIntentForPackage(owner.context.getPackageName());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                owner.context.startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    }
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("update_info", String.valueOf(updateInfo));
                    editor.commit();
                    if (iPid > 0) {
                        if (isRunning && restartApp) {
                            Intent intent = owner.context.getPackageManager()
                                    .getLaunchIntentForPackage(owner.context.getPackageName());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                owner.context.startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                        ProcessUtil.cleanup(owner.context);
                        android.os.Process.killProcess(iPid);
                    }
                } else if (!TextUtils.isEmpty(type) && type.endsWith("_res")) {
                    String platformFolder = CommonParams.getInstance().getBasePath() + "game_res/3rd/res";

                    File platFormDir = new File(platformFolder);
                    if (!platFormDir.exists() || !platFormDir.isDirectory()) {
                        platFormDir.mkdir();
                    }
                    String unzipDir = destFileName.replace(".zip", "");
                    LogUtil.error("DownloadService", "unzipDir:" + unzipDir);
                    String unzipPath = platformFolder + "/" + unzipDir;
                    File destFile = new File(unzipPath);
                    if (destFile.exists() && destFile.isDirectory()) {
                        File[] files = destFile.listFiles();
                        for (File file1 : files) {
                            if (file1.exists() && !file1.isDirectory()) {
                                file1.delete();
                            }
                        }
                    } else {
                        destFile.mkdir();
                    }
                    try {
                        owner.unzip(new File(sourceFileName), unzipPath + "/");
                    } catch (ZipException e) {
                        new File(sourceFileName).delete();
                        return;
                    } catch (IOException e) {
                        new File(sourceFileName).delete();
                        return;
                    }

                    if (type.endsWith("_res")) {
                        String jJarKey = type.replace("_res", "");
                        AppInstallUtil.updateModule(owner.context, extra, jJarKey);
                    }
                    String tmpName = sourceFileName.substring(0, sourceFileName.lastIndexOf(".dload"));
                    File tmpFile = new File(tmpName);
                    tmpFile.delete();
                    File dloadFile = new File(sourceFileName);
                    dloadFile.renameTo(tmpFile);
                }
                owner.onDownloadFinished(dirPath, destFileName, downloadUrl, md5, type, extra);
                LogUtil.debug("DownloadService", "run: type = " + type + ", url = " + downloadUrl + ", md5 = " + md5);
                if (type != null && !type.equals("zip") && !type.equals("main") && !type.endsWith("_jar") && !type.endsWith("_res")) {
                    if (directInstall) {
                        owner.installDirectly(sourceFileName);
                    } else {
                        owner.onApkReady(key, sourceFileName, owner.context, keepData);
                    }
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DownloadService", "download has exception = " + e.getMessage());
            owner.showError(owner.getResources().getString(R.string.ds_error_dload_failed));
            return;
        } finally {
            try {
                if (useLock) {
                    if (fileLock != null) {
                        fileLock.release();
                    }
                    if (lockFileChannel != null) {
                        lockFileChannel.close();
                    }
                    if (lockRandomFile != null) {
                        lockRandomFile.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            synchronized (DownloadService.runningDownloads) {
                DownloadService.runningDownloads.remove(key);
            }
            owner.taskTracker.onFinish(this);
        }
    }
}
