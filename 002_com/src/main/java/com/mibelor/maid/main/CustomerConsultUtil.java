/*
 * Sends the user to customer support over QQ and reports device and app details with the request.
 * The QQ launch is chosen by a type code: a direct chat by number, a group QR key, or a group key
 * and number read from local preferences, which falls back to string resources. dealChatUrl adds a
 * partner id and a URL-encoded JSON string from getParams to a click URL, then opens it in
 * InformActivity. getParams counts how many virtual spaces hold each app and lists those counts
 * with the device and version fields. Failures while launching or encoding are logged and
 * swallowed, so callers get no error back.
 */
package com.mibelor.maid.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mibelor.maid.R;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.common.url.UrlBuilder;
import com.mibelor.maid.VirtualAppManager;
import com.mibelor.maid.PackageUtils;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.AppInfoHelper;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ChannelHelper;
import com.galtenor.kxqp.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerConsultUtil {
    /**
     * 开关打开且未安装任何QQ时，提示先安装QQ
     */
    public static void ensureQqInstalled(final Context context) {
        // Defaults to true, so when the feature switch is off the check is skipped and no toast is
        // shown.
        boolean installed = true;
        if (FeatureSwitch.isQqCheckEnabled(context)) {
            boolean qq8 = PackageUtils.isInstalled(context, "com.tencent.mobileqq");
            boolean xx8 = PackageUtils.isInstalled(context, "com.tencent.minihd.qq");
            boolean mobileQQi = PackageUtils.isInstalled(context, "com.tencent.mobileqqi");
            boolean qqIntl = PackageUtils.isInstalled(context, "com.tencent.eim");
            boolean kddi = PackageUtils.isInstalled(context, "com.tencent.qq.kddi");
            boolean tim = PackageUtils.isInstalled(context, "com.tencent.tim");
            boolean qq_lite = PackageUtils.isInstalled(context, "com.tencent.qqlite");
            // Any one of the seven packages counts as QQ being installed; the toast appears only
            // when none of them is present.
            installed = qq8 || xx8 || mobileQQi || qqIntl || kddi || tim || qq_lite;
        }
        if (!installed) {
            ToastUtil.showToast(context, R.string.install_qq_first);
        }
    }

    public static void joinQq(Context context, int type, String qq, String qrKey) {
        // Any type other than 1 or 2, including 0 or negative values, falls through to the
        // preference-based group lookup and ignores qq and qrKey.
        switch (type) {
            case 1:
                //QQ号拉起QQ
                openQqChat(context, qq);
                break;
            case 2:
                //二维码拉起QQ
                openQqQrCode(context, qrKey);
                break;
            default:
                //本地配置文件拉起
                joinQqLocal(context);
                break;
        }
    }

    public static void dealChatUrl(Context context, String clickUrl) {
        CommonParams params = CommonParams.getInstance();
        params.load(context);
        String partnerId = params.getPartnerId();

        // A LinkedHashMap keeps insertion order, so partnerid comes before params when the map is
        // iterated.
        Map<String, String> urlParams = new LinkedHashMap<>();
        urlParams.put("partnerid", partnerId);
        try {
            String other = getParams(context);
            // URLEncoder writes spaces as '+', and the replace turns them into %20; a literal '+'
            // in the input is already %2B, so only spaces change. For example "a b" becomes "a+b",
            // then "a%20b".
            String result = URLEncoder.encode(other, "UTF-8").replaceAll("\\+", "%20");
            urlParams.put("params", result);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String dialogUrl = UrlBuilder.build(clickUrl, urlParams);

        Log.d("CustomerConsultUtil", "dealChatUrl: dialogUrl=" + dialogUrl);
        Intent intent2 = new Intent(context, InformActivity.class);
        intent2.putExtra("click_url", dialogUrl);
        context.startActivity(intent2);
    }

    public static String getParams(Context context) {
        String model = AppInfoHelper.getModel();
        String manufacturer = AppInfoHelper.getManufacturer();
        int chid = PackageUtils.getInstance().getChannel();
        String apkVersionName = DualaidApkInfoUser.getApkVersionName(context);
        int apkVersion = DualaidApkInfoUser.getApkVersion(context);

        // 版本信息，含助手版本
        String assistantPkgName = AbiChecker.getAssistantPkgName(context);
        int assistantVerCode = PackageUtils.getVersionCode(context, assistantPkgName);
        String assistantVerName = PackageUtils.getVersionName(context, assistantPkgName);
        // For example, apkVersion 120 and name "3.1.0" give "120-3.1.0-64"; if the assistant has
        // version code 5 and name "1.0", the line below makes it "120-3.1.0-64/5-1.0".
        String assistantName = apkVersion + "-" + apkVersionName + "-" + 64;
        // A version code of 0 is treated as no assistant package, so the "/code-name" suffix is
        // left off.
        if (assistantVerCode != 0) {
            assistantName += "/" + assistantVerCode + "-" + assistantVerName;
        }
        String rid = ChannelHelper.getInstance().getRid(context);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("chid", chid);
            jsonObject.put("ver", assistantName);
            jsonObject.put("pkg", context.getPackageName());
            jsonObject.put("device", manufacturer + "/" + model);
            jsonObject.put("os", "Android" + "-" + Build.VERSION.RELEASE);
            jsonObject.put("aid", AppInfoHelper.getAndroidId(context));
            jsonObject.put("rid", rid);

            //统计各应用在所有空间中的数量
            int maxUid = VirtualAppManager.getMaxUid(context);
            Map<String, Integer> freqMap = new HashMap<>();
            // Space ids run from 0 up to and including maxUid. A package found in spaces 0 and 2
            // ends with a count of 2.
            for (int i = 0; i <= maxUid; i++) {
                InitialData idata = InitialData.getInstance(context);
                List<AppInfo> arrayList = idata.getAppList(-1, i);
                for (AppInfo gameInfo : arrayList) {
                    String appPackageName = gameInfo.getAppPackageName();
                    Integer aShort = freqMap.get(appPackageName);
                    if (aShort == null) {
                        freqMap.put(appPackageName, 1);
                    } else {
                        aShort++;
                        freqMap.put(appPackageName, aShort);
                    }
                }
            }
            Log.d("CustomerConsultUtil", "getParams: " + freqMap);
            JSONArray games = new JSONArray();
            if (!freqMap.isEmpty()) {
                Set<String> strings = freqMap.keySet();
                // HashMap key order is not fixed, so the order of entries in the apps array can
                // change between calls. Each entry is "label(count)", such as "Name(2)".
                for (String pkg : strings) {
                    String playCount = PackageUtils.getAppName(context, pkg);
                    games.put(playCount + "(" + freqMap.get(pkg) + ")");
                }
            }
            jsonObject.put("apps", games);
            LogUtil.log("CustomerConsultUtil", "getParams: jsonObject=" + jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("CustomerConsultUtil", "获取参数异常");
        }

        return jsonObject.toString();
    }

    public static void joinQqLocal(Context context) {
        SharedPreferences spSP = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        SharedPreferences isVipSP = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
        boolean loginSuc = ChannelHelper.getInstance().getBoolean(spSP, CommonData.USER_STATUS);
        // VIP is true only when the stored login flag is true and the channel helper reports VIP,
        // so a logged-out user always gets the normal group.
        final boolean vipState = loginSuc && ChannelHelper.getInstance().isVip(context); //状态true代表vip用户

        // VIP and normal users read separate keys from the appsConfig preferences. A missing or
        // empty key falls back to the matching string resource.
        String qq_group_key = isVipSP.getString(vipState ? "vip_qgk" : "qgk", null);
        if (qq_group_key == null || qq_group_key.length() == 0) {
            int resId = vipState ? R.string.vip_qq_group_key : R.string.qq_group_key;
            if (resId > 0) {
                qq_group_key = context.getResources().getString(resId);
            }
        }
        final String qq_group = isVipSP.getString(vipState ? "vip_qg" : "qg", null);
        Log.d("CustomerConsultUtil", "joinQQLocal:qq_group_key=" + qq_group_key + ", qq_group=" + qq_group);
        //复制QQ群号到剪切板
        copyToClipboard(context, qq_group);
        //联网判断
        if (AppInfoHelper.isNetworkAvailable(context)) {
            openQqQrCode(context, qq_group_key);
        } else {
            // With no network, only a toast is shown and the QR launch is skipped.
            Toast.makeText(context, R.string.check_network, Toast.LENGTH_SHORT).show();
        }
    }

    private static void openQqChat(Context context, String qqNumber) {
        try {
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets a non-Activity context start the chat. If no app handles the mqqwpa
            // scheme, the exception is caught and only printed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void openQqQrCode(Context context, String qqGroupKey) {
        Intent intent = new Intent();
        // The group key is added unencoded after an already percent-encoded QR page URL, which
        // ends in the k= parameter.
        intent.setData(Uri
                .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                        + qqGroupKey));
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            //开启失败
            e.printStackTrace();
        }
    }

    public static void copyToClipboard(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", text);
        // The manager may be null, in which case nothing is copied, but the "copied" toast below
        // is still shown.
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(clip);
        }
        ToastUtil.showToast(context, R.string.copy_to_clipboard);
    }
}
