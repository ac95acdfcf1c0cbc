/*
 * Checks a server for a newer build of the host app and drives the update prompt. checkUpdate
 * builds a GET URL whose query carries manifest channel ids, the signing certificate, device and
 * user identifiers, version data and a Base64, URL-encoded JSON list of packages the app holds.
 * VersionParser turns the response into serverConfig, and with updateNow set, parseUpdateConfig
 * copies its fields into a Bundle and posts handleUpdateResult to the main thread. That method
 * compares version codes, records the result in preferences, may show the dialog and broadcasts
 * "HaveNewVersion". Dialog buttons report events, clear or keep serverConfig, fire the one-shot
 * UpdateCallback and start the download.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.mibelor.maid.VersionManager;
import com.mibelor.maid.MultiAppManager;
import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.main.util.DeviceVersionUtil;
import com.mibelor.maid.main.util.UrlEncodeUtil;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.CommonData;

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
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查并处理应用更新。
 */
public class UpdateChecker {

    /**
     * Created on the first getInstance call; later calls ignore their Context argument and return
     * the same object.
     */
    private static UpdateChecker instance;
    /**
     * Holds the application context rather than the one passed in, so the long-lived singleton
     * keeps no Activity alive.
     */
    private Context appContext;
    /**
     * The dialog built by showUpdateDialog; dismissDialog dismisses it and drops the reference.
     */
    private Dialog updateDialog;
    /**
     * Bound to the main looper so handleUpdateResult, which may show a dialog, runs on the UI
     * thread even when parseUpdateConfig runs on the network thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Version name from the last parsed config; handleUpdateResult passes it to isVersionChecked.
     */
    private String verName;
    private String downloadUrl;
    /**
     * When true, the dialog's left button keeps serverConfig instead of clearing it; the flag is
     * reset to false after each left click.
     */
    private boolean forceUpdate;
    private int cachedVersionCode = -1;
    /**
     * Package names merged into the next app list that is built and then cleared, so each is
     * reported once.
     */
    private List<String> pendingPackages = new ArrayList<>();

    /**
     * Last parsed server response; null means no update info, which makes parseUpdateConfig return
     * early and isUpdateRequired return false.
     */
    private DownloadTaskInfo serverConfig;

    /**
     * One-shot listener: it is set to null after either onConfirm or onCancel runs.
     */
    private UpdateCallback callback;
    public interface UpdateCallback {
        void onConfirm();
        void onCancel();
    }

    /**
     * Static cache of the stored user id; it stays null until the preference holds a value, so
     * every call re-reads preferences until then.
     */
    private static String cachedUid;
    /**
     * Sent as the "ent" query value by checkUpdate, so callers set it before starting a check.
     */
    public static int checkType = 1;

    private UpdateChecker(Context ctx) {
        this.appContext = ctx.getApplicationContext();
    }

    /**
     * 获取服务器配置信息
     */
    public DownloadTaskInfo getServerConfig() {
        return serverConfig;
    }

    public void setServerConfig(DownloadTaskInfo config) {
        this.serverConfig = config;
    }

    public static UpdateChecker getInstance(Context ctx) {
        if (instance == null) instance = new UpdateChecker(ctx);
        return instance;
    }

    /**
     * Returns -1 when the package lookup fails; with -1, any server code of 0 or more counts as
     * newer in isNewVersion.
     */
    public int getLocalVersionCode() {
        int versionCode = -1;
        try {
            PackageInfo packageInfo = appContext
                    .getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Looks up a separate package whose name is the host package name plus ".b64"; returns -1 when
     * that package is not installed.
     */
    public int getLocalVersionCode64() {
        int versionCode = -1;
        try {
            String packageName = appContext.getPackageName() + ".b64";
            PackageInfo packageInfo = appContext
                    .getPackageManager()
                    .getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ApkVersionInfo", "getLocalVersionCode_64: has exception = " + e.getMessage());
        }
        return versionCode;
    }

    public String getPackageName() {
        String packageName = null;
        packageName = appContext.getPackageName();
        return packageName;
    }

    /**
     * Returns null only if the lookup fails; the channel getters below read metaData from it
     * directly, so the manifest must declare meta-data.
     */
    public ApplicationInfo getAppInfo() {
        ApplicationInfo appInfo = null;
        try {
            appInfo = appContext.getApplicationContext()
                    .getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    public int getMainChannelId() {
        // Bundle.getInt yields 0 when the MainChId key is absent.
        return getAppInfo().metaData.getInt("MainChId");
    }

    public int getSubChannelId() {
        return getAppInfo().metaData.getInt("SubChId");
    }

    /**
     * Returns the first signer's certificate as a hex char string, or null on any exception.
     */
    public String getSignature() {
        try {
            String pkg = appContext.getPackageName();
            PackageInfo pis =appContext.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            if(pis != null){
                return pis.signatures[0].toCharsString();
            }
        } catch (Exception e) {
        }
        return null;
    }

    public String getUid() {
        if (cachedUid != null) return cachedUid;
        if (appContext == null) return cachedUid;
        try {
            // MODE_MULTI_PROCESS is used from API 11 on so a uid written by another process is
            // re-read; on older APIs mode 0 is used.
            cachedUid = appContext.getSharedPreferences("userInfo", Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS).getString("uid", null);
        } catch (Exception e) {
        }
        if (cachedUid != null) return cachedUid;
        return cachedUid;
    }

    /**
     * The dummy first parameter lets getQueryParams, whose output begins with "&", be appended
     * directly after "?".
     */
    public String getCheckUrl() {
        return CommonData.CHECKVERSIONURL + "?placeholder=1" + getQueryParams();
    }

    /**
     * Same query as getCheckUrl but led by the entry type and needInfo=1; checkUpdate uses this
     * form.
     */
    public String buildCheckUrl(int entType) {
        return CommonData.CHECKVERSIONURL + "?ent=" + entType + "&needInfo=1" + getQueryParams();
    }

    /**
     * Builds the same device and version fields as getQueryParams as a JSON string, without
     * manufacturer and without saving the VIP type; returns null if any put throws. Building the
     * app list clears pendingPackages, so only the first of this method and getQueryParams sees
     * those packages.
     */
    public String getReportJson() {
        String appArrayParam = getAppArrayParam();
        if (!TextUtils.isEmpty(appArrayParam)) {
            // Base64.DEFAULT adds a newline every 76 characters and at the end; URL encoding then
            // turns newlines, '+', '/' and '=' into percent escapes so the value fits in a query.
            String encode = Base64.encodeToString(appArrayParam.getBytes(), Base64.DEFAULT);
            try {
                // If encoding threw, appArrayParam would keep the raw JSON text.
                appArrayParam = URLEncoder.encode(encode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Hands the encoded list to ApkInfo on every build, so the stored copy tracks the last
            // report.
            ApkInfo.saveMultiAppList(appContext, appArrayParam);
        }
        // The ABI check result is reported as wxAbi "64" or "32".
        boolean supportWx64 = AbiUtil.isSupport64Bit(appContext);
        JSONObject json = new JSONObject();
        try {
            json.put("issl", 1);
            json.put("chid", getMainChannelId());
            json.put("subchid", getSubChannelId());
            json.put("pkg", getPackageName());
            json.put("sn", getSignature());
            json.put("imei", PhoneInfo.getImei(appContext));
            json.put("aid", PhoneInfo.getPhoneInfoOrMemory(appContext));
            json.put("uid", getUid());
            json.put("rid", RidProvider.getInstance().getRid(appContext));
            json.put("vipType", VipManager.getVipValueOrMinusOne(appContext));
            json.put("api", android.os.Build.VERSION.SDK_INT);
            json.put("release", android.os.Build.VERSION.RELEASE);
            json.put("model", UrlEncodeUtil.encode(DeviceVersionUtil.getModel()));
            json.put("brand", UrlEncodeUtil.encode(DeviceVersionUtil.getBrand()));
            json.put("abTest", AbTestHelper.getAbTestGroup(appContext));
            // The appArray key is left out entirely when no packages were found.
            if (!TextUtils.isEmpty(appArrayParam)) json.put("appArray", appArrayParam);
            json.put("vc", ApkInfo.checkApkVersion(appContext));
            json.put("firstApkVer", ApkInfo.getFirstApkVersion(appContext));
            json.put("lastApkVer", ApkInfo.getLastApkVersion(appContext));
            json.put("mainver", ApkInfo.getMainVersion(appContext));
            json.put("firstMainVer", ApkInfo.getFirstMainVersion(appContext));
            json.put("apkMainVer", ApkInfo.getMainVersion(appContext));
            json.put("compver", VersionManager.getInstance().getLegacyRootPathFor(appContext));
            json.put("firstCompVer", ApkInfo.getFirstCompVersion(appContext));
            json.put("apkCompVer", ApkInfo.getCompVersion(appContext));
            json.put("wxAbi", supportWx64 ? "64" : "32");
            json.put("targetSdkVer", ApkInfo.getTargetSdkVersion(appContext));
            json.put("lang", Locale.getDefault().getLanguage());
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only model, brand, manufacturer and appArray are encoded here; every other value is
     * concatenated as-is. It also stores the current VIP value through ApkInfo.saveVipType before
     * building the string.
     */
    public String getQueryParams() {
        String appArrayParam = getAppArrayParam();
        if (!TextUtils.isEmpty(appArrayParam)) {
            String encode = Base64.encodeToString(appArrayParam.getBytes(), Base64.DEFAULT);
            try {
                appArrayParam = URLEncoder.encode(encode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ApkInfo.saveMultiAppList(appContext, appArrayParam);
        }
        boolean supportWx64 = AbiUtil.isSupport64Bit(appContext);
        ApkInfo.saveVipType(appContext, VipManager.getVipValueOrMinusOne(appContext));
        return "&issl=1"
                + "&chid=" + getMainChannelId()
                + "&subchid=" + getSubChannelId()
                + "&pkg=" + getPackageName()
                + "&sn=" + getSignature()
                + "&imei=" + PhoneInfo.getImei(appContext)
                + "&aid=" + PhoneInfo.getPhoneInfoOrMemory(appContext)
                + "&uid=" + getUid()
                + "&rid=" + RidProvider.getInstance().getRid(appContext)
                + "&vipType=" + VipManager.getVipValueOrMinusOne(appContext)
                + "&api=" + android.os.Build.VERSION.SDK_INT
                + "&release=" + android.os.Build.VERSION.RELEASE
                + "&model=" + UrlEncodeUtil.encode(DeviceVersionUtil.getModel())
                + "&brand=" + UrlEncodeUtil.encode(DeviceVersionUtil.getBrand())
                + "&manufacturer=" + UrlEncodeUtil.encode(PhoneInfo.getManufacturer())
                + "&abTest=" + AbTestHelper.getAbTestGroup(appContext)
                + (TextUtils.isEmpty(appArrayParam) ? "" : "&appArray=" + appArrayParam)
                + "&vc=" + ApkInfo.checkApkVersion(appContext)
                + "&firstApkVer=" + ApkInfo.getFirstApkVersion(appContext)
                + "&lastApkVer=" + ApkInfo.getLastApkVersion(appContext)
                + "&mainver=" + ApkInfo.getMainVersion(appContext)
                + "&firstMainVer=" + ApkInfo.getFirstMainVersion(appContext)
                + "&apkMainVer=" + ApkInfo.getMainVersion(appContext)
                + "&compver=" + VersionManager.getInstance().getLegacyRootPathFor(appContext)
                + "&firstCompVer=" + ApkInfo.getFirstCompVersion(appContext)
                + "&apkCompVer=" + ApkInfo.getCompVersion(appContext)
                + "&wxAbi=" + (supportWx64 ? "64" : "32")
                + "&targetSdkVer=" + ApkInfo.getTargetSdkVersion(appContext)
                + "&lang=" + Locale.getDefault().getLanguage();
    }

    /**
     * Builds the package list with no extra names beyond the installed, typed and pending ones.
     */
    public String getAppArrayParam() {
        return buildAppListJson((List<String>) null);
    }

    /**
     * Collects package names in first-seen order from downloaded apps in every space, apps of type
     * 1, addArr and pendingPackages, dropping duplicates with List.contains. Each name becomes
     * {pkg, ver, abi} plus innerVer when an inner APK file exists. Example: spaces holding "a" and
     * "a", type list [a, b], addArr [b, c] yield three objects for a, b, c.
     */
    public String buildAppListJson(List<String> addArr) {
        int space = MultiAppManager.getMaxSpaceNum(appContext);
        List<String> install = new ArrayList<>();
        Logger.log("ApkVersionInfo", "getUrlPath: start app list");
        JSONArray appArray = new JSONArray();
        // The bound is inclusive: a max space number of 2 scans spaces 0, 1 and 2.
        for (int i = 0; i <= space; i++) {
            ArrayList<AppInfo> spaceApps = InitialData.getInstance(appContext).getDownloadedAppList(-1, i);
            for (int j = 0; j < spaceApps.size(); j++) {
                String pkgName = spaceApps.get(j).getAppPackageName();
                if (!install.contains(pkgName)) {
                    install.add(pkgName);
                }
            }
        }
        ArrayList<AppInfo> allApps = InitialData.getInstance(appContext).getAppsByType(1);
        if (allApps != null && allApps.size() > 0) {
            for (int i = 0; i < allApps.size(); i++) {
                String pkgName = allApps.get(i).getAppPackageName();
                if (!install.contains(pkgName)) {
                    install.add(pkgName);
                }
            }
        }
        if (addArr != null && addArr.size() > 0) {
            for (int i = 0; i < addArr.size(); i++) {
                String pkgName = addArr.get(i);
                if (!install.contains(pkgName)) {
                    install.add(pkgName);
                }
            }
        }
        // Cleared only after merging, so pending names appear in exactly one built list.
        if (pendingPackages.size() > 0) {
            for (int i = 0; i < pendingPackages.size(); i++) {
                String pkgName = pendingPackages.get(i);
                if (!install.contains(pkgName)) {
                    install.add(pkgName);
                }
            }
            pendingPackages.clear();
        }
        for (int i = 0; i < install.size(); i++) {
            JSONObject obj = new JSONObject();
            String pkgName = install.get(i);
            // Null or empty names are skipped and produce no entry.
            if (!TextUtils.isEmpty(pkgName)) {
                try {
                    obj.put("pkg", pkgName);
                    int ver = PackageUtils.getVersionCode(appContext, pkgName);
                    obj.put("ver", ver);
                    boolean pkg64 = AbiUtil.isPackage64Bit(appContext, pkgName);
                    obj.put("abi", pkg64 ? 64 : 32);
                    // innerVer is added only when the file at the inner APK path exists, so the
                    // key is absent otherwise.
                    String obbPath = AbiUtil.getInnerApkPath(appContext, pkgName);
                    File obbFile = new File(obbPath);
                    if (obbFile.exists()) {
                        int obbVer = PackageUtils.getApkVersionCode(appContext, obbPath);
                        obj.put("innerVer", obbVer);
                    }
                    // An exception in any step above skips this package's object but the loop
                    // continues with the next name.
                    appArray.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.log("ApkVersionInfo", "getUrlPath: end app list " + appArray.toString());
        // Returns "" rather than "[]" when nothing was added, so callers' TextUtils.isEmpty checks
        // omit the appArray parameter.
        return appArray.length() == 0 ? "" : appArray.toString();
    }

    /**
     * Strictly greater: equal codes count as not newer, so 120 against 120 gives false and 120
     * against 121 gives true.
     */
    public Boolean isNewerVersion(int curr, int next) {
        if (next > curr) return true;
        return false;
    }

    /**
     * Runs the HTTP request on the calling thread. Any exception, including parse failures, is
     * printed and swallowed, leaving serverConfig as it was; the stream is closed and the
     * connection disconnected in finally either way.
     */
    public void checkUpdate(final Context context, final boolean updateNow) {
        boolean isHttps = false;
        HttpsURLConnection httpsConn = null;
        HttpURLConnection httpConn = null;
        InputStream readXML = null;
        String path = buildCheckUrl(checkType);
        Logger.log("ApkVersionInfo", "path = " + path);
        try {
            // The prefix test is case-sensitive; anything not starting with "https" goes through a
            // plain HttpURLConnection.
            isHttps = path != null && path.startsWith("https");
            URL url = new URL(path);
            if (isHttps) {
                httpsConn = (HttpsURLConnection) url.openConnection();
                // The socket factory comes from VersionManager and is applied only to HTTPS
                // connections.
                SSLSocketFactory mSslSocketFactory = VersionManager.getInstance().getSslSocketFactory();
                httpsConn.setSSLSocketFactory(mSslSocketFactory);
                httpsConn.setConnectTimeout(5000);
                httpsConn.setRequestMethod("GET");
                // getInputStream sends the request; only a connect timeout of 5000 ms is set, and
                // an error status throws into the catch below.
                readXML = httpsConn.getInputStream();
            } else {
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setConnectTimeout(5000);
                httpConn.setRequestMethod("GET");
                readXML = httpConn.getInputStream();
            }
            Logger.log("ApkVersionInfo", "checkIsNewVersion: readXML = " + readXML);
            // Overwritten on every successful fetch, even when the parser returns null.
            serverConfig = VersionParser.getInstance().parse(readXML);
            if (updateNow) {
                parseUpdateConfig(context, updateNow);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (readXML != null) {
                try {
                    readXML.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (httpConn != null) {
                httpConn.disconnect();
            }
            if (httpsConn != null) {
                httpsConn.disconnect();
            }
        }

    }

    /**
     * Copies serverConfig into a Bundle, stores MD5, version name and version code in preferences,
     * and posts handleUpdateResult when updateNow is true. Returns true only when serverConfig is
     * null and false otherwise, whether or not the version is newer.
     */
    public boolean parseUpdateConfig(Context ctx, boolean updateNow) {
        Logger.log("ApkVersionInfo", "parseServerConfigForUpdateApk: " + serverConfig + ", " + updateNow);
        if (serverConfig == null) {
            return true;
        }
        String serverVersionCode = serverConfig.getVersionCode();
        downloadUrl = serverConfig.getDownloadUrl();
        String md5 = serverConfig.getMd5();
        PrefsHelper.getInstance(ctx).putString("MD5", md5);
        verName = serverConfig.getVersionName();

        String showDialog = serverConfig.getShowDialog();
        String verSize = serverConfig.getSize();
        String verContent = serverConfig.getContent();
        int targetUpdate = serverConfig.getTargetUpdate();
        int targetId = serverConfig.getTargetId();
        final Bundle bundle = new Bundle();
        bundle.putString("serverVersionCode", serverVersionCode);
        if (!TextUtils.isEmpty(showDialog)) {
            bundle.putString("showDialog", showDialog);
        }
        // A size such as "12.5" becomes 12.5f; an unparsable size leaves the key unset, and
        // readers fall back to 0.
        if (verSize != null && verSize.length() > 0) {
            try {
                bundle.putFloat("size", Float.parseFloat(verSize));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(downloadUrl)) {
            bundle.putString("url", downloadUrl);
        }
        if (!TextUtils.isEmpty(verName)) {
            bundle.putString("verName", verName);
        }
        if (!TextUtils.isEmpty(verContent)) {
            bundle.putString("content", verContent);
        }
        bundle.putInt("targetUpdate", targetUpdate);
        bundle.putInt("targetId", targetId);

        Logger.log("ApkVersionInfo", "verName = " + verName);
        PrefsHelper.getInstance(ctx).putString("mVerName", verName);
        PrefsHelper.getInstance(ctx).putString("mVerCose", serverVersionCode);

        if (updateNow) {
            // Posted rather than called because this method can run on the network thread and the
            // dialog must be built on the main thread.
            mainHandler.post(new Runnable() {
                public void run() {
                    handleUpdateResult(ctx, bundle);
                }
            });
        }
        return false;
    }

    /**
     * Decides whether the server code is newer, saves that flag, shows the dialog when the
     * showDialog value asks for it, and broadcasts the news; an empty server code clears the saved
     * flag instead.
     */
    private void handleUpdateResult(final Context ctx, final Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String serverVersionCode = (String) bundle.get("serverVersionCode");
        Logger.log("ApkVersionInfo", "serverVersionCode = " + serverVersionCode);
        String showDialog = (String) bundle.get("showDialog");
        if (!StringUtils.isEmpty(serverVersionCode)) {
            // The server code must be a decimal integer string, since isNewVersion parses it with
            // Integer.parseInt.
            Boolean isNewVer = isNewVersion(serverVersionCode);
            PrefsHelper.getInstance(ctx).putBoolean("isNewVersion", isNewVer.booleanValue());
            // True when the "isCheckVn" preference equals this version name, which suppresses a
            // repeat dialog for mode "2".
            boolean isHasCheckVname = isVersionChecked(ctx, verName);
            if (isNewVer) {
                float verSize = bundle.getFloat("size", 0);
                Logger.log("ApkVersionInfo", "showDialog = " + showDialog);
                // Mode "2" shows the dialog once per version name, mode "3" every time; any other
                // value shows none.
                if (TextUtils.equals(showDialog, "2")) {
                    if (!isHasCheckVname) {
                        showUpdateDialog(ctx, bundle);
                    }
                } else if (TextUtils.equals(showDialog, "3")){
                    showUpdateDialog(ctx, bundle);
                }
                // The broadcast goes out for every newer version, whether or not a dialog was
                // shown.
                Intent innew = new Intent();
                innew.setAction("HaveNewVersion");
                innew.putExtra("msg", "msg");
                innew.putExtra("showDialog", showDialog);
                innew.putExtra("from", "main");
                appContext.sendBroadcast(innew);
            }
        } else {
            PrefsHelper.getInstance(appContext).remove("isNewVersion");
        }
    }

    /**
     * @return True if show update dialog.
     */
    public boolean isUpdateRequired(Context ctx) {
        // Ignores ctx and reads only the cached serverConfig, so the answer reflects the last
        // fetch and becomes false after a left click clears the config.
        if (serverConfig != null) {
            String showDialog = serverConfig.getShowDialog();
            return TextUtils.equals(showDialog, "2") || TextUtils.equals(showDialog, "3");
        }
        return false;
    }

    /**
     * An empty version name always counts as not yet checked.
     */
    public boolean isVersionChecked(Context context, String verName) {
        boolean isHasCheckVname = false;
        if (!TextUtils.isEmpty(verName)) {
            String isCheckVn = PrefsHelper.getInstance(context).getString("isCheckVn", "");
            isHasCheckVname = TextUtils.equals(isCheckVn, verName);
        }
        return isHasCheckVname;
    }

    /**
     * Example: local code 120 and server "121" give true; server "120" gives false.
     */
    public Boolean isNewVersion(String serverVersionCode) {
        int localVersionCode = getLocalVersionCode();
        int serVerCode = Integer.parseInt(serverVersionCode);
        return isNewerVersion(localVersionCode, serVerCode);
    }

    /**
     * Mode "3" sets the exit flag, which keeps the dialog open on the left button. Every reported
     * event uses the server targetId when targetUpdate is 1, otherwise 888888 for mode "3" and
     * 777777 for other modes. The dialog is shown only when ctx is an Activity that is not
     * finishing.
     */
    private void showUpdateDialog(final Context ctx, Bundle bundle) {
        final String url = (String) bundle.get("url");
        float size = bundle.getFloat("size", 0);
        final String showDialog = (String) bundle.get("showDialog");
        final int targetUpdate = bundle.getInt("targetUpdate", 0);
        final int targetId = bundle.getInt("targetId", 0);
        Logger.log("ApkVersionInfo", "showDialogUpdate: targetUpdate = "
                + targetUpdate + ", " + targetId
                + ", " + showDialog);
        boolean isNeedExit = false;
        if (TextUtils.equals(showDialog, "2")) {
                isNeedExit = false;
        } else if (TextUtils.equals(showDialog, "3")) {
                isNeedExit = true;
        }
        final int finalIsNeedExit = isNeedExit ? 1 : 0;

        // Dismisses any earlier dialog first so a new one does not stack on top of it.
        dismissDialog();

        updateDialog = ApkInstaller.createUpdateDialog(ctx, bundle, new DialogUtil.DialogClickListener() {
            public void onClickLeft(Dialog dialog) {
                // The dialog is dismissed only when the flag is 0, that is mode "2"; in mode "3"
                // it stays up.
                if (finalIsNeedExit != 1) {
                    if (finalIsNeedExit == 0) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
                EventTracker.builder()
                        .start().setName("拒绝")
                        .setEventId(85000).setType(2)
                        .setTargetId((targetUpdate == 1) ? targetId : ((finalIsNeedExit == 1) ? 888888 : 777777))
                        .build()
                        .report(ctx);

                // Without forceUpdate the config is dropped, so isUpdateRequired returns false
                // until the next fetch.
                if (!forceUpdate) {
                    setServerConfig(null);
                }
                forceUpdate = false;

                if (callback != null) {
                    callback.onCancel();
                    callback = null;
                }
            }

            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Captured before the background hop because the callback field is cleared later
                // on the main thread.
                final boolean hasCallback = callback != null;
                ThreadUtil.runInBackground(new Runnable() {
                    public void run() {
                        EventTracker.builder()
                                .start().setName("升级")
                                .setEventId(85000).setType(3)
                                .setTargetId((targetUpdate == 1) ? targetId : ((finalIsNeedExit == 1) ? 888888 : 777777))
                                .build()
                                .report(ctx);

                        if (hasCallback) {
                            // onConfirm is posted to the main thread; the null check guards
                            // against the callback being cleared before the post runs.
                            ThreadUtil.runOnMain(new Runnable() {
                                public void run() {
                                    if (callback != null) {
                                        callback.onConfirm();
                                        callback = null;
                                    }
                                }
                            });
                        }
                        // A download notification is shown only when no callback was registered.
                        startDownload(url, hasCallback ? false : true);
                    }
                });
            }
        });

        if (updateDialog != null) {
            if (ctx instanceof Activity) {
                Activity activity = (Activity) ctx;
                if (!activity.isFinishing()) {
                    // Not cancelable, so the back key cannot close it and the two buttons are the
                    // only way out.
                    updateDialog.setCancelable(false);
                    updateDialog.show();
                    EventTracker.builder()
                            .start().setName("定向更新弹窗展示")
                            .setEventId(85000).setType(1)
                            .setTargetId((targetUpdate == 1) ? targetId : ((finalIsNeedExit == 1) ? 888888 : 777777))
                            .build()
                            .report(ctx);
                }
            }
        }
    }

    /**
     * The reference is dropped only when the dialog was showing; a built but never shown dialog
     * keeps its reference.
     */
    public void dismissDialog() {
        if (updateDialog != null && updateDialog.isShowing()) {
            try {
                updateDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            updateDialog = null;
        }
    }

    /**
     * Returns false for an empty url and true once the url has been handed to
     * ApkInstaller.downloadApk.
     */
    protected boolean startDownload(String url, boolean showNotify) {
        if (StringUtils.isEmpty(url))
            return false;
        if (url == null)
            return false;
        ApkInstaller.downloadApk(appContext, url, showNotify);
        return true;
    }

    /**
     * Replaces any earlier callback; the field is cleared after the next button press.
     */
    public void setUpdateCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    /**
     * Affects only the next left click on the dialog, which resets the flag to false.
     */
    public void setForceUpdate(boolean flag) {
        this.forceUpdate = flag;
    }
}
