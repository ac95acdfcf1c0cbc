/*
 * Keeps install and upgrade bookkeeping in the SharedPreferences file "hello", and keeps
 * write-once new-user data in a second file "main_process". It also reads channel and type values
 * either from "hello" or from the manifest meta-data, and starts a background OAID lookup through
 * reflection. Both preference handles are cached in static fields and opened lazily, either inline
 * by each method or through initPrefs. checkApkVersion moves the stored current version into
 * lastApkVersion when the version code rises. initMainProcess decides newness from
 * currentApkVersion still being 0, so if checkApkVersion has already stored a version, that user
 * is recorded as not new.
 */
package com.galtenor.kxqp.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.main.ClassLoaderHolder;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.SpManager;
import com.mibelor.maid.main.ThreadUtil;
import com.mibelor.maid.main.device.DeviceVersionUtil;
import com.galtenor.kxqp.baseinterface.IOAIDCallback;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * apk信息
 */
public class ApkInfo extends DeviceVersionUtil {

    /**
     * Cached handle to "hello"; each method opens it itself when still null, either inline or
     * through initPrefs.
     */
    private static SharedPreferences helloPrefs;
    /**
     * Opened only through initPrefs, with mode 0; it holds the new-user flag and version written
     * by initMainProcess.
     */
    private static SharedPreferences mainProcessPrefs;

    /**
     * 检测应用程序的当前版本，并与上次保存的版本进行校对，如果是新版本，就保存，返回当前版本号
     * @param context
     * @return
     */
    public static int checkApkVersion(Context context) {
        // Lazy open of "hello"; the same block is repeated in most methods below, so any of them
        // can be the first call.
        if (helloPrefs == null) {
            int mode = 0;
            if (Build.VERSION.SDK_INT >= 11) {
                mode = 4;//MODE_MULTI_PROCESS   多进程访问
            }
            helloPrefs = context.getSharedPreferences("hello", mode);
        }
        // Example with stored 110 and versionCode 120: lastApkVersion becomes 110,
        // currentApkVersion becomes 120, and 120 is returned. With stored 130 and code 120,
        // nothing is written and 130 is returned.
        int versionCode = getVersionCode(context);
        int lastVersion = helloPrefs.getInt("currentApkVersion", 0);
        if (lastVersion < versionCode) {
            // On a first run the stored value is 0, so lastApkVersion stays unwritten and
            // getLastApkVersion falls back to the current version.
            if (lastVersion > 0) {
                saveLastApkVersion(context, lastVersion);
            }
            saveCurrentApkVersion(context);
            lastVersion = versionCode;
        }
        // Returns the larger of the stored and current version codes.
        return lastVersion;
    }

    /**
     * 保存应用程序的当前版本号
     * @param context
     */
    public static void saveCurrentApkVersion(Context context) {
        if (helloPrefs == null) {
            int mode = 0;
            if (Build.VERSION.SDK_INT >= 11) {
                mode = 4;//MODE_MULTI_PROCESS   多进程访问
            }
            helloPrefs = context.getSharedPreferences("hello", mode);
        }
        int versionCode = getVersionCode(context);
        // commit writes synchronously before returning, so a following read in this process sees
        // the new value.
        helloPrefs.edit().putInt("currentApkVersion", versionCode).commit();
    }

    /**
     * 获取上次保存的版本号，如果小于当前版本号，则保存当前版本号
     * @param context
     * @return
     */
    public static int getLastApkVersion(Context context) {
        if (helloPrefs == null) {
            int mode = 0;
            if (Build.VERSION.SDK_INT >= 11) {
                mode = 4;//MODE_MULTI_PROCESS   多进程访问
            }
            helloPrefs = context.getSharedPreferences("hello", mode);
        }
        // The default argument is evaluated before getInt, so checkApkVersion runs, and may write,
        // on every call. When lastApkVersion was never saved, the current version is returned.
        return helloPrefs.getInt("lastApkVersion", checkApkVersion(context));
    }

    /**
     * 保存上次版本号
     * @param context
     * @param versionCode
     */
    public static void saveLastApkVersion(Context context, int versionCode) {
        if (helloPrefs == null) {
            int mode = 0;
            if (Build.VERSION.SDK_INT >= 11) {
                mode = 4;//MODE_MULTI_PROCESS   多进程访问
            }
            helloPrefs = context.getSharedPreferences("hello", mode);
        }
        helloPrefs.edit().putInt("lastApkVersion", versionCode).commit();
    }

    /**
     * 获得第一次安装时候的版本号，取两个sp中较小的非零值。默认是0
     * @param context
     */
    public static int getFirstApkVersion(Context context) {
        initPrefs(context);
        // Both files are read with the same key; within this class only main_process gets it, from
        // initMainProcess, so hello's value may stay 0.
        int firstVersion = helloPrefs.getInt("new_user_version", 0);
        int mainVersion = mainProcessPrefs.getInt("new_user_version", 0);
        Logger.info("DualaidApkInfoUser", "getFirstApkVersion main = " + mainVersion + ", firstVer = " + firstVersion);
        // The smaller non-zero value is kept. Examples: hello 0, main 30
        // gives 30; hello 30, main 0 gives 30; hello 30, main 25 gives 25.
        if (firstVersion == 0 || (mainVersion != 0 && mainVersion < firstVersion)) {
            firstVersion = mainVersion;
        }
        Logger.debug("getFirstApkVersion = " + firstVersion);
        return firstVersion;
    }

    /**
     * 获取第一次安装时候的VERSION_CODE版本号
     * @param context
     * @return
     */
    public static int getFirstMainVersion(Context context) {
        if (helloPrefs == null) {
            int mode = 0;
            if (Build.VERSION.SDK_INT >= 11) {
                mode = 4;//MODE_MULTI_PROCESS   多进程访问
            }
            helloPrefs = context.getSharedPreferences("hello", mode);
        }
        return helloPrefs.getInt("firstMainVersion", 0);
    }

    /**
     * 获取第一次安装时候的gamestore版本号
     * @param context
     * @return
     */
    public static int getFirstCompVersion(Context context) {
        if (helloPrefs == null) {
            int mode = 0;
            if (Build.VERSION.SDK_INT >= 11) {
                mode = 4;//MODE_MULTI_PROCESS   多进程访问
            }
            helloPrefs = context.getSharedPreferences("hello", mode);
        }
        return helloPrefs.getInt("firstCompVersion", 0);
    }


    /**
     * 保存多开应用的列表
     *
     * @param c
     * @param list
     */
    public static void saveMultiAppList(Context c, String list) {
        if (helloPrefs == null) {
            int mode = 0;
            if (Build.VERSION.SDK_INT >= 11) {
                mode = 4;//MODE_MULTI_PROCESS   多进程访问
            }
            helloPrefs = c.getSharedPreferences("hello", mode);
        }
        // The list string is stored exactly as passed, with a synchronous commit.
        helloPrefs.edit().putString("multiAppList", list).commit();
    }

    /**
     * 保存用户vip类型
     *
     * @param context
     * @param vipType
     */
    public static void saveVipType(Context context, int vipType) {
        if (helloPrefs == null) {
            int mode = 0;
            if (Build.VERSION.SDK_INT >= 11) {
                mode = 4;//MODE_MULTI_PROCESS   多进程访问
            }
            helloPrefs = context.getSharedPreferences("hello", mode);
        }
        helloPrefs.edit().putInt("vipType", vipType).commit();
    }

    /**
     * 是否是新用户，两个sp中任意一个记录了new_usr为true即是新用户，默认不是
     * @param context
     * @return
     */
    public static boolean isNewUser(Context context) {
        initPrefs(context);
        // The non-short-circuit | reads both files; the result is true if either flag is set.
        return helloPrefs.getBoolean("new_usr", false)
                | mainProcessPrefs.getBoolean("new_usr", false);
    }

    /**
     * Opens whichever handle is still null; hello uses the same mode rule as the inline blocks,
     * main_process uses mode 0.
     */
    private static void initPrefs(Context c) {
        if (helloPrefs == null) {
            helloPrefs = c.getSharedPreferences("hello", Build.VERSION.SDK_INT < 11 ? 0 : 4);
        }
        if (mainProcessPrefs == null) {
            mainProcessPrefs = c.getSharedPreferences("main_process", 0);
        }
    }

    /**
     * 获取apk支持的api等级
     * @param context
     * @return
     */
    public static int getTargetSdkVersion(Context context) {
        // A null context yields 0 rather than an exception.
        if (context == null) {
            return 0;
        }
        int ret = context.getApplicationInfo().targetSdkVersion;
        return ret;
    }

    /**
     * 读取application中配置信息
     * @param c
     * @return
     */
    public static ApplicationInfo readApplicationInfo(Context c){
        PackageManager packageManager = c.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            // GET_META_DATA is needed for metaData to be filled; if the package is not found, null
            // is returned and callers check for it.
            applicationInfo = packageManager.getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return applicationInfo;
    }

    public static int getMetaDataInt(Context c, String key){
        Log.d("DualaidApkInfoUser", "getIntMetaData: " + c + ", " + key);
        // A null context or empty key gives 0; Bundle.getInt also gives 0 when the key is absent
        // or not an int.
        if (c == null || TextUtils.isEmpty(key)) {
            return 0;
        }
        ApplicationInfo applicationInfo = readApplicationInfo(c);
        if (applicationInfo != null && applicationInfo.metaData != null) {
            return applicationInfo.metaData.getInt(key);
        }
        return 0;
    }

    public static int getSubChId(Context c){
        // A nonzero SubChId saved in hello takes precedence; 0 means none saved, and the manifest
        // value is used instead.
        int subChId = getSavedSubChId(c);
        if (subChId == 0) {
            int subChIdFromConfig = getMetaDataInt(c, "SubChId");
            Log.d("DualaidApkInfoUser", "getSubChId: subChIdFromConfig = " + subChIdFromConfig);
            return subChIdFromConfig;
        } else {
            Log.d("DualaidApkInfoUser", "getSubChId: " + subChId);
            return subChId;
        }
    }

    /**
     * 采集oaid信息
     * @param context
     */
    public static void initOaid(final Context context){
        Log.d("DualaidApkInfoUser", "setOAID: context=" + context);
        // Only set when empty, so the loader from the first context passed here is kept.
        if (ClassLoaderHolder.classLoader == null) {
            ClassLoaderHolder.classLoader = context.getClassLoader();
        }
        // Returns at once; the OAID reaches storage later, through the callback.
        ThreadUtil.runInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                Class appContext = ClassLoaderHolder.loadClass("com.zm.oaid.OAIDHelper");
                Log.d("DualaidApkInfoUser", "setOAIDonClick: aClass=" + appContext);
                // If OAIDHelper can't be loaded, MySdk is initialised through reflection and the
                // load is retried.
                if(appContext==null) {
                    loadMySdk(context,"oaid", "com.zm.oaid.OAIDHelper");

                    try {
                        // Opens both asset files, logs the streams and closes them; a missing
                        // asset throws an exception that is printed, and the retry below still
                        // runs.
                        AssetManager am = context.getApplicationContext().getAssets();
                        InputStream datStream = am.open("zlsioh.dat");
                        try {
                            InputStream configStream = am.open("supplierconfig.json");
                            Log.d("DualaidApkInfoUser", "getFactoryByType: open = " + datStream + "," + configStream);
                            configStream.close();
                        } finally {
                            datStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    appContext = ClassLoaderHolder.loadClass("com.zm.oaid.OAIDHelper");
                }
                Log.d("DualaidApkInfoUser", "setOAID: aClass=" + appContext);
                // The callback stores the OAID under user_phone_info/phone_oaid, which is where
                // getOaid reads it.
                IOAIDCallback callBack = new IOAIDCallback(){
                    @Override
                    public void onSupport(boolean isSupport, String oaid) {
                        Log.d("DualaidApkInfoUser", "setOAID OnSupport: isSupport=" + isSupport + ", " + oaid);
                        SpManager.putString2(context, "user_phone_info", "phone_oaid", oaid);
                    }
                };
                ClassLoaderHolder.invokeMethod(new Class[]{Context.class, IOAIDCallback.class},
                        new Object[]{context, callBack}, "callFromReflect", appContext);
            }
        });

    }

    /**
     * Loads MySdk without initialising it, obtains the instance through getInstance(Context)
     * invoked with the class as receiver, then calls initMySdk(type, oaidName). Any failure is
     * printed and swallowed.
     */
    public static void loadMySdk(Context context, String type, String oaidName){
        Log.d("DualaidApkInfoUser", "loadMySdk start " + context.getPackageName());
        try {
            Log.d("DualaidApkInfoUser", "loadMySdk getClassLoader() " + context.getClassLoader().getParent());
            Class mySdkClass = Class.forName("com.galtenor.kxqp.sdk.MySdk", false, context.getClassLoader());
            Method initMethod = mySdkClass.getDeclaredMethod("initMySdk", String.class, String.class);
            Method getMethod = mySdkClass.getDeclaredMethod("getInstance", Context.class);
            Object mySdk = getMethod.invoke(mySdkClass, context);
            initMethod.invoke(mySdk, type, oaidName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("DualaidApkInfoUser", "loadMySdk end");
    }

    public static String getOaid(Context context){
        // Returns "" until the OAID callback has stored a value.
        String oaid = SpManager.getString(context, "user_phone_info",
                "phone_oaid", "");
        return oaid;
    }

    public static int getApkVersion(Context context) {
        return getVersionCode(context);
    }

    public static int getMainVersionCode(Context context) {
        return getMainVersion(context);
    }

    public static int getFirstVersionCode(Context context) {
        return getFirstApkVersion(context);
    }

    /**
     * 新用户记录的版本号，即首次运行时的版本号
     */
    public static int getNewUserVersion(Context context) {
        // Used by initMainProcess as the version to record for a new user.
        return getVersionCode(context);
    }

    /**
     * 主进程首次启动时记录新用户标志和版本
     */
    public static void initMainProcess(Context context) {
        initPrefs(context);
        // The contains check makes this write-once; apply saves asynchronously.
        if (!mainProcessPrefs.contains("new_user_version")) {
            // Example on a fresh install with version 120: currentApkVersion is still 0, so
            // new_user_version is 120 and new_usr is true. After an upgrade the values are 0 and
            // false.
            boolean newUser = helloPrefs.getInt("currentApkVersion", 0) == 0;
            mainProcessPrefs.edit()
                    .putInt("new_user_version", newUser ? getNewUserVersion(context) : 0)
                    .putBoolean("new_usr", newUser)
                    .apply();
        }
    }

    public static int getSdkVersion(Context context) {
        return getOtaVersion(context);
    }

    public static int getChannelId(Context context) {
        return getChannel(context);
    }

    public static int getChid(Context context) {
        return getChannel(context);
    }

    public static int getSubChid(Context context) {
        return getSubChId(context);
    }

    public static int getSavedSubChId(Context context) {
        initPrefs(context);
        return helloPrefs.getInt("SubChId", 0);
    }

    public static int getCurrentChid(Context context) {
        initPrefs(context);
        // A nonzero ChId saved in hello wins; otherwise getChannel supplies the value.
        int chId = helloPrefs.getInt("ChId", 0);
        return chId != 0 ? chId : getChannel(context);
    }

    public static int getCurrentSubChid(Context context) {
        return getSubChId(context);
    }

    public static String getMetaDataString(Context c, String key) {
        ApplicationInfo applicationInfo = readApplicationInfo(c);
        if (applicationInfo != null && applicationInfo.metaData != null) {
            // Non-string values are converted, so an integer 5 gives "5"; a missing key or missing
            // app info gives "".
            Object value = applicationInfo.metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        }
        return "";
    }

    public static String getSubChannelName(Context context) {
        return getMetaDataString(context, "SubChName");
    }

    /**
     * 请求参数中的apk类型
     */
    public static String getApkType(Context context) {
        return getMetaDataString(context, "ApkType");
    }

    public static String getType(Context context) {
        return getApkType(context);
    }

    public static String getAppType(Context context) {
        return getApkType(context);
    }

    public static String getRequestType(Context context) {
        return getApkType(context);
    }
}
