package com.mibelor.maid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import com.mibelor.maid.main.AbBranchHelper;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.RidProvider;
import com.mibelor.maid.pay.PayUtil;
import com.galtenor.kxqp.IntentLauncher;
import com.galtenor.kxqp.ProcessUtil;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.network.util.UrlBuilder;
import com.galtenor.kxqp.stream.util.StreamFactory;
import com.galtenor.kxqp.util.CommonData;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONObject;

public class VersionManager implements IVersionManager {
    private Context context;

    // 防止重复查询
    private static boolean querying = false;
    private static Map<String, Boolean> enabledPackages = null;

    private String adId;
    public static boolean debugEnabled = false;
    private boolean functionSwitchBusy;
    public static boolean adDialogColorFix = false;
    public static boolean queryAdOnMoreVisible = false;

    public static int MODE_NORMAL = 1;
    public static int MODE_SECOND = 2;
    public static int MAX_RETRY_COUNT = 4;

    public static boolean debugMode = false;
    public static int STATE_ONE = 1;

    public synchronized StringBuilder editAppListFile(String gid, String glib, Map<String, String> attributes, String filePath, boolean create) {
        Logger.debug("VersionManager", String.format("VersionManager/editAppListFileDetail:thread(%s)", Thread.currentThread().getName()));
        StringBuilder result = new StringBuilder();
        try {
            if (gid == null || glib == null || attributes == null || filePath == null) {
                Logger.debug("VersionManager", "editAppListFileDetail() null args return");
                return null;
            }
            File xmlFile = new File(filePath);
            if (!xmlFile.exists()) {
                Logger.debug("VersionManager", "editAppListFileDetail() xmlFile not exist return");
                return null;
            }
            String content = readAppListFile(filePath);
            int index = content.indexOf("<glist gid=\"" + gid + "\"");
            if (index < 0) {
                int glibIndex = content.indexOf("glib=\"" + glib + "\"");
                if (glibIndex < 0) {
                    Logger.debug("VersionManager", "editAppListFileDetail() no such app in the list return");
                    return null;
                }
                // 从头查找包含该 glib 的 <glist 节点起始位置
                int indexTailTemp = content.indexOf("/>", glibIndex);
                int indexTemp = 0;
                while (indexTemp >= 0 && indexTemp < content.length()) {
                    if (content.indexOf("/>", indexTemp) == indexTailTemp) {
                        break;
                    }
                    indexTemp = content.indexOf("<glist", indexTemp + 1);
                }
                index = indexTemp;
            } else {
                content.indexOf("/>", index);
            }

            Set<String> keySet = attributes.keySet();
            Iterator<String> iterator = keySet.iterator();
            result.append(content);
            while (iterator.hasNext()) {
                String element = iterator.next();
                Logger.debug("VersionManager", "editAppListFileDetail() key: " + element + "not exist return, " + create);
                int indexStart = result.indexOf(element + "=", index);
                if (indexStart < 0) {
                    Logger.debug("VersionManager", "editAppListFileDetail() key: " + element + "not exist return, " + create);
                    if (create) {
                        int indexTail = result.indexOf("/>", index);
                        Logger.debug("VersionManager", "editAppListFileDetail: indexTail = " + indexTail);
                        result.insert(indexTail, element + "=\"" + attributes.get(element) + "\" ");
                    }
                } else {
                    int to1 = result.indexOf("\"", indexStart) + 1;
                    int to2 = result.indexOf("\"", to1);
                    result.delete(to1, to2).insert(to1, attributes.get(element));
                }

                if (element != null && element.equals("dstatus")) {
                    String value = attributes.get(element);
                    if (value != null && value.equals(String.valueOf(1))) {
                        enabledPackages.put(glib, true);
                    }
                }
            }
            writeAppListFile(filePath, result.toString());
        } catch (Exception e) {
            Log.e("VersionManager", "editAppListFileDetail: has exception = " + e.getMessage());
        }
        return result;
    }

    public synchronized StringBuilder editAppList(String gid, String glib, Map<String, String> attributes, StringBuilder xmlContent) {
        if (gid == null || glib == null || attributes == null || xmlContent == null) {
            Logger.debug("VersionManager", "editAppListDetail() null args return");
            return null;
        }
        String content = xmlContent.toString();

        int index = content.indexOf("<glist gid=\"" + gid + "\"");
        if (index < 0) {
            int glibIndex = content.indexOf("glib=\"" + glib + "\"");
            if (glibIndex < 0) {
                Logger.debug("VersionManager", "editAppListDetail() no such app in the list return");
                return null;
            }
            // 从头查找包含该 glib 的 <glist 节点起始位置
            int indexTailTemp = content.indexOf("/>", glibIndex);
            int indexTemp = 0;
            while (indexTemp >= 0 && indexTemp < content.length()) {
                if (content.indexOf("/>", indexTemp) == indexTailTemp) {
                    break;
                }
                indexTemp = content.indexOf("<glist", indexTemp + 1);
            }
            index = indexTemp;
        } else {
            content.indexOf("/>", index);
        }

        Set<String> keySet = attributes.keySet();
        Iterator<String> iterator = keySet.iterator();
        StringBuilder result = new StringBuilder(content);
        while (iterator.hasNext()) {
            String element = iterator.next();
            int indexStart = result.indexOf(element + "=", index);
            if (indexStart < 0) {
                Logger.debug("VersionManager", "editAppListDetail() key" + element + "not exist return");
                continue;
            }
            int to1 = result.indexOf("\"", indexStart) + 1;
            int to2 = result.indexOf("\"", to1);
            result.delete(to1, to2).insert(to1, attributes.get(element));
        }
        return result;
    }

    public String getXmlAttribute(String xml, String key) {
        int indexStart = xml.indexOf("\"", xml.indexOf(key + "=", 0)) + 1;
        int indexEnd = xml.indexOf("\"", indexStart);
        String result = xml.substring(indexStart, indexEnd);
        return result;
    }

    //查询广告红包

    public void queryAdOfRedPacket(int index) {

        if (querying) {
            return;
        }
        querying = true;
        Logger.debug("VersionManager", "queryAdOfRedPackage: ");
        SharedPreferences sp = context.getSharedPreferences("adSwitcher", 0);
        String adRedPocketUrl = CommonData.ICON_RED_PACKET_URL;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("sdkver", ApkInfo.getSdkVersion(context));
        params.put("vc", ApkInfo.getVersionCode(context));
        params.put("vn", ApkInfo.getVersionName(context));

        sendToService(params);
        params.put("uiType", index);
        String uid = getUserIdAsync();
        if (uid != null) {
            params.put("uid", uid);
        }
        String imei = PhoneInfo.getImei(context);
        if (imei == null) {
            imei = "";
        }
        params.put("imei", imei);

        String imsi = PhoneInfo.getImsi(context);
        if (imsi == null) {
            imsi = "";
        }
        params.put("imsi", imsi);
        params.put("pkg", context.getPackageName());

        String result = null;
        try {
            params.put("apl", "baidu;wdj");
            params.put("issl", "1");
            adRedPocketUrl = UrlBuilder.build(adRedPocketUrl, params);
            Logger.error("VersionManager", "queryAdOfRedPackage  url>>>" + adRedPocketUrl);
            result = requestUrl(adRedPocketUrl, false, 15000, 15000);
            if (result != null) {
                sp.edit().putString("redPocket" + index, result).commit();
                JSONObject jsonObject = new JSONObject(result);
                String gameId = jsonObject.optString("gameid");
                if (!TextUtils.isEmpty(gameId)) {
                    Intent intent = new Intent("com.galtenor.kxqp.action.redPocketBehav");
                    intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                    intent.putExtra("gameid", Integer.valueOf(gameId));
                    intent.putExtra("intkey", 1);
                    context.startService(intent);
                }
            }
        } catch (Exception e) {
            Logger.debug("VersionManager", "queryAdOfRedPackage e=" + e);
            e.printStackTrace();
        }
        querying = false;

    }

    /**
     * 通知服务从服务器拉取广告设置
     */
    public void queryAdSwitcher(boolean ignored2BackCompat) {
        Logger.debug("VersionManager", "queryAdSwitcherNew: " + context);
        Intent intent = new Intent(context, SmtServService.class);
        intent.setAction(context.getPackageName() + ".action.ad.setting.from.server");
        if (context != null)
            try {
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }


    @Deprecated
    private int parseIntOrDefault(String string) {
        return IntentLauncher.parseInt(string, -1);
    }

    /**
     * 查询功能开关
     */
    public List<AppListItem> queryFunctionSwitch(boolean z) {
        List<AppListItem> updatables = new ArrayList<>();
        if (functionSwitchBusy) {
            return updatables;
        }
        functionSwitchBusy = true;
        ApkUtils apkUtils = ApkUtils.getInstance();
        String functionswitchUrl = CommonData.FUNCTIONSWITCH_URL;
        StringBuilder thirdServerUrl = new StringBuilder(functionswitchUrl);
        thirdServerUrl.append("?sdkver=" + ApkInfo.getSdkVersion(context));
        thirdServerUrl.append("&vc=" + ApkInfo.getVersionCode(context));
        thirdServerUrl.append("&vn=" + ApkInfo.getVersionName(context));
        thirdServerUrl.append("&compver=" + getLegacyRootPath());
        thirdServerUrl.append("&mainver=" + ApkInfo.getMainVersion(context));
        thirdServerUrl.append("&chid=" + ApkInfo.getChannel(context));
        thirdServerUrl.append("&subchid=" + ApkInfo.getSubChannel(context));

        String uid = getUserIdAsync();
        if (uid != null)
            thirdServerUrl.append("&uid=" + uid);
        String aid = PayUtil.getDeviceIdFallback(context);
        if (!TextUtils.isEmpty(aid))
            thirdServerUrl.append("&aid=" + aid);
        String imei = PayUtil.getImei(context);
        if (!TextUtils.isEmpty(imei))
            thirdServerUrl.append("&im=" + imei);

        String rid = RidProvider.getInstance().getRid(context);
        if (!TextUtils.isEmpty(rid) && !TextUtils.equals(rid, "0")) {
            thirdServerUrl.append("&rid=" + rid);
        }

        thirdServerUrl.append("&type=" + 2);
        thirdServerUrl.append("&payver=" + apkUtils.getVersion("alipay"));

        StringBuilder imeis = new StringBuilder();
        List<String> list = PayUtil.getAllDeviceIds(context);
        for (int i = 0; i < list.size(); i++) {
            imeis.append(list.get(i).trim());
            if (i < list.size() - 1) {
                imeis.append(",");
            }
        }
        Logger.debug("VersionManager", "imeis = " + imeis.toString().trim());
        thirdServerUrl.append("&imeis=" + imeis.toString().trim());


        String payResultPath = PayUtil.getPayResultPath(context);
        File file = new File(payResultPath);
        if (file.exists()) {
            try {
                String s = PayUtil.readFile(file);
                String[] arr = s.split("\\|\\|");
                if (arr.length == 4) {
                    String aliTrade = arr[0];
                    if (!TextUtils.isEmpty(aliTrade)) {
                        thirdServerUrl.append("&aliTrade=" + PayUtil.decodeTradeField(aliTrade, "utf-8"));
                    }
                    String ourTradeTmp = arr[1];
                    if (!TextUtils.isEmpty(ourTradeTmp)) {
                        thirdServerUrl.append("&ourTradeTmp=" + PayUtil.decodeTradeField(ourTradeTmp, "utf-8"));
                    }
                    String timestap = arr[2];
                    if (!TextUtils.isEmpty(timestap)) {
                        thirdServerUrl.append("&timestap=" + PayUtil.decodeTradeField(timestap, "utf-8"));
                    }
                    String cid = arr[3];
                    if (!TextUtils.isEmpty(cid)) {
                        thirdServerUrl.append("&cid=" + PayUtil.decodeTradeField(cid, "utf-8"));
                    }
                }
                PayUtil.clearPayRecord(context);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug("VersionManager", "exception = " + e.getMessage());
            }
        }
        thirdServerUrl.append("&issl=0");
        Logger.debug("VersionManager", "url：" + thirdServerUrl.toString());
        try {
            String result = requestUrl(thirdServerUrl.toString(), false, 15000, 15000);
            Logger.debug("VersionManager", "result:_" + result);
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.length() > 0) {
                    String alipay = jsonObject.optString("alipay");
                    if (!TextUtils.isEmpty(alipay)) {
                        JSONObject alipayObj = new JSONObject(alipay);
                        int status = alipayObj.optInt("status");
                        int flag = alipayObj.optInt("flag");
                        if (z) {
                            int mode = Build.VERSION.SDK_INT < 11 ? android.content.Context.MODE_PRIVATE : android.content.Context.MODE_MULTI_PROCESS;
                            SharedPreferences aliPaySp = context.getSharedPreferences("alipay", mode);
                            SharedPreferences.Editor aliEdit = aliPaySp.edit();
                            aliEdit.putInt("status", status).commit();
                            if (status > 0) {
                                Logger.debug("VersionManager", "status:" + status + "  flag:" + flag);
                                aliEdit.putInt("server_flag", flag).commit();
                            }

                        } else {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("status", status);
                                object.put("server_flag", flag);
                                Intent intent = new Intent(context, SmtServService.class);
                                intent.setAction(context.getPackageName() + ".action.write.info");
                                intent.putExtra("type", 2);
                                intent.putExtra("info", object.toString());
                                context.startService(intent);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    String special = jsonObject.optString("special");
                    if (!TextUtils.isEmpty(special)) {
                        JSONObject specialObj = new JSONObject(special);
                        int status = specialObj.optInt("status");
                        Logger.debug("VersionManager", "special status = " + status);
                        if (status == 1) {
                            int flag = specialObj.optInt("flag");
                            Logger.debug("VersionManager", "special flag = " + flag);
                            if (flag == 1) {
                                boolean checkSpecial = PayUtil.checkSpecialPay(context);
                                if (!checkSpecial) {
                                    String deviceImei = PayUtil.getDeviceImei(context);
                                    deviceImei = deviceImei.trim();
                                    String value = PayUtil.encodeSpecialValue(deviceImei);
                                    PayUtil.writeSpecialResult(context, value);
                                    int mode = Build.VERSION.SDK_INT < 11 ?
                                            android.content.Context.MODE_PRIVATE
                                            : android.content.Context.MODE_MULTI_PROCESS;
                                    SharedPreferences special2 = context.getSharedPreferences("special", mode);
                                    SharedPreferences.Editor edit = special2.edit();
                                    edit.putString("cid", value).apply();
                                } else {
                                    Logger.debug("VersionManager", "local is multied");
                                }
                            } else {
                                Logger.debug("VersionManager", "flag = " + flag);
                                PayUtil.clearSpecialFile(context);
                            }
                        } else {
                            Logger.debug("VersionManager", "服务器异常status" + status);
                        }
                    } else {
                        Logger.debug("VersionManager", "no special");
                    }
                } else {
                    Logger.debug("VersionManager", "jsonObject is null");
                }
            }
        } catch (Exception e) {
            functionSwitchBusy = false;
            Logger.debug("VersionManager", "e=" + e);
            e.printStackTrace();
        }
        functionSwitchBusy = false;
        return updatables;
    }

    /**
     * 查询第三方服务器
     *
     * @return
     */
    public List<AppListItem> querySdkSwitchInfo() {
        List<AppListItem> updatables = new ArrayList<>();
        // 防止重复查询
        if (querying) {
            return updatables;
        }
        querying = true;
        ApkUtils apkUtils = ApkUtils.getInstance();
        String thridsettingUrl = CommonData.SDKSWITCHINFO_URL;
        StringBuilder thirdServerUrl = new StringBuilder(thridsettingUrl);
        thirdServerUrl.append("?sdkver=" + ApkInfo.getSdkVersion(context));
        thirdServerUrl.append("&vc=" + ApkInfo.getVersionCode(context));
        thirdServerUrl.append("&vn=" + ApkInfo.getVersionName(context));
        thirdServerUrl.append("&compver=" + getLegacyRootPath());
        thirdServerUrl.append("&mainver=" + ApkInfo.getMainVersion(context));
        thirdServerUrl.append("&chid=" + ApkInfo.getChannel(context));
        thirdServerUrl.append("&subchid=" + ApkInfo.getSubChannel(context));
        Logger.debug("VersionManager", "chid=" + ApkInfo.getChannel(context) + "subchid=" + ApkInfo.getSubChannel(context));
        String uid = getUserIdAsync();
        if (uid != null)
            thirdServerUrl.append("&uid=" + uid);
        JSONObject verJson = new JSONObject();
        String umengtj = apkUtils.getVersion("umengtj");
        try {
            int tryNum = Integer.parseInt(umengtj);
            if (tryNum < 0) {
                querying = false;
                return updatables;
            }
            verJson.put("umengtj", umengtj);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("VersionManager", "json Put exception");
            querying = false;
            return updatables;
        }
        Logger.error("VersionManager", "verJson source:" + verJson.toString());
        String encode = Base64.encodeToString(verJson.toString().getBytes(), Base64.URL_SAFE);
        try {
            encode = URLEncoder.encode(encode, "UTF-8");
            Logger.error("VersionManager", "verJson encode:" + new String(Base64.decode(URLDecoder.decode(encode, "UTF-8"), Base64.DEFAULT)));
            Logger.error("VersionManager", "ver :" + encode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("VersionManager", "UnsupportedEncodingException");
        }
        thirdServerUrl.append("&ver=" + encode);
        thirdServerUrl.append("&issl=0");
        Logger.debug("VersionManager", "thirdServerUrl:_" + thirdServerUrl.toString());
        try {
            String result = requestUrl(thirdServerUrl.toString(), false, 15000, 15000);
            Logger.debug("VersionManager", "thridResult:_" + result);
            if (!TextUtils.isEmpty(result)) {
                Logger.debug("VersionManager", "thridResult:_" + result);
                JSONObject object = new JSONObject(result);
                String serverUmengtj = object.optString("umengtj");
                if (!TextUtils.isEmpty(serverUmengtj)) {
                    JSONObject jsonObject = new JSONObject(serverUmengtj);
                    Integer status = jsonObject.optInt("status");
                    Integer switchFlag = jsonObject.optInt("switch");
                    String jarDownloadUrl = jsonObject.optString("downurl");
                    int versionCode = jsonObject.optInt("ver");
                    String md5Code = jsonObject.optString("md5");

                    String jarNema = jsonObject.optString("jarname");
                    int size = jsonObject.optInt("size");
                    if (status.intValue() == 1) {
                        int mode = Build.VERSION.SDK_INT < 11 ? android.content.Context.MODE_PRIVATE : android.content.Context.MODE_MULTI_PROCESS;
                        SharedPreferences sp = context.getSharedPreferences("umengInfo", mode);
                        sp.edit().putInt("umengtj_switch", switchFlag).commit();

                        Logger.debug("VersionManager", "queryUpdateThirdInfo downurl=" + jarDownloadUrl + ", ver=" + versionCode + ", size=" + size + ", md5=" + md5Code + ", umengtj_switch=" + switchFlag);
                        if (!TextUtils.isEmpty(jarDownloadUrl) && versionCode > 0 && size > 0 && !TextUtils.isEmpty(md5Code))
                            updatables.add(new AppListItem(jarNema, true, jarDownloadUrl, versionCode + "", size + "", md5Code));
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug("VersionManager", "queryUm e=" + e);
            querying = false;
            e.printStackTrace();
        }
        querying = false;
        Logger.debug("VersionManager", "thirdJarInfo:_" + updatables.size());

        return updatables;

    }

    /**
     * 查询马甲服务器內市源频道 方法
     */
    public void queryJrttChannels() {
        // 防止重复查询
        if (querying) {
            return;
        }
        querying = true;
        int mode = Build.VERSION.SDK_INT < 11 ? android.content.Context.MODE_PRIVATE : android.content.Context.MODE_MULTI_PROCESS;
        SharedPreferences sharedPreferences = context.getSharedPreferences("jrttStream", mode);
        Logger.debug("VersionManager", "queryJrttChannels entered");
        String url = CommonData.MAJIA_SUBSTANCE_CHANNEL_URL;
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("sdkver", ApkInfo.getSdkVersion(context));
        params.put("vc", ApkInfo.getVersionCode(context));
        params.put("vn", ApkInfo.getVersionName(context));

        sendToService(params);

        String uid = getUserIdAsync();
        if (uid != null) {
            params.put("uid", uid);
        }
        String imei = PhoneInfo.getImei(context);
        if (imei == null) {
            imei = "";
        }
        params.put("imei", imei);
        String imsi = PhoneInfo.getImsi(context);
        if (imsi == null) {
            imsi = "";
        }
        params.put("imsi", imsi);
        params.put("pkg", context.getPackageName());
        params.put("support", getSupportFlag());
        params.put("branch", 67);
        params.put("ab_branch", AbBranchHelper.getAbBranch(context));
        SharedPreferences sp = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        int new_user_version = sp.getInt("new_user_version", 0);
        params.put("new_user_version", new_user_version);

        String result = null;
        try {
            params.put("apl", "baidu;wdj");
            String superIds = sharedPreferences.getString("superIds", "");
            Logger.debug("VersionManager", "superIds = " + superIds);
            if (!TextUtils.isEmpty(superIds)) {
                superIds = Base64.encodeToString(superIds.getBytes(), Base64.DEFAULT);
                superIds = URLEncoder.encode(superIds, "UTF-8");
                params.put("superid", superIds);
            }
            String plats = StreamFactory.getSupportPlats();
            params.put("plat", plats);
            params.put("issl", "1");
            url = UrlBuilder.build(url, params);
            Logger.error("VersionManager", "queryJrttChannels  url>>>" + url);
            result = requestUrl(url, false, 30000, 30000);
            Logger.debug("VersionManager", "result = " + result);
            if (result != null) {
                if (ProcessUtil.canWriteLocally(context)) {
                    sharedPreferences.edit().putString("jrttNewsAndChannels", result).commit();

                } else {
                    Intent intent = new Intent(context.getPackageName() + ".action.write.info");
                    intent.putExtra("type", 10);
                    intent.putExtra("info", result);
                    intent.setComponent(new ComponentName(context, SmtServService.class));
                    IntentLauncher.startService(context, intent);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("VersionManager", "queryJrttChannels  exception>>>" + e.getMessage());
        }
        querying = false;
    }

    private String getSupportFlag() {
        return Integer.toString(4);
    }

    //查询竞品列表
    public void queryCompetingList() {
        SharedPreferences sp = context.getSharedPreferences("competingList", Build.VERSION.SDK_INT < 11 ? android.content.Context.MODE_PRIVATE : android.content.Context.MODE_MULTI_PROCESS);
        String competingPkgNameList = sp.getString("competingPkgNameList", "");
        if (!TextUtils.isEmpty(competingPkgNameList)) {
            long lastTime = sp.getLong("lastTime", 0);
            if (lastTime > 0 && (System.currentTimeMillis() - lastTime < 3 * 24 * 60 * 60 * 1000)) {
                return;
            }
        }
        if (querying) {
            return;
        }
        querying = true;
        String url = CommonData.BLACKLIST_URL;
        String result = null;
        try {
            result = requestUrl(url, false, 30000, 30000);
            if (result != null) {
                sp.edit().putString("competingPkgNameList", result).commit();
                sp.edit().putLong("lastTime", System.currentTimeMillis()).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("VersionManager", "queryCompetingList  exception>>>" + e.getMessage());
        }
        querying = false;
    }

}
