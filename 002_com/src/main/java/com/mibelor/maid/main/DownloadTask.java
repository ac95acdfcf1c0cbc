package com.mibelor.maid.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.mibelor.maid.R;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.util.ProcessKillHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipException;

class DownloadTask implements Runnable {

    final DownloadService service;
    final String dirPath;
    final String defaultPath;
    final String key;
    final String type;
    final String url;
    final String md5;
    final boolean flag;
    final String name;
    final boolean force;

    DownloadTask(DownloadService service, String dirPath, String defaultPath, String key, String type, String url, String md5, boolean flag, String name, boolean force) {
        this.service = service;
        this.dirPath = dirPath;
        this.defaultPath = defaultPath;
        this.key = key;
        this.type = type;
        this.url = url;
        this.md5 = md5;
        this.flag = flag;
        this.name = name;
        this.force = force;
    }

    @Override
    public void run() {
        service.scheduler.start(this);
        service.getPreferences("kxqp", 0).edit().putString("apkDownloadStatus", "downloading").commit();
        byte[] buf = new byte[1024];
        int numread;
        service.prepareDownload();
        try {
            File dirFile = new File(dirPath);
            dirFile.mkdirs();
            if (dirFile.isDirectory()) {
                try {
                    String cmd = "chmod 777 " + dirPath;
                    Runtime.getRuntime().exec(cmd);

                } catch (IOException exception) {
                    exception.printStackTrace();
                    service.showError(service.getResources().getString(R.string.ds_error_create_dir_failed));
                    return;
                }
                String folderPath = defaultPath;
                String saveFileName = key;
                if (type != null) {
                    if (type.equals("zip") || type.equals("main") || type.endsWith("_jar")) {
                        if (type.equals("zip")) {
                            folderPath = dirPath + File.separator + "vm.zip.dload";
                            saveFileName = "vm.zip";
                        } else if (type.equals("main")) {
                            folderPath = dirPath + File.separator + "main.zip.dload";
                            saveFileName = "main.zip";
                        } else if (type.endsWith("_jar")) {
                            saveFileName = type.replace("_jar", ".zip");
                            folderPath = dirPath + File.separator + saveFileName + ".dload";
                        }
                    }
                }
                File file = new File(folderPath);

                startDownload:
                {
                    URL fileUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) fileUrl
                            .openConnection();
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    int downloadedSize = 0;
                    if (file.exists()) {
                        downloadedSize = (int) file.length();
                        conn.setRequestProperty("Range", "bytes="
                                + downloadedSize + "-");
                        if (conn.getResponseCode() != 206) {
                            // 206表明服务器支持断点续传，否则就是服务器不支持
                            conn.disconnect();
                            conn = (HttpURLConnection) fileUrl.openConnection();
                            conn.setRequestProperty("Accept-Encoding", "identity");
                            int serverLength = conn.getContentLength();
                            if (downloadedSize == serverLength) {
                                if (type != null && (type.equals("zip") || type.equals("main") || type.endsWith("_jar"))) {
                                    String targetPath = folderPath.substring(0, folderPath.lastIndexOf(".dload"));
                                    File targetFile = new File(targetPath);
                                    targetFile.delete();
                                    File dloadFile = new File(folderPath);
                                    dloadFile.renameTo(new File(targetPath));
                                }
                                boolean misMatch = false;
                                if (type != null && !type.equals("zip") &&
                                        !type.equals("main") &&
                                        !type.endsWith("_jar") &&
                                        !type.endsWith("_res")) {
                                    String dMd5 = GameUtilBuild.getIntance().computeFileMd5(folderPath);
                                    if (md5 != null
                                            && dMd5 != null) {
                                        misMatch = !md5.equals(dMd5);
                                    }
                                    if (!misMatch) {
                                        Log.d("DownloadService_export", "run: " + url + " : " + key + " : " + flag);
                                        service.notifyProgress(100, url, key);
                                    } else {
                                        Log.d("DownloadService_export", "misMatch md5 = " + md5 + ", dMd5 = " + dMd5);
                                    }
                                }
                                if (!misMatch) {
                                    service.onDownloadComplete(dirPath, saveFileName, url, md5, type, name);
                                    conn.disconnect();
                                    break startDownload;
                                } else {
                                    file.delete();
                                }
                            } else if (downloadedSize > serverLength) {
                                file.delete();
                            } else {
                                service.showError(service.getResources().getString(R.string.network_error));
                                conn.disconnect();
                                break startDownload;
                            }

                            downloadedSize = 0;
                        }
                    }
                    int allSize = conn.getContentLength() + downloadedSize;
                    long currentSize = downloadedSize; // 下载的长度
                    int progress = 0;
                    BufferedInputStream bis = new BufferedInputStream(
                            conn.getInputStream());
                    RandomAccessFile raf = new RandomAccessFile(file, "rw");
                    raf.seek(currentSize);
                    while ((numread = bis.read(buf)) != -1) {
                        currentSize += numread;
                        raf.write(buf, 0, numread);
                        int curPro = (int) (((float) currentSize / allSize) * 100);
                        if (curPro != progress) {
                            progress = curPro;
                            if (progress <= 100) {
                                service.notifyProgress(progress, url, key);
                            }
                        }
                    }
                    conn.disconnect();
                    bis.close();
                    raf.close();

                    String cmd = "chmod 777 " + folderPath;
                    Runtime.getRuntime().exec(cmd);
                    if (type != null && (type.equals("zip") || type.equals("main") || type.endsWith("_jar"))) {//vm/main更新以及jar更新
                        String cacheDir = service.context.getApplicationInfo().dataDir + "/.platformcache";
                        File dirf = new File(cacheDir);
                        if (!dirf.exists() || !dirf.isDirectory()) {
                            dirf.mkdir();
                        }
                        String unzipDir = saveFileName.replace(".zip", "");
                        Log.v("DownloadService_export", "unzipDir:" + unzipDir);
                        String subUnzipDir = cacheDir + "/tmp/" + unzipDir;
                        File df = new File(subUnzipDir);
                        if (df.exists() && df.isDirectory()) {
                            File[] files = df.listFiles();
                            for (File f : files) {
                                if (f.exists() && !f.isDirectory()) {
                                    f.delete();
                                }
                            }
                        } else {
                            df.mkdir();
                        }
                        try {
                            service.unzip(new File(folderPath), subUnzipDir + "/");
                        } catch (ZipException zipException) {
                            File fl = new File(folderPath);
                            fl.delete();
                            return;
                        } catch (IOException ioException) {
                            File fl = new File(folderPath);
                            fl.delete();
                            return;
                        }
                        df = new File(subUnzipDir);
                        if (df.exists() && df.isDirectory()) {
                            File[] files = df.listFiles();
                            int length = files.length;
                            String crossCacheDir = service.context.getApplicationInfo().dataDir + "/.platformcache" + "/";
                            for (int i = 0; i < length; i++) {
                                String fName = files[i].getName();
                                File sourcesfile = new File(crossCacheDir + fName);
                                if (!files[i].getName().endsWith(".dex")) {
                                    cmd = "chmod 755 " + files[i].getAbsolutePath();
                                    Runtime.getRuntime().exec(cmd);
                                }
                                if (!files[i].isDirectory() && !files[i].getName().endsWith(".dex") &&
                                        !files[i].getName().endsWith(".jar") && sourcesfile.exists()) {
                                    sourcesfile.delete();
                                }
                            }
                        }
                        PluginInstaller plugin = PluginInstaller.getInstance();
                        if (type.equals("zip")) {
                            plugin.installZip(name);
                        } else if (type.endsWith("_jar")) {
                            plugin.installJar(name,type.replace("_jar", ""));
                        } else {
                            plugin.installOther(name);
                        }
                        String targetPath = folderPath.substring(0, folderPath.lastIndexOf(".dload"));
                        File targetFile = new File(targetPath);
                        targetFile.delete();
                        File dloadFile = new File(folderPath);
                        dloadFile.renameTo(new File(targetPath));
                        SharedPreferences shareP;
                        if (android.os.Build.VERSION.SDK_INT < 11)
                            shareP = service.getPreferences("platform", 0);
                        else// MODE_MULTI_PROCESS
                            shareP = service.getPreferences("platform", 0x0004);
                        int updateInfo = Integer.parseInt(shareP.getString("update_info", "0"));
                        int pkg = 0;
                        int rpid = 0;
                        boolean isTop = false;
                        if (type.equals("main")) {
                            isTop = GameUtilBuild.getIntance().isTop(service.context);
                            if (force || !isTop) {
                                pkg = GameUtilBuild.getIntance().mainRunningPid(service.context);
                            }
                            updateInfo = updateInfo | 0x0001 | 0x0002;
                        } else if (type.endsWith("_jar")) {
                            updateInfo = updateInfo | 0x0008;
                        } else {
                            isTop = GameUtilBuild.getIntance().isTop(service.context);
                            if (!isTop || force) {
                                rpid = GameUtilBuild.getIntance().remoteRunningPid(service.context);

                            } else {
                                updateInfo = updateInfo | 0x0004;
                            }
                        }
                        Log.d("DownloadService_export", "run: mpid = " + pkg + ", rpid = " + rpid +
                                ", force = " + force + ", type = " + type + ", isTop = " + isTop);
                        if (pkg > 0) {
                            try {
                                Thread.sleep(2000);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            ProcessKillHelper.beforeKill(service.context);
                            android.os.Process.killProcess(pkg);
                            try {
                                Thread.sleep(200);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            if (isTop && force) {
                                Intent intent = service.context.getPackageManager().getLaunchIntentForPackage(service.context.getPackageName());
                                intent.setFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                try {
                                    service.context.startActivity(intent);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        SharedPreferences.Editor editor = shareP.edit();
                        editor.putString("update_info", String.valueOf(updateInfo));
                        editor.commit();


                        if (rpid > 0) {
                            try {
                                Thread.sleep(2000);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            ProcessKillHelper.beforeKill(service.context);
                            android.os.Process.killProcess(rpid);
                            try {
                                Thread.sleep(200);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            if (isTop && force) {
                                Intent intent = service.context.getPackageManager().getLaunchIntentForPackage(service.context.getPackageName());
                                intent.setFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                try {
                                    service.context.startActivity(intent);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                    }
                    service.onDownloadComplete(dirPath, saveFileName, url, md5, type, name);
                }
            } else {
                service.showError(service.getResources().getString(R.string.ds_error_create_dir_failed));

            }
        } catch (Exception exception) {
            exception.printStackTrace();
            service.showError(service.getResources().getString(R.string.ds_error_dload_failed));

            Log.e("DownloadService_export", "run: has exception = " + exception.getMessage());
        } finally {
            synchronized (DownloadService.downloadingTasks) {
                DownloadService.downloadingTasks.remove(key);
            }
            service.scheduler.finish(this);
        }
    }
}
