/*
 * Checks a server for a newer build of the host app, prompts the user, and then checks a separate
 * assistant package for its own update. checkUpdate builds an AES-encrypted GET URL from channel,
 * device and version fields plus a JSON list of managed packages. It parses the reply into
 * updateInfo and compares the server version code with the installed one. parseServerConfig copies
 * updateInfo into a Bundle, stores a few values in preferences, and posts handleServerConfig to
 * the main thread. That step picks between the app update dialog and the assistant check, and
 * broadcasts "HaveNewVersion". The singleton shares updateInfo, listener, dialog and the extra
 * package list across these calls, so checkUpdate must run before parseServerConfig or
 * isForceUpdate can see a fresh reply.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.util.encrypt.AES;
import com.mibelor.maid.R;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.AppConfig;
import com.mibelor.maid.VirtualAppManager;
import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.ServiceStarter;
import com.mibelor.maid.net.UrlHelper;
import com.galtenor.kxqp.info.AppInfoHelper;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.model.AssistantInfoBean;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ChannelHelper;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.JsonBuilder;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.device.DeviceInfo;
import com.galtenor.kxqp.util.device.StringCodec;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateChecker {

    /**
     * Static and public, so a change affects the next checkUpdate; its value is sent as the "ent"
     * field of the request.
     */
    public static int checkType = 1;
    /**
     * Static cache; once a non-null uid is read it is never reloaded, while a null result makes
     * every call read preferences again.
     */
    private static String cachedUid = null;
    private Context appContext;
    private String downloadUrl;
    private String verName;
    private int pendingVersion = -1;
    /**
     * Copied into the bundle, and when true it overrides the "already checked this version"
     * suppression in handleServerConfig.
     */
    private boolean ignoreNotRemind = false;
    /**
     * Bound to the main looper, so parseServerConfig can hand dialog work to the UI thread from a
     * background caller.
     */
    private Handler mainHandler;
    /**
     * Last parsed server reply; checkUpdate overwrites it, and declining the app dialog clears it
     * unless keepUpdate is set.
     */
    private DownloadTaskInfo updateInfo;
    /**
     * One-shot: each dialog callback sets it back to null after calling it.
     */
    private UpdateListener listener;
    /**
     * The app update dialog currently shown; showUpdateDialog dismisses it through dismissDialog
     * before opening a new one.
     */
    private Dialog dialog;
    /**
     * Package names appended to every app list; buildAppListJson copies it under the instance lock
     * before iterating.
     */
    private List<String> extraPackages = new ArrayList<>();
    /**
     * Read once when the user declines the app dialog and reset to false right after.
     */
    private boolean keepUpdate;
    private String sn;

    /**
     * Holding the application context means the static instance keeps no Activity alive.
     */
    private AppUpdateChecker(Context context) {
        appContext = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Null becomes an empty list, while a non-null list is stored by reference, so later changes
     * by the caller appear in following app lists.
     */
    public synchronized void setFilterList(List<String> packages) {
        extraPackages = packages == null ? new ArrayList<String>() : packages;
    }

    public void setIgnoreNotRemind(boolean b) {
        ignoreNotRemind = b;
    }

    private static AppUpdateChecker instance;

    public DownloadTaskInfo getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(DownloadTaskInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    /**
     * Only the first caller's context is used; later contexts are ignored once the instance
     * exists.
     */
    public static AppUpdateChecker getInstance(Context context) {
        if (instance == null) {
            instance = new AppUpdateChecker(context);
        }
        return instance;
    }


    public int getVersionCode() {
        return PackageUtils.getVersionCode(appContext, appContext.getPackageName());
    }

    public String getPackageName() {
        return appContext.getPackageName();
    }

    /**
     * Returns null when the package manager does not find this package.
     */
    public ApplicationInfo getAppInfo() {
        ApplicationInfo appInfo = null;
        PackageManager packageManager = appContext.getApplicationContext()
                .getPackageManager();
        try {
            appInfo = packageManager.getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return appInfo;
    }

    /**
     * Bundle.getInt yields 0 when the "MainChId" key is absent.
     */
    public int getMainChannelId() {
        return getAppInfo().metaData.getInt("MainChId");
    }

    public int getSubChannelId() {
        return getAppInfo().metaData.getInt("SubChId");
    }

    /**
     * Fetched lazily; an empty result is fetched again on the next call.
     */
    public String getSn() {
        if (TextUtils.isEmpty(sn)) {
            sn = PackageUtils.getSn(appContext, appContext.getPackageName());
        }
        return sn;
    }

    /**
     * With no context the cached value, null at that point, is returned without touching
     * preferences.
     */
    public String getUid() {
        if (cachedUid != null) {
            return cachedUid;
        }
        if (appContext == null) {
            return cachedUid;
        }
        try {
            cachedUid = appContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("uid", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cachedUid;
    }

    /**
     * Request params plus "placeholder":1 are AES-encrypted to Base64 and then URL-encoded,
     * because Base64 text can hold '+', '/' and '='. The "&data=" suffix assumes the base URL
     * already has a query part. If encryption throws, the bare base URL is returned.
     */
    public String buildCheckUrl() {
        Log.d("ApkVersionInfo", "getUrlPath: ");
        String path = UrlHelper.getBaseUrl(CommonData.CHECKVERSIONURL);
        JsonBuilder jsonBuilder = new JsonBuilder(buildRequestParams());
        JSONObject jBody = jsonBuilder.put("placeholder", 1).build();
        LogUtil.log("ApkVersionInfo", "getUrlPath: " + jBody.toString());
        try {
            String data = AES.encryptToBase64(jBody.toString());
            data = URLEncoder.encode(data, "UTF-8");
            path = new StringBuilder(path).append("&").append("data=").append(data).toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("ApkVersionInfo", "getUrlPath: " + path);
        return path;
    }

    /**
     * Same encoding as buildCheckUrl, but the body carries "ent" and "needInfo":1; checkUpdate
     * calls it with checkType.
     */
    public String buildCheckUrlForEnt(int ent) {
        String path = UrlHelper.getBaseUrl(CommonData.CHECKVERSIONURL);
        JsonBuilder jsonBuilder = new JsonBuilder(buildRequestParams());
        JSONObject jBody = jsonBuilder
                .put("ent", ent)
                .put("needInfo", 1)
                .build();
        LogUtil.log("ApkVersionInfo", "getUrlPath: " + jBody.toString());
        try {
            String data = AES.encryptToBase64(jBody.toString());
            data = URLEncoder.encode(data, "UTF-8");
            path = new StringBuilder(path).append("&").append("data=").append(data).toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("ApkVersionInfo", "getUrlPath: " + path);
        return path;
    }

    /**
     * Builds an unencrypted JSON string with most of the buildRequestParams fields, minus abi,
     * manufacturer and os, plus "wxAbi". It also persists the encoded app list as a side effect.
     * Any exception returns null.
     */
    public String buildUploadParams() {
        String appArray = getInstalledAppJson();
        if (!TextUtils.isEmpty(appArray)) {
            // Base64.DEFAULT wraps lines, so URL encoding turns the breaks into %0A; if encoding
            // throws, appArray keeps the raw JSON rather than the Base64 text.
            String apps = Base64.encodeToString(appArray.getBytes(), Base64.DEFAULT);
            try {
                appArray = URLEncoder.encode(apps, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            DualaidApkInfoUser.setMultiAppList(appContext, appArray);
        }
        boolean isWx64 = ApkDownloader.isWx64(appContext);
        JSONObject jBody = new JSONObject();
        try {
            jBody.put("issl", 1);
            jBody.put("chid", getMainChannelId());
            jBody.put("subchid", getSubChannelId());
            jBody.put("pkg", getPackageName());
            jBody.put("sn", getSn());
            jBody.put("aid", AppInfoHelper.getAid(appContext));
            jBody.put("uid", getUid());
            jBody.put("rid", ChannelHelper.getInstance().getRid(appContext));
            jBody.put("vipType", NetworkUtil.getVipType(appContext));
            jBody.put("api", Build.VERSION.SDK_INT);
            jBody.put("release", Build.VERSION.RELEASE);
            jBody.put("model", StringCodec.encode(DeviceInfo.getModel()));
            jBody.put("brand", StringCodec.encode(DeviceInfo.getBrand()));
            jBody.put("abTest", AbTestUtil.getAbTest(appContext));
            // The key is omitted when no apps were found, unlike buildRequestParams, which sends
            // it even when empty.
            if (!TextUtils.isEmpty(appArray)) {
                jBody.put("appArray", appArray);
            }
            jBody.put("vc", DualaidApkInfoUser.getCurrentApkVersion(appContext));
            jBody.put("firstApkVer", DualaidApkInfoUser.getFirstApkVersion(appContext));
            jBody.put("lastApkVer", DualaidApkInfoUser.getLastApkVersion(appContext));
            jBody.put("mainver", DualaidApkInfoUser.getCurrentMainVersion(appContext));
            jBody.put("firstMainVer", DualaidApkInfoUser.getFirstMainVersion(appContext));
            jBody.put("apkMainVer", DualaidApkInfoUser.getMainVersion(appContext));
            jBody.put("compver", CommonParams.getInstance().getCommonVersion(appContext));
            jBody.put("firstCompVer", DualaidApkInfoUser.getFirstCompVersion(appContext));
            jBody.put("apkCompVer", DualaidApkInfoUser.getCompVersion(appContext));
            jBody.put("wxAbi", isWx64 ? "64" : "32");
            jBody.put("targetSdkVer", DualaidApkInfoUser.getTargetSdkVersion(appContext));
            jBody.put("lang", Locale.getDefault().getLanguage());
            return jBody.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Besides returning the request body, it stores the encoded app list and the VIP type through
     * DualaidApkInfoUser, so each call refreshes those saved values.
     */
    public JSONObject buildRequestParams() {
        String appArray = getInstalledAppJson();
        if (!TextUtils.isEmpty(appArray)) {
            String apps = Base64.encodeToString(appArray.getBytes(), Base64.DEFAULT);
            try {
                appArray = URLEncoder.encode(apps, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            DualaidApkInfoUser.setMultiAppList(appContext, appArray);
        }
        DualaidApkInfoUser.setVipType(appContext, NetworkUtil.getVipType(appContext));
        return new JsonBuilder(new JSONObject())
                .put("issl", 1)
                .put("chid", getMainChannelId())
                .put("subchid", getSubChannelId())
                .put("pkg", getPackageName())
                .put("sn", getSn())
                .put("aid", AppInfoHelper.getAid(appContext))
                .put("uid", getUid())
                .put("abi", AbiChecker.checkIsAbi64() ? 64 : 32)
                .put("rid", ChannelHelper.getInstance().getRid(appContext))
                .put("vipType", NetworkUtil.getVipType(appContext))
                .put("api", Build.VERSION.SDK_INT)
                .put("release", Build.VERSION.RELEASE)
                .put("model", StringCodec.encode(DeviceInfo.getModel()))
                .put("brand", StringCodec.encode(DeviceInfo.getBrand()))
                .put("manufacturer", StringCodec.encode(AppInfoHelper.getManufacturer()))
                .put("abTest", AbTestUtil.getAbTest(appContext))
                .put("appArray", appArray)
                .put("vc", DualaidApkInfoUser.getCurrentApkVersion(appContext))
                .put("firstApkVer", DualaidApkInfoUser.getFirstApkVersion(appContext))
                .put("lastApkVer", DualaidApkInfoUser.getLastApkVersion(appContext))
                .put("mainver", DualaidApkInfoUser.getCurrentMainVersion(appContext))
                .put("firstMainVer", DualaidApkInfoUser.getFirstMainVersion(appContext))
                .put("apkMainVer", DualaidApkInfoUser.getMainVersion(appContext))
                .put("compver", CommonParams.getInstance().getCommonVersion(appContext))
                .put("firstCompVer", DualaidApkInfoUser.getFirstCompVersion(appContext))
                .put("apkCompVer", DualaidApkInfoUser.getCompVersion(appContext))
                .put("targetSdkVer", DualaidApkInfoUser.getTargetSdkVersion(appContext))
                .put("os", OsUtil.getOsName())
                .put("lang", Locale.getDefault().getLanguage())
                .build();
    }

    /**
     * Passes no caller packages, so the list holds only managed apps and the stored extraPackages.
     */
    public String getInstalledAppJson() {
        return buildAppListJson(null);
    }

    /**
     * Synchronized on the instance, the same lock used by setFilterList and setExtraPackages.
     * Names are merged in this order: downloaded apps for each virtual user id, apps of type 1,
     * extraPkgs, then extraPackages. Duplicates are skipped by a linear contains check, so the
     * first occurrence keeps its position.
     */
    public synchronized String buildAppListJson(List<String> extraPkgs) {
        int uid = VirtualAppManager.getMaxUid(appContext);
        List<String> pkgNames = new ArrayList<>();//总的包名列表
        LogUtil.log("ApkVersionInfo", "getUrlPath: start app list " + AppConfig.getConfigInfo());
        JSONArray jAppArray = new JSONArray();
        // The bound is inclusive: a max uid of 2 scans user ids 0, 1 and 2.
        for (int i = 0; i <= uid; i++) {
            ArrayList<AppInfo> packetInfo = InitialData.getInstance(appContext).getDownloadedAppList(-1, i);
            for (int j = 0; j < packetInfo.size(); j++) {
                String packageName = packetInfo.get(j).getAppPackageName();
                if (!pkgNames.contains(packageName)) {
                    pkgNames.add(packageName);
                }
            }
        }
        ArrayList<AppInfo> packetInfo = InitialData.getInstance(appContext).getAppsByType(1);
        if (packetInfo != null && packetInfo.size() > 0) {
            for (int j = 0; j < packetInfo.size(); j++) {
                String packageName = packetInfo.get(j).getAppPackageName();
                if (!pkgNames.contains(packageName)) {
                    pkgNames.add(packageName);
                }
            }
        }
        if (extraPkgs != null && extraPkgs.size() > 0) {
            for (int i = 0; i < extraPkgs.size(); i++) {
                String pkgName = extraPkgs.get(i);
                if (!pkgNames.contains(pkgName)) {
                    pkgNames.add(pkgName);
                }
            }
        }
        // Iterating a snapshot keeps a list swapped in by setFilterList from changing mid-loop.
        List<String> extraPkg0 = new ArrayList<>(extraPackages);
        if (extraPkg0.size() > 0) {
            for (int i = 0; i < extraPkg0.size(); i++) {
                String pkgName = extraPkg0.get(i);
                if (!pkgNames.contains(pkgName)) {
                    pkgNames.add(pkgName);
                }
            }
        }
        for (int j = 0; j < pkgNames.size(); j++) {
            JSONObject jApp = new JSONObject();
            String packageName = pkgNames.get(j);
            // Empty names are skipped, and an entry that throws is dropped while the remaining
            // packages are still added.
            if (!TextUtils.isEmpty(packageName)) {
                try {
                    jApp.put("pkg", packageName);
                    jApp.put("ver", PackageUtils.getVersionCode(appContext, packageName));
                    boolean abi = ApkDownloader.isApp64Bit(appContext, packageName);
                    jApp.put("abi", abi ? 64 : 32);
                    String apkPath = ApkDownloader.getApkPath(appContext, packageName);
                    // "innerVer" is added only when a stored APK exists at the path ApkDownloader
                    // gives, so an entry can carry "ver" without it.
                    if (new File(apkPath).exists()) {
                        int innerVersion = PackageUtils.getApkVersionCode(appContext, apkPath);
                        jApp.put("innerVer", innerVersion);
                    }
                    jAppArray.put(jApp);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtil.log("ApkVersionInfo", "getUrlPath: end app list " + jAppArray.toString() + ", " + AppConfig.getConfigInfo());
        // An empty array returns "" instead of "[]", which callers test with TextUtils.isEmpty to
        // skip the field.
        if (jAppArray.length() == 0) {
            return "";
        }
        return jAppArray.toString();
    }

    /**
     * True only when the second argument is strictly larger: isGreater(100, 101) is true, and
     * isGreater(101, 101) is false. Callers pass the local version first and the server version
     * second.
     */
    public Boolean isGreater(int i, int j) {
        if (j > i) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Callbacks from the app update dialog; each fires at most once per setListener, because the
     * field is cleared after use.
     */
    public interface UpdateListener {
        void onUpdateConfirmed();

        void onUpdateCanceled();
    }

    /**
     * Does blocking network I/O on the calling thread, so Android requires it off the main thread.
     * It returns true only when the server version code is numeric and above the installed one.
     * Any failure returns false, including a null parse result or a bad code.
     */
    public boolean checkUpdate(final Context context, final boolean doParse) {
        String path = buildCheckUrlForEnt(checkType);
        LogUtil.log("ApkVersionInfo", "path = " + path);
        InputStream readXML = null;
        HttpURLConnection conn = null;
        HttpsURLConnection cont = null;
        try {
            boolean isHttps = false;
            // The scheme is picked by prefix, and only the HTTPS path installs the shared SSL
            // socket factory.
            if (path != null && path.startsWith("https")) {
                isHttps = true;
            }
            URL url = new URL(path);
            if (isHttps) {
                cont = (HttpsURLConnection) url.openConnection();
                cont.setSSLSocketFactory(CommonParams.getInstance().getSslSocketFactory());
                // Both the connect timeout and the read timeout are bounded, at 5000 ms each.
                cont.setConnectTimeout(5 * 1000);// 设置超时时间
                cont.setReadTimeout(5 * 1000);
                cont.setRequestMethod("GET");// 使用"GET"方式提交
                readXML = cont.getInputStream();
            } else {
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5 * 1000);// 设置超时时间
                conn.setReadTimeout(5 * 1000);
                conn.setRequestMethod("GET");// 使用"GET"方式提交
                readXML = conn.getInputStream();
            }
            LogUtil.log("ApkVersionInfo", "checkIsNewVersion: readXML = " + readXML);
            updateInfo = VersionParser.getInstance().parse(readXML);
            Log.d("ApkVersionInfo", "checkIsNewVersion: upl = " + (updateInfo != null ? updateInfo.toString() : null));

            // doParse is passed on as doUpdate, so parsing here also posts the dialog decision to
            // the main thread.
            if (doParse) {
                parseServerConfig(context, doParse);
            }
            String serverVersionCode = updateInfo.getServerVersionCode();
            return isNewVersion(serverVersionCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (readXML != null)
                try {
                    readXML.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            if (conn != null)
                conn.disconnect();
            if (cont != null)
                cont.disconnect();
        }
        return false;
    }

    /**
     * Returns true only when there is no updateInfo, and false otherwise; the result does not say
     * whether an update exists. It writes "MD5", "mVerName" and "mVerCose" to preferences before
     * any dialog logic.
     */
    public boolean parseServerConfig(final Context context, boolean doUpdate) {
        LogUtil.log("ApkVersionInfo", "parseServerConfigForUpdateApk: " + updateInfo + ", " + doUpdate);
        if (updateInfo == null) {
            return true;
        }
        final String serverVersionCode = updateInfo.getServerVersionCode();
        downloadUrl = updateInfo.getDownloadUrl();
        String newApkMd5Sum = updateInfo.getMd5();
        PrefsHelper.getInstance(context).putString("MD5", newApkMd5Sum);
        verName = updateInfo.getVerName();
        final String showDialog = updateInfo.getShowDialog();
        String content = updateInfo.getContent();
        int targetUpdate = updateInfo.getTargetUpdate();
        int targetId = updateInfo.getTargetId();
        final Bundle bundle = new Bundle();
        bundle.putString("serverVersionCode", serverVersionCode);
        // Optional keys such as showDialog, url, verName and content are left out when empty, and
        // showUpdateDialog reads them with null or default values.
        if (!TextUtils.isEmpty(showDialog))
            bundle.putString("showDialog", showDialog);
        String size = updateInfo.getSize();
        if (size != null && size.length() > 0) {
            try {
                // The size is parsed as a float, so "20480" and "12.5" are both kept; an
                // unparsable value throws here and the size is left out of the bundle.
                float sizeFl = Float.parseFloat(size);
                bundle.putFloat("size", sizeFl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(downloadUrl))
            bundle.putString("url", downloadUrl);
        if (!TextUtils.isEmpty(verName))
            bundle.putString("verName", verName);
        if (!TextUtils.isEmpty(content))
            bundle.putString("content", content);
        bundle.putInt("targetUpdate", targetUpdate);
        bundle.putInt("targetId", targetId);
        bundle.putBoolean("ignoreNotRemind", ignoreNotRemind);
        LogUtil.log("ApkVersionInfo", "verName = " + verName);
        PrefsHelper.getInstance(context).putString("mVerName", verName);
        PrefsHelper.getInstance(context).putString("mVerCose", serverVersionCode);
        // Posted rather than called, because handleServerConfig may show dialogs, which must
        // happen on the main thread.
        if (doUpdate) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleServerConfig(context, bundle);
                }
            });
        }
        return false;
    }

    /**
     * With showDialog "2", the app dialog is skipped if this verName was already checked and
     * ignoreNotRemind is false. With "3" it always shows. Any other value goes straight to the
     * assistant check. The "HaveNewVersion" broadcast goes out whenever the server version is
     * newer, whether or not a dialog opened.
     */
    public void handleServerConfig(Context context, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String serverVersionCode = (String) bundle.get("serverVersionCode");
        LogUtil.log("ApkVersionInfo", "serverVersionCode = " + serverVersionCode);
        String showDialog = (String) bundle.get("showDialog");
        verName = bundle.getString("verName");
        if (TextUtils.isEmpty(serverVersionCode)) {//服务器不存在版本
            // An absent server version removes the stored flag rather than storing false.
            PrefsHelper.getInstance(appContext).remove("isNewVersion");
            checkAssistantUpdate(context);
            return;
        }
        Boolean isNew = isNewVersion(serverVersionCode);
        PrefsHelper.getInstance(context).putBoolean("isNewVersion", isNew);
        // "isCheckVn" is read here but written elsewhere; setting ignoreNotRemind forces checked
        // to false, so a "2" prompt shows again.
        boolean checked = isSameCheckedVersion(context, verName) && !ignoreNotRemind;
        if (isNew) {
            float size = bundle.getFloat("size", 0f);
            LogUtil.log("ApkVersionInfo", "showDialog = " + showDialog + ", " + checked + ", " + ignoreNotRemind + ", " + verName);
            if (TextUtils.equals(showDialog, "2")) {//强制更新
                if (!checked) {
                    showUpdateDialog(context, bundle);
                } else {
                    checkAssistantUpdate(context);
                }
            } else if (TextUtils.equals(showDialog, "3")) {//强制更新
                showUpdateDialog(context, bundle);
            } else {
                checkAssistantUpdate(context);//检测位数助手
            }
            Intent intent = new Intent();
            intent.setAction("HaveNewVersion");
            intent.putExtra("msg", "msg");
            intent.putExtra("showDialog", showDialog);
            intent.putExtra("from", "main");//新版本来自于主程序中
            appContext.sendBroadcast(intent);
        } else {
            checkAssistantUpdate(context);
        }
    }

    /**
     * Runs only when the assistant package is installed. A cached info bean is handled at once;
     * otherwise the info is pulled on a background thread and handled only if the pull succeeds
     * and yields a bean.
     */
    private void checkAssistantUpdate(final Context context) {
        Log.d("ApkVersionInfo", "checkAssistantPkgHasNewVersion: ");
        if (isActivityFinished(context)) {
            return;
        }
        boolean installed = AbiChecker.checkAssistantPkgInstalled(context.getApplicationContext());//是否安装了助手
        Log.d("ApkVersionInfo", "checkAssistantPkgHasNewVersion: " + installed);
        if (installed) {//只有安装了才检测是否需要升级，否则不升级
            // A one-element array lets the background runnable assign the bean that the final
            // local refers to.
            final AssistantInfoBean[] infoBeans = new AssistantInfoBean[]{AbiChecker.getAssistantInfoBean()};
            if (infoBeans[0] == null) {
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        boolean pullAssistantInfo = ServiceStarter.pullAssistantInfo(context.getApplicationContext());
                        Log.d("ApkVersionInfo", "pullAssistantInfo: " + pullAssistantInfo);
                        if (pullAssistantInfo) {
                            infoBeans[0] = AbiChecker.getAssistantInfoBean();
                            if (infoBeans[0] != null) {
                                handleAssistantUpdate(context, infoBeans[0]);
                            }
                        }
                    }
                });
            } else {
                handleAssistantUpdate(context, infoBeans[0]);
            }
        }
    }

    /**
     * Null or non-Activity contexts count as not finished, so those callers always proceed.
     */
    private boolean isActivityFinished(Context context) {
        if (context != null && (context instanceof Activity)) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                Log.d("ApkVersionInfo", "checkActivityIllegal: activity has finished");
                return true;
            }
        }
        return false;
    }

    /**
     * Hops to the main thread and compares the installed assistant version with the server
     * ver_code. "2" always shows the dialog. "1" shows it unless the stored not-remind version
     * equals ver_code: stored 120 with server 120 is skipped, and server 121 is shown. Other
     * is_force values show nothing.
     */
    private void handleAssistantUpdate(final Context context, final AssistantInfoBean bean) {
        Log.d("ApkVersionInfo", "handleAssistantPkgUpdateInfo: " + bean);
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isActivityFinished(context)) {
                    return;
                }
                if (bean == null) {
                    return;
                }
                final String versionCode = bean.getData().getVer_code();
                String is_force = bean.getData().getIs_force();
                int apkVersion = PackageUtils.getVersionCode(context, AbiChecker.getAssistantPkgName(context));
                Log.d("ApkVersionInfo", "handleAssistantPkgUpdateInfo: apkVersion = " + apkVersion + ", "
                        + versionCode + ", is_force = " + is_force);
                if (apkVersion < Integer.parseInt(versionCode)) {
                    if (TextUtils.equals(is_force, "2")) {//强制更新
                        showAssistantUpdateDialog(context, bean);
                    } else if (TextUtils.equals(is_force, "1")) {//建议更新
                        int int1 = SpUtil.getInt(context, "abi_config", "assistant_not_remind_ver", 0);
                        if (int1 == Integer.parseInt(versionCode)) {
                            return;
                        }
                        showAssistantUpdateDialog(context, bean);
                    }
                }
            }
        });
    }

    /**
     * For is_force "1" the left button and the "don't remind" checkbox are shown; for "2" both are
     * hidden, leaving only the download button. Ticking the box saves ver_code, which
     * handleAssistantUpdate compares before showing again.
     */
    private void showAssistantUpdateDialog(final Context context, final AssistantInfoBean bean) {
        if (isActivityFinished(context)) {
            return;
        }
        String url = bean.getData().getDown_url();
        String msg = bean.getData().getUp_msg();
        String size = bean.getData().getSize();
        final String verCode = bean.getData().getVer_code();
        boolean isForce = TextUtils.equals(bean.getData().getIs_force(), "1");//1建议更新 2强制更新
        Dialog dialog = new DialogBuilder.Builder()
                .setTitleCenter(true)
                .setTitle(context.getResources().getString(R.string.assistant_update))
                .setContentLeft(true)
                .setMessage(msg)
                .setLeftHidden(!isForce)
                .setLeftText(context.getResources().getString(R.string.no_check))
                .setRightText(context.getResources().getString(R.string.yes_check))
                .setCheckBoxShown(isForce)//建议更新显示是否提醒
                .setCheckListener(new DialogBuilder.CheckedListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        if (isChecked) {
                            // verCode is parsed the same way handleAssistantUpdate parses it, so
                            // the stored int matches its later comparison.
                            SpUtil.putInt(context, "abi_config", "assistant_not_remind_ver", Integer.parseInt(verCode));
                        } else {
                            SpUtil.remove(context, "abi_config", "assistant_not_remind_ver");
                        }
                    }
                })
                .setClickListener(new DialogBuilder.ClickListener() {

                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        AbiChecker.downloadAssistantPkg(context, bean);
                    }
                }).show(context);
        // This local dialog comes from show(context). For is_force "1" only outside touches are
        // blocked; otherwise the dialog cannot be cancelled at all.
        if (dialog != null && !dialog.isShowing()) {
            if (isForce) {
                dialog.setCanceledOnTouchOutside(false);
            } else {
                dialog.setCancelable(false);
            }
            dialog.show();
        }
    }


    /**
     * Reads only the last stored updateInfo, returning false when there is none; "2" and "3" count
     * as forced.
     */
    public boolean isForceUpdate(Context context) {
        if (updateInfo != null) {
            String showDialog = updateInfo.getShowDialog();
            if (TextUtils.equals(showDialog, "2")
                    || TextUtils.equals(showDialog, "3")) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty verName never matches, so it is never treated as already checked.
     */
    public boolean isSameCheckedVersion(Context context, String verName) {
        if (!TextUtils.isEmpty(verName)) {
            return TextUtils.equals(PrefsHelper.getInstance(context).getString("isCheckVn", ""), verName);
        }
        return false;
    }

    /**
     * Integer.parseInt throws on a non-numeric code; checkUpdate's catch turns that into false,
     * while handleServerConfig lets it propagate.
     */
    public Boolean isNewVersion(String serverVersionCode) {
        LogUtil.log("ApkVersionInfo", "checkHasNewVersion: " + serverVersionCode);
        if (TextUtils.isEmpty(serverVersionCode)) { //服务器不存在版本信息
            return false;
        }

        Boolean isNewV = isGreater(getVersionCode(), Integer.parseInt(serverVersionCode));
        return isNewV;
    }

    /**
     * forceFlag is 1 only for showDialog "3" and 0 otherwise. canNotCancel stays true, so back
     * presses never close this dialog. Declining dismisses it only when forceFlag is 0, so a "3"
     * dialog stays open after the left button.
     */
    private void showUpdateDialog(final Context context, Bundle bundle) {
        final String url = (String) bundle.get("url");
        final float size = bundle.getFloat("size", 0f);
        final String showDialog = (String) bundle.get("showDialog");
        final int targetUpdate = bundle.getInt("targetUpdate", 0);
        final int targetId = bundle.getInt("targetId", 0);
        LogUtil.log("ApkVersionInfo", "showDialogUpdate: targetUpdate = " + targetUpdate + ", " + targetId + ", " + showDialog);
        boolean canNotCancel = true;
        final int forceFlag;
        if (TextUtils.equals(showDialog, "2")) {//强制更新
            forceFlag = 0;
        } else if (TextUtils.equals(showDialog, "3")) {//强制更新
            forceFlag = 1;
        } else {
            forceFlag = 0;
        }
        dismissDialog();
        dialog = DialogUtils.showUpdateDialog(context, bundle, new DialogBuilder.ClickListener() {

            @Override
            public void onClickLeft(Dialog dialog) {
                if (forceFlag != 1) {
                    if (forceFlag == 0) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }

                // The event value is targetId when targetUpdate is 1; otherwise it is 888888 for
                // forceFlag 1 and 777777 for forceFlag 0.
                EventTracker.getInstance().newEvent()
                        .setEventName("拒绝")
                        .setPageId(85000)
                        .setEventType(2)
                        .setEventValue(targetUpdate == 1 ? targetId : ((forceFlag == 1) ? 888888 : 777777)).build().send(context);
                // Unless setKeepUpdate(true) was called before this click, declining drops
                // updateInfo, so isForceUpdate and getUpdateInfo then report nothing.
                if (!keepUpdate) {
                    setUpdateInfo(null);
                }
                keepUpdate = false;
                if (listener != null) {
                    listener.onUpdateCanceled();
                    listener = null;
                }
            }


            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Tracking and download marking run off the main thread, and only the listener
                // callback is posted back to it.
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        EventTracker.getInstance().newEvent()
                                .setEventName("升级")
                                .setPageId(85000)
                                .setEventType(3)
                                .setEventValue(targetUpdate == 1 ? targetId : ((forceFlag == 1) ? 888888 : 777777)).build().send(context);
                        // The listener is captured at click time, so startDownload's doUpdate is
                        // true exactly when no listener was registered; the posted runnable reads
                        // the field again before calling and clearing it.
                        final UpdateListener currentListener = listener;
                        if (currentListener != null) {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onUpdateConfirmed();
                                        listener = null;
                                    }
                                }
                            });
                        }
                        startDownload(url, currentListener == null);
                    }
                });
            }
        });
        // The dialog is shown, and the display event sent, only for an Activity that is not
        // finishing; other contexts get a dialog object that is never shown.
        if (dialog != null && (context instanceof Activity) && !((Activity) context).isFinishing()) {
            dialog.setCancelable(!canNotCancel);
            dialog.show();
            EventTracker.getInstance().newEvent()
                    .setEventName("定向更新弹窗展示")
                    .setPageId(85000)
                    .setEventType(1)
                    .setEventValue(targetUpdate == 1 ? targetId : ((forceFlag == 1) ? 888888 : 777777)).build().send(context);
        }
    }

    /**
     * The field is cleared only when the dialog was showing, so a created but unshown dialog stays
     * referenced.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog = null;
        }
    }

    /**
     * Does no downloading itself; it records the URL and flag through
     * DialogUtils.markPendingUpdate and returns false for an empty URL.
     */
    protected boolean startDownload(String url, boolean doUpdate) {
        if (!TextUtils.isEmpty(url) && url != null) {
            DialogUtils.markPendingUpdate(appContext, url, doUpdate);
            return true;
        }
        return false;
    }


    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the given list, unlike setFilterList, so the caller's later edits do not leak in;
     * null gives an empty list.
     */
    public synchronized void setExtraPackages(List<String> extraPackages) {
        this.extraPackages = new ArrayList<>();
        if (extraPackages != null) {
            this.extraPackages.addAll(extraPackages);
        }
    }

    /**
     * Applies to the next decline in showUpdateDialog only, which resets it to false.
     */
    public void setKeepUpdate(boolean keepUpdate) {
        this.keepUpdate = keepUpdate;
    }

    /**
     * An explicit component plus setPackage keeps the intent inside this app; the action is the
     * package name with ".action_main_process_check_version" appended.
     */
    public void startVersionCheckService(Context context) {
        Intent intent = new Intent(context, CheckVersionService.class);
        intent.setAction(context.getPackageName() + ".action_main_process_check_version");
        intent.setPackage(context.getPackageName());
        ServiceStarter.startService(context, intent);
    }


}
