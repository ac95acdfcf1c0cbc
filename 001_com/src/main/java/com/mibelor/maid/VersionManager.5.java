package com.mibelor.maid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;
import com.mibelor.maid.main.AppLaunchHelper;
import com.mibelor.maid.main.ComponentInitializer;
import com.mibelor.maid.main.GuidelineLauncher;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.NotificationSettingsHelper;
import com.mibelor.maid.main.ThreadUtil;
import com.mibelor.maid.main.UrlBuilder;
import com.mibelor.maid.main.device.ModelHelper;
import com.galtenor.kxqp.avds.FactoryData;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.util.CommonData;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Holds the cached uid in rootDir, plus the aid and did stored with it. initUserId fills these
 * fields while holding lock.
 */
public class VersionManager implements IVersionManager {

    public static boolean debugEnabled = false;
    public static boolean logEnabled = false;
    public static boolean testEnabled = false;

    public static int MODE_NORMAL = 1;
    public static int MODE_SECOND = 2;
    public static boolean checkEnabled = true;

    private static boolean initialized = false;

    private Context context;

    private String rootDir;
    private String adId;
    private String deviceId;

    private Object lock;

    /**
     * Reads app_list.config under the default root and returns the gid of the first glist tag that
     * has non-empty gid, gtype and adt, a gtype other than 5, and an adt of "0" or "3". It returns
     * null when the file is empty, when no tag matches, or when parsing throws. A gtype that is
     * not numeric makes Integer.valueOf throw, which also ends in null.
     */
    private String findGameId() {
        String filePath = getDefaultRootPath() + "game_res/3rd/config/app_list.config";
        String content = readAppListFile(filePath);
        String gameId = null;
        if (!TextUtils.isEmpty(content)) {
            ByteArrayInputStream bais = new ByteArrayInputStream(content.getBytes());
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(bais, "UTF-8");
                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            String name = parser.getName();
                            if (name.equalsIgnoreCase("glist")) {
                                String gid = parser.getAttributeValue(null, "gid");
                                String gtypeStr = parser.getAttributeValue(null, "gtype");
                                String adtStr = parser.getAttributeValue(null, "adt");
                                if (!TextUtils.isEmpty(gid) && !TextUtils.isEmpty(gtypeStr) && !TextUtils.isEmpty(adtStr)) {
                                    int gtype = Integer.valueOf(gtypeStr).intValue();
                                    // The first match wins, and the tags after it are never read.
                                    if (gtype != 5 && ("0".equals(adtStr) || "3".equals(adtStr))) {
                                        gameId = gid;
                                        return gameId;
                                    }
                                }
                            }
                            break;
                    }
                    event = parser.next();
                }
                bais.close();
                return gameId;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public List<AppListItem> queryPgInfo(int connectTimeout, int readTimeout) {
        return queryPgInfo(connectTimeout, readTimeout, true);
    }

    /**
     * Always returns null whatever the arguments, so callers must handle a null list.
     */
    public List<AppListItem> queryPgInfo(int connectTimeout, int readTimeout, boolean cache) {
        Logger.info("VersionManager", "queryPGInfo entered 1003");
        return null;
    }

    /**
     * "plugin" maps to "flag", and any other channel such as "abc" maps to "abc_flag". A null
     * channel is not equal to "plugin", so string concatenation gives "null_flag".
     */
    public static String flagKeyFor(String channel) {
        String prefix = TextUtils.equals("plugin", channel) ? "" : channel + "_";
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        sb.append("flag");
        return sb.toString();
    }

    /**
     * Builds the update query, requests it and returns one item per parsed info tag. The list is
     * empty when the request returns nothing, when the response has no info tags, or when parsing
     * throws.
     */
    public List<AppListItem> queryAdvUpdateInfo(int connectTimeout, int readTimeout) {
        Logger.info("VersionManager", "queryUpdateInfoOfAdv");
        List<AppListItem> appList = new ArrayList<>();
        String urlStr = null;
        ApkUtils apkUtils = ApkUtils.getInstance();
        UrlBuilder urlBuilder = new UrlBuilder();
        urlStr = CommonData.DYNAMICK_SDK_URL;
        urlBuilder.setBaseUrl(urlStr);

        urlBuilder.addParam("sdkver", String.valueOf(ApkInfo.getSdkVersion(context)));
        urlBuilder.addParam("vn", String.valueOf(ApkInfo.getVersionName(context)));
        String res = getLegacyRootPath();
        urlBuilder.addParam("compver", res);
        urlBuilder.addParam("current_apkver", String.valueOf(ApkInfo.getApkVersion(context)));
        urlBuilder.addParam("current_mainver", ApkInfo.getMainVersion(context));
        // These fixed values are sent whatever is installed. The installed versions go in
        // current_apkver and current_mainver.
        urlBuilder.addParam("apkver", String.valueOf(797));
        urlBuilder.addParam("mainver", String.valueOf(264300));
        urlBuilder.addParam("chid", String.valueOf(ApkInfo.getChannelId(context)));
        urlBuilder.addParam("subchid", String.valueOf(ApkInfo.getSubChannelId(context)));
        JSONObject jsonObject = new JSONObject();
        try {
            // When the factory list is empty, the jar names come from InitFactory.JAR_NAMES
            // instead.
            ArrayList<Map<String, String>> arrayList = FactoryData.getFactoryDataOld(context);
            Logger.e("VersionManager", "FactoryData.getFactoryDataOld.size():" + arrayList.size());
            String urlVer;
            if (!arrayList.isEmpty()) {
                for (Map<String, String> map : arrayList) {
                    String jarName = map.get("jn");
                    urlVer = apkUtils.getVersionByKey(jarName);
                    jsonObject.put(jarName, urlVer);
                }
            } else {
                String[] names = InitFactory.JAR_NAMES;
                for (String jn : names) {
                    urlVer = apkUtils.getVersionByKey(jn);
                    jsonObject.put(jn, urlVer);
                }
            }
            // This runs inside the same try as the version map. If it throws, the ver parameter is
            // left off and the request still goes out.
            ComponentInitializer.init();
            ComponentInitializer.load();
            ComponentInitializer.start();

            jsonObject.put("cbx", apkUtils.getVersionByKey("cbx"));
            jsonObject.put("juhe", apkUtils.getVersionByKey("juhe"));
            jsonObject.put("jrttnew", apkUtils.getVersionByKey("jrttnew"));
            jsonObject.put("yinLianPay", apkUtils.getVersionByKey("yinLianPay"));
            Logger.e("VersionManager", "ver source:" + jsonObject.toString());
            // URL_SAFE without NO_WRAP keeps the trailing newline and '=' padding. URLEncoder then
            // turns these into %0A and %3D.
            String verStr = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.URL_SAFE);
            try {
                verStr = URLEncoder.encode(verStr, "UTF-8");
                Logger.e("VersionManager", "ver :" + verStr);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e("VersionManager", "UnsupportedEncodingException");
            }
            urlBuilder.addParam("ver", verStr);
        } catch (Exception e) {
            e.printStackTrace();
        }


        String type = ApkInfo.getType(context);
        urlBuilder.addParam("type", type);
        // uflag is 2 for a sub user and 0 otherwise.
        int isSub = SubUserHelper.isSubUser() ? 2 : 0;
        urlBuilder.addParam("uflag", String.valueOf(isSub));
        urlBuilder.addParam("pkg", context.getPackageName());
        urlBuilder.addParam("api", String.valueOf(Build.VERSION.SDK_INT));
        urlBuilder.addParam("release", String.valueOf(Build.VERSION.RELEASE));
        try {

            // URLEncoder encodes a space as '+', and the replace turns it into %20. If any field
            // throws here, the fields after it in this block are skipped.
            urlBuilder.addParam("abi", URLEncoder.encode(Build.CPU_ABI, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.addParam("abi2", URLEncoder.encode(Build.CPU_ABI2, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.addParam("abilist", URLEncoder.encode(convertKey("ro.product.cpu.abilist"), "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.addParam("abilist32", URLEncoder.encode(convertKey("ro.product.cpu.abilist32"), "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.addParam("abilist64", URLEncoder.encode(convertKey("ro.product.cpu.abilist64"), "UTF-8").replaceAll("\\+", "%20"));

            urlBuilder.addParam("brand", URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.addParam("manufacturer", URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.addParam("model", URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.addParam("product", URLEncoder.encode(Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));
        }catch (Exception e){
            Log.e("VersionManager", e.getLocalizedMessage());
        }
        // The advert query sends issl=1, while the resource and uid queries send 0.
        urlBuilder.addParam("issl", "1");
        String sign = apkUtils.getSign(context);
        urlBuilder.addParam("sign", sign);
        String url = null;
        ByteArrayInputStream is = null;
        String xml = null;

        try {
            url = urlBuilder.build();

            xml = requestUrl(url, false, connectTimeout, readTimeout);

            if (xml != null && xml.length() > 0) {
                if (xml == null) {
                    xml = "";
                }
                Logger.info("VersionManager", "xml=" + xml);

                if (xml == null || xml.length() == 0) {
                    SharedPreferences sharedPref = context.getSharedPreferences("updateInfo", Context.MODE_PRIVATE);
                    sharedPref.edit().putString("updateInfo", "").commit();
                    return appList;
                } else {
                    if (xml != null && !xml.trim().equals("")) {
                        is = new ByteArrayInputStream(xml.getBytes());
                    }

                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(is, "UTF-8");
                    int event = parser.getEventType();
                    AppListItem item = null;
                    while (event != XmlPullParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlPullParser.START_TAG:

                                String name = parser.getName();
                                if (name.equalsIgnoreCase("info")) {
                                    item = AppListItem.parse(parser, "VersionManager");
                                    if (item != null) {
                                        appList.add(item);
                                    }
                                }
                                break;
                        }
                        event = parser.next();
                    }
                    is.close();
                }
            } else {
                Logger.info("VersionManager", "queryUpdateInfoOfAdv error");
            }
        } catch (Exception e) {
            Logger.info("VersionManager", "queryUpdateInfoOfAdv e=" + e);
            e.printStackTrace();
        }
        // An empty result, whether from failure or no updates, is the only path to the
        // pending-update check. Bit 0x08 of update_info marks that check. For example, "12" has
        // the bit set and is rewritten as "4" once cleared.
        if (appList.size() == 0) {
            // MODE_MULTI_PROCESS is used from API 11 on so that other processes see the flag.
            SharedPreferences sharedPref = context.getSharedPreferences("platform", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
            String result = sharedPref.getString("update_info", "0");
            int updateInfo = Integer.parseInt(result);
            if ((updateInfo & 0x08) != 0) {
                ApkUtils apk = ApkUtils.getInstance();
                if (!apk.isUpdateApplied(context)) {
                    apk.applyUpdate(context);
                    // The bit is cleared only when applyUpdate leaves a non-zero update state.
                    // Otherwise it stays set and the update is tried again on the next empty
                    // result.
                    if (ApkUtils.getInstance().getUpdateState() != 0) {
                        SharedPreferences.Editor edit = sharedPref.edit();
                        edit.putString("update_info", String.valueOf(updateInfo & ~0x08)).commit();
                    }
                }
            }
        }

        return appList;
    }

    /**
     * 查询资源升级信息
     */
    public List<AppListItem> queryResUpdateInfo(int connectTimeout, int readTimeout) {
        Logger.info("VersionManager", "queryUpdateInfoOfResources");
        List<AppListItem> appList = new ArrayList<>();
        String urlStr = null;
        ApkUtils apkUtils = ApkUtils.getInstance();
        UrlBuilder urlBuilder = new UrlBuilder();
        urlStr = CommonData.DYNAMICK_SDK_RES_URL;
        urlBuilder.setBaseUrl(urlStr);

        urlBuilder.addParam("sdkver", String.valueOf(ApkInfo.getSdkVersion(context)));
        String current_apkver = String.valueOf(ApkInfo.getApkVersion(context));
        urlBuilder.addParam("apkver", current_apkver);
        urlBuilder.addParam("vn", String.valueOf(ApkInfo.getVersionName(context)));
        String res = getLegacyRootPath();
        urlBuilder.addParam("compver", res);
        urlBuilder.addParam("mainver", ApkInfo.getMainVersion(context));

        JSONObject jsonObject = new JSONObject();
        try {
            String model = ModelHelper.getModel(context);
            // The model is lowercased and spaces become underscores, so "ZUK Z2131" becomes
            // "zuk_z2131". The built-in names go through the same step so that contains() compares
            // like with like.
            String fileName = model.toLowerCase().replace(" ", "_");
            Logger.info("VersionManager", "model = " + model + ", replace = " +fileName);
            ArrayList<String> preinatalModuleCollection = new ArrayList<>();
            preinatalModuleCollection.add("hi6250");

            ArrayList<String> tmp = new ArrayList<>();
            for (int i = 0; i < preinatalModuleCollection.size(); i++) {
                String p = preinatalModuleCollection.get(i).toLowerCase().replace(" ", "_");
                tmp.add(p);
            }
            //如果内置的list里面不包含当前的model，把当前的加进去。
            if (!tmp.contains(fileName)) {
                tmp.add(fileName);
            }

            for (int i = 0; i < tmp.size(); i++) {
                // Each name gets a key of the form "<name>_launch". For example, "hi6250" gives
                // "hi6250_launch".
                String gifDir = tmp.get(i) + "_launch";
                Logger.info("VersionManager", "gifDir = " + gifDir);
                String currentVersionByKey = apkUtils.getVersionByKey(gifDir);
                // A version of "-1" is sent as "0".
                if (currentVersionByKey.equals("-1")) {
                    currentVersionByKey = "0";
                }
                jsonObject.put(gifDir, currentVersionByKey);

            }

            String gifDir2 = GuidelineLauncher.buildResourceName(context, "_applist");
            String currentVersionByKey2 = apkUtils.getVersionByKey(gifDir2);
            if (currentVersionByKey2.equals("-1")) {
                currentVersionByKey2 = "0";
            }
            jsonObject.put(gifDir2, currentVersionByKey2);


            String gifDir3 = GuidelineLauncher.buildResourceName(context, "_notification");
            String currentVersionByKey3 = apkUtils.getVersionByKey(gifDir3);
            if (currentVersionByKey3.equals("-1")) {
                currentVersionByKey3 = "0";
            }
            // When no version is recorded but an asset folder with this key's name has files, "1"
            // is sent, so the bundled assets count as a first version.
            if ("0".equals(currentVersionByKey3)) {
                String[] list = context.getAssets().list(gifDir3);
                if (list != null && list.length > 0) {
                    currentVersionByKey3 = "1";
                }
            }
            jsonObject.put(gifDir3, currentVersionByKey3);

            // This is an exact, case-sensitive match on the model string before the lowercase and
            // underscore step.
            if ("zuk z2131".equals(ModelHelper.getModel(context))) {
                String gifDir4 = GuidelineLauncher.buildResourceName(context, "_relevance");
                String currentVersionByKey4 = apkUtils.getVersionByKey(gifDir4);
                Logger.e("VersionManager", "currentVersionByKey4:" + currentVersionByKey4 + ", gifDir4 = " + gifDir4);
                if (currentVersionByKey4.equals("-1")) {
                    currentVersionByKey4 = "0";
                }
                if ("0".equals(currentVersionByKey4)) {
                    String[] list = context.getAssets().list(gifDir4);
                    if (list != null && list.length > 0) {
                        currentVersionByKey4 = "1";
                    }
                }
                jsonObject.put(gifDir4, currentVersionByKey4);
            }



            String gifDir5 = GuidelineLauncher.buildResourcePrefix(context, "_launch", true);
            String currentVersionByKey5 = apkUtils.getVersionByKey(gifDir5);
            if (currentVersionByKey5.equals("-1")) {
                currentVersionByKey5 = "0";
            }
            jsonObject.put(gifDir5, currentVersionByKey5);

            // The notification prefix key is sent only for models that NotificationSettingsHelper
            // supports.
            if (NotificationSettingsHelper.isSupportedModel(model)) {
                String gifDir6 = GuidelineLauncher.buildResourcePrefix(context, "_notification", true);
                String currentVersionByKey6 = apkUtils.getVersionByKey(gifDir6);
                if (currentVersionByKey6.equals("-1")) {
                    currentVersionByKey6 = "0";
                }
                jsonObject.put(gifDir6, currentVersionByKey6);
            }




            Logger.e("VersionManager", "ver source:" + jsonObject.toString());
            String verStr = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.URL_SAFE);
            try {
                verStr = URLEncoder.encode(verStr, "UTF-8");
                Logger.e("VersionManager", "ver :" + verStr);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e("VersionManager", "UnsupportedEncodingException");
            }
            urlBuilder.addParam("ver", verStr);
        } catch (Exception e) {
            e.printStackTrace();
        }


        urlBuilder.addParam("chid", String.valueOf(ApkInfo.getChannelId(context)));
        urlBuilder.addParam("subchid", String.valueOf(ApkInfo.getSubChannelId(context)));

        String type = ApkInfo.getType(context);
        urlBuilder.addParam("type", type);
        int isSub = SubUserHelper.isSubUser() ? 2 : 0;
        urlBuilder.addParam("uflag", String.valueOf(isSub));
        urlBuilder.addParam("pkg", context.getPackageName());
        urlBuilder.addParam("api", String.valueOf(Build.VERSION.SDK_INT));
        urlBuilder.addParam("release", String.valueOf(Build.VERSION.RELEASE));
        try {
            urlBuilder.addParam("abi", URLEncoder.encode(Build.CPU_ABI, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.addParam("abi2", URLEncoder.encode(Build.CPU_ABI2, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.addParam("abilist", URLEncoder.encode(convertKey("ro.product.cpu.abilist"), "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.addParam("abilist32", URLEncoder.encode(convertKey("ro.product.cpu.abilist32"), "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.addParam("abilist64", URLEncoder.encode(convertKey("ro.product.cpu.abilist64"), "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.addParam("brand", URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.addParam("manufacturer", URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.addParam("model", URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.addParam("product", URLEncoder.encode(Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));
        }catch (Exception e){
            Log.e("VersionManager", e.getLocalizedMessage());
        }
        urlBuilder.addParam("issl", "0");

        String sign = apkUtils.getSign(context);
        urlBuilder.addParam("sign", sign);

        ByteArrayInputStream is = null;
        String xml = null;

        try {
            String url = urlBuilder.build();
            Logger.info("VersionManager", "dynamicphoneres url = " + url);

            xml = requestUrl(url, false, connectTimeout, readTimeout);

            if (xml != null && xml.length() > 0) {
                if (xml == null) {
                    xml = "";
                }
                Logger.info("VersionManager", "xml=" + xml);

                if (xml == null || xml.length() == 0) {
                    return appList;
                } else {
                    if (xml != null && !xml.trim().equals("")) {
                        is = new ByteArrayInputStream(xml.getBytes());
                    }

                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(is, "UTF-8");
                    int event = parser.getEventType();
                    AppListItem item = null;

                    // Collects name to version from the response. A repeated name keeps its last
                    // version, because JSONObject.put replaces the earlier one.
                    JSONObject targetJsonObject = new JSONObject();
                    while (event != XmlPullParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlPullParser.START_TAG:

                                String name = parser.getName();
                                if (name.equalsIgnoreCase("info")) {
                                    item = AppListItem.parse(parser, "VersionManager");
                                    if (item != null) {
                                        appList.add(item);
                                    }
                                    targetJsonObject.put(item.name, item.version);
                                }
                                break;
                        }
                        event = parser.next();
                    }
                    is.close();
                    // Versions are saved only after the whole response parses. An exception on the
                    // way saves nothing.
                    AppLaunchHelper.saveVersions(context, targetJsonObject);
                }
            } else {
                Logger.info("VersionManager", "queryUpdateInfoOfAdv error");
            }
        } catch (Exception e) {
            Logger.info("VersionManager", "queryUpdateInfoOfAdv e=" + e);
            e.printStackTrace();
        }

        return appList;
    }

    /**
     * Returns the uid and loads the cached uid, aid and did from "userInfo" the first time each is
     * null. If neither check passes, it calls initUserId, which requests the uid URL on the
     * calling thread with 30000 ms timeouts. The result may still be null if that request yields
     * no uid.
     */
    public String getUserId() {
        ApkUtils apkUtils = ApkUtils.getInstance();

        String aid = PhoneInfo.getPhoneInfoOrMemory(context);
        if (rootDir == null) {
            rootDir = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT < 11
                    ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                    .getString("uid", null);
        }
        if (adId == null) {
            adId = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT < 11
                    ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                    .getString("aid", null);
        }
        if (deviceId == null) {
            deviceId = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT < 11
                    ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                    .getString("did", null);
        }
        // Fast path: the stored aid must equal the current one and a did must be stored.
        if (rootDir != null
                && aid != null
                && adId != null
                && adId.equals(aid)
                && deviceId != null) {
            return rootDir;
        }
        // The uid is read again from preferences, so a value written by another process is picked
        // up. It is returned when a did is known, even if the aid has changed.
        rootDir = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT < 11
                ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                .getString("uid", null);
        if (rootDir != null && deviceId != null) {
            return rootDir;
        }
        initUserId();
        return rootDir;
    }


    /**
     * Never blocks. When no uid is stored yet, it returns null and starts initUserId in the
     * background, so a later call returns the uid once it is saved. Each call made before then
     * starts another request, and lock serializes them.
     */
    public String getUserIdAsync() {
        if (rootDir != null) {
            return rootDir;
        }
        if (context == null) {
            return rootDir;
        }
        rootDir = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT < 11
                ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                .getString("uid", null);

        if (rootDir != null) {
            return rootDir;
        }
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                initUserId();
            }
        });
        return rootDir;
    }

    /**
     * Requests a new uid and, when the response holds a usable one, saves uid, did and aid to
     * "userInfo". An empty response or an exception leaves the stored values as they were.
     */
    private void initUserId() {
        synchronized (lock) {
            ApkUtils apkUtils = ApkUtils.getInstance();
            String urlStr = CommonData.DA_GEN_USER_URL;
            StringBuilder url = new StringBuilder(urlStr);
            url.append("?");
            url.append("chid=").append(apkUtils.getChannelId());
            url.append("&subchid=").append(apkUtils.getSubChannelId());
            url.append("&vc=").append(ApkInfo.getApkVersion(context));
            url.append("&type=4");
            url.append("&data=" + apkUtils.getData());

            SharedPreferences sharedPref = context.getSharedPreferences("extractInfo", Build.VERSION.SDK_INT < 11
                    ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            String path = sharedPref.getString("resExtracted", null);
            String components = sharedPref.getString("components", "");
            // gver and glvl are added only when a resource path was recorded, its config parses,
            // and the path it names exists on disk.
            if (path != null) {
                GameInfo gi = parseLocalConfig(path + "3rd/config/" + components);
                if (gi != null && gi.path != null) {
                    File f = new File(gi.path);
                    if (f.exists()) {
                        url.append("&gver=").append(gi.version);
                        url.append("&glvl=").append(gi.level);
                    }
                }
            }
            url.append("&issl=0");
            String s = url.toString();
            Logger.info("VersionManager", "initUid: url = " + s);
            String xml = null;

            try {

                xml = requestUrl(s, false, 30000, 30000);

                if (xml == null || xml.length() == 0) {
                    return;
                } else {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(new StringReader(xml));
                    int event = parser.getEventType();
                    while (event != XmlPullParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlPullParser.START_TAG:

                                String name = parser.getName();
                                if (name.equalsIgnoreCase("info")) {
                                    // With more than one info tag, the last one's uid is kept.
                                    rootDir = parser.getAttributeValue(null, "uid");
                                    Logger.info("VersionManager", ("uid=" + rootDir));
                                }

                                break;
                        }
                        event = parser.next();

                    }

                    // "0" and empty are not saved as a uid.
                    if (rootDir != null && rootDir.length() > 0 && !rootDir.equals("0")) {
                        SharedPreferences sharedPref1 = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT < 11
                                ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                        SharedPreferences.Editor editor = sharedPref1.edit();
                        editor.putString("uid", rootDir);
                        editor.commit();

                        String did = PhoneInfo.getDeviceId(context);
                        String aid = PhoneInfo.getPhoneInfoOrMemory(context);
                        if (did != null && did.length() > 0) {
                            editor.putString("did", did).commit();
                            deviceId = did;
                        } else if (adId != null) {
                            editor.putString("did", "").commit();
                            deviceId = "";
                        }
                        if (aid != null) {
                            editor.putString("aid", aid).commit();
                            adId = aid;
                        }

                    }
                }
            } catch (Exception e) {
                Logger.info("VersionManager", "getuser Exception:" + e);
                e.printStackTrace();
            }
        }
    }
}
