/*
 * Keeps an engine jar in a cache folder under the app's data directory, picks which copy of it to
 * use, and adds it to the running class loader; it also drives the server check, the download and
 * the user prompt for newer copies. In startup processes, loadVm first runs loadVmJar under a file
 * lock, which compares the in-use, bundled and downloaded version numbers and copies either the
 * downloaded jar or the asset into place, then hands the jar to HackUtil. Separately,
 * pullUpdateInfoFromServer posts an encrypted request, caches the reply in the static vmConfigBean
 * and in preferences, and calls downloadNewVmJar when the server offers a higher version. The
 * dialog methods read that cached config to prompt the user, and when a verified newer download is
 * waiting they kill the app's processes so that loadVmJar can copy it in on the next start. A
 * static map also records, per uid and per process, whether auto-install packages were installed.
 */
package com.mibelor.maid.process;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.download.FileDownloader;
import com.android.util.encrypt.AES;
import com.mibelor.maid.AppConfig;
import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.R;
import com.mibelor.maid.ServiceStarter;
import com.mibelor.maid.main.AppUpdateChecker;
import com.mibelor.maid.main.AutoInstallManager;
import com.mibelor.maid.main.DialogBuilder;
import com.mibelor.maid.main.SpUtil;
import com.mibelor.maid.ad.Md5Util;
import com.mibelor.maid.net.UrlHelper;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.FileDeleter;
import com.galtenor.kxqp.util.HackUtil;
import com.galtenor.kxqp.util.HttpClient;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.google.gson.Gson;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the constructor and the instance methods loadVm, loadVmJar, loadVmFromServer,
 * initPreferences, deleteAllSoFile and deleteDir work on the instance, which holds the preferences
 * that loadVmJar reads; the update flow is static and shares state through the static fields
 * below.
 */
public class VmLoader {

    /**
     * One name serves as the asset name, the file name in the cache and download folders, and the
     * vmJarName field of the config request.
     */
    public static String jarName = "ngrb1.jar";
    /**
     * Relative to the app's data directory; it holds the in-use jar, the lock file, the lib folder
     * and the download subfolder, and deleteAllSoFile scans it after each jar change.
     */
    public static String cacheDirName = ".platformcache";
    private Application application;
    private static VmLoader instance;
    /**
     * Last accepted server config, filled by pullUpdateInfoFromServer or lazily by getVmConfig
     * from preferences; it is written on a background thread and read from UI callers.
     */
    private static VmConfigBean vmConfigBean;
    /**
     * Set when the user taps the right dialog button; a download that finishes later reads it to
     * decide whether to kill the processes at once.
     */
    private static boolean forceUpdate;
    /**
     * With "/" as separator this is ".platformcache/download/vm" under the data directory, where a
     * verified download lands under jarName.
     */
    public static String vmDownloadDir = cacheDirName + File.separator + "download" + File.separator + "vm";
    /**
     * Set in the download's onStart and cleared in onSuccess and onFailed, so downloadNewVmJar
     * returns early while a download is reported as running.
     */
    private static boolean downloading = false;
    /**
     * Kept only in memory, so each process starts with an empty map and every uid reads as not
     * installed.
     */
    public static Map<Integer, Boolean> uidInstallAutoMap = new HashMap<>();

    /**
     * The preferences must be opened here because loadVmJar reads them on the first loadVm call.
     */
    private VmLoader(Application application) {
        this.application = application;
        initPreferences(application);
    }

    /**
     * Double-checked creation; once the instance exists, the application passed on later calls is
     * not used.
     */
    public static VmLoader getInstance(Application application) {
        if (instance == null) {
            synchronized (VmLoader.class) {
                if (instance == null) {
                    instance = new VmLoader(application);
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when a jar file is present after the refresh step and HackUtil returns a
     * non-null class loader. Only the process named after the package or one ending in ":lbcore"
     * runs loadVmJar; any other process uses whatever jar is already on disk, and a null process
     * name also skips the refresh.
     */
    public boolean loadVm(Context context) {
        String currentProcessName = AppConfig.getProcessName();
        // First, should check current process name.
        Log.d("VmLoader", "loadVM: start = " + currentProcessName);
        String dataDir = context.getApplicationInfo().dataDir;
        String vmDir = dataDir + File.separator + cacheDirName;
        // The folder must exist before loadVmJar creates its lock file and copies the jar into it.
        File file = new File(vmDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        File vmFile = new File(vmDir + File.separator + jarName);
        if (
            currentProcessName != null
            && (TextUtils.equals(context.getPackageName(), currentProcessName) || currentProcessName.endsWith(":lbcore"))
        ) {
            loadVmJar(context, vmFile);
        }
        if (vmFile.exists()) {
            // The jar's parent is the cache folder itself; native files go to its "lib" subfolder,
            // for example dataDir/.platformcache/lib.
            String libPath = vmFile.getParent();
            String soLibPath = libPath + "/lib";
            File soLibFile = new File(soLibPath);
            if (!soLibFile.exists() || !soLibFile.isDirectory()) {
                soLibFile.mkdirs();
            }
            Log.d("VmLoader", "loadVM: "+AppConfig.getProcessName()+", "+vmFile.getAbsolutePath()+", "+libPath+", "+soLibPath);
            // Second, add jar to preloader list.
            ClassLoader classLoader = getClass().getClassLoader();
            ClassLoader classLoader1 = HackUtil.addJarToClassLoaderList(vmFile.getAbsolutePath(), libPath, soLibPath, classLoader, false, true);
            Log.d("VmLoader", "loadVM: end = "+AppConfig.getProcessName());
            if (classLoader1 != null) {
                return true;
            }
        } else {
            Log.e("VmLoader", "loadVM: vmFile not exists");
        }
        return false;
    }

    /**
     * Runs under an exclusive lock on extracting.jar.lock in the cache folder, so two startup
     * processes do not copy the jar at the same time. It then works out the version in use,
     * discards a jar that does not open as a zip or that predates the current APK files, and
     * copies in the downloaded or bundled jar as the version numbers dictate. After a copy it
     * clears the lib_ folders and finally releases the lock. If the lock cannot be taken, fileLock
     * stays null and the work still runs.
     */
    private void loadVmJar(Context context, File vmFile) {
        Log.d("VmLoader", "loadVmJar: " + AppConfig.getProcessName());
        File lockFile = new File(vmFile.getParentFile().getAbsolutePath() + File.separator + "extracting.jar.lock");
        if (!lockFile.exists()) {
            try {
                lockFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        RandomAccessFile randomAccessFile = null;
        FileChannel fileChannel = null;
        FileLock fileLock = null;
        try {
            randomAccessFile = new RandomAccessFile(lockFile, "rw");
            fileChannel = randomAccessFile.getChannel();
            // FileChannel.lock blocks until no other process holds the lock, so a second startup
            // process waits here for the first one's copy to finish.
            fileLock = fileChannel.lock();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int apkCompVersion = DualaidApkInfoUser.getApkCompVersion();
        int currentUseCompVersion = DualaidApkInfoUser.getCurrentUseCompVersion(context);
        int severCompVersion = DualaidApkInfoUser.getSeverCompVersion(context);
        int currentCompVersion =  currentUseCompVersion;
        // Zero means no version was recorded in use; the "version" string in the platform
        // preferences is then used if positive, for example "7" gives 7, while the default "-1"
        // leaves it at 0.
        if (currentCompVersion == 0) {
            int i = Integer.parseInt(platformPrefs.getString("version", "-1"));
            if (i > 0) { // fall back to the stored version when none is in use
                currentCompVersion = i;
            }
        }

        Log.d("VmLoader", "loadVmJar: currentCompVersion = " + currentCompVersion + ", apkCompVersion = " + apkCompVersion + ", serverCompVersion = " + severCompVersion);
        boolean exists = vmFile.exists();
        // A missing jar forces the in-use version to 0 so that the decision below always picks a
        // copy to write.
        if (!exists) {
            Log.e("VmLoader", "loadVmJar: vmFile not exists");
            currentCompVersion = 0;
        } else {
            boolean isOldVersionZip = false;
            // Opening the jar as a ZipFile is only a readability check; if it throws, the file is
            // deleted and treated as absent.
            try {
                ZipFile zipFile = new ZipFile(vmFile.getAbsolutePath());
                isOldVersionZip = true;
                zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isOldVersionZip) {
                Log.e("VmLoader", "loadVmJar: vmJar has bad, delete it");
                vmFile.delete();
                currentCompVersion = 0;
            }
        }
        // Delete the vmJar when resources file has rewrite.
        int apkVersion = DualaidApkInfoUser.getApkVersion(context);
        // The key carries the APK version, and the stored value is the last-modified time of the
        // APK file seen when the jar was last accepted.
        long versionResourceModifiedTimeCache = vmUpdatePrefs.getLong("version_resource_modified_time_" + apkVersion, 0l);
        String packageResourcePath = context.getPackageResourcePath();
        Log.d("VmLoader", "loadVmJar: packageResourcePath = " + packageResourcePath);
        File packageResourceFile = new File(packageResourcePath);
        long lastModifiedTime = packageResourceFile.lastModified();
        Log.d("VmLoader", "loadVmJar: apkVersion = " + apkVersion
                + ", modifiedTimeCache = " + versionResourceModifiedTimeCache
                + ", lastModifiedTime = " + lastModifiedTime);
        // No stored time, or a time that differs from the APK file's (for example after the app
        // was reinstalled), makes the jar stale. The preferences are cleared before the new time
        // is written; in the other order the clear would erase the new key. The jar is deleted and
        // the version reset so a fresh copy is chosen.
        if (versionResourceModifiedTimeCache == 0 || (versionResourceModifiedTimeCache != lastModifiedTime)) {
            vmUpdatePrefs.edit().clear().commit();
            vmUpdatePrefs.edit().putLong("version_resource_modified_time_" + apkVersion, lastModifiedTime).commit();
            if (vmFile.exists()) {
                Log.d("VmLoader", "loadVmJar: delete file "+vmFile.getAbsolutePath());
                vmFile.delete();
            }
            currentCompVersion = 0;
        }

        Log.d("VmLoader", "loadVmJar: currentCompVersion = " + currentCompVersion
                + ", apkCompVersion = " + apkCompVersion
                + ", serverCompVersion = " + severCompVersion
                + ", vm jar exists = " + vmFile.exists());
        // Three cases. When both the in-use and bundled versions are below the downloaded one, the
        // download is copied in, with the asset as a fallback: in use 3, bundled 4, downloaded 5
        // copies the download. When the jar exists and either in-use is at least bundled or
        // downloaded is above bundled, nothing is copied: 5, 4, 5 keeps it. Otherwise the asset is
        // copied: a deleted jar gives 0, 4, 0, which fails both tests.
        boolean vmJarUpdate = false;
        if (currentCompVersion < severCompVersion && apkCompVersion < severCompVersion) {
            boolean loadVmFromServer = loadVmFromServer(context, vmFile.getAbsolutePath());
            if (loadVmFromServer) {
                DualaidApkInfoUser.setCurrentUseCompVersion(context, severCompVersion);
                vmJarUpdate = true;
            } else if (loadVmFromAssets(context, vmFile.getAbsolutePath())) {
                DualaidApkInfoUser.setCurrentUseCompVersion(context, apkCompVersion);
                vmJarUpdate = true;
            }
        } else if ((currentCompVersion >= apkCompVersion || severCompVersion > apkCompVersion) && vmFile.exists()) {
            // vmJar has exists.
        } else {
            boolean loadVmFromAssets = loadVmFromAssets(context, vmFile.getAbsolutePath());
            if (loadVmFromAssets) {
                DualaidApkInfoUser.setCurrentUseCompVersion(context, apkCompVersion);
                vmJarUpdate = true;
            }
        }

        Log.d("VmLoader", "loadVmJar: vmJarUpdate = "+vmJarUpdate);
        // After any new jar is placed, every directory whose name starts with "lib_" under the
        // cache folder is removed.
        if (vmJarUpdate) {
            // remove old so files
            String dataDir = context.getApplicationInfo().dataDir;
            String vmDirPath = dataDir + File.separator + cacheDirName;
            File file = new File(vmDirPath);
            deleteAllSoFile(file);
        }

        // Released only when the lock was taken; the lock goes first, then the channel and file it
        // came from.
        if (fileLock != null) {
            try {
                fileLock.release();
                fileChannel.close();
                randomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the downloaded jar over the in-use path and returns true only if the target exists
     * afterwards and the chmod command could be started; the command is not awaited.
     * downloadNewVmJar only renames a file to this download name after its MD5 matched, and the
     * download is left in place after copying. The old jar is deleted before the copy, and a
     * failed copy deletes the partial target, so a failure leaves no jar at vmPath.
     */
    private boolean loadVmFromServer(Context context, String vmPath) {
        File downloadDir = new File(context.getApplicationInfo().dataDir, vmDownloadDir);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        String dataDir = context.getApplicationInfo().dataDir;
        File downloadJar = new File(dataDir + File.separator + vmDownloadDir + File.separator + jarName);
        boolean exists = downloadJar.exists();
        Log.d("VmLoader", "loadVmFromServer: exists = " + exists + ", " + downloadJar.getAbsolutePath());
        boolean hasVmJar = false;
        if (exists) {
            File currentUseVmFile = new File(vmPath);
            if (currentUseVmFile.exists()) {
                Log.d("VmLoader", "loadVmFromServer: currentUseVmFile md5 = " + getFileMD5String(currentUseVmFile));
                boolean deleteQuietly = FileUtils.deleteQuietly(currentUseVmFile);
                Log.d("VmLoader", "loadVmFromServer: deleteQuietly = "+deleteQuietly+", "+currentUseVmFile.getAbsolutePath() +", "+currentUseVmFile.exists());
            }
            try {
                FileUtils.copyFile(downloadJar, currentUseVmFile);
            } catch (IOException e) {
                e.printStackTrace();
                FileUtils.deleteQuietly(currentUseVmFile);
            } catch (Exception e) {
                e.printStackTrace();
                FileUtils.deleteQuietly(currentUseVmFile);
            }
            boolean exists1 = currentUseVmFile.exists();
            Log.d("VmLoader", "loadVmFromServer: vmFileExists = " + exists1 + ", " + getFileMD5String(currentUseVmFile));
            if (exists1) {
                // chmod
                String chmod = "chmod 755 " + vmPath;
                Runtime runtime = Runtime.getRuntime();
                try {
                    runtime.exec(chmod);
                    hasVmJar = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.e("VmLoader", "loadVmFromServer: download vm file not exists");
            return false;
        }
        Log.d("VmLoader", "loadVmFromServer: hasVmJar = "+hasVmJar);
        return hasVmJar;
    }

    /**
     * Copies the bundled asset to vmPath in 1 KB chunks and marks it executable. It returns false
     * without touching anything when vmPath is empty or a file already exists there, so callers
     * must delete the old jar first. Any Throwable during the copy is printed and reported as
     * false.
     */
    private static boolean loadVmFromAssets(Context context, String vmPath) {
        boolean hasVmJar = false;
        if (TextUtils.isEmpty(vmPath)) {
            Log.e("VmLoader", "loadVmFromAssets: vmFilePath is empty");
            return hasVmJar;
        }
        File vmFile = new File(vmPath);
        Log.d("VmLoader", "loadVmFromAssets: " + vmPath + ", exists = " + vmFile.exists());
        if (vmFile.exists()) {
            Log.d("VmLoader", "loadVmFromAssets: jar has exists");
            return false;
        }
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = context.getAssets().open(jarName);
            fileOutputStream = new FileOutputStream(vmPath);
            byte[] byteArray = new byte[1024];
            int count = inputStream.read(byteArray);
            // InputStream.read returns -1 at end of stream, which ends the loop.
            while (count > 0) {
                fileOutputStream.write(byteArray, 0, count);
                byteArray = new byte[1024];
                count = inputStream.read(byteArray);
            }
            fileOutputStream.flush();
            String chmod = "chmod 755 " + vmPath;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(chmod);
            hasVmJar = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.d("VmLoader", "loadVmFromAssets: hasVmJar = "+hasVmJar);
        return hasVmJar;
    }

    private SharedPreferences platformPrefs;
    private SharedPreferences vmUpdatePrefs;
    /**
     * On API 11 and above MODE_MULTI_PROCESS is added so that each process reloads the file from
     * disk, as both startup processes read and write these preferences.
     */
    private void initPreferences(Context context) {
        platformPrefs = context.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_PRIVATE | (Context.MODE_MULTI_PROCESS));
        vmUpdatePrefs = context.getSharedPreferences("vmUpdate", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_PRIVATE | (Context.MODE_MULTI_PROCESS));
    }

    /**
     * Walks the folder tree and deletes each directory whose name starts with "lib_" as a whole,
     * without entering it; other directories are searched recursively and plain files are left
     * alone. The "lib" folder made by loadVm does not match the prefix, so it is only searched. A
     * null, missing or file argument, or an empty listing, returns at once.
     */
    private void deleteAllSoFile(File file) {
        Log.d("VmLoader", "deleteAllSoFile: "+(file != null ? file.getAbsolutePath() : null));
        if (file == null || !file.exists() || file.isFile()) {
            return;
        }

        File[] files = file.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }
        for (File file1 : files) {
            if (file1 != null && file1.exists() && file1.isDirectory()) {
                if (file1.getName().startsWith("lib_")) {
                    deleteDir(file1);
                } else {
                    deleteAllSoFile(file1);
                }
            }
        }
    }

    /**
     * FileUtils.deleteQuietly reports failure through its return value; FileDeleter is tried only
     * if it throws.
     */
    private void deleteDir(File file) {
        Log.d("VmLoader", "deleteDir: "+(file != null ? file.getAbsolutePath() : null));
        try {
            boolean deleteQuietly = FileUtils.deleteQuietly(file);
            Log.d("VmLoader", "deleteDir: deleteQuietly = "+deleteQuietly+", " + (file != null ? file.getAbsolutePath() : null));
        } catch (Throwable e) {
            e.printStackTrace();
            FileDeleter.delete(file);
        }
    }

    /**
     * Same request with no callback, for callers that only want the cache and download refreshed.
     */
    public static void pullUpdateInfo(Context context) {
        pullUpdateInfoFromServer(context, null);
    }

    /**
     * Builds the request from the base parameters plus vmJarName and, when available, the
     * installed-app list as multiPkgList; a JSON error only drops that list. The body is
     * AES-encrypted to Base64 on the calling thread and posted in the background with 10-second
     * timeouts. A reply is kept only when its code is 1 and its data is non-null; it is then
     * stored in the static field and in preferences, and the callback runs on that background
     * thread before the download decision. An empty or rejected reply or an exception ends the
     * work without calling the callback.
     */
    public static void pullUpdateInfoFromServer(Context context, UpdateCallback updateCallback) {
        String url = UrlHelper.buildUrl(CommonData.URL_VM_JAR_CONFIG);
        Map map = ServiceStarter.getBaseParams(context);
        map.put("vmJarName", jarName);
        JSONObject jsonObject = ServiceStarter.buildJson(map);
        try {
            String allMultiAppListStr = AppUpdateChecker.getInstance(context).getInstalledAppJson();
            LogUtil.info("VmLoader", "pullUpdataInfoFromServer: allMultiAppListStr = " + allMultiAppListStr);
            if (!TextUtils.isEmpty(allMultiAppListStr)) {
                jsonObject.put("multiPkgList", new JSONArray(allMultiAppListStr));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.debug("VmLoader", "pullUpdataInfoFromServer: url = " + url + ", " + jsonObject);
        final String encryptToBase64 = AES.encryptToBase64(jsonObject.toString());
        LogUtil.debug("VmLoader", "pullUpdataInfoFromServer: encryptToBase64 = "+encryptToBase64);
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = HttpClient.post(url, encryptToBase64, 10000, 10000);
                    LogUtil.debug("VmLoader", "result = " + result);
                    if (!TextUtils.isEmpty(result)) {
                        VmConfigBean configBean = new Gson().fromJson(result, VmConfigBean.class);
                        LogUtil.info("VmLoader", "pullUpdataInfoFromServer: vmConfigBean = " + configBean);
                        if (configBean.getCode() != 1 || configBean.getData() == null) {
                            return;
                        }
                        vmConfigBean = configBean;
                        SpUtil.putString(context, "platform", "server_config_vm_ver", result);
                        if (updateCallback != null) {
                            updateCallback.onFinished();
                        }
                        int serverVersion = vmConfigBean.getData().getVersion();
                        int severCompVersion = DualaidApkInfoUser.getSeverCompVersion(context);
                        int apkCompVersion = DualaidApkInfoUser.getApkCompVersion();
                        int currentUseCompVersion = DualaidApkInfoUser.getCurrentUseCompVersion(context);
                        Log.d("VmLoader", "pullUpdataInfoFromServer: "+serverVersion + ", "+severCompVersion + ", "+apkCompVersion+ ", "+currentUseCompVersion);
                        // A download starts only if the server version is above both the already
                        // downloaded and the bundled version: server 6, downloaded 5, bundled 4
                        // downloads; server 5, downloaded 5 stops here.
                        if (serverVersion <= severCompVersion || serverVersion <= apkCompVersion) {
                            return;
                        }
                        downloadNewVmJar(context, vmConfigBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * True in two cases: the downloaded version equals the server's and is above the one in use,
     * so a download is waiting to be used (server 6, downloaded 6, in use 5); or the server is
     * above both the downloaded and bundled versions, so a download is still due (server 6,
     * downloaded 5, bundled 4). Server 5, downloaded 5, in use 5 gives false.
     */
    public static boolean checkHasNewVmVersionInServer(Context context) {
        VmConfigBean config = getVmConfig(context);
        Log.d("VmLoader", "checkHasNewVmVersionInServer: " + config);
        if (config == null || config.getData() == null) {
            return false;
        }
        int serverVersion = config.getData().getVersion();
        int severCompVersion = DualaidApkInfoUser.getSeverCompVersion(context);
        int apkCompVersion = DualaidApkInfoUser.getApkCompVersion();
        int currentUseCompVersion = DualaidApkInfoUser.getCurrentUseCompVersion(context);
        Log.d("VmLoader", "checkHasNewVmVersionInServer: "+serverVersion + ", "+ severCompVersion + ", " + apkCompVersion + ", " + currentUseCompVersion);
        if ((serverVersion == severCompVersion && severCompVersion > currentUseCompVersion) || (serverVersion > severCompVersion && serverVersion > apkCompVersion)) {
            return true;
        }
        return false;
    }

    /**
     * Loads the config from preferences only when the cached one or its data is missing; with
     * nothing stored it returns the cached value as it is, which may be null.
     */
    public static VmConfigBean getVmConfig(Context context) {
        if (vmConfigBean == null || vmConfigBean.getData() == null) {
            String configJson = SpUtil.getString(context, "platform", "server_config_vm_ver", "");
            if (!TextUtils.isEmpty(configJson)) {
                vmConfigBean = new Gson().fromJson(configJson, VmConfigBean.class);
            }
        }
        return vmConfigBean;
    }

    /**
     * With no cached config, or one whose version is 0, the config is fetched first and the check
     * runs on the main thread from the callback; the callback only fires after a fetch is
     * accepted, so a failed fetch shows nothing. Otherwise the check runs at once on the caller's
     * thread.
     */
    public static void pullConfigAndShowVmUpdateDialog(final Activity activity) {
        LogUtil.info("VmLoader", "pullConfigAndShowVmUpdateDialog: ");
        if (activity == null || activity.isFinishing()) {
            Log.e("VmLoader", "pullConfigAndShowVmUpdateDialog: activity is null or has finished");
            return;
        }

        VmConfigBean configBean = getVmConfig(activity);
        LogUtil.info("VmLoader", "pullConfigAndShowVmUpdateDialog: vmConfigBean = " + configBean);
        if (configBean == null || configBean.getData() == null || configBean.getData().getVersion() == 0) {
            LogUtil.warn("VmLoader", "pullConfigAndShowVmUpdateDialog: vmConfigBean is null");
            pullUpdateInfoFromServer(activity, new UpdateCallback() {
                @Override
                public void onFinished() {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            checkAndHandleVmUpdate(activity);
                        }
                    });
                }
            });
        } else {
            checkAndHandleVmUpdate(activity);
        }
    }

    public static void checkAndHandleVmUpdate(Activity activity) {
        checkAndHandleVmUpdateWithCallback(activity, null);
    }

    /**
     * On a null activity, a missing config or no newer version, the callback is called here; when
     * a newer version exists the callback is passed on to parseConfigAndHandleVmConfig, which
     * decides when to call it.
     */
    public static void checkAndHandleVmUpdateWithCallback(Activity activity, UpdateCallback updateCallback) {
        Log.d("VmLoader", "checkAndHandleVmUpdate: ");
        if (activity == null) {
            Log.e("VmLoader", "checkAndHandleVmUpdate: activity is null");
            if (updateCallback != null) {
                updateCallback.onFinished();
            }
            return;
        }

        // check config
        VmConfigBean vmConfig = getVmConfig(activity);
        if (vmConfig == null || vmConfig.getData() == null) {
            Log.e("VmLoader", "checkAndHandleVmUpdate: vmConfigBean is null");
            if (updateCallback != null) {
                updateCallback.onFinished();
            }
            return;
        }
        boolean hasNewVmVersion = checkHasNewVmVersionInServer(activity);
        if (hasNewVmVersion) {
            parseConfigAndHandleVmConfig(activity, vmConfig, updateCallback);
        } else if (updateCallback != null){
            updateCallback.onFinished();
        }
    }

    /**
     * True only when the downloaded version equals the server's, is above the one in use, and the
     * downloaded file is on disk, for example server 6, downloaded 6, in use 5 with the file
     * present.
     */
    private static boolean checkNewVersionVmJarHasExists(Context context) {
        VmConfigBean config = getVmConfig(context);
        if (config != null && config.getData() != null) {
            int serverVersion = config.getData().getVersion();
            int severCompVersion = DualaidApkInfoUser.getSeverCompVersion(context);
            int apkCompVersion = DualaidApkInfoUser.getApkCompVersion();
            int currentUseCompVersion = DualaidApkInfoUser.getCurrentUseCompVersion(context);

            File file = new File(context.getApplicationInfo().dataDir + File.separator + vmDownloadDir + File.separator + jarName);
            Log.d("VmLoader", "checkNewVersionVmJarHasExists: "+serverVersion + ", "+severCompVersion + ", "+apkCompVersion + ", "+currentUseCompVersion + ", exists = "+file.exists());
            if (serverVersion == severCompVersion && severCompVersion > currentUseCompVersion && file.exists()) {
                return true;
            }
        } else {
            Log.e("VmLoader", "checkNewVersionVmJarHasExists: is empty");
        }
        return false;
    }

    /**
     * A non-empty message always goes to the dialog, which handles the force flag itself. With no
     * message nothing is shown: processes are killed only when the force flag is 1 and a download
     * is ready, and a forced update whose download is not yet done is handled when the download
     * succeeds.
     */
    private static void parseConfigAndHandleVmConfig(final Activity activity, VmConfigBean configBean
            , UpdateCallback updateCallback) {
        final String message = configBean.getData().getMessage();
        final int forceFlag = configBean.getData().getForceFlag();
        final int serverVersion = configBean.getData().getVersion();
        boolean newVersionVmJarHasExists = checkNewVersionVmJarHasExists(activity);
        Log.d("VmLoader", "parseConfigAndHandleVmConfig: "+newVersionVmJarHasExists+", " + forceFlag);
        if (!TextUtils.isEmpty(message)) {
            showDialogForVmUpdate(activity, message, forceFlag, serverVersion, updateCallback);
        } else {
            if (forceFlag == 1 && newVersionVmJarHasExists) {
                // kill all process
                killAllProcess(activity.getApplicationContext());
            }
            if (updateCallback != null) {
                updateCallback.onFinished();
            }
        }
    }

    /**
     * Kills each pid returned by allSelfRunningPid, then the main pid after them.
     */
    private static void killAllProcess(Context context) {
        Log.d("VmLoader", "killAllProcess: ");
        List<Integer> allSelfRunningPid = GameUtilBuild.allSelfRunningPid(context);
        if (allSelfRunningPid != null && !allSelfRunningPid.isEmpty()) {
            for (Integer integer : allSelfRunningPid) {
                android.os.Process.killProcess(integer);
            }
        }
        android.os.Process.killProcess(GameUtilBuild.mainRunningPid(context));
    }

    /**
     * A stored value of 0 means no opt-out; otherwise it must equal the config's version, so a
     * newer server version prompts again.
     */
    public static boolean checkHasSetNotRemind(Context context) {
        VmConfigBean config = getVmConfig(context);
        if (config == null || config.getData() == null) {
            return false;
        }
        int notRemindVer = SpUtil.getInt(context, "platform", "vm_ver_not_remind", 0);
        if (notRemindVer > 0 && notRemindVer == config.getData().getVersion()) {
            Log.d("VmLoader", "checkHasSetNotRemind: true");
            return true;
        }
        return false;
    }

    /**
     * With forceStop 1 the left button is hidden, no checkbox is shown and any earlier opt-out is
     * ignored. Otherwise, if the user opted out of this exact version, no dialog appears and the
     * callback runs at once; else the "never remind" checkbox is offered.
     */
    private static void showDialogForVmUpdate(final Activity activity, String message, final int forceStop
            , final int version, final UpdateCallback updateCallback) {
        LogUtil.info("VmLoader", "showDialogForVmUpdata: " + forceStop + ", " + version);
        boolean checkBoxShown = false;
        boolean leftHidden = false;
        if (forceStop == 1) {
            leftHidden = true;
        } else {
            int notRemindVer = SpUtil.getInt(activity, "platform", "vm_ver_not_remind", 0);
            Log.d("VmLoader", "showDialogForVmUpdata: " + notRemindVer + ", " + version);
            if (notRemindVer == version) {
                if (updateCallback != null) {
                    updateCallback.onFinished();
                }
                return;
            }
            checkBoxShown = true;
            leftHidden = false;
        }
        Dialog dialog = new DialogBuilder.Builder()
                .setContentLeft(true)
                .setMessage(message)
                .setLeftHidden(leftHidden)
                .setLeftText(activity.getResources().getString(R.string.no_check))
                .setRightText(activity.getResources().getString(R.string.yes_check))
                .setCheckBoxShown(checkBoxShown)
                .setCheckBoxText(activity.getResources().getString(R.string.remind_never))
                .setCheckListener(new DialogBuilder.CheckedListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        Log.d("VmLoader", "onCheckedChanged: " + isChecked + ", "+version);
                        // The opt-out is saved on each toggle, not on dismissal; unchecking writes
                        // 0, which clears it.
                        SpUtil.putInt(activity, "platform", "vm_ver_not_remind", isChecked ? version : 0);
                        Log.d("VmLoader", "onCheckedChanged: notRemindVer = " + SpUtil.getInt(activity, "platform", "vm_ver_not_remind", 0));
                    }
                })
                .setClickListener(new DialogBuilder.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        // The callback only runs when the dialog was still showing at the time of
                        // the click.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            if (updateCallback != null) {
                                updateCallback.onFinished();
                            }
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        boolean newVersionVmJarHasExists = checkNewVersionVmJarHasExists(activity);
                        Log.d("VmLoader", "onClickRight: vmJarHasExists = "+newVersionVmJarHasExists);
                        forceUpdate = true;
                        if (newVersionVmJarHasExists) {
                            killAllProcess(activity);
                        }
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                })
                .show(activity);
        // Only when the builder's show call leaves the dialog hidden is it shown here and made
        // non-cancelable.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            dialog.setCancelable(false);
        }
    }

    /**
     * Clears any earlier download and temp file, then downloads to a ".tmp" file beside the final
     * name. On success the file's MD5 is compared with the config's, ignoring case; a match is
     * renamed to the final name and only then is the server version recorded as downloaded. If
     * that download is then ready to use and either the user chose to update or the config forces
     * a silent update, all processes are killed. The method is synchronized, but downloading only
     * becomes true in onStart.
     */
    private static synchronized void downloadNewVmJar(final Context context, VmConfigBean vmConfigBean) {
        Log.d("VmLoader", "downloadNewVmJar: downloading = "+downloading);
        if (downloading) {
            return;
        }
        File downloadDir = new File(context.getApplicationInfo().dataDir, vmDownloadDir);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        String dataDir = context.getApplicationInfo().dataDir;
        final File downloadJar = new File(dataDir + File.separator + vmDownloadDir + File.separator + jarName);
        boolean exists = downloadJar.exists();
        File downloadTmpJar = new File(downloadJar.getAbsolutePath() + ".tmp");
        Log.d("VmLoader", "downloadNewVmJar: exists = " + exists + ", "+downloadJar.getAbsolutePath() + ", tmp exists = "+downloadTmpJar.exists());
        if (exists) {
            downloadJar.delete();
        }
        if (downloadTmpJar.exists()) {
            downloadTmpJar.delete();
        }
        String url = vmConfigBean.getData().getUrl();
        final String md5 = vmConfigBean.getData().getMd5();
        int forceFlag = vmConfigBean.getData().getForceFlag();
        final int serverVersion = vmConfigBean.getData().getVersion();
        // Only a forced update with an empty message stops processes without asking; with a
        // message, the dialog decides instead.
        final boolean needForceStop = TextUtils.isEmpty(vmConfigBean.getData().getMessage()) && forceFlag == 1; // force and no message
        Log.d("VmLoader", "downloadNewVmJar: needForceStop = "+needForceStop);
        FileDownloader.download(context.getApplicationContext(), url, downloadTmpJar, new FileDownloader.Callback() {
            @Override
            public void onStart() {
                Log.d("VmLoader", "downloadNewVmJar onStart: ");
                downloading = true;
            }

            @Override
            public void onSuccess(String s) {
                Log.d("VmLoader", "downloadNewVmJar onSuccess: "+s);
                File downloadFile = new File(s);
                boolean exists = downloadFile.exists();
                Log.d("VmLoader", "onSuccess: exists = " + exists);
                // file md5
                String fileMD5String = getFileMD5String(downloadFile);
                Log.d("VmLoader", "onSuccess: md5 = " + fileMD5String + ", " + md5);
                // A missing or mismatched MD5 deletes the file, so the rename below is skipped.
                // Case is ignored, so "ABC1" and "abc1" match.
                if (TextUtils.isEmpty(fileMD5String) || !TextUtils.equals(fileMD5String.toLowerCase(Locale.ROOT), md5.toLowerCase(Locale.ROOT))) {
                    Log.e("VmLoader", "onSuccess: md5 bad");
                    downloadFile.delete();
                }

                if (downloadFile.exists()) {
                    boolean renameTo = downloadFile.renameTo(downloadJar);
                    if (renameTo) {
                        // The version is recorded only after the rename, so
                        // checkNewVersionVmJarHasExists sees both the matching version and the
                        // file.
                        DualaidApkInfoUser.setSeverCompVersion(context, serverVersion);
                        boolean checkNewVersionVmJarHasExists = checkNewVersionVmJarHasExists(context);
                        Log.d("VmLoader", "onSuccess: vmJarHasExists = "+checkNewVersionVmJarHasExists+", " + forceUpdate);
                        if (checkNewVersionVmJarHasExists && (forceUpdate || needForceStop)) {
                            // kill all process to update
                            killAllProcess(context);
                        }
                    }
                }
                // Reset whatever the result of the check or rename, so a later pull can try again.
                downloading = false;
            }

            @Override
            public void onProgress(int i) {
                Log.d("VmLoader", "downloadNewVmJar onProgress: "+i);
            }

            @Override
            public void onFailed(String s) {
                Log.e("VmLoader", "downloadNewVmJar onFailed: "+s);
                downloading = false;
            }
        }, true);
    }

    /**
     * Returns null for a null or missing file, or when Md5Util throws.
     */
    private static String getFileMD5String(File file) {
        String ret = null;
        if (file != null && file.exists()) {
            try {
                ret = Md5Util.getFileMd5(file);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("VmLoader", "getFileMD5String: "+ret + ", \t" + file.exists()+", \t"+file.getAbsolutePath());
        }
        return ret;
    }

    /**
     * Does nothing for a uid already marked in this process. Packages are installed only when
     * PackageUtils.isPtLoaded is true and AutoInstallManager reports status 2, and the uid is
     * marked only after installAutoPackages returns, so a later call retries when either test
     * failed.
     */
    public static void checkInstallAutoPackagesForVuid(Context context, int uid) {
        Log.d("VmLoader", "checkInstallAutoPackagesForVuid: " + uid);
        if (getUidInstallAutoMapStatus(uid)) {
            return;
        }
        boolean ptLoaded = PackageUtils.isPtLoaded();
        Log.d("VmLoader", "checkInstallAutoPackagesForVuid: ptLoaded = " + ptLoaded);
        if (ptLoaded) {
            AutoInstallManager autoInstallManager = AutoInstallManager.getInstance();
            Integer integer = autoInstallManager.getStatus();
            Log.d("VmLoader", "checkInstallAutoPackagesForVuid: status = " + integer);
            if (integer == 2) {
                Log.d("VmLoader", "installAutoPackagesForVuid: start");
                autoInstallManager.installAutoPackages(uid);
                Log.d("VmLoader", "installAutoPackagesForVuid: end");
                updateUidInstallAutoMap(uid, true);
            }
        }
    }

    public static void updateUidInstallAutoMap(int uid, boolean installed) {
        Log.d("VmLoader", "updateUidInstallAutoMap: " + uid +", " + installed);
        uidInstallAutoMap.put(uid, installed);
    }

    /**
     * An unknown uid reads as false, the same as a uid marked not installed.
     */
    public static boolean getUidInstallAutoMapStatus(int uid) {
        boolean value = false;
        if (uidInstallAutoMap.containsKey(uid)) {
            value = uidInstallAutoMap.get(uid);
        }
        Log.d("VmLoader", "getUidInstallAutoMapStatus: " + uid + ", " + value);
        return value;
    }

    /**
     * pullUpdateInfoFromServer calls this on its background thread, so a receiver that touches the
     * UI must switch threads, as pullConfigAndShowVmUpdateDialog does.
     */
    public interface UpdateCallback {
        void onFinished();
    }

    /** True while a newer engine jar has been downloaded and still has to be put in use. */
    public static boolean isNeedInstall(Context context) {
        // It reads the config through getVmConfig, so with no stored config this is false.
        return checkNewVersionVmJarHasExists(context);
    }

    /**
     * Any context that is not an Activity reads as not finished.
     */
    public static boolean isActivityFinished(Context context) {
        return context instanceof Activity && ((Activity) context).isFinishing();
    }
}
