package com.mibelor.maid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import com.mibelor.maid.main.HttpClient;
import com.mibelor.maid.main.HttpUtil;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.PathHelper;
import com.mibelor.maid.main.RidProvider;
import com.mibelor.maid.main.SpManager;
import com.mibelor.maid.main.CryptoUtil;
import com.mibelor.maid.main.LazySignHelper;
import com.mibelor.maid.pay.PayUtil;
import com.galtenor.kxqp.IntentLauncher;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.push.bean.PushBean;
import com.galtenor.kxqp.util.CommonData;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionManager implements IVersionManager {
    public static boolean flagF = false;
    public static int STATUS_CANCELLED = 7;
    public static int MODE_NORMAL = 1;
    public static int MODE_SECOND = 2;
    public static String dlistActionSuffix = ".action.dlist";
    private static volatile com.mibelor.maid.VersionManager instance = null;
    public static boolean flagS = true;
    public static int STATE_READY = 2;
    public static boolean flagE = false;
    public static boolean debugEnabled2 = false;
    public static boolean debugMode = false;

    public final boolean enabled;
    private Context context;
    private static final String TAG = "VersionManager";

    public int getMultiUserCount(Context context, int uid) {
        if (uid == 0) {
            return 0;
        }
        String pkgs = SpManager.getString(context, "ext_app_info", "pkg", "");
        int enabled = SpManager.getInt(context, "ext_app_info", "enabled", -1);
        boolean serviceEnabled = (enabled == 1);
        if (TextUtils.isEmpty(pkgs) || !serviceEnabled) {
            return 0;
        }
        return SpManager.getInt(context, "ext_app_info", "multi_user_" + uid, 0);
    }

    /**
     * 向 SP 文件中追加多开应用程序包名记录
     *
     * @param context 上下文
     * @param userId  用户 id
     */
    public void addMultiUserApp(Context context, String packageName, int userId) {
        if (userId == 0) {
            return;
        }
        String key = "multi_user_pkgs";
        String multiPkgs = SpManager.getString(context, "ext_app_info",
                key, "");
        if (!TextUtils.isEmpty(multiPkgs)) {
            multiPkgs += ";";
        }
        multiPkgs += packageName + "_" + userId;
        SpManager.putString2(context, "ext_app_info", key, multiPkgs);
    }

    /**
     * 向支付 SP 文件中追加多开应用程序包名记录，已存在的记录不重复添加
     *
     * @param context     上下文
     * @param userId      用户 id
     * @param packageName package name
     */
    public void addMultiPayAppRecord(Context context, String packageName, int userId, String type) {
        Logger.log(TAG, "addMultiPayAppRecord: spkg=" + packageName + "_" + userId);
        if (userId == 0) {
            return;
        }
        String spKey = "multi_user_pkgs_" + type;
        String multiPkgs = SpManager.getString(context, "ext_pay_app_info",
                spKey, "");
        List<String> pkgs = Arrays.asList(multiPkgs.split(";"));
        if (!TextUtils.isEmpty(multiPkgs)) {
            multiPkgs += ";";
        }
        if (!pkgs.contains(packageName + "_" + userId)) {
            multiPkgs += packageName + "_" + userId;
        }
        SpManager.putString2(context, "ext_pay_app_info", spKey, multiPkgs);
    }

    /**
     * 根据包名的 SP 文件中，删除多开应用程序包名
     *
     * @param context     上下文
     * @param packageName 应用程序包名
     * @param userId      用户 id
     * @param type        SP 键的后缀
     */
    public void removeMultiPayAppRecord(Context context, String packageName, int userId, String type) {
        if (userId == 0) {
            return;
        }
        String spKey = "multi_user_pkgs_" + type;
        String multiPkgs = SpManager.getString(context, "ext_pay_app_info",
                spKey, "");
        String[] pkgArray = null;
        if (!TextUtils.isEmpty(multiPkgs)) {
            pkgArray = multiPkgs.split(";");
        }
        StringBuilder target = new StringBuilder();
        if (pkgArray != null && pkgArray.length > 0) {
            List<String> pkgs = Arrays.asList(pkgArray);
            List<String> tempList = new ArrayList<>(pkgs);
            for (int i = 0; i < tempList.size(); i++) {
                if (TextUtils.equals(tempList.get(i), packageName + "_" + userId)) {
                    tempList.remove(i);
                    SpManager.removeKey(context, "ext_app_info", pkgArray[i] + "_added");
                    break;
                }
            }
            for (int i = 0; i < tempList.size(); i++) {
                target.append(tempList.get(i));
                if (i < tempList.size() - 1) {
                    target.append(";");
                }
            }
        }
        SpManager.putString2(context, "ext_pay_app_info", spKey, target.toString());
    }

    /**
     * 根据包名的 SP 文件中，删除多开应用程序包名
     *
     * @param context     上下文
     * @param packageName 应用程序包名
     * @param userId      用户 id
     */
    public void removeMultiUserApp(Context context, String packageName, int userId) {
        if (userId == 0) {
            return;
        }
        String key = "multi_user_pkgs";
        String multiPkgs = SpManager.getString(context, "ext_app_info",
                key, "");
        StringBuilder target = new StringBuilder();
        String[] pkgArray = null;
        if (!TextUtils.isEmpty(multiPkgs)) {
            pkgArray = multiPkgs.split(";");
        }
        if (pkgArray != null && pkgArray.length > 0) {
            List<String> pkgs = Arrays.asList(pkgArray);
            List<String> tempList = new ArrayList<>();
            for (int i = 0; i < pkgs.size(); i++) {
                tempList.add(pkgs.get(i));
            }
            int index = -1;
            for (int i = 0; i < tempList.size(); i++) {
                if (TextUtils.equals(tempList.get(i), packageName + "_" + userId)) {
                    index = i;
                    SpManager.removeKey(context, "ext_app_info", pkgArray[i] + "_added");
                    break;
                }
            }
            if (index >= 0 && index < tempList.size()) {
                tempList.remove(index);
            }
            for (int i = 0; i < tempList.size(); i++) {
                target.append(tempList.get(i));
                if (i < tempList.size() - 1) {
                    target.append(";");
                }
            }
        }
        SpManager.putString2(context, "ext_app_info", key, target.toString());
    }

    public void queryAlipayContinue(int state, HttpClient.HttpCallback callback, Context context) {
        ApkUtils authInstance = ApkUtils.getInstance();
        String androidId = PhoneInfo.getAndroidId(context);
        String imei = PhoneInfo.getImei(context);
        String imsi = PhoneInfo.getImsi(context);
        String pkg = context.getPackageName();
        String model = PhoneInfo.getModel();
        String brand = PhoneInfo.getBrand();
        int chid = ApkInfo.getCurrentChid(context);
        int subchid = ApkInfo.getCurrentSubChid(context);
        int myChid = authInstance.getMainCh();
        int mySubchid = authInstance.getSubCh();
        String myAid = PhoneInfo.getAid();
        String chname = PhoneInfo.getChannelName();
        String subChname = ApkInfo.getSubChannelName(context);
        int version_code = ApkInfo.getVersionCode(context);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("", androidId);
            jsonObject.put("imei", imei);
            jsonObject.put("imsi", imsi);
            jsonObject.put("pkg", pkg);
            jsonObject.put("model", model);
            jsonObject.put("brand", brand);
            jsonObject.put("", chid);
            jsonObject.put("", subchid);
            jsonObject.put("chid", myChid);
            jsonObject.put("subchid", mySubchid);
            jsonObject.put("", myAid);
            jsonObject.put("", chname);
            jsonObject.put("", subChname);
            jsonObject.put("", version_code);
            String rid = RidProvider.getInstance().getRid(context);
            if (TextUtils.isEmpty(rid) || TextUtils.equals(rid, "0")) {
                if (callback != null) {
                    callback.onFailed("rid is empty or 0");
                }
                return;
            }
            jsonObject.put("", rid);
            if (state == 1) {
                jsonObject.put("functions", "config");
            } else if (state == 2) {
                jsonObject.put("functions", "order");
            } else if (state == 3) {
                jsonObject.put("functions", "status");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log(TAG, "");
        }
        Logger.log(TAG, "jsonObject = " + jsonObject.toString());
        if (TextUtils.isEmpty(jsonObject.toString()) && callback != null) {
            callback.onFailed("json is empty");
            return;
        }
        String xorEncode = PayUtil.xorEncode(jsonObject.toString(), "");
        if (callback != null) {
            HttpClient.getInstance().post(CommonData.ALIPAY_CONTINUE, xorEncode, callback);
        } else {
            String s = HttpUtil.post(CommonData.ALIPAY_CONTINUE, xorEncode);
            Logger.log(TAG, "onSuccess: response = " + s);
            String action = context.getPackageName() + ".action.set.value.about.alipay_continue";
            Intent setAction = new Intent(action);
            setAction.setComponent(new ComponentName(context, SmtServService.class));
            setAction.putExtra("response", s);
            IntentLauncher.startService(context, setAction);
        }
    }

    public void queryGdtSplashSetting(Context context) {
        ApkUtils authInstance = ApkUtils.getInstance();
        String androidId = PhoneInfo.getAndroidId(context);
        String imei = PhoneInfo.getImei(context);
        String imsi = PhoneInfo.getImsi(context);
        String pkg = context.getPackageName();
        String model = PhoneInfo.getModel();
        String brand = PhoneInfo.getBrand();
        int chid = ApkInfo.getCurrentChid(context);
        int subchid = ApkInfo.getCurrentSubChid(context);
        int myChid = authInstance.getMainCh();
        int mySubchid = authInstance.getSubCh();
        String myAid = PhoneInfo.getAid();
        String chname = PhoneInfo.getChannelName();
        String subChname = ApkInfo.getSubChannelName(context);
        int version_code = ApkInfo.getVersionCode(context);
        try {
            StringBuilder parameters = new StringBuilder(CommonData.GDT_SPLASH_SETTING);
            if (!TextUtils.isEmpty(androidId)) {
                parameters.append("" + URLEncoder.encode(androidId, "utf-8"));
            }
            if (!TextUtils.isEmpty(imei)) {
                parameters.append("&imei=" + URLEncoder.encode(imei, "utf-8"));
            }
            if (!TextUtils.isEmpty(imsi)) {
                parameters.append("&imsi=" + URLEncoder.encode(imsi, "utf-8"));
            }
            if (!TextUtils.isEmpty(pkg)) {
                parameters.append("&pkg=" + URLEncoder.encode(pkg, "utf-8"));
            }
            if (!TextUtils.isEmpty(model)) {
                parameters.append("&model=" + URLEncoder.encode(model, "utf-8"));
            }
            if (!TextUtils.isEmpty(brand)) {
                parameters.append("&brand=" + URLEncoder.encode(brand, "utf-8"));
            }
            parameters.append("" + URLEncoder.encode(chid + "", "utf-8"));
            parameters.append("" + URLEncoder.encode(subchid + "", "utf-8"));
            parameters.append("&chid=" + URLEncoder.encode(myChid + "", "utf-8"));
            parameters.append("&subchid=" + URLEncoder.encode(mySubchid + "", "utf-8"));
            if (!TextUtils.isEmpty(myAid)) {
                parameters.append("" + URLEncoder.encode(myAid, "utf-8"));
            }
            if (!TextUtils.isEmpty(chname)) {
                parameters.append("" + URLEncoder.encode(chname, "utf-8"));
            }
            if (!TextUtils.isEmpty(subChname)) {
                parameters.append("" + URLEncoder.encode(subChname, "utf-8"));
            }
            parameters.append("" + URLEncoder.encode(version_code + "", "utf-8"));
            String rid = RidProvider.getInstance().getRid(context);
            if (!TextUtils.isEmpty(rid) && !TextUtils.equals(rid, "0")) {
                parameters.append("" + URLEncoder.encode(rid, "utf-8"));
            }
            String url = parameters.toString();
            Logger.log(TAG, "queryGdtSplashSetting: url = " + url);
            String s = HttpUtil.get(url);
            Logger.log(TAG, "queryGdtSplashSetting: response = " + s);
            if (!TextUtils.isEmpty(s)) {
                SpManager.putString2(context, "gdt_splash", "gdt_setting", s);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pullAdAwardInfo(Context context) {
        String content = SpManager.getString(context, "activity_icon_sp_file",
                "activity_icon_content", "");
        if (TextUtils.isEmpty(content)) {
            return;
        }
        boolean hasAdAwardSetting = false;
        try {
            JSONObject object = new JSONObject(content);
            JSONArray settings = object.optJSONArray("activityIcon");
            if (settings != null) {
                for (int i = 0; i < settings.length(); i++) {
                    JSONObject setting = settings.optJSONObject(i);
                    if (setting != null) {
                        String type = setting.optString("type");
                        if (TextUtils.equals(type, "10")) {
                            hasAdAwardSetting = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log(TAG, "pullAdAwardInfoFromServer: hasAdAwardSetting = " + hasAdAwardSetting);
        if (!hasAdAwardSetting) {
            return;
        }
        String params = PathHelper.buildParams(context, "3");
        Logger.log(TAG, "toServer: params = " + params);
        String en = CryptoUtil.encode(params);
        HttpClient.getInstance().post(CommonData.AD_AWARD_URL, en, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.log(TAG, "onSuccess: " + response);
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                String decode = "";
                try {
                    decode = URLDecoder.decode(response, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.log(TAG, "onSuccess: decode = " + decode);
                if (TextUtils.isEmpty(decode)) {
                    return;
                }
                String action = context.getPackageName() + ".action.write.info";
                Intent setAction = new Intent(action);
                setAction.putExtra("type", 1);
                setAction.putExtra("info", decode);
                setAction.setComponent(new ComponentName(context, SmtServService.class));
                IntentLauncher.startService(context, setAction);
            }

            @Override
            public void onFailed(String message) {
                Logger.log(TAG, "onFailed: " + message);
            }
        });
    }

    public void sendToService(Map value) {
        IntentLauncher.sendValues(context, value);
    }

    public void queryLazySignInfo() {
        ApkUtils apkInstance = ApkUtils.getInstance();
        apkInstance.loadChannel(context);
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pkg", context.getPackageName());
            jsonObject.put("mainCh", apkInstance.getMainCh());
            jsonObject.put("subCh", apkInstance.getSubCh());
            jsonObject.put("", ApkInfo.getCurrentSubChid(context));
            jsonObject.put("", ApkInfo.getCurrentChid(context));
            jsonObject.put("", info.versionCode);
            jsonObject.put("", info.versionName);
            jsonObject.put("androidId", PhoneInfo.getAndroidId(context));
            jsonObject.put("imei", PhoneInfo.getImei(context));
            jsonObject.put("functions", "");
            String xorEncode = PayUtil.xorEncode(jsonObject.toString(), "");
            String s = HttpUtil.post(CommonData.LAZY_SIGN_URL, xorEncode);
            if (!TextUtils.isEmpty(s)) {
                String data = PayUtil.xorDecode(s, "", "");
                Logger.log(TAG, "queryLazySignInfo: data:" + data);
                JSONObject jsonObject1 = new JSONObject(data);
                if (jsonObject1.optInt("code") == 1) {
                    JSONArray array = jsonObject1.optJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject child = array.getJSONObject(i);
                        String type = child.optString("");
                        SpManager.putString2(context, "lazy_sign", type,
                                child.optString("status"));
                        String icon = child.optString("icon");
                        if (!TextUtils.isEmpty(icon)) {
                            SpManager.putString2(context, "lazy_sign", "icon_" + type, icon);
                        }
                    }
                }
            }
            long value = SpManager.getLong(context, "lazy_sign", "push_change_time", 0L);
            if (value == 0L) {
                LazySignHelper.initPushTime(context, false);
            }
            LazySignHelper.refresh(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void queryActivityIconSetting(Context context) {
        int myChid = ApkInfo.getChid(context);
        int mySubchid = ApkInfo.getSubChid(context);
        String params = CommonData.YYB_CONFIG_URL + "?chid="
                + myChid + "&subchid=" + mySubchid;
        StringBuilder sb = new StringBuilder(CommonData.YYB_CONFIG_URL);
        sb.append("?sdkver=" + ApkInfo.getSdkVersion(context));
        sb.append(ApkInfo.getVersionCode(context) + "");
        sb.append("" + ApkInfo.getSubChannelName(context));
        sb.append("&compver=" + getLegacyRootPath());
        sb.append("&mainver=" + ApkInfo.getMainVersion(context));
        sb.append("&chid=" + ApkInfo.getChid(context));
        sb.append("&subchid=" + ApkInfo.getSubChid(context));
        String userId = getUserIdAsync();
        if (userId != null) {
            sb.append("&uid=" + userId);
        }
        sb.append("&type=" + ApkInfo.getApkType(context));
        String imei = PhoneInfo.getImei(context);
        if (imei == null) {
            imei = "";
        }
        sb.append("&imei=" + imei);
        String imsi = PhoneInfo.getImsi(context);
        if (imsi == null) {
            imsi = "";
        }
        sb.append("&imsi=" + imsi);
        sb.append("&androidId=" + PhoneInfo.getAndroidId(context));
        sb.append("&pkg=" + context.getPackageName());
        sb.append("&api=" + Build.VERSION.SDK_INT);
        sb.append("&release=" + Build.VERSION.RELEASE);
        String urlRequest = sb.toString();
        HttpClient.getInstance().get(urlRequest, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int switchDialog = jsonObject.optInt("switch");
                    int percentStart = jsonObject.optInt("start");
                    int percentReport = jsonObject.optInt("frame");
                    SpManager.putInt2(context, "activity_icon_sp_file",
                            "switch_dialog", switchDialog);
                    SpManager.putInt2(context, "activity_icon_sp_file",
                            "percent_start", percentStart);
                    SpManager.putInt2(context, "activity_icon_sp_file",
                            "percent_report", percentReport);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String message) {
                Logger.log(TAG, "onFailed: " + message);
            }
        });
    }

    public void queryHwGiftConfig(Context context) {
        try {
            StringBuffer sBuffer = new StringBuffer(CommonData.HW_GIFT_URL);
            sBuffer.append(ApkInfo.getVersionCode(context) + "");
            sBuffer.append("" + ApkInfo.getSubChannelName(context));
            sBuffer.append("&compver=" + getLegacyRootPath());
            sBuffer.append("&mainver=" + ApkInfo.getMainVersion(context));
            sBuffer.append("&chid=" + ApkInfo.getChid(context));
            sBuffer.append("&subchid=" + ApkInfo.getSubChid(context));
            sBuffer.append("&pkg=" + context.getPackageName());
            String rs = HttpUtil.get(sBuffer.toString());
            if (!TextUtils.isEmpty(rs)) {
                JSONObject jsonObject = new JSONObject(rs);
                int swit = jsonObject.optInt("switch");
                String url = jsonObject.optString("url");
                SpManager.putInt2(context, "universal_file",
                        "hw_gift_switch", swit);
                SpManager.putString2(context, "universal_file",
                        "hw_gift_url", url);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportPushInfo(PushBean pushBean) {
        Logger.log(TAG, "reportPushInfo: bean = " + pushBean);
        boolean phoneEtNotNull = PhoneInfo.isNetworkAvailable(context);
        if (!phoneEtNotNull) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            String androidId;
            jsonObject.put("sdkver", ApkInfo.getSdkVersion(context));
            jsonObject.put("", ApkInfo.getVersionCode(context));
            jsonObject.put("", ApkInfo.getSubChannelName(context));
            jsonObject.put("compver", getLegacyRootPath());
            jsonObject.put("mainver", ApkInfo.getMainVersion(context));
            jsonObject.put("chid", ApkInfo.getChid(context));
            jsonObject.put("subchid", ApkInfo.getSubChid(context));
            String uid = getUserIdAsync();
            if (uid != null) {
                jsonObject.put("uid", uid);
            }
            jsonObject.put("type", ApkInfo.getApkType(context));
            String imei = PhoneInfo.getImei(context);
            jsonObject.put("imei", imei == null ? "" : imei);
            String imsi = PhoneInfo.getImsi(context);
            jsonObject.put("imsi", imsi == null ? "" : imsi);
            androidId = PhoneInfo.getAndroidId(context);
            jsonObject.put("", androidId);
            jsonObject.put("pkg", context.getPackageName());
            jsonObject.put("api", Build.VERSION.SDK_INT);
            jsonObject.put("release", Build.VERSION.RELEASE);
            if (pushBean != null) {
                jsonObject.put("pushId", pushBean.getPushId());
                jsonObject.put("pushManufacturer", pushBean.getPushManufacturer());
                jsonObject.put("pushVersion", pushBean.getPushVersion());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.log(TAG, "reportPushInfo: json = " + jsonObject.toString());
        String en = CryptoUtil.encode(jsonObject.toString());
        Logger.log(TAG, "reportPushInfo: url = " + CommonData.PUSH_ID_REPORT_URL);
        HttpClient.getInstance().post(CommonData.PUSH_ID_REPORT_URL, en, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int flag = object.getInt("flag");
                    if (flag == 1) {
                        Logger.log(TAG, "reportPushInfo onSuccess");
                        SpManager.putLong2(VersionManager.this.context, "push_config", "last_time_report_push_info",
                                System.currentTimeMillis());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String message) {
                Logger.log(TAG, "reportPushInfo onFailed: " + message);
            }
        });
    }
}
