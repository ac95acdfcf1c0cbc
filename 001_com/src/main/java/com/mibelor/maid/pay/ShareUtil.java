/*
 * Gathers app and device identity values for payment and sharing features. It builds ShareInfo
 * parameter objects, asks a server for Alipay status, and reads flags kept in the alipay and hello
 * preference files. buildBaseParams and queryAlipayStatus both initialise IconCache and
 * VersionManager before reading from them, so callers need no earlier setup. checkImei prompts
 * when the device identifier is empty or zero, and shouldShowPrivateDialog counts a new-user
 * window in days before it reports true.
 */
package com.mibelor.maid.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.IconCache;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.ChannelConfig;
import com.mibelor.maid.main.DialogUtil;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.RidProvider;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.pay.PayHandleUtil;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.util.PrivacyDialogHelper;
import com.galtenor.kxqp.util.CommonData;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareUtil {
    /**
     * Created on first getInstance, with a second null check inside a lock on the class.
     */
    private static ShareUtil sInstance;
    /**
     * Handle to the hello file, filled the first time shouldShowPrivateDialog gets past its
     * privacy check, then reused.
     */
    private SharedPreferences preferences;

    private ShareUtil(){}

    public static ShareUtil getInstance(){
        if (sInstance == null) synchronized (ShareUtil.class){
            if (sInstance == null)
                sInstance = new ShareUtil();
        }
        return sInstance;
    }


    /**
     * Same as buildBaseParams, with the given code set on top.
     */
    public ShareInfo createParams(Context context,String code){
        ShareInfo shareInfo = buildBaseParams(context);
        shareInfo.setCode(code);
        return shareInfo;
    }

    public ShareInfo createParamsWithExtra(Context context,String packageName,String code){
        ShareInfo shareInfo = buildBaseParams(context);
        shareInfo.setPackageName(packageName);
        shareInfo.setCode(code);
        return shareInfo;
    }


    /**
     * Fills each field from ApkInfo, VersionManager, RidProvider and PayHandleUtil, turning
     * numbers into strings with String.valueOf, and adds the share code stored under the current
     * rid.
     */
    public ShareInfo buildBaseParams(Context context){
        ShareInfo shareInfo = new ShareInfo();
        IconCache mIconCache = IconCache.getInstance();
        mIconCache.initialize(context);
        VersionManager verManager = VersionManager.getInstance();
        verManager.init(context);
        //sdk版本
        shareInfo.setSdkVersion(String.valueOf(ApkInfo.getSdkVersion(context)));
        //版本号
        shareInfo.setVersionCode(String.valueOf(ApkInfo.getVersionCode(context)));
        //版本名称
        shareInfo.setVersionName(ApkInfo.getVersionName(context));
        shareInfo.setCompVersion(verManager.getLegacyRootPath());
        //主版本号
        shareInfo.setMainVersion(String.valueOf(ApkInfo.getMainVersion(context)));
        //渠道号
        shareInfo.setChannelId(String.valueOf(ApkInfo.getChannelId(context)));
        //子渠道号
        shareInfo.setSubChannelId(String.valueOf(ApkInfo.getSubChannelId(context)));
        //用户id
        shareInfo.setUserId(verManager.getUserIdAsync());
        shareInfo.setRid(RidProvider.getInstance().getRid(context));
        shareInfo.setAndroidId(PayHandleUtil.getAndroidId(context));
        //imei
        shareInfo.setImei(PayHandleUtil.getImei(context));
        //邀请码
        shareInfo.setShareCode(getInstance().getShareCode(context));
        return shareInfo;
    }

        /**
         * Builds a query URL from the same identity values, fetches it through VersionManager with
         * 15 s timeouts, decrypts the reply and reads its alipay entry. When no exception is
         * thrown, a PayStatus comes back; it keeps its defaults when the reply is empty, has no
         * alipay entry, or has status 0. JSON and decrypt errors are passed to the caller.
         */
        public PayStatus queryAlipayStatus(Context context) throws Exception {
        PayStatus payStatus = new PayStatus();
        IconCache mIconCache = IconCache.getInstance();
        mIconCache.initialize(context);
        VersionManager verManager = VersionManager.getInstance();
        verManager.init(context);
        StringBuilder sb_url = new StringBuilder(CommonData.CHECK_PAY_URL);
        // Each pair is added only when its value is usable; for example, a channel id of 12 adds
        // &chid=12, while a null value becomes the text null and is left out.
        sb_url = appendParam(sb_url,"?sdkver=", ApkInfo.getSdkVersion(context));
        sb_url = appendParam(sb_url,"&vc=" ,ApkInfo.getVersionCode(context));
        sb_url = appendStringParam(sb_url,"&vn=" ,ApkInfo.getVersionName(context));
        sb_url = appendStringParam(sb_url,"&compver=" ,verManager.getLegacyRootPath());
        sb_url = appendParam(sb_url,"&mainver=" ,ApkInfo.getMainVersion(context));
        sb_url = appendParam(sb_url,"&chid=" ,ApkInfo.getChannelId(context));
        sb_url = appendParam(sb_url,"&subchid=", ApkInfo.getSubChannelId(context));
        sb_url = appendStringParam(sb_url,"&uid=",verManager.getUserIdAsync());
        sb_url = appendStringParam(sb_url,"&aid=",PayHandleUtil.getAndroidId(context));
        sb_url = appendStringParam(sb_url,"&im=",PayHandleUtil.getImei(context));
        sb_url = appendStringParam(sb_url,"&new=","1");
        sb_url = appendStringParam(sb_url,"&rid=",RidProvider.getInstance().getRid(context));
        sb_url = appendStringParam(sb_url,"&issl=","0");
        Log.d("ShareUtil","url\uff1a"+sb_url.toString());
        String result = verManager.requestUrl(sb_url.toString(),false,15000,15000);
        Log.d("ShareUtil","result:_"+result);
        if (!TextUtils.isEmpty(result)){
            // The reply body is encrypted; it is decrypted as UTF-8 before JSON parsing.
            String decode_result_utf = PayHandleUtil.decrypt(result,"utf-8");
            JSONObject jsonObject =new JSONObject(decode_result_utf);
            if (jsonObject.length()>0){
                String alipayStatus = jsonObject.optString("alipay");
                if (!TextUtils.isEmpty(alipayStatus)) {
                    // The alipay value is itself a JSON string, so it is parsed a second time.
                    jsonObject = new JSONObject(alipayStatus);
                    int status = jsonObject.optInt("status");
                    if (status != 0) {
                        int type = jsonObject.optInt("type");
                        payStatus.setType(type);
                        payStatus.setStatus(status);
                    }
                }
            }else {
                Log.d("ShareUtil","jsonObject is null");
            }
        }
        return payStatus;
    }

    /**
     * Returns a connection set up for a form-encoded POST with 30 s connect and read timeouts, or
     * null if building the URL or opening it throws; openConnection does not connect yet, so the
     * caller writes the body and triggers the request.
     */
    public HttpURLConnection openPostConnection(String url){
        URL u = null;
        HttpURLConnection conn = null;
        try {
            u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);//POST请求不能使用缓存
            conn.setInstanceFollowRedirects(true);
            conn.setConnectTimeout(30000);//设置连接超时30 秒
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            return conn;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The value goes through String.valueOf, so a null object becomes null as text and is skipped
     * like an empty one, whatever its letter case.
     */
    private StringBuilder appendParam(StringBuilder sb_url,String param ,Object object){
        if (sb_url!=null && !TextUtils.isEmpty(param )&& !TextUtils.isEmpty(String.valueOf(object))&&!(String.valueOf(object)).equalsIgnoreCase("null")){
            String text = param + object;
            sb_url.append(text);
        }
        return sb_url;
    }
    private StringBuilder appendStringParam(StringBuilder sb_url,String param ,String object){
        if (sb_url!=null && !TextUtils.isEmpty(param )&& !TextUtils.isEmpty(object)&&!object.equalsIgnoreCase("null")){
            String text = param + object;
            sb_url.append(text);
        }
        return sb_url;
    }


    /**
     * 获取分享码
     * @param context
     * @return
     */
    public String getShareCode(Context context){
        // A rid equal to the text null becomes empty, which makes the key plain share_code; any
        // other non-empty rid is added to the end of the key.
        String shareCode = null;
        String rid = RidProvider.getInstance().getRid(context);
        if (!TextUtils.isEmpty(rid)&& TextUtils.equals(rid,"null")) {
            rid = "";
        }
        SharedPreferences sp = context.getSharedPreferences("alipay", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        shareCode = sp.getString("share_code"+rid, null);
        return shareCode;
    }

    /**
     * 判断百度广告是否被删除了
     * @param context
     * @return
     */
    public boolean isBaiduAdDeleted(Context context){
        SharedPreferences sp = context.getSharedPreferences("alipay", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("delete_baidu_ad", false);
    }


    /**
     * 判断imei是否为空或者为0
     * @param context
     * @return
     */
    public boolean checkImei(final Context context){
        // Returns true when the identifier is non-empty and either not a number or a non-zero
        // number. Otherwise it shows a notice and returns false. For example, fifteen zeros parse
        // to 0 and show the dialog, while a value with letters fails to parse and counts as
        // present.
        String imei = "";
        imei = PayHandleUtil.getImei(context);
        Log.d("ShareUtil", "imei:"+imei);
        if (!TextUtils.isEmpty(imei)) {
            long imeiValue;
            try {
                imeiValue = Long.parseLong(imei);
            } catch (Exception e) {
                return true;
            }
            if (imeiValue != 0) {
                return true;
            }
        }
        // The message is filled with the app name through String.format; only onClickRight acts,
        // and it dismisses the dialog.
        Dialog dialog = DialogUtil.createDialog(context,String.format(ResUtil.getString(context,"open_imei_dialog"), ResUtil.getString(context,"app_name")), true,
                null, ResUtil.getString(context,"share_register_but"), new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        //我知道了
                    }

                    @Override
                    public void onClickLeft(Dialog dialog) {
                    }
                });
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (null != dialog) {
            // Touches outside cannot close it, so the user must press the button.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        return false;
    }

    /**
     * 若老用户是否需要显示新系统时隐私弹框
     * @param context
     * @return true 需要弹出隐私弹框
     */
    public boolean shouldShowPrivateDialog(Context context) {
        // Returns false before privacy is agreed. It returns true for anyone already marked -1 or
        // not counted as new. A new user gets true only once the stored first time is older than
        // the allowed window; the first call for a new user stores the current time and returns
        // false.
        if (!PrivacyDialogHelper.isPrivacyAgreed(context)) {
            return false;
        }
        if (preferences == null) {
            preferences = context.getSharedPreferences("hello",
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        }
        boolean new_usr = ApkInfo.isNewUser(context);
        long private_time = preferences.getLong("show_private_time", 0L);
        Log.d("ShareUtil", "showDialogForInstallApp checkOldMan: new_usr = " + new_usr + ", show_private_time = " + private_time);
        // 已标记为老用户，直接返回需要弹出
        if (private_time == -1) {
            return true;
        }
        if (new_usr) {
            boolean is = false;
            //新用户天数，默认3天，可由服务端配置
            int days = 3;
            // The default of 3 days is replaced only on channels that allow it, by the stored
            // server value, which itself defaults to 2.
            if (ChannelConfig.isNewUserDaysConfigurable(context)) {
                days = PrefsUtil.getInt(context, "app_info", "check_new_user_in_a_few_days", 2);
            }
            Logger.debug("ShareUtil", "checkOldMan: days=" + days);
            // Example: 3 days gives 259,200,000 ms.
            long time_to_be_checked = days * 24 * 60 * 60 * 1000L;
            long cur_time = System.currentTimeMillis();
            if (private_time != 0) { //非首次
                if (ChannelConfig.isCalendarDayChannel(context) || ChannelConfig.isCalendarDayVariant(context) || ChannelConfig.isCalendarDayFlavor(context)) {
                    // 按自然日计算：从首次记录当天的下一天零点起，再加 (days - 1) 天
                    //获取当前时区偏移量 (item1)+私有政策弹时间（item2） = 当前时区的偏移毫秒数 （item3）
                    TimeZone time_zone = TimeZone.getDefault();
                    int id = time_zone.getRawOffset();
                    // Calendar-day case: with a raw offset of +8 h and a first time at 10:00
                    // local, this remainder is the 10 h already spent that local day. The next
                    // line moves to the following local midnight. The window then ends days - 1
                    // full days after that midnight, so with 3 days it is 14 h plus two days.
                    long temp_tiem = (private_time + id) % (24 * 60 * 60 * 1000);
                    temp_tiem = 24 * 60 * 60 * 1000 + private_time - temp_tiem;
                    time_to_be_checked = temp_tiem - private_time + (days - 1) * 24 * 60 * 60 * 1000L;
                }
                // abs also counts a clock set backwards as elapsed time; once -1 is stored, later
                // calls return true at the early check.
                if (Math.abs(cur_time - private_time) > time_to_be_checked) {
                    //标记为-1，后续直接按老用户处理
                    preferences.edit().putLong("show_private_time", -1).apply();
                    is = true;
                }
            } else {
                //首次记录时间戳
                preferences.edit().putLong("show_private_time", cur_time).apply();
            }
            return is;
        }
        return true;
    }

    /**
     * 新用户天数 由服务端控制而更改
     * @param context
     * @param result
     */
    public void setServerNewUserDays(Context context, String result){
        // A missing newUserDays, or one equal to -1, leaves the stored value untouched; malformed
        // JSON is only printed.
        try {
            JSONObject resultJb = new JSONObject(result);
            int nudTemp = resultJb.optInt("newUserDays", -1);
            Logger.debug("ShareUtil", "setServerControlNewUserDays: " + nudTemp);
            if (nudTemp != -1){
                PrefsUtil.putInt2(context, "app_info", "check_new_user_in_a_few_days", nudTemp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds its text by passing a fixed code list to decodeCharCodes with factor 1.
     */
    public String getDecodedText(){
        int factor = 1;
        String text = decodeCharCodes("109,122,109,113,117,116,105,98,115,102",factor);
        return text;
    }

    /**
     * Each comma-separated number minus factor becomes one char; for example, 66,67 with factor 1
     * gives AB. A non-numeric piece throws NumberFormatException.
     */
    public String decodeCharCodes(String codes,int factor){
        StringBuffer sb= new StringBuffer();
        String[] split = codes.split(",");
        for (int i = 0; i < split.length; i++){
            String code = split[i];
            int c = Integer.parseInt(code) - factor;
            sb.append((char) c);
        }
        return sb.toString();
    }

    /**
     * 获取是否隐藏免费试用入口
     * @param context
     * @return
     */
    public boolean isFreeTrialHidden(Context context){
        // Once the flag is true it stays true here; a VIP status of 2 or 3 writes it, so later
        // calls return at this first check.
        SharedPreferences sp = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        boolean hide = sp.getBoolean("hide_free_trial", false);
        if (hide) return true;

        int paid = VipManager.getVipStatus(context);
        if (paid == 2 || paid == 3){
            setFreeTrialHidden(context,true);
            return true;
        }
        return false;
    }

    public void setFreeTrialHidden(Context context,boolean hidden){
        SharedPreferences sp = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        sp.edit().putBoolean("hide_free_trial",hidden).commit();
    }

}
