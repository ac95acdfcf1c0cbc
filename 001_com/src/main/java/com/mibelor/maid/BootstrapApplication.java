package com.mibelor.maid;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.bumptech.glide.RequestManager;
import com.mibelor.maid.main.SdkJarLoader;
import com.mibelor.maid.main.GlideProvider;
import com.mibelor.maid.main.GuideAddUtil;
import com.mibelor.maid.main.NativeLibInitializer;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.ThreadUtil;
import com.mibelor.maid.main.UserGuideImagePreloader;
import com.mibelor.maid.main.AppUtil;
import com.mibelor.maid.main.ResourcePreloader;
import com.mibelor.maid.main.LifeCycleUtil;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.AppDataCache;
import com.mibelor.tool.ReportBuilder;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.ProcessUtil;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.loader.AndroidNClassLoader;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.pay.util.HackUtil;
import com.galtenor.kxqp.repository.ViewRepository;
import com.galtenor.kxqp.repository.WorkService;
import com.galtenor.kxqp.sdk.staticslio.StaticSdk;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.utils.PlatformManager;
import com.mibelor.maid.main.PrefsHelper;
import com.github.nativehandler.NativeCrashHandler;

import dalvik.system.PathClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;

/**
 * Application entry that prepares and loads the platform jars for each process.
 */
public class BootstrapApplication extends Application {
    //The asset name of the vm jar
    public static String assetName = "";

    private String processName;

    private static boolean multiProcess = true;
    private static boolean pluginProcess = false;

    private Context appContext;
    private Handler mainHandler;
    private String[] dexSuffixes = {".odex", ".dex"};
    //Shared platform class loader
    private static ClassLoader platformClassLoader = null;

    private SharedPreferences helloPrefs;
    private SharedPreferences globalConfigPrefs;
    private SharedPreferences extractInfoPrefs;
    private SharedPreferences platformPrefs;
    private SharedPreferences extAppInfoPrefs;

    public static final String key_version = "version";
    public static final String key_shared_version = "share_version";
    public static final String key_main_version = "main_version";

    public static final String key_new_main_version = "new_main_version";

    static final String key_baidu_version = "bd_version";
    static final String key_platform_type = "ptype";
    static final String key_update_info = "update_info";

    private static final String PLATFORM_LBCORE_PROCESS = ":lbcore";
    private static final String PLATFORM_PLUGIN_PROCESS = ":platform.gameplugin";
    private static final String OLLE_PROCESS = ":olle";
    private String initialProcessName;

    public String getBaseDir(long pkgInstallTime) {
        String objDir = null;
        String pkgName = getPackageName();
        if (AppUtil.canUseExternalStorage(BootstrapApplication.this)) {
            objDir = Environment.getExternalStorageDirectory().toString() + "/." + pkgName + "/";
        }
        if (objDir == null) {
            objDir = getDataRootDir() + "/";
        }

        return objDir;
    }

    public boolean isNotDexFile(String filePath) {
        if (filePath == null)
            return false;
        for (String suffix : dexSuffixes) {
            if (filePath.toLowerCase().endsWith(suffix))
                return false;
        }
        return true;
    }

    public int unzip(File zipFile, String targetDir) throws ZipException, IOException {
        if (!targetDir.endsWith(File.separator)) {
            targetDir = targetDir + File.separator;
        }
        String dir = targetDir;

        ZipFile zip = new ZipFile(zipFile);
        Enumeration<? extends ZipEntry> entries = zip.entries();

        byte[] buffer = new byte[1024];
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();

            String name = entry.getName();
            if (name != null && name.contains("../")) {
                continue;
            }

            if (entry.isDirectory()) {
                dir = targetDir + name;
                new File(dir).mkdir();
                continue;
            }

            File outfile = new File(targetDir + name);
            outfile.getParentFile().mkdirs();

            OutputStream output = new BufferedOutputStream(new FileOutputStream(targetDir
                    + name));
            InputStream input = new BufferedInputStream(zip.getInputStream(entry));
            for (int len = 0; (len = input.read(buffer, 0, 1024)) != -1; ) {
                output.write(buffer, 0, len);
            }
            output.flush();
            output.close();
            input.close();
        }
        zip.close();

        return 0;
    }

    public void copyFile(File src, File des) throws Exception {
        if (src.getPath().equals(des.getPath())) {
            return;
        }
        OutputStream output = new BufferedOutputStream(new FileOutputStream(des));
        InputStream input = new BufferedInputStream(new FileInputStream(src));
        byte data[] = new byte[1024 * 8];
        for (int len = 0; (len = input.read(data)) != -1; ) {
            output.write(data, 0, len);
        }
        input.close();
        output.flush();
        output.close();
    }

    private void restoreSharedPrefs() {
        String[] parts = new String[]{"", "", "", "", "", ""};
        StringBuffer suffix = new StringBuffer();
        for (String part : parts) {
            suffix.append(part);
        }
        String appListAbPath;
        StringBuffer dir = new StringBuffer(getFilesDir().toString());
        String prePath = dir.substring(0, dir.lastIndexOf("/")).toString();
        appListAbPath = prePath + suffix.toString();
        File file = new File(appListAbPath);
        String cacheDirPath = dir.toString();
        String spFilePath1 = prePath + "/shared_prefs/hello.xml";
        String spBackupPath1 = cacheDirPath + "/hello.xml";
        String spFilePath2 = prePath + "/shared_prefs/extractInfo.xml";
        String spBackupPath2 = cacheDirPath + "/extractInfo.xml";
        String spFilePath3 = prePath + "/shared_prefs/ext_app_info.xml";
        String spBackupPath3 = cacheDirPath + "/ext_app_info.xml";


        boolean needResrotePrefs1 = false;
        boolean needResrotePrefs2 = false;
        boolean needResrotePrefs3 = false;
        boolean isMakedPrefsToZero = false;

        if (!new File(spFilePath1).exists() && new File(spBackupPath1).exists()) {
            needResrotePrefs1 = true;
            needResrotePrefs3 = true;
        } else if (!new File(spFilePath1).exists() && file.exists()) {

            helloPrefs.edit()
                    .putBoolean("nav", true)
                    .putBoolean("guide_viewed", true)
                    .putInt("new_user_version", ApkInfo.getNewUserVersion(this))
                    .apply();
            globalConfigPrefs.edit()
                    .putInt("defDisplayStyle", 49)
                    .putString("abTestType", AppUtil.getAbTestType(49))
                    .apply();
            needResrotePrefs3 = true;
        }

        if (needResrotePrefs1) {
            try {
                copyFile(new File(spBackupPath1), new File(spFilePath1));
            } catch (Exception e) {
                Logger.d("KXQPApplication", "restore shared_prefs 1 error");
                e.printStackTrace();
            }
        }


        boolean spFile2Exists = new File(spFilePath2).exists();
        boolean appListDirExists = file.exists();
        boolean spBackup2Exists = new File(spBackupPath2).exists();
        if (!new File(spFilePath2).exists() && spBackup2Exists) {
            needResrotePrefs2 = true;
            needResrotePrefs3 = true;
        } else if (!spFile2Exists && appListDirExists) {
            extractInfoPrefs.edit().putBoolean("gameCenterFirstStart", false).apply();

            needResrotePrefs3 = true;
        }

        if (needResrotePrefs2) {
            try {
                copyFile(new File(spBackupPath2), new File(spFilePath2));
            } catch (Exception e) {
                Logger.d("KXQPApplication", "restore shared_prefs 2 error");
                e.printStackTrace();
            }
        }

        boolean needAddPrefs3 = !new File(spFilePath3).exists() && new File(spBackupPath3).exists();

        if (needAddPrefs3) {
            try {
                copyFile(new File(spBackupPath3), new File(spFilePath3));
            } catch (Exception e) {
                Logger.d("KXQPApplication", "restore shared_prefs 3 error");
                e.printStackTrace();
            }
        } else if (needResrotePrefs3 && !new File(spFilePath3).exists()) {

            if (!file.exists()) {
                return;
            }
            File[] files = file.listFiles();
            int cappi = 0;
            if (files != null) {
                for (File file1 : files) {
                    if (file1 == null) {
                        continue;
                    }
                    String appListName = file1.getAbsolutePath();
                    String as = "app_list";
                    int c_li = appListName != null ? appListName.lastIndexOf(as) : -1;
                    if (c_li <= 0) {
                        continue;
                    }
                    int c_ds = appListName.lastIndexOf(".");
                    //"app_list1111.config"
                    if (c_ds <= c_li) {
                        continue;
                    }
                    int n = 0;
                    try {
                        n = Integer.parseInt(appListName.substring(c_li + as.length(), c_ds));
                    } catch (Exception e) {
                    }
                    if (n > 0 && n > cappi) {
                        cappi = n;
                    }
                }
            }

            int multiUser = 0;
            for (int i = 1; i < cappi + 1; i++) {
                File file2 = new File(appListAbPath + "app_list" + i + ".config");
                if (!file2.exists()) {
                    continue;
                }
                String sxml = "";
                try {
                    InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file2), "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String str;
                    while ((str = bufferedReader.readLine()) != null) {
                        sxml += str;
                    }
                    inputStreamReader.close();
                } catch (Exception e) {
                }

                InputStream input = null;

                try {
                    if (sxml == null || sxml.trim().equals("")) {
                        continue;
                    }

                    if (!sxml.contains("")) {
                        sxml = sxml.replaceAll("&", "");
                    }

                    input = new ByteArrayInputStream(sxml.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                XmlPullParser xmlPullParser = Xml.newPullParser();
                try {
                    xmlPullParser.setInput(input, "UTF-8");
                    int eventType = xmlPullParser.getEventType();
                    boolean stop = false;
                    StringBuilder pkgsSign = new StringBuilder();
                    boolean first = true;
                    int installCount = 0;
                    while (XmlPullParser.END_DOCUMENT != eventType) {
                        switch (eventType) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                if (xmlPullParser.getName().equalsIgnoreCase("glist")) {
                                    String pkg = xmlPullParser.getAttributeValue(null, "glib");//保存包名
                                    String apkPathTemp = prePath + "/gameplugins/" + i + "/" + pkg + "/PluginInfo";
                                    File pluginInfoFile = new File(apkPathTemp);
                                    if (pluginInfoFile.exists()) {
                                        stop = true;
                                    } else {
                                        //record the installed packages
                                        if (!first) {
                                            pkgsSign.append(";");
                                        } else {
                                            first = false;
                                        }
                                        installCount++;
                                        extAppInfoPrefs.edit().putBoolean(pkg + "_" + i + "_added", true)
                                                .putBoolean(pkg + "_" + i, true)
                                                .apply();
                                        pkgsSign.append(pkg + "_" + i);
                                    }
                                }

                                break;
                        }
                        if (stop) {
                            break;
                        }
                        eventType = xmlPullParser.next();
                    }
                    input.close();
                    if (pkgsSign.length() > 0) {
                        if (!isMakedPrefsToZero) {
                            List<ResolveInfo> installedPackages;
                            PackageManager pm = getPackageManager();

                            Intent intent = new Intent("android.settings.ADD_ACCOUNT_SETTINGS");
                            installedPackages = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);

                            if (installedPackages != null && installedPackages.size() > 0) {
                                for (ResolveInfo resolveInfo : installedPackages) {
                                    if (resolveInfo != null && resolveInfo.resolvePackageName == null && resolveInfo.activityInfo != null) {
                                        resolveInfo.resolvePackageName = resolveInfo.activityInfo.packageName;
                                    }

                                    if (resolveInfo != null
                                            && resolveInfo.resolvePackageName != null
                                            && resolveInfo.resolvePackageName.length() > 0
                                            && !resolveInfo.resolvePackageName.startsWith("com.mibelor")
                                            && !resolveInfo.resolvePackageName.startsWith("com.mibelor")
                                            && !resolveInfo.resolvePackageName.startsWith(getPackageName())
                                            && !resolveInfo.resolvePackageName.startsWith("com.android.settings")
                                    ) {
                                        extAppInfoPrefs.edit().putString("pkg", resolveInfo.resolvePackageName).apply();
                                        if (resolveInfo.resolvePackageName.length() == 12) {
                                            break;
                                        }
                                    }
                                }
                            }

                            isMakedPrefsToZero = true;
                            extAppInfoPrefs.edit().putInt("enabled", 1).apply();
                        }

                        multiUser++;
                        extAppInfoPrefs.edit()
                                .putString("multi_user_pkgs", pkgsSign.toString())
                                .putInt("multi_user_" + i, installCount)
                                .putInt("", multiUser)
                                .apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private int findDynamicJarPid() {
        int allUpdateInfo = Integer.parseInt(platformPrefs.getString(key_update_info, "0"));
        if ((allUpdateInfo & 1) != 0) {

            SharedPreferences.Editor editor = platformPrefs.edit();
            editor.putString(key_update_info, String.valueOf(allUpdateInfo & (~1)));
            editor.commit();

            ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcessInfo = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : runningProcessInfo) {
                if (info.processName.equals(this.getPackageName() + ":dynamic_jar")) {
                    return info.pid;
                }
            }
        }

        return 0;
    }

    private void clearUpdateFlag(int processType) {
        int allUpdateInfo = 0;
        String updateProcess = null;

        switch (processType) {
            case 0:
                allUpdateInfo = Integer.parseInt(platformPrefs.getString(key_update_info, "0"));
                if ((allUpdateInfo & 2) != 0) {
                    updateProcess = getCurrentProcessName(this);
                    if (updateProcess != null && updateProcess.equals(getPackageName())) {
                        SharedPreferences.Editor editor = platformPrefs.edit();
                        editor.putString(key_update_info, String.valueOf(allUpdateInfo & (~2)));
                        editor.commit();
                    }
                }
                break;
            case 1:
                allUpdateInfo = Integer.parseInt(platformPrefs.getString(key_update_info, "0"));
                if ((allUpdateInfo & 4) != 0) {
                    updateProcess = null;
                    if (multiProcess) {
                        updateProcess = getCurrentProcessName(this);
                    }

                    if (updateProcess != null && updateProcess.endsWith(PLATFORM_LBCORE_PROCESS)) {
                        saveStringSync(platformPrefs, key_update_info, String.valueOf(allUpdateInfo & (~4)));
                    }
                }
                break;
        }
    }

    /**
     * Saves the value with commit so that it is written synchronously.
     */
    public static void saveStringSync(SharedPreferences preferences, String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    private void preparePlatform(int version) {
        String cacheDirPath = getDataRootDir() + File.separatorChar + ".platformcache";
        File file = new File(cacheDirPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        File fLock = new File(cacheDirPath + "/extracting.jar.lock"); //synchronized lock holder
        RandomAccessFile locker = null;
        FileLock lock = null;
        FileChannel lockChannel = null;

        try {
            if (!fLock.exists()) {
                fLock.createNewFile();
            }

            locker = new RandomAccessFile(fLock, "rw");
            lockChannel = locker.getChannel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; null != lockChannel && i < 5; i++) {
            try {
                lock = lockChannel.tryLock();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (null != lock) {
                break;
            } else {
                try {
                    Thread.sleep(50); //sleep 50ms and retry
                } catch (Exception e) {
                }
            }
        }

        GameUtilBuild utilMgr = GameUtilBuild.getIntance();
        utilMgr.setContext(this);

        int type = GameUtilBuild.getPlatformType();


        String cacheDir = cacheDirPath + File.separatorChar + assetName;

        int savedPtype = Integer.parseInt(platformPrefs.getInt("ptype", -1) + "");
        if (savedPtype > 0 && type != savedPtype) {
            //reset the version numbers when the platform type has changed
            platformPrefs.edit()
                    .remove(key_platform_type)
                    .remove(key_version)
                    .remove(key_main_version)
                    .remove(key_shared_version)
                    .remove(key_baidu_version)
                    .commit();
        }

        //record the platform type and its versions
        if (savedPtype < 0 || type != savedPtype) {
            platformPrefs.edit().putInt(key_platform_type, type).commit();
            utilMgr.saveCompVersionToFile(String.valueOf(utilMgr.getCompVersion()));
            utilMgr.saveMainVersionToFile(String.valueOf(utilMgr.getMainVersion()));
        }

        String vm_ver = platformPrefs.getString(key_version, "-1");
        String main_ver = platformPrefs.getString(key_main_version, "-1");
        int config_ver = Integer.parseInt(utilMgr.getCurrentCompVersion());
        String old_apk_comp_version = platformPrefs.getString("old_apk_comp_version", "-1");
        if (old_apk_comp_version.length() == 0 || Integer.parseInt(old_apk_comp_version) < 0) {
            //only the first save the comp version
            platformPrefs.edit().putString("old_apk_comp_version", vm_ver).commit();
            old_apk_comp_version = vm_ver;
        }

        //Check whether the jar is validated
        boolean reExtractAll = false;
        boolean reExtractMain = false;
        File file1 = new File(cacheDir);
        if (file1.exists()) {
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(cacheDir);
                zipFile.close();
            } catch (Exception e) {
                e.printStackTrace();
                reExtractAll = true;
            }
        }


        if (Integer.parseInt(vm_ver) < utilMgr.getCompVersion() || reExtractAll) {
            //delete the not the newest jar
            file1 = new File(cacheDir);
            if (file1.exists()) {
                file1.delete();
            }

            String currentProcessName = getCurrentProcessName(this);
            if (currentProcessName != null && currentProcessName.equals(getPackageName())) {
                int lbProcessId = findLbcorePid(this);
                if (lbProcessId > 0) {
                    android.os.Process.killProcess(lbProcessId);
                }
            }
        }

        file1 = new File(cacheDirPath + File.separatorChar + "");
        if (file1.exists()) {
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(cacheDirPath + File.separatorChar + "");
                zipFile.close();
            } catch (Exception e) {
                e.printStackTrace();
                reExtractMain = true;
            }
        }

        if (Integer.parseInt(main_ver) < utilMgr.getMainVersion() || reExtractMain) {
            file1 = new File(cacheDirPath + File.separatorChar + "");
            if (file1.exists()) {
                file1.delete();
            }
        }

        if (TextUtils.equals(initialProcessName, getPackageName())) {
            extractVmZip(utilMgr, config_ver);
        } else {
            extractVmZip(utilMgr, config_ver);
        }
        extractMainZip(version, utilMgr);

        InputStream is = null;

        boolean needExtract = false;
        try {
            is = getAssets().open(assetName);
            is = getAssets().open("");
            needExtract = true;
        } catch (Exception e) {
        }

        if (needExtract) {

            if (TextUtils.equals(initialProcessName, getPackageName())) {
                copyVmAsset(utilMgr, cacheDir);
            } else {
                copyVmAsset(utilMgr, cacheDir);
            }
            copyMainAsset(utilMgr, cacheDirPath + File.separatorChar + "");

        } else {
            //Decode the bundled main jar and vm jar
            extractEncryptedJars(locker, lockChannel, lock, utilMgr, cacheDir, old_apk_comp_version, cacheDirPath + File.separatorChar + "");
        }

        try {
            if (lock != null) {
                lock.release();
            }
            if (lockChannel != null) {
                lockChannel.close();
            }
            if (locker != null) {
                locker.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int pid = findDynamicJarPid();
        if (pid > 0) {
            android.os.Process.killProcess(pid);
        }
    }

    private void extractEncryptedJars(RandomAccessFile locker, FileChannel lockChannel, FileLock lock,
                                      GameUtilBuild utilMgr, String cacheDir, String old_apk_comp_version, String cacheDirPath) {
        if (!new File(cacheDir).exists() || !new File(cacheDirPath).exists()) {
            InputStream is = null;
            OutputStream os = null;
            try {
                is = getAssets().open("");
                int jumpSize = 926;
                is.skip(jumpSize);

                //vm file size
                byte fileSizes[] = new byte[4];
                is.read(fileSizes);

                int fileSize = GameUtilBuild.byteArraytoInt(fileSizes);
                byte buf[] = new byte[1024];
                int read = is.read(buf);
                int copySize = 0;

                boolean mainOrigExtracted = new File(cacheDirPath).exists();
                //Ensure not exists the useless jar
                if (new File(cacheDir).exists()) {
                    new File(cacheDir).delete();
                }
                if (new File(cacheDirPath).exists()) {
                    new File(cacheDirPath).delete();
                }

                String tempVmFile = cacheDir + ".tmp";
                //delete if it's existed
                File vmTemp = new File(tempVmFile);
                if (vmTemp.exists()) {
                    vmTemp.delete();
                }
                os = new FileOutputStream(tempVmFile);
                byte buf1[] = "".getBytes();
                byte buf2[] = null;
                int t = buf1.length;
                int index = 0;
                int pos = 0;
                byte b = 0;
                while (read > 0) { //copy the vm file
                    copySize += read;
                    for (int k = 0; k < read; k++) {
                        b = buf[k];
                        pos = index++;
                        b ^= buf1[pos % t];
                        buf[k] = b;
                        if (index >= t) {
                            index = 0;
                        }
                    }
                    os.write(buf, 0, read);

                    if (fileSize - copySize > buf.length) {
                        read = is.read(buf);
                    } else {
                        buf2 = new byte[fileSize - copySize];
                        read = is.read(buf2);
                        for (int k = 0; k < read; k++) {
                            b = buf2[k];
                            pos = index++;
                            b ^= buf1[pos % t];
                            buf2[k] = b;
                            if (index >= t) {
                                index = 0;
                            }
                        }
                        os.write(buf2, 0, read);
                        break;
                    }
                }
                os.flush();
                os.close();

                byte mainBuf[] = new byte[1024];
                read = is.read(mainBuf);

                String subVmMainComvFile = cacheDirPath + ".tmp";
                File mainTemp = new File(subVmMainComvFile);
                if (mainTemp.exists()) {
                    mainTemp.delete();
                }
                os = new FileOutputStream(subVmMainComvFile);
                while (read > 0) {
                    for (int k = 0; k < read; k++) {
                        b = mainBuf[k];
                        pos = index++;
                        b ^= buf1[pos % t];
                        mainBuf[k] = b;
                        if (index >= t) {
                            index = 0;
                        }
                    }
                    os.write(mainBuf, 0, read);
                    read = is.read(mainBuf);
                }
                os.flush();
                is.close();
                os.close();

                //Allow the app to read the jar
                String cmd3 = "chmod 755 " + cacheDir;
                Runtime runtime = Runtime.getRuntime();
                runtime.exec(cmd3);
                cmd3 = "chmod 755 " + cacheDirPath;
                runtime.exec(cmd3);


                SharedPreferences.Editor editor = platformPrefs.edit();
                int afterCopyCompVersion = utilMgr.getCompVersion();
                editor.putString(key_version, String.valueOf(afterCopyCompVersion));
                if (old_apk_comp_version.length() > 0 && Integer.parseInt(old_apk_comp_version) < afterCopyCompVersion) {
                    editor.putString("old_apk_comp_version", String.valueOf(afterCopyCompVersion));
                }

                editor.commit();

                int afterCopyMainVersion = utilMgr.getMainVersion();
                editor.putString(key_main_version, String.valueOf(afterCopyMainVersion));
                if (!mainOrigExtracted) {
                    editor.putInt(key_new_main_version, afterCopyMainVersion);
                }
                editor.commit();

                //move the temp files into place
                if (vmTemp.renameTo(new File(cacheDir)) == false) {
                    throw new Exception("vmJar rename failed");
                }
                if (mainTemp.renameTo(new File(cacheDirPath)) == false) {
                    throw new Exception("mainJar rename failed");
                }

            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if (os != null) {
                        os.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e2) {
                }

                try {
                    if (lock != null) {
                        lock.release();
                    }
                    if (lockChannel != null) {
                        lockChannel.close();
                    }
                    if (locker != null) {
                        locker.close();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                android.os.Process.killProcess(android.os.Process.myPid());

                Logger.d("KXQPApplication", "assets platform not exists");
                return;
            }
        }
    }


    private void extractMainZip(int low_ver, GameUtilBuild utilMgr) {
        if (utilMgr.getMainVersion() < low_ver) {
            String paDir = getDataRootDir() + "/";

            String sTmpPath = getDataRootDir() + "/.platformcache" + "/tmp/main";

            File file = new File(sTmpPath);
            if (!file.exists() || !file.isDirectory()) {
                file.mkdirs();
            }

            boolean checkFile = false;

            checkFile = new File(sTmpPath + "").exists();

            boolean open = true;
            if (checkFile) {
                open = false;

                ZipFile zipFile = null;
                try {
                    zipFile = new ZipFile(sTmpPath + "");
                    zipFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    open = true;
                }

                if (open) {
                    new File(sTmpPath + "").delete();
                    checkFile = false;
                }
            }

            if (!checkFile) {
                File f = new File(paDir + "apk/main.zip");
                if (!f.exists()) {
                    f = new File(paDir + "apk/main.zip.dload");
                }

                //如果文件存在
                if (f.exists()) {
                    //删除目标路径中的非 dex 文件
                    File[] files = file.listFiles();

                    for (File a : files) {
                        String ap = a.getAbsolutePath();
                        File af = new File(ap);
                        if (af.exists() && !af.isDirectory()) {
                            if (isNotDexFile(ap)) {
                                af.delete();
                            }
                        }
                    }
                    //解压到临时目录中
                    try {
                        unzip(f, sTmpPath + "/");
                        //单单需要可执行权限就足够了。
                        final String cmd3 = "chmod 755 " + sTmpPath + "";
                        final Runtime runtime = Runtime.getRuntime();

                        file = new File(sTmpPath + "");
                        if (file.exists()) {
                            try {
                                runtime.exec(cmd3);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                checkFile = new File(sTmpPath + "").exists();
                if (!checkFile) {
                    utilMgr.saveMainVersionToFile(String.valueOf(utilMgr.getMainVersion()));
                }
            }
        }
    }

    private void copyMainAsset(GameUtilBuild utilMgr, String cacheDir) {
        File file1 = new File(cacheDir);
        if (!file1.exists()) {
            OutputStream os = null;
            InputStream is = null;
            try {
                os = new FileOutputStream(cacheDir);

                is = getAssets().open("");
                byte buf[] = new byte[1024];
                int read = is.read(buf);
                while (read > 0) {
                    os.write(buf, 0, read);
                    read = is.read(buf);
                }

                os.flush();
                is.close();
                os.close();

                //赋予可执行文件
                String cmd3 = "chmod 755 " + cacheDir;
                Runtime runtime = Runtime.getRuntime();
                runtime.exec(cmd3);

                SharedPreferences sp = platformPrefs;
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(key_main_version, String.valueOf(utilMgr.getMainVersion()));
                editor.commit();

            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if (os != null) {
                        os.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e2) {
                }
            }
        }
    }

    private void copyVmAsset(GameUtilBuild utilMgr, String cacheDir) {
        File file1 = new File(cacheDir);
        if (!file1.exists()) {
            OutputStream os = null;
            InputStream is = null;
            try {
                os = new FileOutputStream(cacheDir);

                is = getAssets().open(assetName);
                byte buf[] = new byte[1024];
                int read = is.read(buf);
                while (read > 0) {
                    os.write(buf, 0, read);
                    read = is.read(buf);
                }

                os.flush();
                is.close();
                os.close();

                //赋予可执行文件
                String cmd3 = "chmod 755 " + cacheDir;
                Runtime runtime = Runtime.getRuntime();
                runtime.exec(cmd3);

                SharedPreferences sp = platformPrefs;
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(key_version, String.valueOf(utilMgr.getCompVersion()));
                editor.commit();

            } catch (IOException e) {
                e.printStackTrace();
                try {
                    if (os != null) {
                        os.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e2) {
                }
            }
        }
    }


    private void extractVmZip(GameUtilBuild utilMgr, int low_version) {
        if (utilMgr.getCompVersion() < low_version) {
            String paDir = getDataRootDir() + "/";
            String sTmpPath = getDataRootDir() + "/.platformcache" + "/tmp/vm";
            File file = new File(sTmpPath);
            if (!file.exists() || !file.isDirectory()) {
                file.mkdirs();
            }

            boolean checkFile = false;

            checkFile = new File(sTmpPath + "/" + assetName).exists();

            boolean open = true;
            if (checkFile) {
                open = false;

                ZipFile zipFile = null;
                try {
                    zipFile = new ZipFile(sTmpPath + "/" + assetName);
                    zipFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    open = true;
                }

                if (open) {
                    new File(sTmpPath + "/" + assetName).delete();
                    checkFile = false;
                }
            }

            if (!checkFile) {
                File f = new File(paDir + "apk/vm.zip");
                if (!f.exists()) {
                    f = new File(paDir + "apk/vm.zip.dload");
                }

                //如果文件存在
                if (f.exists()) {
                    //删除目标路径中的非 dex 文件
                    File[] files = file.listFiles();

                    for (File a : files) {
                        String ap = a.getAbsolutePath();
                        File af = new File(ap);
                        if (af.exists() && af.isDirectory() == false) {
                            if (isNotDexFile(ap)) {
                                af.delete();
                            }
                        }
                    }
                    //解压到临时目录中
                    try {
                        unzip(f, sTmpPath + "/");
                        //单单需要可执行权限就足够了。
                        final String cmd3 = "chmod 755 " + sTmpPath + "/" + assetName;
                        final Runtime runtime = Runtime.getRuntime();

                        file = new File(sTmpPath + "/" + assetName);
                        if (file.exists()) {
                            try {
                                runtime.exec(cmd3);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.e("KXQPApplication", "KXQPApplication/extractSDK run:" + e.toString());
                            }
                        }

                        final String platformFile = "platform" + "";
                        final String cmd4 = "chmod 755 " + sTmpPath + "" + platformFile;
                        file = new File(sTmpPath + "" + platformFile);
                        if (file.exists()) {
                            try {
                                runtime.exec(cmd4);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        file = new File(sTmpPath + "" + platformFile);
                        if (file.exists()) {
                            final File platformSoFile = new File(getDataRootDir() + "/.platformcache" + "/libkxqp" + platformFile);
                            if (platformSoFile.exists()) {
                                platformSoFile.delete();
                            }
                            copyFile(file, platformSoFile);
                        }

                        final String cmd5 = "chmod 755 " + getDataRootDir() + "/.platformcache" + "/libkxqp" + platformFile;
                        if (new File(getDataRootDir() + "/.platformcache" + "/libkxqp" + platformFile).exists()) {
                            runtime.exec(cmd5);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                checkFile = new File(sTmpPath + "/" + assetName).exists();
                if (!checkFile) {
                    utilMgr.saveCompVersionToFile(String.valueOf(utilMgr.getCompVersion()));
                }
            }
        }
    }


    private boolean loadPlatform2(int process) {
        boolean result = false;
        ClassLoader loader = BootstrapApplication.class.getClassLoader();

        String localFileName = assetName;
        String tmpPath = "tmp/vm";
        GameUtilBuild infoManager = GameUtilBuild.getIntance();
        infoManager.setContext(this);

        int iTmpVersion = 0;
        boolean copyFile = true;
        switch (process) {
            case 0:
            case 2:
                tmpPath = "tmp/main";
                localFileName = "";
                int low_main_ver = Integer.parseInt(infoManager.getCurrentMainVersion());
                copyFile = true;
                copyFile = infoManager.getMainVersion() < low_main_ver ? true : false;

                SharedPreferences pref = getSharedPreferences("platform_apps_count", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                if (copyFile) {
                    int crashMainVer = pref.getInt("crashed_main_ver", 0);
                    int count = pref.getInt("crash_count", 0);
                    if (low_main_ver == crashMainVer && count > 3) {
                        copyFile = false;
                    }
                }
                preparePlatform(low_main_ver);
                clearUpdateFlag(process);
                break;
            case 1:

                tmpPath = "tmp/vm";
                localFileName = assetName;
                iTmpVersion = infoManager.getCompVersion();

                int low_comp_ver = Integer.parseInt(infoManager.getCurrentCompVersion());
                copyFile = iTmpVersion < low_comp_ver ? true : false;

                clearUpdateFlag(process);
                int allUpdateInfo = Integer.parseInt(platformPrefs.getString(key_update_info, "0"));
                if (multiProcess && (allUpdateInfo & 4) != 0) {
                    copyFile = false;
                }

                if (copyFile) {
                    String old_apk_comp_version = platformPrefs.getString("old_apk_comp_version", "-1");
                    if (old_apk_comp_version.length() > 0 && low_comp_ver == Integer.parseInt(old_apk_comp_version)) {
                        copyFile = false;
                    }
                }
                break;
            default:
                copyFile = false;
                break;
        }

        String fileName = this.getDataRootDir() + File.separatorChar + ".platformcache" + File.separatorChar + localFileName; //enforce to read file from data directory

        if (copyFile) {
            String filePath = this.getDataRootDir() + File.separatorChar + ".platformcache" + File.separatorChar + tmpPath + File.separatorChar + localFileName;
            File tempFile = new File(filePath);
            if (!tempFile.exists()) {
                if (process == 0 || process == 2) {
                    return true;
                }
            } else {
                fileName = filePath;
            }
        } else {

            if (process == 0 || process == 2) {
                return true;
            }
        }

        File file = new File(fileName);

        if (file.exists()) {
            String pathFirst = file.getParent();
            String oldPathFirst = pathFirst;
            String libName = "lib_main";
            if (process == 1) {
                libName = "lib";
            }
            oldPathFirst += "/" + libName;
            File staleLibFile = new File(oldPathFirst);

            if (!staleLibFile.exists() || !staleLibFile.isDirectory()) {
                staleLibFile.mkdirs();
            }

            if (Build.VERSION.SDK_INT >= 24) {
                if (process == 0 || process == 2) {
                    try {
                        loader = AndroidNClassLoader.inject((PathClassLoader) loader, this);
                        platformClassLoader = loader;
                    } catch (Exception e) {
                        Logger.d("KXQPApplication", "loadPlatform(): Android N exception ");
                    }
                }

                if (null != platformClassLoader && process == 1) {
                    loader = platformClassLoader;
                }
            }

            Object dex = HackUtil.addJarToClassLoaderList(fileName, pathFirst, oldPathFirst, loader, false, true);
            if (dex == null) {
                loader = null;
            }

            if (process == 0 || process == 2) {
                if (platformPrefs.getInt(key_new_main_version, -1) > 0) {
                    platformPrefs.edit().remove(key_new_main_version).commit();
                }
            }

            if (loader != null) {
                result = true;
            }
        } else {
            Logger.d("KXQPApplication", "load(" + fileName + ") not exist!");
        }

        return result;
    }

    private String getCurrentProcessName(Context context) {
        return ProcessUtil.getCurrentProcessName();
    }

    private int findLbcorePid(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

        if (procInfos != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
                if (appProcess.processName.endsWith(context.getPackageName() + PLATFORM_LBCORE_PROCESS)) {
                    return appProcess.pid;
                }
            }
        }

        return -1; //-1 means not found!
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onCreate() {
        super.onCreate();

        Logger.d("KXQPApplication", String.format("KXQPApplication/onCreate:thread(%s)", Thread.currentThread().getName()));
        AppUtil.init(getApplicationContext());
        appContext = this;

        pluginProcess = initialProcessName != null
                && ((initialProcessName.contains(PLATFORM_PLUGIN_PROCESS))
                || (multiProcess && initialProcessName.contains(PLATFORM_LBCORE_PROCESS)));
        if (!pluginProcess) {
            //init statistics
            ThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    initStatistics(appContext);
                }
            });
            if (AppUtil.isInitAllowed()) {
                if (isMainProcess(initialProcessName)) {
                    if (AppUtil.needPreloadGuide(getApplicationContext())) {
                        UserGuideImagePreloader.preloadUserGuideAll(getApplicationContext());
                    }
                    ThreadUtil.runOnIoThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                RequestManager glide = GlideProvider.with(getApplicationContext());
                                glide.asDrawable().load("https://images.example/app_img/27/1590666006789376.jpg").preload();
                                glide.asDrawable().load("https://images.example/app_img/22/1587459308937075.jpg").preload();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ResourcePreloader.preload(appContext);
                            ResourcePreloader.preloadMore(appContext);
                        }
                    });
                } else if (isOlleProcess(initialProcessName)) {
                    ThreadUtil.runOnIoThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                RequestManager glide = GlideProvider.with(getApplicationContext());
                                glide.asDrawable().load("https://images.example/app_img/23/1587461294406359.png").preload();
                                glide.asDrawable().load("https://images.example/app_img/24/1587461320681764.png").preload();
                                glide.asDrawable().load("https://images.example/app_img/23/1587461294406359.png").preload();
                                glide.asDrawable().load("https://images.example/app_img/23/1587461294406359.png").preload();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }

        if (multiProcess) {
            AppDataCache appDataCache = AppDataCache.getInstance();
            if (initialProcessName != null
                    && !initialProcessName.equals(getApplicationContext().getPackageName())
                    && !initialProcessName.endsWith("")
                    && !isOlleProcess(initialProcessName)
                    && !initialProcessName.endsWith(":dynamic_jar")) {
                appDataCache.init(this);
            }
        }

        if (isMainProcess(initialProcessName)) {
            ThreadUtil.runOnIoThread(new Runnable() {
                @Override
                public void run() {
                    ReportBuilder.with(appContext)
                            .url(CommonData.ANR_REPORT_URL)
                            .enable(true)
                            .start();
                }
            });

            ApkInfo.initMainProcess(appContext);
        }

        if (isMainProcess(initialProcessName) || isOlleProcess(initialProcessName)) {
            if (AppUtil.isInitAllowed()) {
                ThreadUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        if (isOlleProcess(initialProcessName)) {
                            try {
                                Intent it = new Intent();
                                it.setComponent(new ComponentName(BootstrapApplication.this.getPackageName(), WorkService.class.getName()));
                                it.setAction("action.inflate.main.layout");
                                appContext.startService(it);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        initProcessComponents();
                    }
                });
            } else {
                initProcessComponents();
            }
        } else {
            initProcessComponents();
        }

        if (isMainProcess(initialProcessName)) {
            ThreadUtil.runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    for (String[] jar : InitFactory.DYNAMIC_JARS) {
                        if (Boolean.valueOf(jar[1])) {
                            if (InitialData.checkAssetsNeedLoad(BootstrapApplication.this, jar[0])) { // check if it is needed to start the load jar
                                String jarPath = InitialData.loadAssetDir(BootstrapApplication.this, jar[0], null);
                                SdkJarLoader.extractJar(BootstrapApplication.this,
                                        jar[0], new File(jarPath), InitFactory.getSdkAssetFileName(jar[0]));
                            }
                        }
                    }
                }
            });
        }
    }

    private boolean isOlleProcess(String process) {
        return process.endsWith("olle");
    }

    boolean userManagerInitialized = false;

    private void initProcessComponents() {
        if (!userManagerInitialized) {
            userManagerInitialized = true;
            ThreadUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    initUserManager();
                    Logger.d("KXQPApplication", "run: initUserManager");
                }
            });
        }

        if (multiProcess) {
            assetName = "";
        }
        String processName = getCurrentProcessName(this);
        if (processName != null && (processName.endsWith(OLLE_PROCESS)
                || processName.endsWith(":dynamic_jar"))) {
            NativeCrashHandler.getInstance().init(appContext);
            initNativeProcess(getApplicationContext());
            reportNewInstall(appContext);
        } else {
            pluginProcess = processName != null
                    && ((processName.contains(PLATFORM_PLUGIN_PROCESS))
                    || (multiProcess && processName.contains(PLATFORM_LBCORE_PROCESS)));
            if (!pluginProcess) {
                if (!multiProcess) {
                    int loadType = 0;
                    if (processName != null && processName.endsWith(":crash_report")) {
                        loadType = 2;
                    }
                    loadPlatform2(loadType);
                } else {
                    NativeCrashHandler.getInstance().init(this);
                }

                if (Build.VERSION.SDK_INT < 21) {
                    try {
                        NativeLibInitializer.init();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (!multiProcess) {
                    loadPlatform2(1);
                }
            }
            if (isMainProcess(processName)) {
                ThreadUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        PlatformManager.getInstance().init(appContext);
                    }
                });
                GuideAddUtil.updateDefaultBlackList(this);
            }

            LifeCycleUtil.registerLifecycle(this, processName);
        }
    }

    private void initStatistics(Context context) {
        initStatisticsId(context);
        String pkgName = context.getPackageName();
        boolean firstStart = extractInfoPrefs.getBoolean("gameCenterFirstStart", true);
        StaticSdk.getInstance(context).init(pkgName, pkgName + ".staticslioprovider", "200", firstStart ? 1 : 0);
    }

    private void initStatisticsId(Context context) {
        String prefsCqid = helloPrefs.getString("statistics_cqid", "");
        String fileCqid = GameUtilBuild.getIntance().getInfoFromFile(context, "cqid");
        if (TextUtils.isEmpty(prefsCqid)) {
            if (!TextUtils.isEmpty(fileCqid)) {
                helloPrefs.edit().putString("statistics_cqid", fileCqid).commit();
            }
            prefsCqid = fileCqid;
        }
        if (TextUtils.isEmpty(prefsCqid)) {
            String myAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (myAndroidId != null && myAndroidId.length() > 5) {

                StringBuilder id = new StringBuilder();
                id.append(myAndroidId.substring(0, 3));
                id.append(myAndroidId.substring(myAndroidId.length() - 3, myAndroidId.length()));
                String localTimeStr = String.valueOf(System.currentTimeMillis());
                id.append(localTimeStr.substring(localTimeStr.length() - 4, localTimeStr.length()));
                //10位随机数
                Random mRandom = new Random();
                for (int i = 0; i < 10; i++) {
                    int temp = mRandom.nextInt(36);
                    int ascii;
                    if (temp > 9) {
                        ascii = 'a';
                        temp -= 10;
                        ascii = ascii + temp;
                        id.append((char) ascii);
                    } else {
                        id.append(temp);
                    }
                }
                // 存到sp
                com.galtenor.kxqp.utils.PrefsUtil.putString(context, "hello", "statistics_cqid", id.toString());
                // 存到文件
                GameUtilBuild.getIntance().saveInfoToFile(context, "cqid", id.toString());
            }
        } else if (TextUtils.isEmpty(fileCqid)) {
            GameUtilBuild.getIntance().saveInfoToFile(context, "cqid", prefsCqid);
        }
    }

    private void initUserManager() {
        if (pluginProcess) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            try {
                Method getMethod = UserManager.class.getMethod("get", Context.class);
                getMethod.invoke(UserManager.class, getApplicationContext());
            } catch (Exception e) {
                Log.e("KXQPApplication", "onCreate: " + e);
            }
        }
    }

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        Logger.d("KXQPApplication", String.format("KXQPApplication/attachBaseContext:thread(%s)", Thread.currentThread().getName()));
        AppUtil.init(this);

        processName = getCurrentProcessName(this);
        initialProcessName = processName;

        if (TextUtils.equals(processName, getPackageName())) {
            AppUtil.mainProcess = true;
        }
        if (Build.VERSION.SDK_INT >= 28 && getApplicationInfo().targetSdkVersion >= 28) {
            if (!TextUtils.equals(processName, getPackageName()) && !processName.endsWith(":olle")) {
                AppUtil.setWebViewDataDirectorySuffix(processName);
            }
        }
        initPrefs(base);
        if (ProcessUtil.isMainProcess(base)) {
            if (AppUtil.isInitAllowed()) {
                preloadLaunchImage(base);
                ThreadUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        postDelayedInit(base);
                    }
                }, 200);
            }
        }
        mainHandler = new Handler(Looper.getMainLooper());
        initPlatform(base);
        if (isMainProcess(initialProcessName)) {
            PlatformManager.getInstance().attach(base);
        }
        if (!pluginProcess) {
            initNativeProcess(getApplicationContext());
        }

        if (isMainProcess(initialProcessName)) {
            Logger.d("KXQPApplication", "attachBaseContext: loadJar start");
            for (String[] jar : InitFactory.DYNAMIC_JARS) {
                Boolean sdkEnable = Boolean.valueOf(jar[1]);
                Logger.d("KXQPApplication", "attachBaseContext: sdkEnable = " + sdkEnable + ", " + jar[0]);
                if (sdkEnable) {
                    boolean needLoadJar = InitialData.checkAssetsNeedLoad(this, jar[0]);
                    Logger.d("KXQPApplication", "attachBaseContext: loadDynamicJar start = "
                            + jar[0] + ", checkNeedLoadJar = " + needLoadJar);
                    if (needLoadJar) {
                        SdkJarLoader.loadJar(this, jar[0], InitialData.loadAssetDir(this, jar[0], null));
                    }
                    Logger.d("KXQPApplication", "attachBaseContext: loadDynamicJar end = " + jar[0]);
                }
            }
            Logger.d("KXQPApplication", "attachBaseContext: loadJar end");
        }
    }

    private void postDelayedInit(final Context context) {
        ThreadUtil.runOnIoThread(new Runnable() {
            @Override
            public void run() {
                com.galtenor.kxqp.utils.StartupTask.run(context);
            }
        });
    }

    private void initPlatform(Context context) {
        if (multiProcess) {
            assetName = "";
        }

        if (processName != null && (processName.endsWith(OLLE_PROCESS) ||
                processName.endsWith(":dynamic_jar"))) {
            if (AppUtil.isInitAllowed()) {
                CommonData.requestUrl();
            }
            restoreSharedPrefs();
        } else {
            AppDataCache appDataCache = AppDataCache.getInstance();
            if (multiProcess) {
                pluginProcess = processName != null
                        && ((processName.contains(PLATFORM_PLUGIN_PROCESS))
                        || (multiProcess && processName.contains(PLATFORM_LBCORE_PROCESS)));
                if (!pluginProcess) {
                    if (AppUtil.isInitAllowed()) {
                        CommonData.requestUrl();
                    }
                    restoreSharedPrefs();
                    if (processName != null && processName.endsWith(":crash_report")) {
                        loadPlatform2(2);
                    } else {
                        loadPlatform2(0);
                    }
                    if (processName != null && !processName.endsWith("")) {
                        if (isMainProcess(initialProcessName) && AppUtil.isInitAllowed()) {
                            ThreadUtil.runOnWorker(new Runnable() {
                                @Override
                                public void run() {
                                    loadPlatform2(1);
                                }
                            });
                        } else {
                            loadPlatform2(1);
                        }
                    }
                } else {
                    loadPlatform2(1);
                }

                if (processName != null && !processName.equals(getPackageName())) {
                    if (!processName.endsWith("")) {
                        appDataCache.attach(this, context);
                    }
                }
            }
        }
    }

    /**
     * Whether the process is the main process
     */
    private boolean isMainProcess(String process) {
        return process != null && process.equals(getPackageName());
    }

    private void initPrefs(Context context) {
        helloPrefs = context.getSharedPreferences("hello",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

        platformPrefs = context.getSharedPreferences("platform",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

        extractInfoPrefs = context.getSharedPreferences("extractInfo",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

        globalConfigPrefs = context.getSharedPreferences("global_config",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

        extAppInfoPrefs = context.getSharedPreferences("ext_app_info",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

        if (ProcessUtil.isMainProcess(context)) {
            Logger.d("KXQPApplication", "initSp: isMainProcess");
            try {
                PrefsUtil.getLong(context, "alipay", "trial_endTime", 0L);
            } catch (Exception e) {
                e.printStackTrace();
                PrefsUtil.putLong2(context, "alipay", "trial_endTime",
                        (long) PrefsUtil.getInt(context, "alipay", "trial_endTime", 0));
            }
            try {
                PrefsUtil.getLong(context, "alipay", "no_ad_trial_endTime", 0L);
            } catch (Exception e) {
                e.printStackTrace();
                PrefsUtil.putLong2(context, "alipay", "no_ad_trial_endTime",
                        (long) PrefsUtil.getInt(context, "alipay", "no_ad_trial_endTime", 0));
            }
        }
    }

    /**
     * preload first picture
     */
    private void preloadLaunchImage(final Context context) {
        ThreadUtil.runOnIoThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ViewRepository vr = ViewRepository.getInstance(context);
                    vr.decodeBitmap("share");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("KXQPApplication", "KXQPApplication/initLaunchImage run:" + e.toString());
                }
            }
        });
    }


    private static Application pluginApplication;

    private Application getProxyApplication() {
        if (pluginApplication == null) {
            try {
                Class proxyApp = Class.forName("com.galtenor.kxqp.platform.gameplugin.ApplicationProxy");
                Method method = proxyApp.getDeclaredMethod("getInstance");
                pluginApplication = (Application) method.invoke(null);
            } catch (Exception e) {
            }
        }
        return pluginApplication;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (pluginProcess) {
            Application pluginApp = getProxyApplication();
            if (pluginApp != null) {
                pluginApp.onTerminate();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (pluginProcess) {
            Application pluginApp = getProxyApplication();
            if (pluginApp != null) {
                pluginApp.onConfigurationChanged(newConfig);
            }
        }
    }

    private String getDataRootDir() {
        StringBuffer dir = new StringBuffer(getFilesDir().toString());
        return dir.substring(0, dir.lastIndexOf("/")).toString();
    }

    private void initNativeProcess(final Context context) {
        try {
            Logger.d("KXQPApplication", "it's ok1 initProcess");
            ProcessInitializer.getInstance().initProcess(this);
            Logger.d("KXQPApplication", "it's ok2 initProcess");
        } catch (Exception e) {
            Log.e("KXQPApplication", "error2...: initProcess" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void reportNewInstall(final Context context) {
        boolean isNav = helloPrefs.getBoolean("nav", false);
        Logger.d("KXQPApplication", "attachWork: isNav=" + isNav + ", mPName=" + processName);

        if (!isNav && processName != null && processName.endsWith(OLLE_PROCESS)) {
            int firstApkVersion = ApkInfo.getFirstApkVersion(context);
            int currentVersion = ApkInfo.getVersionCode(context);
            Log.d("KXQPApplication", "initNewReport firstApkVersion: " + firstApkVersion + ", " + currentVersion);
            if (firstApkVersion > 0 && firstApkVersion < currentVersion) {
                Log.d("KXQPApplication", "initNewReport initNewReport: return");
                return;
            }

            AppUtil.prepareNewInstallReport(context);
            ThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        final int defDisplayStyle = globalConfigPrefs.getInt("defDisplayStyle", -1);
                        Logger.d("KXQPApplication", "attachWork run: defDisplayStyle=" + defDisplayStyle);
                        PrefsHelper.update(context, helloPrefs);
                        final String abType = AppUtil.getAbTestType(defDisplayStyle);
                        GameUtilBuild.checkSent(context, abType);

                        ThreadUtil.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent it = new Intent("com.galtenor.kxqp.action.upload");
                                it.setComponent(new ComponentName(getPackageName(), SmtServService.class.getName()));
                                it.putExtra("defDisplayStyle", defDisplayStyle);
                                try {
                                    context.startService(it);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
