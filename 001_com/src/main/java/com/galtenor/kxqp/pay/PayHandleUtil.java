/*
 * Holds static helpers for payments. One builds an outbound trade number from app, OS, device,
 * user, rid and flag values, mostly written in base 62. One pair XORs bytes with a passcode and
 * wraps the result in Base64. Others read manifest values and device ids, format key=value pairs
 * and GMT+8 time, and check whether PayType can supply a BasePay. A pass-back string is kept in a
 * static field between setter and getter.
 */
package com.galtenor.kxqp.pay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.mibelor.maid.main.RidProvider;
import com.mibelor.maid.main.device.DeviceIdUtil;
import com.mibelor.maid.main.device.DeviceVersionUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Stack;
import java.util.TimeZone;

public class PayHandleUtil {
    private static final String TAG = "PayHandleUtil";

    /**
     * Base-62 digits: indices 0 to 9 are digits, 10 to 35 lower case and 36 to 61 upper case, so
     * 61 is Z.
     */
    private static char charSetArray[] = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    public static String getOutTradeNo(Context context, String flag) {
        return getOutTradeNo(context, flag, null);
    }
    /**
     * Held statically for the process; getPassBackParams ignores its context argument.
     */
    private static String sPassBackParams;
    public static void setPassBackParams(String params) {
        sPassBackParams = params;
    }

    public static String getPassBackParams(Context context) {
        return sPassBackParams;
    }

    /**
     * @param context
     * @param flag    订单号标签
     * @return
     */
    public static String getOutTradeNo(Context context, String flag, String otherParams) {
        // Builds A<versionCode>_<os>_<sdk>_<androidId>_<uid>_i_<rid>_<flag>_<random int>, with OS,
        // SDK, uid, rid and flag converted to base 62. Input that is not a decimal number,
        // including a null uid, is kept as given, so a missing uid shows as the text null.
        // otherParams is not used.
        StringBuffer sb = new StringBuffer();
        sb.append("A" + getManifestMeta(context, "VersionCode"));
        sb.append("_" + convertDecimalTo62Hex("" + DeviceVersionUtil.getOsVersionCode(context)));
        sb.append("_" + convertDecimalTo62Hex("" + DeviceVersionUtil.getOsSdk(context)));
        sb.append("_" + getAndroidId(context));
        SharedPreferences spUser = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String uid = spUser.getString("uid", null);
        sb.append("_" + convertDecimalTo62Hex(uid)); //用户id
        sb.append("_" + "i");
        String rid = RidProvider.getInstance().getRid(context);
        log("PayHandleUtil", "rid = " + rid);

        // An empty rid or "0" is written as 0. Otherwise it is converted, so rid 62 becomes 10.
        if (!TextUtils.isEmpty(rid) && !TextUtils.equals(rid, "0")) {
            sb.append("_" + convertDecimalTo62Hex(rid));
            sb.append("_");
        } else {
            sb.append("_" + "0");
            sb.append("_");
        }


        String hex62 = convertDecimalTo62Hex(flag);
        Log.d(TAG, "flag = " + flag + ", to62Hex = " + hex62);
        String payFlag = hex62; //标志
        sb.append(payFlag);
        sb.append("_");
        sb.append(new Random().nextInt()); //随机数

        String outTradeNo = sb.toString();
        // Cutting to 64 characters drops the tail first: the random number, then the flag.
        if (outTradeNo.length() > 64) {//最大长度是64
            outTradeNo = outTradeNo.substring(0, 64);
        }

        return outTradeNo;


    }

    /**
     * 十进制转62进制
     */
    public static String convertDecimalTo62Hex(String decimalStr) {
        // Repeated division by 62 pushes remainders least significant first, and popping the stack
        // reverses them: 3843 = 61·62 + 61 gives ZZ. Zero gives an empty string because the loop
        // never runs. Input that Long.valueOf rejects, and negative input whose negative remainder
        // indexes outside the table, are caught and returned unchanged.
        try {
            Long num = Long.valueOf(decimalStr);
            Stack<Character> s = new Stack<Character>();

            StringBuilder stringBuilder = new StringBuilder(0);
            while (num != 0) {
                Long v = num - (num / 62) * 62;
                s.add(charSetArray[v.intValue()]);
                num = num / 62;
            }
            //从栈中取出各个倍数值，

            while (!s.isEmpty()) {
                stringBuilder.append(s.pop());
            }
            return stringBuilder.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return decimalStr;
        }

    }


    /**
     * Passcode used by the one-argument encrypt and the two-argument decrypt.
     */
    public final static String LYL_KEY = "YOUR_PAY_KEY";

    public static String decrypt(String content, String format) {
        return decrypt(content, LYL_KEY, format);
    }

    /**
     * Base64-decodes content, then XORs every byte with each passcode byte in turn. That equals a
     * single XOR with all passcode bytes combined (0x01 then 0x03 acts as 0x02), so the same step
     * undoes encrypt. Format utf-8 returns text and base64 re-encodes; any other format or any
     * exception gives null.
     */
    public static String decrypt(String content, String passcode, String format) {
        try {
            byte[] passkeys = passcode.getBytes("utf-8");
            byte[] contents = Base64.decode(content, 0);
            // 执行解密


            for (int i = 0; i < passkeys.length; i++) {
                byte bit = passkeys[i];
                for (int j = 0; j < contents.length; j++) {
                    contents[j] = (byte) (contents[j] ^ bit);
                }
            }

            if (format.equalsIgnoreCase("utf-8")) {
                return new String(contents, "utf-8");
            } else if (format.equalsIgnoreCase("base64")) {
                return Base64.encodeToString(contents, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String encrypt(String content) {
        return encrypt(content, LYL_KEY);
    }

    /**
     * Mirrors decrypt on UTF-8 bytes. Flag 0 is Base64.DEFAULT, so output breaks lines every 76
     * characters and ends with a newline. A null content or passcode is caught and gives null.
     */
    public static String encrypt(String content, String passcode) {
        try {
            byte[] passkeys = passcode.getBytes("utf-8");
            byte[] contents = content.getBytes("utf-8");
            // 执行加密


            for (int i = 0; i < passkeys.length; i++) {
                byte bit = passkeys[i];
                for (int j = 0; j < contents.length; j++) {
                    contents[j] = (byte) (contents[j] ^ bit);
                }
            }

            return Base64.encodeToString(contents, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * VersionCode comes from PackageInfo.versionCode. MainChId and SubChId read application
     * meta-data, where a missing key gives the text null through String.valueOf. Other keys, and
     * any exception such as absent meta-data, give an empty string.
     */
    public static String getManifestMeta(Context context, String str) {
        String meta = "";
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                if (str.equals("VersionCode")) {
                    PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    if (pinfo != null) {
                        return String.valueOf(pinfo.versionCode);
                    }
                } else if (str.equals("MainChId")) {
                    return String.valueOf(appInfo.metaData.get("MainChId"));
                } else if (str.equals("SubChId")) {
                    return String.valueOf(appInfo.metaData.get("SubChId"));
                }
            }
            return meta;
        } catch (Exception e) {
            return "";
        }
    }


    //获取AndroidId
    public static String getAndroidId(Context context) {
        // A null context gives null instead of calling DeviceIdUtil.
        if (context != null) {
            return DeviceIdUtil.getAndroidId(context);
        }
        return null;
    }

    //获取Imei
    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {

        // On API 23 and above with a target of 23 and above, a missing READ_PHONE_STATE grant
        // returns null before DeviceIdUtil is asked; otherwise both branches call
        // DeviceIdUtil.getImei.
        if (Build.VERSION.SDK_INT >= 23 && context.getApplicationInfo().targetSdkVersion >= 23) {    /*6.0及以上版本*/
            if (context != null && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            return DeviceIdUtil.getImei(context);
        }else{
            return DeviceIdUtil.getImei(context);
        }
    }


    public static String buildKeyValue(String key, String value, boolean isEncode) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        // With isEncode the value is URL-encoded as UTF-8, so "a b" becomes a+b.
        if (isEncode) {
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(value);

            }
        } else {
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * Formats in the fixed GMT+8 zone with Locale.US, whatever the device zone; returns null only
     * if formatting throws.
     */
    public static String getBeiJinTime(long timeMillis) {
        String dTime = null;
        try {
            Date date = new Date(timeMillis);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            dTime = sdf.format(date);
        } catch (Exception exception) {

        }
        return dTime;
    }

    public static boolean checkWeChatPayStatus(Context context) {
        // Probes PayType.YINLIAN; each probe may load the payment jar through getPayByType.
        BasePay basePay = PayType.getPayByType(context, PayType.YINLIAN);
        Log.d(TAG, "checkWeChatPayStatus: " + basePay);
        return basePay != null;
    }

    public static boolean checkJdPayStatus(Context context) {
        // Probes PayType.JD, which can also load okhttp3 before the JD class.
        BasePay basePay = PayType.getPayByType(context, PayType.JD);
        Log.d(TAG, "checkJdPayStatus pay = " + basePay);
        return basePay != null;
    }

    public static void log(String tag,Object obj){
        Log.d(tag,"MSG:"+obj);
    }
}
