package com.mibelor.maid;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.HttpUtil;
import com.mibelor.maid.main.RidProvider;
import com.mibelor.maid.main.AbTestUtil;
import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.main.HttpClient;
import com.mibelor.maid.main.UpdateInfo;
import com.mibelor.maid.main.PermissionChecker;
import com.mibelor.maid.main.SpManager;
import com.mibelor.maid.pay.PayUtil;
import com.mibelor.maid.main.XmlConfigParser;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.network.request.UrlBuilder;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.util.CommonData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipException;

import javax.net.ssl.HttpsURLConnection;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * version检查管理类
 */
public class VersionManager implements IVersionManager {
    private static final String TAG = "VersionManager";

    public static int MODE_NORMAL = 1;
    public static int MODE_SECOND = 2;
    public static int MODE_THIRD = 3;

    public final boolean enabled;
    public static boolean debugMode = false;
    public static boolean debugEnabled2 = false;
    public static boolean flagE = false;
    public static boolean flagF = false;
    public static boolean flagS = true;
    public static int STATE_IDLE = 0;
    public static int STATE_READY = 2;
    public static int statusFailed = 5;
    public static int STATUS_CANCELLED = 7;

    private String adId;
    private String adSource;
    private Context context;
    /**
     * 下载地址，下载标识
     */
    private static final Map<String, String> downloadingUrls = new HashMap<>();

    /**
     * 为已安装应用构建插件信息
     */
    public AppInfo buildPluginInfo(String pkg, int mode) {
        String path;


        if (isReady(context, pkg)) {
            IconCache.getInstance().refreshPlugin(pkg);
            path = getJarPath(pkg);
        } else {
            path = IconCache.getInstance().getPluginPath(pkg);
        }

        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo != null) {
            String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
            String packageName = packageInfo.packageName;
            int versionCode = packageInfo.versionCode;
            Drawable icon = packageInfo.applicationInfo.loadIcon(pm);

            AppInfo info = new AppInfo(
                    "" + (appName + packageName).hashCode(),
                    packageName, appName, "", 5, 1,
                    path, "", 0L, "" + versionCode,
                    "1", "0", null, 0, false, "", "", "", false,
                    1, "", ""
            );
            info.iconPath = getIconPath(info);
            info.icon = icon;
            info.installState = 1;
            info.downloadProgress = 0;
            info.updateState = 0;
            info.fromMode = mode;
            return info;
        }
        return null;
    }
    
      public void deletePluginFiles(Context context, String vipPath, String dir) {
        String rootDir = Environment
                .getDataDirectory().toString()
                + File.separator
                + "data"
                + File.separator
                + context.getPackageName()
                + File.separator
                + "plugin";

        String destDir = rootDir + File.separator + dir;
        // 临时文件夹
        String tmpDestDir = rootDir + File.separator + "temp" + dir;

        if (TextUtils.isEmpty(dir)) {
            // 删除文件夹
            File file = new File(rootDir);
            if (file.exists()) {
                deleteRecursive(file);
            }
        } else {
            // 删除文件
            File file = new File(destDir);
            File tmpFile = new File(tmpDestDir);
            if (file.exists()) {
                deleteRecursive(file);
            }
            if (tmpFile.exists()) {
                deleteRecursive(tmpFile);
            }
        }
    }
    
    /**
     * 拉取配置并缓存结果
     */
    public void pullActivityIconConfig() {
        pullActivityIconConfig((String) null, (HttpClient.Callback) null);
    }

    /**
     * 请求图标接口  广告位接口等
     *
     * @param callBack  请求成功后的回调,
     */
    public void pullActivityIconConfig(HttpClient.Callback callBack) {
        pullActivityIconConfig(null, callBack);
    }
       /**
     * 请求图标接口  广告位接口等
     *
     * @param callBack  请求成功后的回调,
     */
    public void pullActivityIconConfig(String gid, HttpClient.Callback callBack) {
        Logger.debug(TAG, "pullActivityIconConfitg");

        boolean network = PhoneInfo.isNetworkAvailable(context);
        Logger.debug(TAG, "network = " + network);
        if (!network) {
            return;
        }
        StringBuilder activityIconUrl = new StringBuilder(CommonData.ACTIVITY_ICON_URL);

        IconCache mIconCacheManager = IconCache.getInstance();

        // apk信息
        activityIconUrl.append("?vc=" + ApkInfo.getVersionCode(context));
        activityIconUrl.append("&vn=" + ApkInfo.getVersionName(context));
        activityIconUrl.append("&chid=" + ApkInfo.getChannelId(context));
        activityIconUrl.append("&subchid=" + ApkInfo.getSubChannelId(context));

        // 手机信息
        activityIconUrl.append("&imei=");
        activityIconUrl.append(PhoneInfo.getImei(mIconCacheManager.getContext()));
        activityIconUrl.append("&imsi=");
        activityIconUrl.append(PhoneInfo.getImsi(mIconCacheManager.getContext()));
        String localInfo = LanguageUtil.getLanguage() + "_" + LanguageUtil.getCountry();
        activityIconUrl.append("&aid=" + PhoneInfo.getAndroidId(context));
        activityIconUrl.append("&lang=" + localInfo);

        // 用户信息
        VersionManager mVersionManager = VersionManager.getInstance();
        String userId = mVersionManager.getUserIdAsync();
        if (userId != null) {
            activityIconUrl.append("&uid=" + userId);
        }

        // VIP成员
        boolean isVip = VipManager.refreshVipForced(context) || PayUtil.isPayedUser(context) || VipManager.isJdVip(context);
        activityIconUrl.append("&isVip=" + isVip);
        // vip类型
        activityIconUrl.append("&vipValue=" + VipManager.getVipStatus(context));
        activityIconUrl.append("&yyb=1");
        String sgid = mIconCacheManager.getSgid(context);
        if (!TextUtils.isEmpty(sgid)) {
        activityIconUrl.append("&sgid=" + sgid);
        }

        // 请求类别
        activityIconUrl.append("&type=" + ApkInfo.getRequestType(context));
        activityIconUrl.append("&pkg=" + context.getPackageName());
        activityIconUrl.append("&api=" + Build.VERSION.SDK_INT);
        activityIconUrl.append("&release=" + Build.VERSION.RELEASE);
        activityIconUrl.append("&feature=1");

        // 广告位类型上限
        activityIconUrl.append("&ad_type_max=56");

        // 新用户标识
        if (ApkInfo.getFirstVersionCode(context) >= 374) {
             activityIconUrl.append("&newuser=1");
        }

        // ab分支判定
        if (AbTestUtil.getBranch(context) == 17) {
            activityIconUrl.append("&abTest=1");
        } else {
            activityIconUrl.append("&abTest=0");
        }

        activityIconUrl.append("&issl=1");

        String rid = RidProvider.getInstance().getRid(context);
        if (!TextUtils.equals(rid, "0")) {
            activityIconUrl.append("&rid=" + rid);
        }
        if (gid != null) {
            activityIconUrl.append("&gid=" + gid);
        }
        // 用户类型判定
        if (VipManager.refreshVip(context, false)) {
            activityIconUrl.append("&vipTy=1");
        } else {
            activityIconUrl.append("&vipTy=2");
        }

        // ab branch
        activityIconUrl.append("&abBranch=" + AbTestUtil.getBranch(context));

        if (AbTestUtil.isSpecialBranch() || PermissionChecker.isPermitted(context.getPackageName())) {
            activityIconUrl.append("&supportReward=2");
        }

        // 阿里
        if (PermissionChecker.isPermittedByChannel() || PermissionChecker.isPermittedByRegion()
                || PermissionChecker.isPermittedByDevice() || AbTestUtil.isSpecialBranch()) {
            activityIconUrl.append("&supportAli=2");
        }

        // 点击记录超过一天则清除，否则点击多次时带上zhi参数
        Long taskTime = SpManager.getLong(context, "activity_icon_sp_file",
                "zhi_click_last_time", 0L);
        if (taskTime != 0L) {
            long interval = System.currentTimeMillis();
            long margin = Math.abs(interval - taskTime);
            if (margin > 86400000L) {
                SpManager.removeKey(context, "activity_icon_sp_file",
                        "zhi_click_last_time");
                SpManager.removeKey(context, "activity_icon_sp_file",
                        "zhi_click_time");
            } else {
                int clickCount = SpManager.getInt(context, "activity_icon_sp_file",
                        "zhi_click_time", 0);
                if (clickCount > 1) {
                    activityIconUrl.append("&zhi=1");
                }
            }
        }
        
        String cqid = IconCache.getInstance().getCqid(context);
        String uqid= IconCache.getInstance().getUqid(context);
        if(cqid!=null){
            activityIconUrl.append("&cqid=" + cqid);
        }
        if(uqid!=null){
            activityIconUrl.append("&uqid=" + uqid);
        }
        
        Logger.debug(TAG, "activityIconUrl = " + activityIconUrl + ", callBack = " + callBack);

        HttpClient.Callback callback = null;
        if (callBack == null) {
            callback = new HttpClient.Callback() {
                @Override
                public void onSuccess(String content) {
                    SpManager.putString2(context, "activity_icon_sp_file",
                            "activity_icon_content", content);
                }

                @Override
                public void onFailed(String e) {
                    Logger.debug(TAG, "pullActivityIcon config onFailed " + e);
                }
            };
        } else {
            callback = callBack;
        }
        // 上报点
        EventTracker.getInstance().newEvent().name("icon位接口请求").action(63000)
                .type(1).build().report(context);

        HttpClient.getInstance().request(activityIconUrl.toString(), callback);
    }

    /**
     * 查询VIP价格
     */
    public String queryVipPrice(int from) {
        Logger.debug(TAG, "queryVipPrice entered");

        String vipPriceUrl = CommonData.VIP_TEST_PRICE_URL;
        // 填充参数
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("sdkver", ApkInfo.getSdkVersion(context));
        params.put("vc", ApkInfo.getVersionCode(context));
        params.put("vn", ApkInfo.getVersionName(context));

        sendToService(params);

        params.put("aid", PhoneInfo.getAndroidId(context));
        params.put("from", from);

        String userId = getUserIdAsync();
        if (userId != null) {
            params.put("uid", userId);
        }
        // rid 获取
        String rid = RidProvider.getInstance().getRid(context);
        if (rid != null) {
            params.put("rid", rid);
        }
        String imei = PhoneInfo.getImei(context);
        params.put("imei", imei == null ? "" : imei);
        String imsi = PhoneInfo.getImsi(context);
        params.put("imsi", imsi == null ? "" : imsi);
        // 标识当前包名
        params.put("pkg", context.getPackageName());
        params.put("support", "20190724");
        // customer_layer
        String customer_layer = "G";
        params.put("level", customer_layer);
        // ab测试相关数据
        int abBranch = AbTestUtil.getBranch(context);
        String abBranchName = AbTestUtil.getBranchName(AbTestUtil.getBranch(context));
        if (abBranch == 155) {
            abBranch = 100;
            abBranchName = AbTestUtil.getBranchName(100);
        }
        Logger.debug(TAG, "queryVipPrice: " + abBranch + ", " + abBranchName);
        params.put("ab_branch", abBranch);
        params.put("ab_branch_name", abBranchName);
        params.put("supportYinLian", 1);
        params.put("supportAlipay", 1);

        try {
            params.put("issl", "0");
            String urlDeal = UrlBuilder.build(vipPriceUrl, params);
            Logger.error(TAG, "queryVipPrice  url>>>" + urlDeal);
            // 发送请求
            String response = requestUrl(urlDeal, false, 30000, 30000);
            if (response != null) {
                Logger.error(TAG, "queryVipPrice Response>>>" + response);
                PayUtil.saveVipPrice(context, response);
                return response;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "queryVipPrice  exception>>>" + e.getMessage());
        }
        return "";
    }


     /**
     * 请求多应用工具版本检查
     */
    public String requestVersionCheck(String pkg) {
        String rid = RidProvider.getInstance().getRid(context);
        if (TextUtils.isEmpty(rid)) {
            return null;
        }
       JSONObject jo = getInstance().getRequestParams(rid);
        try {
            jo.remove("pkg");
            // 添加mvn/mvc
            jo.put("mvn", IconCache.getVersionName(context, pkg));
            jo.put("mvc", IconCache.getVersionCode(context, pkg));
            jo.put("mpkg", pkg);
            jo.put("is_free", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String aesKey = "<ENCRYPTION_KEY>";
        // 加密
        String data = PayUtil.xorEncode(jo.toString(), aesKey);
        Logger.debug(TAG, "run: plData=" + jo);
        // 判断是否有更新
        try {
            URL url = new URL(CommonData.CHECKVERSIONURL_MULTI_PAY);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            urlConn.setUseCaches(false);
            urlConn.setRequestProperty("Content-type", "application/json");
            urlConn.setRequestMethod("POST");
            urlConn.setReadTimeout(5 * 1000);
            urlConn.setConnectTimeout(5 * 1000);
            urlConn.connect();
            OutputStream os = null;
            os = urlConn.getOutputStream();
            if (data != null) {
                os.write(data.getBytes());
            }
            os.flush();
            os.close();
            Logger.debug(TAG, "httpRequest: urlConn.getResponseCode()=" + urlConn.getResponseCode());

            if (urlConn.getResponseCode() == 200) {
                UpdateInfo upl = XmlConfigParser.getInstance().parse(urlConn.getInputStream());
                Logger.debug(TAG, "httpRequest: upl=" + upl);

                if (upl != null)
                    return upl.getContent();
                else
                    return null;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
   public JSONObject getRequestParams(String rid) {
        return buildRequestParams(context, rid);
    }

    /**
     * 构建请求参数
     */
    public JSONObject buildRequestParams(Context context, String rid) {
        String imei = PhoneInfo.getImei(context);
        String imsi = PhoneInfo.getImsi(context);
        String model = PhoneInfo.getModel();
        String brand = PhoneInfo.getBrand();
        int compVer = ApkInfo.getCompVersion(context);
        int mainVer = ApkInfo.getMainVersion(context);
        // 渠道/子渠道
        int chid = IconCache.getInstance().getChannelId();
        int subchid = IconCache.getInstance().getSubChannelId();
        String andVer = PhoneInfo.getAndroidVersion();
        String sdkVer = PhoneInfo.getSdkVersion();
        String vn = ApkInfo.getVersionName(context);
        int vc = ApkInfo.getVersionCode(context);
        String cqid = IconCache.getInstance().getCqid(context);
        String uqid= IconCache.getInstance().getUqid(context);

        JSONObject jo = new JSONObject();
        try {
            jo.put("aid", PhoneInfo.getAndroidId(context));
            jo.put("imei", imei == null ? "" : imei);
            jo.put("imsi", imsi == null ? "" : imsi);
            jo.put("pkg", context.getPackageName());
            jo.put("model", model);
            jo.put("brand", brand);
            jo.put("compVer", compVer);
            jo.put("mainVer", mainVer);
            jo.put("chid", chid);
            jo.put("subchid", subchid);
            jo.put("andVer", andVer);
            jo.put("sdkVer", sdkVer);
            jo.put("vn", vn);
            jo.put("vc", vc);
            jo.put("rid", rid);
            jo.put("ab_branch", AbTestUtil.getBranch(context));
            jo.put("issl", "1");

            if (cqid != null) {
                jo.put("cqid",cqid);
            }
            if (uqid != null) {
                jo.put("uqid",uqid);
            }

            // userId
            VersionManager mVM = VersionManager.getInstance();
            mVM.init(context);
            String userId = mVM.getUserIdAsync();
            if (userId != null) {
                jo.put("uid", userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, "获取参数异常");
        }
        return jo;
    }

    
    
    /**
     * 拉取PN相关更新包
     */
    public String checkPnUpdate() {
        String url = CommonData.DYZIP_URL;
        String rid = RidProvider.getInstance().getRid(context);
        String imei = PhoneInfo.getImei(context);
        String imsi = PhoneInfo.getImsi(context);
        String model = PhoneInfo.getModel();
        String brand = PhoneInfo.getBrand();
        int compVer = ApkInfo.getCompVersion(context);
        int mainVer = ApkInfo.getMainVersion(context);
        // 渠道/子渠道
        int chid = IconCache.getInstance().getChannelId();
        int subchid = IconCache.getInstance().getSubChannelId();
        String andVer = PhoneInfo.getAndroidVersion();
        String sdkVer = PhoneInfo.getSdkVersion();
        String vn = ApkInfo.getVersionName(context);
        int vc = ApkInfo.getVersionCode(context);
        String cqid = IconCache.getInstance().getCqid(context);
        String uqid= IconCache.getInstance().getUqid(context);

        JSONObject jo = new JSONObject();
        try {
            int pVer = SpManager.getInt(context,
                    "sp_pn_cfg_info", "pn_info_vc", 0);

            jo.put("aid", PhoneInfo.getAndroidId(context));
            jo.put("imei", imei == null ? "" : imei);
            jo.put("imsi", imsi == null ? "" : imsi);
            jo.put("pkg", context.getPackageName());
            jo.put("model", model);
            jo.put("brand", brand);
            jo.put("compVer", compVer);
            jo.put("mainVer", mainVer);
            jo.put("pVer", pVer);
            jo.put("chid", chid);
            jo.put("subchid", subchid);
            jo.put("andVer", andVer);
            jo.put("sdkVer", sdkVer);
            jo.put("vn", vn);
            jo.put("vc", vc);
            jo.put("rid", rid);
            jo.put("issl", "0");
            jo.put("feature", "1");

            if (cqid != null) {
                jo.put("cqid", cqid);
            }
            if (uqid != null) {
                jo.put("uqid", uqid);
            }
        } catch (Exception e) {
            // 此处异常不处理
        }

        String data = PayUtil.xorEncode(jo.toString(), CommonData.AESKey);

        // 发送请求
        String result = HttpUtil.post(url, data);
        if (result != null) {
            String decoded = PayUtil.xorDecode(result, CommonData.AESKey, "utf-8");
            if (!TextUtils.isEmpty(decoded)) {
                try {
                    JSONObject jsonObject = new JSONObject(decoded);
                    String dataStr = jsonObject.optString("data");
                    if (!TextUtils.isEmpty(dataStr)) {
                        JSONObject pnInfo = new JSONObject(dataStr);
                        int vcode = pnInfo.optInt("vcode");
                        int vsize = pnInfo.optInt("vsize");
                        String type = pnInfo.optString("type");
                        String source = pnInfo.optString("source");
                        String vmd5 = pnInfo.optString("vmd5");
                        int flag = pnInfo.optInt("flag");

                        if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(vmd5)
                                && vsize > 0 && vcode > 0) {
                            downloadPnPackage(context, source, "pn.zip", vmd5, vcode);
                        }
                    }
                } catch (Exception e) {
                    // 此处不处理回传异常
                }
            }
        }
        return "";
    }

    /**
     * 下载pn资源包，校验md5后解压并替换
     */
    public int downloadPnPackage(Context context, String url, String filename,
                                 String md5, int remoteVc) {
        String dir = context.getFilesDir().toString();
        String filepath = dir + File.separator + filename;

        // 是否是https
        boolean isHttps = url != null && url.startsWith("https");

        // 判断下载urls中是否存在目标文件，如果存在，当前不进行下载，反之，进行下载标记
        synchronized (downloadingUrls) {
            if (downloadingUrls.containsKey(filename)) {
                return -1;
            } else {
                downloadingUrls.put(filename, url);
            }
        }

        byte[] buf = new byte[1024];
        context.getPackageName();
        try {

            // 创建下载目标文件
            String temp = dir + File.separator + filename + ".tmp";
            File f = new File(temp);
            URL httpUrl;
            HttpURLConnection c = null;
            HttpsURLConnection sc = null;
            httpUrl = new URL(url);

            if (isHttps) {
                sc = (HttpsURLConnection) httpUrl.openConnection();
                sc.setSSLSocketFactory(getSslSocketFactory());
                sc.setConnectTimeout(30000);
                sc.setReadTimeout(30000);
                sc.setRequestProperty("Accept-Encoding", "identity");
            } else {
                c = (HttpURLConnection) httpUrl.openConnection();
                c.setConnectTimeout(30000);
                c.setReadTimeout(30000);
                c.setRequestProperty("Accept-Encoding", "identity");
            }

            // 删除临时文件
            if (f.exists()) {
                f.delete();
            }

            int conLed;
            if (isHttps) {
                conLed = sc.getContentLength();
            } else {
                conLed = c.getContentLength();
            }
            BufferedInputStream bis = new BufferedInputStream(
                    isHttps ? sc.getInputStream() : c.getInputStream());
            RandomAccessFile randomAccessFile = null;
            randomAccessFile = new RandomAccessFile(f, "rw");
            long pos = 0;
            randomAccessFile.seek(pos);
            int len = 0;
            while ((len = bis.read(buf)) != -1) {
                randomAccessFile.write(buf, 0, len);
            }

            if (isHttps) {
                sc.disconnect();
            } else {
                c.disconnect();
            }

            bis.close();
            randomAccessFile.close();

            String temp2 = "chmod 777 " + temp;
            // 执行命令
            String strCommand = temp2;
            Runtime runtimeChmod = Runtime.getRuntime();
            runtimeChmod.exec(strCommand);

            String localMd5 = IconCache.getInstance().getFileMd5(temp);
            // 校验下载包的md5
            boolean mismatch = md5 == null || localMd5 == null || !md5.equals(localMd5);
            if (mismatch) {
                File ff = new File(temp);
                ff.delete();
                return -1;
            }

            String dateDir = context.getFilesDir().toString();

            // 判断目标文件夹是否存在, 不存在则创建
            File storage = new File(dateDir);
            if (!storage.exists() || !storage.isDirectory()) {
                storage.mkdir();
            }
            String unzipeDestinDir = filename.replace(".zip", "");
            String tmpPath = dateDir + "/tmp";
            File tempDir = new File(tmpPath);

            if (tempDir.exists() && tempDir.isDirectory()) {
                File[] files = tempDir.listFiles();
                for (File file : files) {
                    if (file.exists() && !file.isDirectory()) {
                        file.delete();
                    }
                }
            } else {
                tempDir.mkdir();
            }

            // 解压文件到新建临时目录
            try {
                File zipFile = new File(temp);
                unzipFile(zipFile, tmpPath + "/");
            } catch (ZipException e) {
                File ff = new File(temp);
                ff.delete();
                return -1;
            } catch (IOException e1) {
                File ff = new File(temp);
                ff.delete();
                return -1;
            }

            File ff = new File(temp);
            ff.delete();

            // 替换老的包
            File tpp = new File(tmpPath + "/pn");
            tpp.renameTo(new File(dir + "/pn"));
            String cmd = "chmod 755 " + dir + "/pn";
            try {
                runtimeChmod.exec(cmd);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            SpManager.putInt2(context, "sp_pn_cfg_info", "pn_info_vc", remoteVc);

        } catch (Exception e3) {
            synchronized (downloadingUrls) {
                downloadingUrls.remove(filename);
            }

            return 0;
        } finally {
            // 移除标识

            synchronized (downloadingUrls) {
                downloadingUrls.remove(filename);
            }
        }

        // 成功
        return 0;
    }
}
