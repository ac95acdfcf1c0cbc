/*
 * Collects device, version, channel and user identifiers for share and payment requests, and reads
 * or writes flags kept in the alipay and hello SharedPreferences files. buildCommonInfo and
 * queryAlreadyPaid both refresh PackageUtils and initialise CommonParams before reading any
 * values. queryAlreadyPaid posts an AES-encrypted, Base64 JSON body and decrypts the reply into a
 * PayStatus. The other methods do three things: decide from a stored timestamp and a day count
 * whether the personal-information dialog should show, prompt for IMEI registration, and manage
 * the flag that hides the free trial. The class is reached through the lazily created getInstance
 * singleton.
 */
package com.mibelor.maid.ad;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.util.encrypt.AES;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.R;
import com.mibelor.maid.net.UrlHelper;
import com.mibelor.maid.main.ChannelConfig;
import com.mibelor.maid.main.DeviceChecker;
import com.mibelor.maid.main.DialogBuilder;
import com.mibelor.maid.main.SpUtil;
import com.mibelor.maid.main.UserStateChecker;
import com.mibelor.maid.main.VipManager;
import com.mibelor.maid.pay.PayStatus;
import com.galtenor.kxqp.info.AppInfoHelper;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.ChannelHelper;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpClient;
import com.galtenor.kxqp.util.JsonBuilder;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.PrivacyDialogHelper;
import com.galtenor.kxqp.util.ReportChecker;
import com.galtenor.kxqp.util.ResUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareHelper {

    /**
     * Created lazily by getInstance.
     */
    private static ShareHelper instance;
    /**
     * Handle to the hello preferences, opened on the first shouldShowPrivacyDialog call and reused
     * after that.
     */
    private SharedPreferences prefs;

    private ShareHelper() {
    }

    /**
     * The first check skips the lock once the helper exists. The second check, inside the lock,
     * stops a thread that waited on the lock from creating another helper.
     */
    public static ShareHelper getInstance() {
        if (instance == null) {
            synchronized (ShareHelper.class) {
                if (instance == null) {
                    instance = new ShareHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the same record as buildCommonInfo and adds the type tag.
     */
    public ShareInfo buildInfo(Context context, String type) {
        ShareInfo info = buildCommonInfo(context);
        info.setType(type);
        return info;
    }

    /**
     * The money string is stored unchanged as the other code; nothing checks its format here.
     */
    public ShareInfo buildInfoWithExtra(Context context, String money, String type) {
        ShareInfo info = buildCommonInfo(context);
        info.setOtherCode(money);
        info.setType(type);
        return info;
    }

    public ShareInfo buildCommonInfo(Context context) {
        ShareInfo info = new ShareInfo();
        // Refreshes PackageUtils and initialises CommonParams before any field is read, the same
        // preparation queryAlreadyPaid does.
        PackageUtils.getInstance().refresh(context);
        CommonParams params = CommonParams.getInstance();
        params.init(context);
        info.setOtaVersion(String.valueOf(DualaidApkInfoUser.getOTAVersion(context)));
        info.setVersionCode(String.valueOf(DualaidApkInfoUser.getApkVersion(context)));
        info.setVersionName(DualaidApkInfoUser.getApkVersionName(context));
        info.setCompVersion(String.valueOf(params.getCommonVersion(context)));
        info.setMainVersion(String.valueOf(DualaidApkInfoUser.getCurrentMainVersion(context)));
        info.setChid(String.valueOf(DualaidApkInfoUser.getApkMainCh(context)));
        info.setSubChid(String.valueOf(DualaidApkInfoUser.getApkSubCh(context)));
        info.setUid(params.getUid());
        info.setRid(ChannelHelper.getInstance().getChannel(context));
        info.setAndroidId(AppInfoHelper.getAndroidId(context));
        final ShareHelper helper = getInstance();
        info.setShareCode(helper.getShareCode(context));
        return info;
    }

    /**
     * 验证是否已经开通
     */
    public PayStatus queryAlreadyPaid(Context context) throws Exception {
        PayStatus payStatus = new PayStatus();
        //初始化参数
        PackageUtils.getInstance().refresh(context);
        CommonParams params = CommonParams.getInstance();
        params.init(context);

        String urlStr = UrlHelper.buildUrl(CommonData.CHECK_PAY_URL);
        // The request carries the same identifiers as buildCommonInfo under short keys, plus the
        // fixed flags new=1 and issl=0.
        JsonBuilder builder = new JsonBuilder(new JSONObject());
        builder.put("sdkver", DualaidApkInfoUser.getOTAVersion(context));
        builder.put("vc", DualaidApkInfoUser.getApkVersion(context));
        builder.put("vn", DualaidApkInfoUser.getApkVersionName(context));
        builder.put("compver", params.getCommonVersion(context));
        builder.put("mainver", DualaidApkInfoUser.getCurrentMainVersion(context));
        builder.put("chid", DualaidApkInfoUser.getApkMainCh(context));
        builder.put("subchid", DualaidApkInfoUser.getApkSubCh(context));
        builder.put("uid", params.getUid());
        builder.put("aid", AppInfoHelper.getAndroidId(context));
        builder.put("new", "1");
        builder.put("rid", ChannelHelper.getInstance().getChannel(context));
        builder.put("issl", "0");
        final JSONObject jsonObject = builder.build();
        Log.d("ShareUtil", "queryAlreadyPayForServer: " + jsonObject.toString());
        // The whole JSON text is AES-encrypted and Base64-encoded, and that string becomes the
        // POST body; the reply is decrypted the same way below.
        String result = AES.encryptToBase64(jsonObject.toString());
        Log.d("ShareUtil", "queryAlreadyPayForServer: " + result);
        Log.d("ShareUtil", "queryAlreadyPayForServer: " + urlStr);
        // Connect and read timeouts are 15000 ms each. Nothing in this method catches exceptions,
        // so failures from encryption, the POST or JSON parsing reach the caller.
        String serverResult = HttpClient.post(urlStr, result, 15000, 15000);
        Log.d("ShareUtil", "result:_" + serverResult);

        // An empty reply leaves payStatus with its default values.
        if (!TextUtils.isEmpty(serverResult)) {
            // 解密数据
            String ret = AES.decryptFromBase64(serverResult);
            JSONObject payJsonObject = new JSONObject(ret);
            if (payJsonObject.length() > 0) {
                // The alipay value is itself a JSON string nested in the reply, so it is parsed a
                // second time.
                String alipayStr = payJsonObject.optString("alipay");
                if (!TextUtils.isEmpty(alipayStr)) {
                    JSONObject alipayJson = new JSONObject(alipayStr);
                    int status = alipayJson.optInt("status");
                    // Status 0 counts as not paid and leaves payStatus untouched; any other value
                    // copies both status and type. Example: an alipay object with status 1 and
                    // type 2 sets both fields, while status 0 sets neither.
                    if (status != 0) {
                        payStatus.setType(alipayJson.optInt("type"));
                        payStatus.setStatus(status);
                    }
                }
            } else {
                Log.d("ShareUtil", "jsonObject is null");
            }
        }
        return payStatus;
    }

    /**
     * Prepares a POST connection for form-encoded bodies with 30 s timeouts and caching off. It
     * does not connect yet, and it returns null if setup throws, for example on a malformed URL.
     */
    public HttpURLConnection openPostConnection(String url) {
        try {
            HttpURLConnection connection;
            URL netUrl = new URL(url);
            connection = (HttpURLConnection) netUrl.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            return connection;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 返回channel对应的share_code
     */
    public String getShareCode(Context context) {
        // The literal text "null" from ChannelHelper counts as no channel. Example: channel abc
        // reads the key share_codeabc, while channel "null" reads plain share_code.
        String besideChannel = ChannelHelper.getInstance().getChannel(context);
        if (!TextUtils.isEmpty(besideChannel) && TextUtils.equals(besideChannel, "null")) {
            besideChannel = "";
        }
        // Returns null when no code has been stored under that key.
        return context.getSharedPreferences("alipay", Context.MODE_PRIVATE).
                getString("share_code" + besideChannel, null);
    }

    /**
     * 返回保存的分享内容
     */
    public String getShareContent(Context context) {
        String shareContent = context.getSharedPreferences("alipay", Context.MODE_PRIVATE).
                getString("share_content", null);
        // Returns null when no share content has been stored.
        LogUtil.d("ShareUtil", "getShareContent: " + shareContent);
        return shareContent;
    }

    public boolean isBaiduAdDeleted(Context context) {
        // Reads a flag from the alipay preferences; it is false until something stores true.
        return context.getSharedPreferences("alipay", Context.MODE_PRIVATE).getBoolean("delete_baidu_ad", false);
    }

    /**
     * Returns true without prompting when the IMEI is a non-zero number or does not parse as a
     * long. That includes non-numeric text and digit strings too long for a long. Only an empty or
     * zero value, such as "000", shows the registration dialog and returns false.
     */
    public boolean ensureImeiRegistered(Context context) {
        String mImei = AppInfoHelper.getImei(context);
        Log.d("ShareUtil", "imei:" + mImei);
        if (!TextUtils.isEmpty(mImei)) {
            try {
                if (Long.parseLong(mImei) != 0) {
                    return true;//imei号不为0，则已注册
                }
            } catch (Exception e) {
                return true;
            }
        }
        //imei号为空或为0时提示注册
        String showContent = ResUtil.getString(context, R.string.open_imei_dialog);
        String button3 = ResUtil.getString(context, R.string.share_register_but);
        String appName = ResUtil.getString(context, R.string.app_name);
        // The dialog text has one format slot, filled with the app name.
        showContent = String.format(showContent, appName);
        // The left button has no label and does nothing; the right button dismisses the dialog.
        Dialog registerImeiDialog = DialogBuilder.showSimpleDialog(context, showContent, true,
                null, button3, new DialogBuilder.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {

                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    }
                });
        // Whatever state showSimpleDialog left the dialog in, it ends up shown with outside taps
        // unable to cancel it. If showSimpleDialog returns null, nothing is shown.
        if (registerImeiDialog != null && registerImeiDialog.isShowing())
            registerImeiDialog.dismiss();
        if (registerImeiDialog != null) {
            registerImeiDialog.setCanceledOnTouchOutside(false);
            registerImeiDialog.show();
        }
        return false;
    }

    /**
     * 安装了新版本时，检测是否显示过个人信息收集弹窗
     */
    public boolean shouldShowPrivacyDialog(Context context) {
        // Until the privacy terms are agreed, the method returns false without checking anything
        // else.
        if (!PrivacyDialogHelper.isPrivacyAgreed(context))
            return false;// 不同意隐私条款返回false。
        if (prefs == null)
            prefs = context.getSharedPreferences("hello", Context.MODE_PRIVATE);

        boolean newUser = DualaidApkInfoUser.checkIsNewUser(context);
        // show_private_time has three states: 0 means never recorded, -1 means the waiting period
        // is over, and any other value is the millisecond time the wait started.
        long privateTime = prefs.getLong("show_private_time", 0);
        Log.d("ShareUtil", "showDialogForInstallApp checkOldMan: new_usr = " + newUser + ", show_private_time = " + privateTime);

        boolean checkKSReportDo1 = ReportChecker.check(context, 1);
        boolean checkKSReportDo2 = ReportChecker.check(context, 2);
        Log.d("ShareUtil", "checkOldMan: checkKSReportDo1=" + checkKSReportDo1 + ", " + checkKSReportDo2);
        boolean launchAppFlag = SpUtil.get(context, "user_phone_info", "launch_app_success", false);

        // After the wait has ended, the result depends only on device support and the system flag:
        // launchAppFlag when both hold, true otherwise.
        if (privateTime == -1) {
            if (DeviceChecker.isDeviceSupported() && UserStateChecker.checkSystemFlag(context)) {
                return launchAppFlag;
            } else
                return true;
        } else {
            // Users who are not new skip the waiting period and fall through to the same final
            // check as the -1 case.
            if (newUser) {
                // 如果Sp没有存储过展示过隐私协议的标记，存储新用户协议避免一定时间内展示，如果有标记根据指定时间设定后展示
                int checkNewUserFlag = 3;
                if (ChannelConfig.isNewUserDaysConfigurable(context)) {
                    checkNewUserFlag = SpUtil.get(context, "app_info", "check_new_user_in_a_few_days", 2);
                    if (checkKSReportDo1 || checkKSReportDo2) {
                        if (launchAppFlag)
                            checkNewUserFlag = 0;
                    }
                }
                LogUtil.d("ShareUtil", "checkOldMan: days=" + checkNewUserFlag);
                long now = System.currentTimeMillis();
                // The first call for a new user only records the start time and returns false, so
                // the dialog does not show on that call.
                if (privateTime == 0) {
                    prefs.edit().putLong("show_private_time", now).apply();
                    return false;
                } else {
                    TimeZone tz = TimeZone.getDefault();
                    // Adding the zone's raw offset and taking the remainder of one day gives the
                    // time since local midnight, ignoring daylight saving. Subtracting that from
                    // privateTime and adding a day gives the next local midnight.
                    long currDiffTime = privateTime + tz.getRawOffset();
                    // 记录时间所在本地日期的次日零点
                    long nextDayTime = privateTime - currDiffTime % (24 * 60 * 60 * 1000L) + 24 * 60 * 60 * 1000L;
                    // The deadline lies days minus 1 further days past that midnight. Example in
                    // UTC with 3 days: a start at 10:00 on day 1 gives a next midnight at day 2
                    // 00:00 and a deadline at day 4 00:00, an interval of 62 hours. With 0 days
                    // the deadline is the midnight before the start, so the interval is negative
                    // and any later call passes.
                    long nextDayDiffTime = nextDayTime + (checkNewUserFlag - 1) * 1000 * 60 * 60 * 24;
                    long intervalTime = nextDayDiffTime - privateTime;
                    // Because of Math.abs, a clock set back by more than the interval also ends
                    // the wait. Passing stores -1 and continues to the final check; otherwise the
                    // method returns false.
                    if (Math.abs(now - privateTime) > intervalTime) {
                        prefs.edit().putLong("show_private_time", -1).apply();
                    } else {
                        return false;
                    }
                }
            }
        }
        // Applies the same device and system-flag rule as the -1 branch.
        if (DeviceChecker.isDeviceSupported() && UserStateChecker.checkSystemFlag(context)) {
            return launchAppFlag;
        } else
            return true;

    }

    /**
     * 设置服务端下发的新用户几天的数值，入参应该是服务端返回的结果
     *
     * @param json 后台获取的数据集合
     */
    public void setServerNewUserDays(Context context, String json) {
        // Only a newUserDays integer other than -1 is stored. A missing key reads as -1 and is
        // ignored, and JSON that fails to parse is only printed.
        try {
            JSONObject obj = new JSONObject(json);
            int days = obj.optInt("newUserDays", -1);
            LogUtil.d("ShareUtil", "setServerControlNewUserDays: " + days);
            if (days != -1) {
                SpUtil.put(context, "app_info", "check_new_user_in_a_few_days", days);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDecodedName() {
        String codeName = "109,122,109,113,117,116,105,98,115,102";
        // Decodes the fixed list of codes with a shift of 1 through decodeCharCodes.
        return decodeCharCodes(codeName, 1);
    }

    /**
     * Splits the input on commas and subtracts shift from each decimal number to get one char.
     * Example: "66,67" with shift 1 gives 65 and 66, which is "AB". A non-numeric or empty entry
     * throws NumberFormatException.
     */
    public String decodeCharCodes(String codeName, int shift) {
        StringBuffer decodeName = new StringBuffer();
        String[] codes = codeName.split(",");
        for (int i = 0; i < codes.length; i++) {
            char singleCode = (char) (Integer.parseInt(codes[i]) - shift);
            decodeName.append(singleCode);
        }
        String result = decodeName.toString();
        return result;
    }

    /**
     * 读取隐藏Item文件 和会员身份
     */
    public boolean isFreeTrialHidden(Context context) {
        boolean hide = context.getSharedPreferences("alipay", Context.MODE_PRIVATE).
                getBoolean("hide_free_trial", false);
        // A stored true returns at once, without checking the VIP status.
        if (hide) {
            return true;
        }
        int status = VipManager.getInstance(context).getStatus();
        // VIP statuses 2 and 3 hide the free trial and store that choice, so later calls return
        // true from the stored flag even if the status changes.
        if (status == 2 || status == 3) {
            setFreeTrialHidden(context, true);
            return true;
        }
        return false;
    }

    public void setFreeTrialHidden(Context context, boolean hide) {
        // commit writes synchronously, unlike the apply calls elsewhere in this class, so the flag
        // is saved when this method returns.
        context.getSharedPreferences("alipay", Context.MODE_PRIVATE).
                edit().
                putBoolean("hide_free_trial", hide).
                commit();
    }
}
