/*
 * Builds the JSON request bodies for the user account server, runs password login and auto-login,
 * and saves or clears the signed-in user's profile in local preferences. Every request builder
 * first calls fillCommonParams for device, version and channel fields, then adds its own fields.
 * Login bodies are AES-encrypted to Base64, posted to the login URL, and the reply is decrypted
 * and parsed. On a reply with flag 1, handleLoginResponse stores the login state and credentials
 * and then hands off to saveUserInfo. Both saveUserInfo and clearLocalUserInfo update
 * VipChecker.userId and end with NetworkUtil.syncUserInfo.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.util.encrypt.AES;
import com.example.bytedancebi.BiManager;
import com.mibelor.maid.R;
import com.mibelor.maid.main.ad.VipChecker;
import com.mibelor.maid.main.dialog.VipExpireHelper;
import com.mibelor.maid.PackageUtils;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.AppInfoHelper;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ChannelHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUtil {
    private static UserUtil sInstance;

    private UserUtil() {

    }

    /**
     * Created lazily; the second null check inside the class lock stops two threads that both saw
     * null from each making an instance.
     */
    public static UserUtil getInstance() {
        if (sInstance == null) {
            synchronized (UserUtil.class) {
                if (sInstance == null) {
                    sInstance = new UserUtil();
                }
            }
        }
        return sInstance;
    }

    public void clearLocalUserInfo(SharedPreferences sp, Context context) {
        Log.d("UserUtil", "clearLocalUserInfo: ");
        ChannelHelper spUtil = ChannelHelper.getInstance();
        // The stream-ad key and the alipay entry are both keyed by the channel helper's rid, which
        // is read before the profile values below are reset.
        SpUtil.remove(context, "jrttStream", "stream_ad_status" + ChannelHelper.getInstance().getRid(context));
        SharedPreferences preferences = context.getSharedPreferences("alipay", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove(spUtil.getRid(context)).apply();

        // A reset writes default values (0, false, "") instead of removing the keys.
        // SWITCH_ACCOUNT is set to true the same way it is on a successful login.
        spUtil.put(sp, "SWITCH_ACCOUNT", true);
        spUtil.put(sp, "USER_ID", 0);
        spUtil.put(sp, CommonData.USER_STATUS, false);
        spUtil.put(sp, "USER_V001", 0);/*普通会员*/
        spUtil.put(sp, "USER_V002", 0);/*超级会员*/
        spUtil.put(sp, CommonData.USER_NICKNAME, "");
        spUtil.put(sp, CommonData.USER_SEX, 0);
        spUtil.put(sp, CommonData.USER_BIRTHDAY, "");
        spUtil.put(sp, CommonData.USER_PHONENUMBER, "");
        spUtil.put(sp, CommonData.USER_HEAD_ICON, "");
        spUtil.put(sp, "MM_ORDER", "");
        spUtil.put(sp, "USER_P002", "");

        SpUtil.remove(context, "ext_app_info", "pkg");
        SpUtil.remove(context, "USERINFO", "has_cycle_payment");
        SpUtil.remove(context, "USERINFO", "cycle_payment_status");

        // Cleared before the sync call, so the sync sees no signed-in user.
        VipChecker.userId = null; //清空用户标识

        NetworkUtil.syncUserInfo();
    }

    public String getUserParams(Context context, String userName) {
        // Passing -1 means the forBindTicket field is never added.
        return buildUserJsonString(context, userName, -1);
    }

    public JSONObject fillCommonParams(Context context, JSONObject jsonObject) {
        // A null argument is returned as null. Any exception stops filling, and the object is
        // returned with the fields put so far.
        if (jsonObject != null) {
            try {
                PackageUtils packageUtils = PackageUtils.getInstance();
                jsonObject.put("aid", AppInfoHelper.getAndroidId(context));
                jsonObject.put("pkgName", context.getPackageName());
                jsonObject.put("model", AppInfoHelper.getModel());
                jsonObject.put("screen", AppInfoHelper.getScreenInfo(context));
                jsonObject.put("compVer", DualaidApkInfoUser.getCompVersion(context));
                jsonObject.put("mainVer", DualaidApkInfoUser.getMainVersion(context));
                jsonObject.put("otaVer", packageUtils.getOtaVersion());
                jsonObject.put("chid", packageUtils.getChannel());
                jsonObject.put("subchid", packageUtils.getSubChannel());
                jsonObject.put("api", Build.VERSION.SDK_INT);
                jsonObject.put("apiLevel", Build.VERSION.SDK_INT);
                jsonObject.put("targetSdkVer", DualaidApkInfoUser.getTargetSdkVersion(context));
                jsonObject.put("vercode", DualaidApkInfoUser.getApkVersion(context));
                jsonObject.put("vername", DualaidApkInfoUser.getApkVersionName(context));
                // This file is "userInfo", lower case. Preference names are case-sensitive, so it
                // is a separate file from the "USERINFO" one used for login state.
                SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                String uid = sp.getString("uid", null);
                if (!TextUtils.isEmpty(uid)) {
                    jsonObject.put("uid", uid);
                }
                int userId = ChannelHelper.getInstance().getInt(context, "USER_ID");
                // The rid field is sent only for a positive stored USER_ID; the value 0 written on
                // logout leaves it out.
                if (userId > 0) {
                    jsonObject.put("rid", userId);
                }
                // Runs last, after all the fixed fields have been put.
                packageUtils.appendParams(context, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * 构建用户信息
     */
    public JSONObject buildUserJson(Context context, String userName, int forBindTic) {
        //构建json
        if (TextUtils.isEmpty(userName)) {
            Log.d("UserUtil", "userName is null");
            return new JSONObject();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            //公共参数
            fillCommonParams(context, jsonObject);
            jsonObject.put("userName", userName);
            jsonObject.put("support", 1);
            // Only the value 1 adds forBindTicket; getUserParams passes -1.
            if (forBindTic == 1) {
                jsonObject.put("forBindTicket", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("UserUtil", "json exception");
            return new JSONObject();
        }
        return jsonObject;
    }

    public JSONObject buildUserInfoJson(SharedPreferences readSP, Context context) {
        // A null preferences object gives an empty object. A JSON failure below also ends in an
        // empty object, not a partly filled one.
        if (readSP == null) {
            Log.d("UserUtil", "userInfo SP is null");
            return new JSONObject();
        }

        try {
            JSONObject jsonObject = new JSONObject();
            fillCommonParams(context, jsonObject);
            jsonObject.put("userName", ChannelHelper.getInstance().getString(readSP, "USER_NAME"));
            jsonObject.put("support", 1);
            jsonObject.put("support2", 1);
            jsonObject.put("supportCycle", 1);
            jsonObject.put("supportCoupon", 1);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("UserUtil", "json exception");
        }
        return new JSONObject();
    }

    /**
     * 构建用户信息字符串
     */
    public String buildUserJsonString(Context context, String userName, int forBindTic) {
        JSONObject jsonObject = buildUserJson(context, userName, forBindTic);
        return jsonObject == null ? "" : jsonObject.toString();
    }

    public String buildUserInfoString(SharedPreferences readSP, Context context) {
        JSONObject jsonObject = buildUserInfoJson(readSP, context);
        return jsonObject == null ? "" : jsonObject.toString();
    }

    public String buildLoginJson(Context context, String userName, String password, int i) {
        JSONObject jsonObject = new JSONObject();
        try {
            fillCommonParams(context, jsonObject);
            jsonObject.put("userName", userName);
            jsonObject.put("pwd", password);
            jsonObject.put("type", i);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("UserUtil", "json exception");
            // Returns an empty string, not "{}", when a field cannot be put.
            return "";
        }
        return jsonObject.toString();
    }

    /**
     * 登录
     */
    public void login(final Context context, String content, final String userName, final String password) {
        // The content is sent as an AES Base64 string; a null result is logged as length 0 and
        // still posted.
        String encrypt = AES.encryptToBase64(content);
        Log.d("UserUtil", "content length : " + (encrypt == null ? 0 : encrypt.length()));
        HttpClient.getInstance().post(CommonData.loginUrl, encrypt, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Log.d("UserUtil", "response = " + result);
                try {
                    // The reply is decrypted with CommonData.AESKey. An empty result or a
                    // decryption error ends the callback quietly, with no toast.
                    result = AES.decryptFromBase64(result, CommonData.AESKey);/*读取数据,对数据进行base64解密*/
                    if (TextUtils.isEmpty(result)) {
                        Log.d("UserUtil", "content is empty");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("UserUtil", "AES exception = " + e.getMessage());
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);/*解析json*/
                    // optInt gives 0 when "od" is missing, so only an explicit 1 skips handling;
                    // any other value goes on to the flag check.
                    int status = jsonObject.optInt("od");
                    if (status == 1) {
                        Log.d("UserUtil", "od = 1");
                    } else {
                        handleLoginResponse(context, jsonObject, userName, password);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("UserUtil", "json exception");
                }
            }

            @Override
            public void onFailed(final String info) {
                Log.d("UserUtil", "onFailed info = " + info);
            }
        });
    }

    private void handleLoginResponse(Context context, JSONObject jsonObject, String userName,
            String password) {
        int flag = jsonObject.optInt("flag");
        Log.d("UserUtil", "flag = " + flag);
        // Only flag 1 does anything; other flags are logged and ignored.
        if (flag == 1) {/*登陆成功*/
            VipChecker.reset(context);
            ToastUtil.showToast(context, ResUtil.getString(context, R.string.login_success));
            // Multi-process mode is asked for from API 11 on, so other processes reading USERINFO
            // get the new login state.
            int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                    : Context.MODE_MULTI_PROCESS;
            SharedPreferences shared2 = context.getSharedPreferences("USERINFO", mode);
            ChannelHelper spUtil = ChannelHelper.getInstance();
            spUtil.put(shared2, "SWITCH_ACCOUNT", true);
            spUtil.put(shared2, CommonData.USER_STATUS, true);
            spUtil.put(shared2, "USER_NAME", userName);
            spUtil.put(shared2, "USER_P002", password);

            // The expiry check runs before the profile fields are saved below.
            VipExpireHelper.check(context, false);


            saveUserInfo(context, jsonObject);
            // Clears the offline notice flag after the profile is stored.
            shared2.edit().putBoolean("OFFLINE_NOTICE", false).apply();
        }
    }

    /**
     * @param jsonObject 可能为空{}
     */
    public static void saveUserInfo(Context context, JSONObject jsonObject) {
        Log.d("UserUtil", "jsonParseAndSaveSharedPre: ");
        //这里对所有的数据进行解析,jsonObject有可能不包含字段
        int vip = jsonObject.optInt("vip");
        int svip = jsonObject.optInt("svip");
        String nickName = jsonObject.optString("nickname");
        int sex = jsonObject.optInt("sex", 0);
        String birthday = jsonObject.optString("birthday");
        String phoneNumber = jsonObject.optString("phoneNum");
        Log.d("UserUtil", "phoneNumber = " + phoneNumber);
        int rid = jsonObject.optInt("rid");

        String email = jsonObject.optString("email");
        String province = jsonObject.optString("province");
        String city = jsonObject.optString("city");
        String job = jsonObject.optString("job");

        ChannelHelper spUtil = ChannelHelper.getInstance();
        SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        spUtil.put(sp, "USER_V001", vip);
        spUtil.put(sp, "USER_V002", svip);
        spUtil.put(sp, CommonData.USER_NICKNAME, nickName);
        spUtil.put(sp, CommonData.USER_SEX, sex);
        spUtil.put(sp, CommonData.USER_BIRTHDAY, birthday);
        spUtil.put(sp, CommonData.USER_PHONENUMBER, phoneNumber);
        spUtil.put(sp, CommonData.USER_PROVINCE, province);
        spUtil.put(sp, CommonData.USER_CITY, city);
        spUtil.put(sp, CommonData.USER_JOB, job);
        spUtil.put(sp, "USER_ID", rid);
        // The same rid goes to the BI user id and, below, to VipChecker.userId as a string; a
        // missing rid gives "0".
        BiManager.setUserId(String.valueOf(rid));
        spUtil.put(sp, CommonData.USER_EMAIL, email);

        // For vip 1, the pay flag is set to false and its time is removed. For vip 0 or 4, both
        // are left as they are.
        if (vip > 0 && vip != 4) {
            //如果是会员，则标志用户已支付成功
            SpUtil.putBoolean(context, "pay_pre_use_file", "user_pay_success", false);
            SpUtil.remove(context, "pay_pre_use_file", "user_pay_success_time");
        }

        VipChecker.userId = "" + rid; //设置用户标识
        NetworkUtil.syncUserInfo();
    }

    public void autoLogin(final Context context, final String userName) {
        Log.d("UserUtil", "autoLogin: ");
        // Login type 3 with the fixed string "******" as the password. On success,
        // handleLoginResponse also stores that string as USER_P002.
        String content = UserUtil.getInstance().buildLoginJson(context, userName, "******", 3);
        final String encrypt = AES.encryptToBase64(content);
        HttpClient.getInstance().post(CommonData.loginUrl, encrypt, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Log.d("UserUtil", "response = " + result);
                try {
                    result = AES.decryptFromBase64(result, CommonData.AESKey);/*读取data数据,对数据进行base64解密*/
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("UserUtil", "AES exception = " + e.getMessage());
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);/*解析json*/
                    // The od value is read but not checked, so unlike login, replies with od 1 are
                    // still passed to handleLoginResponse.
                    jsonObject.optInt("od");
                    handleLoginResponse(context, jsonObject, userName, "******");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("UserUtil", "json exception");
                }
            }

            @Override
            public void onFailed(String info) {
                Log.d("UserUtil", "onFailed info = " + info);
            }
        });
    }
}
