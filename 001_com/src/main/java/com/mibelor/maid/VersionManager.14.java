package com.mibelor.maid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import com.mibelor.maid.main.CryptoUtil;
import com.mibelor.maid.main.HttpUtil;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.RidProvider;
import com.mibelor.maid.main.SpManager;
import com.mibelor.maid.pay.PayUtil;
import com.mibelor.maid.main.util.UrlEncodeUtil;
import com.galtenor.kxqp.IntentLauncher;
import com.galtenor.kxqp.ProcessUtil;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.net.url.UrlBuilder;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.stream.util.StreamFactory;
import com.galtenor.kxqp.util.AsynNetUtils;
import com.galtenor.kxqp.util.CommonData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import javax.net.ssl.SSLSocketFactory;
import org.json.JSONObject;

public class VersionManager implements IVersionManager {
    public static boolean debugEnabled2 = false;
    /**
     * Shared by fetchStatisticsInterval and requestPreBlackList. While either request is running,
     * a call to either one returns at once without sending anything. The flag is cleared only
     * after that request's try/catch finishes.
     */
    private static boolean requesting = false;
    public static int MODE_NORMAL = 1;
    public static int MODE_SECOND = 2;
    public static int MODE_THIRD = 3;
    public static int STATE_ONE = 1;
    public static int STATE_READY = 2;
    public static boolean extraFlag = false;
    public final boolean enabled;
    private Context context;

    /**
     * Extracts every entry of zipFile under descDir. Any entry that resolves outside descDir makes
     * resolveZipEntry throw, which aborts the whole extraction.
     */
    private void unzipFile(File zipFile,
            String descDir) throws ZipException, IOException {
        File pathFile;
        File file;
        // Entry names are joined to descDir by plain string concatenation, so descDir must end in
        // a separator.
        if (!descDir.endsWith(File.separator)) {
            descDir += File.separator;
        }
        // Canonical form of the target directory. resolveZipEntry compares each resolved entry
        // path against it.
        String destPath = new File(descDir).getCanonicalPath();
        ZipFile zip = new ZipFile(zipFile);
        for (Enumeration entries = zip.entries();
                entries.hasMoreElements(); ) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            String zipEntryName = entry.getName();
            // A directory entry gets a single mkdir, so its parent must already exist. File
            // entries create any missing parents with mkdirs.
            if (entry.isDirectory()) {
                pathFile = resolveZipEntry(descDir, destPath, zipEntryName);
                pathFile.mkdir();
                continue;
            }
            byte[] buf1 = new byte[1024];
            pathFile = resolveZipEntry(descDir, destPath, zipEntryName);
            file = pathFile.getParentFile();
            file.mkdirs();
            BufferedOutputStream bos;
            bos = new BufferedOutputStream(new FileOutputStream(
                    pathFile));
            BufferedInputStream bis = new BufferedInputStream(
                    zip.getInputStream(entry));
            int readLen;
            while ((readLen = bis.read(buf1, 0, 1024)) != -1) {
                bos.write(buf1, 0, readLen);
            }
            bos.flush();
            bos.close();
            bis.close();
        }
        zip.close();
    }

    /**
     * Resolves an entry name against descDir. Throws ZipException when the canonical result is
     * neither destPath itself nor a path under it, for example a name with "../" segments that
     * climbs out.
     */
    private static File resolveZipEntry(String descDir, String destPath,
            String zipEntryName) throws IOException {
        File target = new File(descDir + zipEntryName);
        String targetPath = target.getCanonicalPath();
        // The check compares against destPath plus a separator. That way "/x/out" does not also
        // accept a sibling such as "/x/outside/a".
        String prefix = destPath.endsWith(File.separator)
                ? destPath : destPath + File.separator;
        if (!targetPath.equals(destPath) && !targetPath.startsWith(prefix)) {
            throw new ZipException("Entry outside target directory: "
                    + zipEntryName);
        }
        return target;
    }

    /**
     * Always returns an empty string. Its only effects are the service intents and the file and
     * preference deletions below.
     */
    public String fetchPnConfig() {
        String url = CommonData.IPCFG_URL;

        String rid = RidProvider.getInstance().getRid(context);
        String imei = PhoneInfo.getImei(context);
        String imsi = PhoneInfo.getImsi(context);
        String pkg = context.getPackageName();
        String model = PhoneInfo.getModel();
        String brand = PhoneInfo.getBrand();
        int compver = ApkInfo.getCompVersion(context);
        int mainver = ApkInfo.getMainVersion(context);
        int chid = ApkUtils.getInstance().getChannelId();
        int subchid = ApkUtils.getInstance().getSubChannelId();
        String andver = PhoneInfo.getAndroidVersion();
        String sdkver = PhoneInfo.getSdkVersion();
        String vn = ApkInfo.getVersionName(context);

        int vc = ApkInfo.getVersionCode(context);

        String cqid = ApkUtils.getInstance().getCqid(context);
        String uqid = ApkUtils.getInstance().getUqid(context);
        JSONObject json = new JSONObject();
        try {
            json.put("aid", PhoneInfo.getAndroidId(context));
            // Null is replaced with "" because JSONObject.put removes the key when given null.
            // This keeps "imei" and "imsi" present in every request.
            json.put("imei", imei == null ? "" : imei);
            json.put("imsi", imsi == null ? "" : imsi);
            json.put("pkg", pkg);
            json.put("model", model);
            json.put("brand", brand);
            json.put("compVer", compver);
            json.put("mainVer", mainver);
            json.put("chid", chid);
            json.put("subchid", subchid);
            json.put("andVer", andver);
            json.put("sdkVer", sdkver);
            json.put("vn", vn);
            json.put("vc", vc);
            json.put("rid", rid);
            json.put("issl", "0");
            json.put("feature", "1");
            // cqid and uqid are left out of the body entirely when they are null.
            if (cqid != null) {
                json.put("cqid", cqid);
            }
            if (uqid != null) {
                json.put("uqid", uqid);
            }
        } catch (Exception e) {

        }

        // The request body is encrypted with CommonData.AESKey, and the reply is decrypted with
        // the same key. When post returns null, nothing further happens.
        String retStr = HttpUtil
                .post(url, PayUtil.encrypt(json.toString(), CommonData.AESKey));
        if (retStr != null) {
            String realData = PayUtil.decrypt(retStr, CommonData.AESKey, "utf-8");

            if (!TextUtils.isEmpty(realData)) {
                try {
                    JSONObject jsonObject = new JSONObject(realData);
                    String data = jsonObject.optString("data");
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject dataObj = new JSONObject(data);
                        String pip = dataObj.optString("pip");
                        String pport = dataObj.optString("pport");
                        String cmd = dataObj.optString("cmd");
                    }
                    // The service receives the still-encrypted retStr, not realData. This happens
                    // whether or not "data" was present.
                    Intent service = new Intent(context
                            .getPackageName() + ".action.pn.cfg.info");
                    service.setComponent(new ComponentName(context,
                            SmtServService.class));
                    service.putExtra("pnCfgInfo", retStr);
                    context.startService(service);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else {
                // This runs when the reply decrypts to an empty string. Cleanup happens only if
                // the "pn" entry exists under the files dir.
                String dir = context.getFilesDir().toString();
                {
                    File destFile = new File(dir + "/pn");
                    boolean isParent = destFile.exists();
                    if (isParent) {
                        SpManager.clearFile(context, "sp_pn_cfg_info");
                        // Derives the app's shared_prefs file from the parent of the files dir.
                        // For example, "/data/data/p/files" gives
                        // "/data/data/p/shared_prefs/sp_pn_cfg_info.xml".
                        StringBuffer sb = new StringBuffer(dir);
                        int index = sb.lastIndexOf("/");
                        String sub = sb.substring(0, index).toString();
                        sb = new StringBuffer(sb.substring(0, index)
                                .toString());
                        sb.append("/shared_prefs/");
                        sb.append("sp_pn_cfg_info");
                        sb.append(".xml");
                        File file = new File(sb.toString());
                        boolean del = file.delete();//删除指定文件
                        new File(dir + "/pn").delete();
                        new File(dir + "/tmp").delete();
                        try {
                            Intent service = new Intent(context.getPackageName()
                                            + ".action.pn.cfg.info");
                            service.setComponent(new ComponentName(context,
                                    SmtServService.class));
                            // An empty "pnCfgInfo" extra tells the service that the configuration
                            // was removed.
                            service.putExtra("pnCfgInfo", "");
                            context.startService(service);
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Fetches "icon_pull_time" and stores it as "interval_minute" in the "statistics" preferences.
     * Skipped while another request holds the requesting flag.
     */
    public void fetchStatisticsInterval() {
        // From Honeycomb on, MODE_MULTI_PROCESS makes other processes reload this file when it
        // changes, so they see the new interval.
        SharedPreferences sharedPreferences = context.getSharedPreferences("statistics", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

        if (requesting) {
            return;
        } else {
            requesting = true;
        }

        String url = CommonData.ICON_PULL_TIME_URL;
        ApkUtils.getInstance();
        StringBuilder sb2 = new StringBuilder(url);

        int sdkver = ApkInfo.getSdkVersion(context);
        sb2.append("?sdkver=" + sdkver);
        int vc = ApkInfo.getVersionCode(context);
        sb2.append("&vc=" + vc);
        String vn = ApkInfo.getVersionName(context);
        sb2.append("&vn=" + vn);
        String compver = getLegacyRootPath();
        sb2.append("&compver=" + compver);
        int mainver = ApkInfo.getMainVersionCode(context);
        sb2.append("&mainver=" + mainver);
        int chid = ApkInfo.getChannelId(context);
        sb2.append("&chid=" + chid);
        int subchid = ApkInfo.getSubChannelId(context);
        sb2.append("&subchid=" + subchid);
        String aid = PhoneInfo.getAndroidId(context);
        sb2.append("&aid=" + aid);
        String uid = getUserIdAsync();
        if (uid != null) {
            sb2.append("&uid=" + uid);
        }
        String imei = PhoneInfo.getImei(context);
        sb2.append("&imei=" + (imei == null ? "" : imei));
        String imsi = PhoneInfo.getImsi(context);
        sb2.append("&imsi=" + (imsi == null ? "" : imsi));
        String pkg = context.getPackageName();
        sb2.append("&pkg=" + pkg);
        sb2.append("&api=" + Build.VERSION.SDK_INT);
        sb2.append("&release=" + Build.VERSION.RELEASE);
        sb2.append("&issl=0");
        try {
            String result = requestUrl(sb2.toString(), false, 30000, 30000);
            Logger.error("VersionManager", "queryStatisticsSettings response>>>" + result);
            if (result != null) {
                JSONObject jsonObject = new JSONObject(result);
                String icon_pull_time = jsonObject.optString("icon_pull_time");
                // If the key is missing, optString gives "" and Integer.valueOf throws. The
                // exception is caught, and the previously stored interval stays.
                int time = Integer.valueOf(icon_pull_time);
                sharedPreferences.edit().putInt("interval_minute", time).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("VersionManager", "queryStatisticsSettings  exception>>>" + e.getMessage());
        }
        requesting = false;
    }

    @Deprecated
    public String requestUrl(String url, boolean post, int readTimeout, int connectTimeout) {
        return IntentLauncher.request(url, post, readTimeout, connectTimeout);
    }

    public SSLSocketFactory getSslSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        return AsynNetUtils.getSslSocketFactory();
    }

    /**
     * Builds only the query part, starting with "?". requestPreBlackList puts
     * CommonData.APPPREBLACK_URL in front of it.
     */
    public void fetchPreBlackList() {

        prepare(context);
        ApkUtils.getInstance();
        StringBuilder sb2 = new StringBuilder();

        int sdkver = ApkInfo.getSdkVersion(context);
        sb2.append("?sdkver=" + sdkver);
        int vc = ApkInfo.getVersionCode(context);
        sb2.append("&vc=" + vc);
        String vn = ApkInfo.getVersionName(context);
        sb2.append("&vn=" + vn);
        String compver = getLegacyRootPath();
        sb2.append("&compver=" + compver);
        int mainver = ApkInfo.getMainVersionCode(context);
        sb2.append("&mainver=" + mainver);
        int chid = ApkInfo.getChannelId(context);
        sb2.append("&chid=" + chid);
        int subchid = ApkInfo.getSubChannelId(context);
        sb2.append("&subchid=" + subchid);
        String uid = getUserIdAsync();
        if (uid != null) {
            sb2.append("&uid=" + uid);
        }
        String type = ApkInfo.getAppType(context);
        sb2.append("&type=" + type);
        String imei = PhoneInfo.getImei(context);
        sb2.append("&imei=" + (imei == null ? "" : imei));
        String imsi = PhoneInfo.getImsi(context);
        sb2.append("&imsi=" + (imsi == null ? "" : imsi));
        String pkg = context.getPackageName();
        sb2.append("&pkg=" + pkg);
        sb2.append("&api=" + Build.VERSION.SDK_INT);
        sb2.append("&release=" + Build.VERSION.RELEASE);
        try {
            // If any value here makes encoding throw, the remaining parameters, including
            // "issl=1", are skipped. The request is still sent with the parameters appended so
            // far.
            String abi = Build.CPU_ABI;
            // URLEncoder turns spaces into "+". These are rewritten as "%20", so "Galaxy S" is
            // sent as "Galaxy%20S".
            sb2.append("&abi=" + URLEncoder.encode(abi, "UTF-8").replaceAll("\\+", "%20"));
            String abi2 = Build.CPU_ABI2;
            sb2.append("&abi2=" + URLEncoder.encode(abi2, "UTF-8").replaceAll("\\+", "%20"));
            String abilist = convertKey("ro.product.cpu.abilist");
            sb2.append("&abilist=" + URLEncoder.encode(abilist, "UTF-8").replaceAll("\\+", "%20"));
            String abilist32 = convertKey("ro.product.cpu.abilist32");
            sb2.append("&abilist32=" + URLEncoder.encode(abilist32, "UTF-8").replaceAll("\\+", "%20"));
            String abilist64 = convertKey("ro.product.cpu.abilist64");
            sb2.append("&abilist64=" + URLEncoder.encode(abilist64, "UTF-8").replaceAll("\\+", "%20"));
            String brand = Build.BRAND;
            sb2.append("&brand=" + URLEncoder.encode(brand, "UTF-8").replaceAll("\\+", "%20"));
            String manufacture = Build.MANUFACTURER;
            sb2.append("&manufacturer=" + URLEncoder.encode(manufacture, "UTF-8").replaceAll("\\+", "%20"));
            String model = Build.MODEL;
            sb2.append("&model=" + URLEncoder.encode(model, "UTF-8").replaceAll("\\+", "%20"));
            String product = Build.PRODUCT;
            sb2.append("&product=" + URLEncoder.encode(product, "UTF-8").replaceAll("\\+", "%20"));
            sb2.append("&apl=" + "baidu;wdj");

            {
                String plat = StreamFactory.getSupportPlats();
                sb2.append("&plat=" + plat);
            }

            sb2.append("&issl=1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestPreBlackList(sb2);
    }

    /**
     * Requests the pre-blacklist and caches it under "preAppBlack" in "appsConfig". Returns at
     * once if another request holds the requesting flag.
     */
    private void requestPreBlackList(StringBuilder sb2) {
        if (requesting) {
            return;
        } else {
            requesting = true;
        }
        String url1 = CommonData.APPPREBLACK_URL;
        StringBuilder sb = new StringBuilder(url1);

        sb.append(sb2.toString());
        Logger.error("VersionManager", "getPreBlackList  url>>>" + sb.toString());
        try {
            String result = requestUrl(sb.toString(), false, 30000, 30000);
            Logger.info("VersionManager", "result = " + result);
            SharedPreferences sharedPreferences2 = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
            // A null or empty reply removes the cached list. A reply without "preBlackList" stores
            // "". A reply that fails to parse leaves the old value unchanged.
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                String blackList = jsonObject.optString("preBlackList", "");
                Logger.info("VersionManager", "preBlackList = " + blackList);
                sharedPreferences2.edit().putString("preAppBlack", blackList).commit();
            } else {
                sharedPreferences2.edit().remove("preAppBlack").commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("VersionManager", "has exception = " + e.getMessage());
        }
        requesting = false;
    }

    public boolean syncLibSeal(int readTimeout, int connectTimeout) {
        return isEnabled(readTimeout, connectTimeout, true);
    }

    /**
     * Returns true only when the server answers HTTP 200 with a non-empty JSON body and the
     * service intent has been sent. Any other outcome, or any exception, returns false.
     */
    public boolean queryLibSeal(int readTimeout, int connectTimeout) {
        String url = CommonData.LIB_SEAL_URL;
        Map<String, Object> params = new LinkedHashMap<>();
        // 基本数据
        params.put("chid", ApkInfo.getChannelId(context));
        params.put("subchid", ApkInfo.getSubChannelId(context));
        params.put("apkver", ApkInfo.getVersionCode(context));
        params.put("aid", PhoneInfo.getAndroidId(context));
        String uid = getUserIdAsync();
        if (uid != null) {
            params.put("uid", uid);
        }
        params.put("sdkver", ApkInfo.getSdkVersion(context));
        params.put("vc", ApkInfo.getVersionCode(context));
        params.put("vn", ApkInfo.getVersionName(context));
        params.put("compver", getLegacyRootPath());
        params.put("mainver", ApkInfo.getMainVersionCode(context));
        params.put("type", ApkInfo.getAppType(context));
        String imei = PhoneInfo.getImei(context);
        params.put("imei", imei == null ? "" : imei);
        String imsi = PhoneInfo.getImsi(context);
        params.put("imsi", imsi == null ? "" : imsi);
        // 机型信息
        params.put("pkg", context.getPackageName());
        params.put("api", Build.VERSION.SDK_INT);
        params.put("release", Build.VERSION.RELEASE);

        try {
            params.put("abi", UrlEncodeUtil.encode(Build.CPU_ABI));
            params.put("abi2", UrlEncodeUtil.encode(Build.CPU_ABI2));
            params.put("abilist", UrlEncodeUtil.encode(convertKey("ro.product.cpu.abilist")));
            params.put("abilist32", UrlEncodeUtil.encode(convertKey("ro.product.cpu.abilist32")));
            params.put("abilist64", UrlEncodeUtil.encode(convertKey("ro.product.cpu.abilist64")));
            params.put("brand", UrlEncodeUtil.encode(Build.BRAND));
            params.put("manufacturer", UrlEncodeUtil.encode(Build.MANUFACTURER));
            params.put("model", UrlEncodeUtil.encode(Build.MODEL));
            params.put("product", UrlEncodeUtil.encode(Build.PRODUCT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String tempUrl = UrlBuilder.build(url, params);
        Logger.info("VersionManager", "queryMultiIdentifyApp--url = " + tempUrl);
        StringBuilder result = new StringBuilder();
        try {
            String requestStr = null;
            boolean success = false;
            HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(tempUrl).openConnection();
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setRequestProperty("Content-type", "application/json");
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.setReadTimeout(readTimeout);
            httpUrlConnection.setConnectTimeout(connectTimeout);
            httpUrlConnection.connect();
            int code = httpUrlConnection.getResponseCode();
            // Any status other than 200 leaves requestStr null, so the method returns false
            // without reading a body.
            if (HttpURLConnection.HTTP_OK == code) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));
                String s = null;
                // readLine drops line breaks. That is harmless for a JSON body.
                while ((s = reader.readLine()) != null) {
                    result.append(s);
                }
                requestStr = result.toString();
            }
            if (requestStr != null && requestStr.length() > 0) {
                JSONObject jsonObject = new JSONObject(requestStr);
                String localLib = jsonObject.optString("lib");
                String emulate = jsonObject.optString("vm");
                // Flattens a JSON array string into a comma list, for example ["a.b","c.d"]
                // becomes a.b,c.d. A missing key yields an empty extra.
                String identifyApp = localLib.replace("[", "").replace("]", "").replace("\"", "");
                String fakeDeviceApp = emulate.replace("[", "").replace("]", "").replace("\"", "");
                Intent service = new Intent(context.getPackageName() + ".action.set.value.about.identify.pkg");
                service.setComponent(new ComponentName(context, SmtServService.class));
                service.putExtra("identifyPkgNames", identifyApp);
                service.putExtra("fakeDevicePkgNames", fakeDeviceApp);
                context.startService(service);
                success = true;
            }
            return success;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the server's "flag" string. Returns null on an empty reply or an exception, and ""
     * when the reply has no "flag" key.
     */
    public String queryPreventSeal(String exPkg, int uid, String localIllegalList, int readTimeout, int connectTimeout) {
        String url = CommonData.PREVENT_SEAL_URL;
        Map<String, Object> params = new LinkedHashMap<>();
        // 基本数据
        params.put("chid", ApkInfo.getChannelId(context));
        params.put("subchid", ApkInfo.getSubChannelId(context));
        params.put("apkver", ApkInfo.getVersionCode(context));
        params.put("aid", PhoneInfo.getAndroidId(context));
        params.put("uid", uid);
        String localIllegalInfo = null;
        try {
            // If encryption or encoding fails, illegalInfo is put into the map as null.
            localIllegalInfo = UrlEncodeUtil.encode(CryptoUtil.encrypt(localIllegalList));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("illegalInfo", localIllegalInfo);
        params.put("sdkver", ApkInfo.getSdkVersion(context));
        params.put("vc", ApkInfo.getVersionCode(context));
        params.put("vn", ApkInfo.getVersionName(context));
        params.put("compver", getLegacyRootPath());
        params.put("mainver", ApkInfo.getMainVersionCode(context));
        params.put("type", ApkInfo.getAppType(context));
        String imei = PhoneInfo.getImei(context);
        params.put("imei", imei == null ? "" : imei);
        String imsi = PhoneInfo.getImsi(context);
        params.put("imsi", imsi == null ? "" : imsi);
        // 机型信息
        params.put("pkg", context.getPackageName());
        params.put("api", Build.VERSION.SDK_INT);
        params.put("release", Build.VERSION.RELEASE);

        try {
            params.put("abi", UrlEncodeUtil.encode(Build.CPU_ABI));
            params.put("abi2", UrlEncodeUtil.encode(Build.CPU_ABI2));
            params.put("abilist", UrlEncodeUtil.encode(convertKey("ro.product.cpu.abilist")));
            params.put("abilist32", UrlEncodeUtil.encode(convertKey("ro.product.cpu.abilist32")));
            params.put("abilist64", UrlEncodeUtil.encode(convertKey("ro.product.cpu.abilist64")));
            params.put("brand", UrlEncodeUtil.encode(Build.BRAND));
            params.put("manufacturer", UrlEncodeUtil.encode(Build.MANUFACTURER));
            params.put("model", UrlEncodeUtil.encode(Build.MODEL));
            params.put("product", UrlEncodeUtil.encode(Build.PRODUCT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String tempUrl = UrlBuilder.build(url, params);
        StringBuilder result = new StringBuilder();
        try {
            String requestStr = null;
            requestStr = HttpUtil.get(tempUrl, readTimeout, connectTimeout);
            if (requestStr == null || requestStr.length() == 0) {
                return null;
            }
            if (requestStr != null && requestStr.length() > 0) {
                JSONObject jsonObject = new JSONObject(requestStr);
                // optString returns "" for a missing key, which differs from the null returned for
                // an empty reply.
                String flagStr = jsonObject.optString("flag");
                return flagStr;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean checkCustomMulti(Context context, String spkg, int fromUid) {
        return checkCustomMultiUser(context, spkg, fromUid, false);
    }

    /**
     * Decides whether package spkg may start for user fromUid. Returns false in any process other
     * than the main one, and for uid 0. All three checks below must pass.
     */
    public boolean checkCustomMultiUser(Context context, String spkg, int fromUid, boolean reload) {
        boolean main = ProcessUtil.isMainProcess(context);
        Logger.info("VersionManager", "customMulti: spkg= " + spkg + "， UID= " + fromUid + ", mainProcess=" + main);
        if (!main) {
            return false;
        }
        if (fromUid == 0) {
            return false;
        }

        boolean enabled = false;
        String extPkg = null;
        SharedPreferences sharedPreferences = null;
        // With reload, values are read straight from the "ext_app_info" file instead of through
        // SpManager.
        if (reload) {
            sharedPreferences = context.getSharedPreferences("ext_app_info", Context.MODE_PRIVATE);
            extPkg = sharedPreferences.getString("pkg", "");
            enabled = sharedPreferences.getInt("enabled", -1) == 1;
        } else {
            extPkg = SpManager.getString(context, "ext_app_info", "pkg", "");
            enabled = SpManager.getInt(context, "ext_app_info", "enabled", -1) == 1;
        }
        // For a non-null spkg other than that one fixed package, the global "enabled" value is
        // overridden by "multi_user_<fromUid>" being greater than 0.
        if (!(spkg == null || "com.tencent.mm".equals(spkg))) {
            int re = 0;
            if (sharedPreferences != null && reload) {
                re = sharedPreferences.getInt("multi_user_" + fromUid, 0);
            } else {
                re = SpManager.getInt(context, "ext_app_info", "multi_user_" + fromUid, 0);
            }
            enabled = re > 0;
        }
        //单独控制当前包能否启动
        boolean pkgEnabled = TextUtils.isEmpty(spkg);//如果为空，那么不应该影响下面的结果
        if (!TextUtils.isEmpty(spkg) && fromUid > 0) {
            if (sharedPreferences != null && reload) {
                pkgEnabled = sharedPreferences.getBoolean(spkg + "_" + fromUid, false);
            } else {
                pkgEnabled = SpManager.getBoolean(context, "ext_app_info", spkg + "_" + fromUid, false);
            }
        }

        boolean vipAccept = true;
        // Access is refused only when refreshVipForced returns true and no ext package is stored.
        if (VipManager.refreshVipForced(context) && TextUtils.isEmpty(extPkg)) {
            vipAccept = false;
        }

        Logger.info("VersionManager", "customMulti: enabled = " + enabled + ", pkgEnabled = " + pkgEnabled + ", " + vipAccept);

        return enabled && pkgEnabled && vipAccept;
    }

    /**
     * Matches by substring, so an entry "a.b" also matches "a.b.c". An empty entry, as in "x,,y"
     * or a leading comma, matches every package. When nothing here matches, the fake-device list
     * decides.
     */
    public boolean isIdentifyApp(Context context, String packageName) {
        String identifyPkgs = SpManager.getString(context, "identify_app_info", "identify_app_pkg", "");
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(identifyPkgs)) {
            return isFakeDeviceApp(context,packageName);
        }
        String[] pkgs = identifyPkgs.split(",");
        if (pkgs != null) {
            for (int index = 0; index < pkgs.length; index++) {
                if (packageName.contains(pkgs[index])) {
                    return true;
                }
            }
        }
        return isFakeDeviceApp(context,packageName);
    }

    /**
     * Uses the same substring rule on "fake_device_app_pkg". Returns false when either the name or
     * the list is empty.
     */
    public boolean isFakeDeviceApp(Context context, String packageName) {
        String fakeDevicePkgs = SpManager.getString(context, "identify_app_info", "fake_device_app_pkg", "");
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(fakeDevicePkgs)) {
            return false;
        }
        String[] pkgs = fakeDevicePkgs.split(",");
        if (pkgs != null) {
            for (int index = 0; index < pkgs.length; index++) {
                if (packageName.contains(pkgs[index])) {
                    return true;
                }
            }
        }
        return false;
    }
}
