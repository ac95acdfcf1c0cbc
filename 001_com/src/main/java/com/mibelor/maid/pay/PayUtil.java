/*
 * Static helpers that decide whether the device counts as paid or is in a free period, derive and
 * persist device identifiers, and parse order lists from server JSON. Paid status flows from isPay
 * to checkPay, then checkSpecial, then matchesDevice. matchesDevice compares a saved or on-disk
 * value with device ids masked by encodeWithPayKey, and the outcome is cached per process in
 * specialState. Free-period status flows from checkFreePay through PayStateChecker or preference
 * counters into saveFreePayTime, whose timestamps checkIn2FreeDays reads later. xorEncode and
 * xorDecode are the masking pair that every encode, decode, encrypt and decrypt helper here wraps.
 */
package com.mibelor.maid.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.EventParamsBuilder;
import com.mibelor.maid.main.HttpClient;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.OrderBean;
import com.mibelor.maid.main.PackageQuery;
import com.mibelor.maid.main.RidProvider;
import com.mibelor.maid.main.SpManager;
import com.mibelor.maid.main.StorageUtil;
import com.mibelor.maid.main.device.DeviceIdUtil;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.billing.PayConfig;
import com.galtenor.kxqp.billing.PayStateChecker;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.util.CommonData;

import ggz.moe.SignatureUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayUtil {

    private static char []base62Chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /**
     * Maps an order id to a price string. "2" or ids starting with "01" give defaultPrice, "3" or
     * ids starting with "02" give otherPrice, and any other id also falls back to defaultPrice;
     * for example "0217" returns "9.00". The id must be non-null, because startsWith is called on
     * it after the equality test.
     */
    public static String getPriceByOrderId(String mOrderId) {
        if (TextUtils.equals(mOrderId, "2") || mOrderId.startsWith("01")) {
            return defaultPrice;
        } else if(TextUtils.equals(mOrderId, "3") || mOrderId.startsWith("02")) {
            return otherPrice;
        }
        return defaultPrice;
    }

    private static String signType = "RSA2";
    /**
     * Fixed once at class load from signType: "RSA" would select SHA1WithRSA, so the current
     * "RSA2" gives SHA256WithRSA for verifySign.
     */
    private static String signAlgorithm = signType.equals("RSA") ? "SHA1WithRSA" : "SHA256WithRSA";

    public static String otherPrice = "9.00";
    public static String defaultPrice = "54.00";
    public static String discountPrice = "12.80";
    public static String priceText = "￥168";
    public static String unitPriceText = "￥16.8";

    private static int payMode = 0;

    public static void setPayMode(int mode) {
        payMode = mode;
    }

    public static boolean isPayEnabled(Context context) {
        return true;
    }

    public static int getDefaultVersion(Context context) {
        return 0;
    }

    /**
     * 验证原文的签名
     * @param content 原文
     * @param sign Base64 编码的签名
     * @param pubKey Base64 编码的公钥
     * @param charset 原文编码
     */
    public static boolean verifySign(String content, String sign, String pubKey, String charset) {
        try
        {
            // Builds an RSA public key from the Base64 X.509 bytes, feeds in the content bytes in
            // the given charset, then passes the decoded signature to SignatureUtil.verify. The
            // method returns true whenever none of these steps throws. A malformed key or
            // signature, an unknown charset or an exception from SignatureUtil lands in the catch
            // and gives false.
            KeyFactory keyFactory = KeyFactory.getInstance("RSA"); //$NON-NLS-1$

            byte[] encodedKey = Base64.decode(pubKey, Base64.DEFAULT);
            PublicKey pubilcKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

            Signature signature = Signature.getInstance(signAlgorithm);

            signature.initVerify(pubilcKey);
            SignatureUtil.update(signature, content.getBytes(charset));

            byte[] signed =Base64.decode(sign, Base64.DEFAULT);

            SignatureUtil.verify(signature, signed);

            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Resolves the marker file used by checkSpecial. It is
     * <external>/.android/.system/.pay_special_result when external storage is mounted and
     * StorageUtil.canUseExternalStorage also accepts it, otherwise <dataDir>/.pay_special_result.
     * The choice is made on every call, so a change in storage state moves the path that
     * saveSpecialFile, clearSpecialFile and checkSpecial use.
     */
    public static String getSpecialResultPath(Context context) {
        String dataDir = context.getApplicationInfo().dataDir;
        String path = dataDir + "/";
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED) && StorageUtil.canUseExternalStorage(context)) {
            path = Environment.getExternalStorageDirectory().toString() + "/.android/.system/";
        }
        path = path + ".pay_special_result";
        return path;
    }

    /**
     * 支付结果文件的路径
     */
    public static String getPayResultPath(Context context) {
        // Same layout as getSpecialResultPath but named .pay_result and gated only on the mounted
        // state, without the StorageUtil check; clearPayResult deletes whatever this resolves to.
        context.getPackageName();
        String dataDir = context.getApplicationInfo().dataDir;
        String path = dataDir + "/";
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().toString() + "/.android/.system/";
        }
        path = path + ".pay_result";
        return path;
    }

    public static String getBackupId(Context context) {
        return context != null ? DeviceIdUtil.getUniqueId(context) : null;
    }

    /**
     * Tries the platform identifier first: getDeviceId before API 26, then getImei and getMeid
     * from API 26. Any exception, such as a missing phone permission, is swallowed. A null or
     * empty result falls back to DeviceIdUtil's unique id.
     */
    public static String getImeiOrBackupId(Context context) {
        String szImei = null;
        try {
            TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                szImei = telephonyMgr.getDeviceId();
            } else {
                szImei = telephonyMgr.getImei();
                if (szImei == null || szImei.length() == 0) {
                    szImei = telephonyMgr.getMeid();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return szImei == null || szImei.length() == 0 ? getBackupId(context) : szImei;
    }

    /**
     * Masks s with the id key; getUserIdentification stores ids this way and reads them back
     * through decodeWithIdKey.
     */
    public static String encodeWithIdKey(String s) {
        return xorEncode(s, "lylid");
    }

    /**
     * Masks s with the pay key; matchesDevice compares device ids masked this way against saved
     * special values.
     */
    public static String encodeWithPayKey(String s) {
        return xorEncode(s, "lylptpay");
    }

    /**
     * checkFreePay's cache: the millisecond time of the last full check and its outcome. The
     * outcome is reused for non-forced calls within one second, or whenever the context is null.
     */
    private static long lastCheckTime = 0;
    private static boolean freePayResult = false;

    /**
     * Concatenates all lines with their line breaks dropped, so "a\nb" reads as "ab"; the reader
     * is closed only on the normal path.
     */
    public static String readFile(File file) throws IOException {
        String line = "";
        String trademark = "";
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        while ((line = reader.readLine()) != null) {
            trademark += line;
        }
        reader.close();
        return trademark;
    }

    /**
     * Zeroing lastCheckTime makes the next non-forced checkFreePay recompute, since the cache is
     * used only while lastCheckTime > 0.
     */
    public static void resetFreePayCheck() {
        lastCheckTime = 0;
    }

    public static String xorEncode(String s, String key) {
        // 加密：异或+Base64
        try {
            byte[] keyBytes = key.getBytes("utf-8");
            byte[] strBytes = s.getBytes("utf-8");
            for(int i = 0; i < keyBytes.length; i++){
                byte keybyte = keyBytes[i];
                for(int j = 0; j< strBytes.length;j++){
                    strBytes[j] = (byte) (strBytes[j]^keybyte);
                }
            }
            s = Base64.encodeToString(strBytes, 0);
        } catch (Exception e) {
            e.printStackTrace();
            s = null;
        }
        return s;
    }

    /**
     * Set from the top level of the server JSON by handleOrderInfoFromServer; stays true until the
     * first successful parse.
     */
    private static boolean oppoPaySwitch = true;

    private static boolean adSwitch = true;

    /**
     * Inverse of encodeWithIdKey; format selects the output form as in xorDecode.
     */
    public static String decodeWithIdKey(String s, String format) {
        return xorDecode(s, "lylid", format);
    }

    /**
     * Inverse of encodeWithPayKey; format selects the output form as in xorDecode.
     */
    public static String decodeWithPayKey(String s, String format) {
        return xorDecode(s, "lylptpay", format);
    }

    /**
     * Base64-decodes s and runs the same XOR loop as xorEncode. XOR with the same byte twice
     * restores the input, so this undoes xorEncode under the same key. cs "utf-8" returns the text
     * and "base64" returns the unmasked bytes re-encoded as Base64. Any other cs, a null cs,
     * invalid Base64 or any other failure returns null.
     */
    public static String xorDecode(String s, String key, String cs) {
        try {
            byte[] keyBytes = key.getBytes("utf-8");
            byte[] strBytes = Base64.decode(s, Base64.DEFAULT);
            for(int i = 0; i < keyBytes.length; i++){
                byte keybyte = keyBytes[i];
                for(int j = 0; j< strBytes.length;j++){
                    strBytes[j] = (byte) (strBytes[j]^keybyte);
                }
            }

            if (cs.equalsIgnoreCase("utf-8")) {
                return new String(strBytes, cs);
            } else if (cs.equalsIgnoreCase("base64")) {
                return Base64.encodeToString(strBytes, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean checkFreePay(Context context, boolean force) {
        // Stores the result locally (save = true).
        return checkFreePay(context, force, true);
    }

    /**
     * 检查免费支付状态
     *
     * @param context
     * @param force 忽略 1 秒内的缓存结果
     * @param save 为 true 时将结果存入本地，否则发送给服务进程
     */
    public static boolean checkFreePay(Context context, boolean force, boolean save) {
        if (context == null) {
            // Without a context nothing can be read, so the last cached result is returned,
            // however old.
            Logger.debug("PayUtil", "checkFreePay: context is null " + freePayResult);
            return freePayResult;
        }
        if (!force) {
            long difference = System.currentTimeMillis() - lastCheckTime;
            // Math.abs treats a clock moved back by under a second like a recent call, so the
            // cache is reused in that case too.
            if (lastCheckTime > 0 && Math.abs(difference) < 1000) {
                return freePayResult;
            }
        }

        lastCheckTime = System.currentTimeMillis();
        // A non-zero stored state skips the preference logic. This method writes 1 (free) or 2
        // (not free) at its end, so a later call takes this branch while that state is still
        // stored.
        PayStateChecker payStateMonitor = PayStateChecker.getInstance(context);
        int state = payStateMonitor.getPayState();
        if (state != 0) {
            freePayResult = payStateMonitor.checkState(state);
            return freePayResult;
        }

        // prefs is shared with hasActivityFreeTime, and whichever runs first fixes the open mode;
        // here it is mode 0, private.
        if (prefs == null) {
            prefs = context.getSharedPreferences("alipay", 0);
        }
        // Starting value. It is forced to false below when free_time is 0, and only the two window
        // checks can turn it true again.
        boolean rst = hasActivityFreeTime(context);
        // The window is compared with differences of second-based timestamps below, so it acts as
        // a count of seconds.
        long mins = PayConfig.defaultOutTime;

        int kaiping = PayUtil.getDefaultVersion(context);
        if (kaiping > 0) {
            mins = 30 * 24 * 60 * 60L;
        }
        int free_time = prefs.getInt("free_time", 0);
        int free_time_change = prefs.getInt("free_time_change", 0);
        int flag = prefs.getInt("free_pay_flag", 0);
        if (free_time == 0) {
            rst = false;
        }
        // Current time in whole seconds, matching the units of free_time and free_time_change.
        int current = (int) (System.currentTimeMillis() / 1000);
        Logger.debug("PayUtil", "current:" + current + "  free_time_change:" + free_time_change + ", free_time = " + free_time + ", outTime = " + mins + ", flag = " + flag);
        // When the change time is already past, the window runs from free_time to now, and
        // free_pay_flag 1 grants the result regardless. For example, current 1,000,000, free_time
        // 990,000 and a window of 86,400 give 10,000 < 86,400, so the result is true. When the
        // change time lies in the future, the window runs from free_time to free_time_change
        // instead.
        if (free_time_change < current) {
            if (Math.abs(current - free_time) < mins || flag == 1) {
                rst = true;
            }
        } else {
            if (Math.abs(free_time_change - free_time) < mins) {
                rst = true;
            }
        }
        freePayResult = rst;
        Logger.debug("PayUtil", "checkFreePay: result = " + rst);
        // With save true, the start and due timestamps are recorded in this process. Otherwise the
        // result is sent to SmtServService through writeInfo as a "result" parameter built by
        // EventParamsBuilder.
        if (save) {
            PayUtil.saveFreePayTime(context, rst);
        } else {
            writeInfo(context, EventParamsBuilder.getInstance()
                    .newParams().put("result", rst + "").build());
        }
        // Caches the outcome in PayStateChecker so later calls take the early-return branch above.
        payStateMonitor.setPayState(rst ? 1 : 2);
        // The three counters are consumed: they are removed after use, so a later full check sees
        // their defaults of 0 unless they are written again.
        prefs.edit().remove("free_time").remove("free_time_change").remove("free_pay_flag")
                .apply();
        return rst;
    }

    private static void writeInfo(Context context, String param) {
        // Forwards a non-empty parameter string to SmtServService with action
        // "<package>.action.write.info" and type 2; a failure to start the service is only logged.
        if (!TextUtils.isEmpty(param)) {
            try {
                Intent intent = new Intent(context, SmtServService.class);
                intent.setAction(context.getPackageName() + ".action.write.info");
                intent.putExtra("type", 2);
                intent.putExtra("info", param);
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将充值期间存入本地
     *
     * @param context
     * @param result
     */
    public static void saveFreePayTime(Context context, boolean result) {
        // On a true result the first start time (in ms) is kept if already set, and any due time
        // is removed, so the period counts as running again.
        if (result) {
            long free_time = SpManager.getLong(context, "open_freePay", "free_pay_is_vip_time", 0L);
            if (free_time == 0) {
                SpManager.putLong(context, "open_freePay", "free_pay_is_vip_time", System.currentTimeMillis());
            }
            SpManager.remove(context, "open_freePay", "free_pay_is_vip_due_time");
        } else {
            // On a false result the due time is stamped once, only when a start exists and no due
            // time was recorded. Repeated false results keep the first due time, which
            // checkIn2FreeDays measures from.
            long vipTime = SpManager.getLong(context, "open_freePay", "free_pay_is_vip_due_time", 0L);
            long vipTime2 = SpManager.getLong(context, "open_freePay", "free_pay_is_vip_time", 0L);
            Logger.debug("PayUtil", "checkFreePay: due = " + vipTime + ", time = " + vipTime2);
            if (vipTime == 0 && vipTime2 != 0) {
                SpManager.putLong(context, "open_freePay", "free_pay_is_vip_due_time", System.currentTimeMillis());
            }
        }
    }

    /**
     * 升级版本后是否处于 2 天的免费期内
     *
     * @param context
     */
    public static boolean checkIn2FreeDays(Context context) {
        if (!ApkUtils.isSupportedDevice(context)) {
            return false;
        }
        // Only builds with versionCode above 538 qualify.
        int versionCode = ApkInfo.getVersionCode(context);
        if (versionCode <= 538) {
            return false;
        }
        // Millisecond spans of 172,800,000 and 432,000,000; both fit in int, whose maximum is
        // 2,147,483,647.
        int day2 = 48 * 3600 * 1000;
        int day5 = 120 * 3600 * 1000;
        long time_cut = SpManager.getLong(context, "open_freePay", "free_pay_is_vip_time", 0l);
        long time_cut_due = SpManager.getLong(context, "open_freePay", "free_pay_is_vip_due_time", 0L);
        // isFreePay runs checkFreePay with save = true, which may write or remove the due time, so
        // the due time is read again afterwards. When not free, a start and due time under two
        // minutes apart, including both being 0, mean no grace period.
        if (!isFreePay(context)) {
            if (Math.abs(time_cut_due - time_cut) < 120000L) {
                return false;
            }
        }
        long time_cut_due_real = SpManager.getLong(context, "open_freePay", "free_pay_is_vip_due_time", 0l);
        long time_cut_due_deff = System.currentTimeMillis() - time_cut_due_real;
        long time_cut_current = System.currentTimeMillis() - time_cut;

        Logger.debug("PayUtil", "checkIn2FreeDays: " + time_cut_due_real + ", " + time_cut_due_deff + ", " + day2);
        if (time_cut_current > day5) {
            return false;
        }
        // Example: start T, due T+10 min, now T+1 day. Time since start is 1 day, under 5 days,
        // and time since due is 1 day minus 10 min, positive and under 2 days, so the result is
        // true. A due time of 0 or one in the future gives false.
        return time_cut_due_real > 0 && time_cut_due_deff > 0 && time_cut_due_deff < day2;
    }

    /**
     * Lazily opened preferences shared by checkFreePay and hasActivityFreeTime; the open mode
     * depends on which of them runs first.
     */
    private static SharedPreferences prefs;

    /**
     * Reads an integer stored under the key rid, and any value above 0 counts as free time. rid is
     * cached after the first RidProvider lookup, and only a null rid is looked up again. An empty
     * rid stays cached and keeps returning false.
     */
    public static boolean hasActivityFreeTime(Context context) {
        if (prefs == null) {
            // MODE_MULTI_PROCESS does not exist before API 11, so MODE_PRIVATE is used there.
            prefs = context.getSharedPreferences("alipay", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        }
        if (rid == null) {
            rid = RidProvider.getInstance().getRid(context);
        }
        Logger.debug("PayUtil", "sRid = " + rid);
        if (TextUtils.isEmpty(rid)) {
            return false;
        }
        int free_time = prefs.getInt(rid, 0);
        Logger.debug("PayUtil", "activity_free_time = " + free_time);
        return free_time > 0;

    }

    public static boolean isPay(Context context) {
        return isPay(context, false);
    }

    @Deprecated
    public static boolean isPayOrVip(Context context) {
        // True when isPay reports paid (possibly from its one-second cache) or VipManager reports
        // VIP.
        return isPay(context, false) || VipManager.isVip(context);
    }

    /**
     * isPay's one-second cache: the time of the last non-forced full check and the latest result.
     */
    private static long lastPayCheckTime = 0;
    private static boolean isPaid = false;

    public static boolean isPay(Context context, boolean force) {
        if (context == null) {
            return false;
        }
        boolean result;
        // force recomputes and refreshes isPaid but leaves lastPayCheckTime unchanged. A
        // non-forced call within a second of an earlier non-forced check therefore returns this
        // forced result.
        if (force) {
            result = checkPay(context);
            isPaid = result;
            Logger.debug("PayUtil", "isPay = " + isPaid);
            return result;
        }
        long currentTime = System.currentTimeMillis();
        // 0 means no non-forced check yet; Math.abs also accepts a clock moved back by under a
        // second.
        if (lastPayCheckTime != 0) {
            long delta = currentTime - lastPayCheckTime;
            if (Math.abs(delta) < 1000) {
                result = isPaid;
                Logger.debug("PayUtil", "isPay flag = " + result);
                return result;
            }
        }
        result = checkPay(context);
        isPaid = result;
        lastPayCheckTime = currentTime;
        Logger.debug("PayUtil", "isPay flag = " + result);
        return result;
    }

    public static boolean checkPay(Context context) {
        // Paid status is exactly checkSpecial's result.
        if (checkSpecial(context)) {
            return true;
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        // Returns null without phone permission. Unlike getImeiOrBackupId there is no fallback, so
        // null or empty results reach the caller.
        if (!PackageQuery.hasPhonePermission(context)) {
            return null;
        }
        TelephonyManager TelephonyMgr;
        String szImei = null;
        try {
            TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                szImei = TelephonyMgr.getDeviceId();
            } else {
                szImei = TelephonyMgr.getImei();
                if (szImei == null || szImei.length() == 0) {
                    szImei = TelephonyMgr.getMeid();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return szImei;
    }

    @SuppressLint("MissingPermission")
    public static List<String> getDeviceIdList(Context context) {
        // The slot count is read before the permission check. It is 2 when the reflective lookup
        // fails, and capped at 4 otherwise.
        int phoneCount = getPhoneCount(context);
        List<String> mDeviceIdList = new ArrayList<String>();
        if (!PackageQuery.hasPhonePermission(context)) {
            return mDeviceIdList;
        }
        TelephonyManager mTelephonyManager = (TelephonyManager)
            context.getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager.getDeviceId();
        String deviceId = null;
        // The primary id is added first, so it heads the list; per-slot ids are added below only
        // if not already present after trimming.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            deviceId = mTelephonyManager.getDeviceId();
        } else {
            deviceId = mTelephonyManager.getImei();
            if (deviceId == null || deviceId.length() == 0) {
                deviceId = mTelephonyManager.getMeid();
            }
        }
        if (!TextUtils.isEmpty(deviceId)) {
            mDeviceIdList.add(deviceId);
        }
        // From API 21, getDeviceId(int) is tried for each slot, and the first exception stops the
        // scan and returns what was collected.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            // android 5.0（api 21）及以上按卡槽读取
            try {
                for (int i = 0; i < phoneCount; i++) {
                    String imeis = getDeviceIdBySlot(context, "getDeviceId", i);
                    addUniqueDeviceId(imeis, mDeviceIdList);
                }
            } catch (Exception e) {
                return mDeviceIdList;
            }
        } else {
            try {
                // this try clause is for Android 4.x and below
                String imeis = getDeviceIdBySlot(context, "getDeviceIdGemini", 0);
                addUniqueDeviceId(imeis, mDeviceIdList);
                String imeis2 = getDeviceIdBySlot(context, "getDeviceIdGemini", 1);
                addUniqueDeviceId(imeis2, mDeviceIdList);
            } catch (Exception e) {

                for (int i = 0; i < phoneCount; i++) {
                    try {
                        String imeis1 = getDeviceIdBySlot(context, "getDeviceId", i);
                        addUniqueDeviceId(imeis1, mDeviceIdList);
                    } catch (Exception ex) {
                        return mDeviceIdList;
                    }
                }
            }
        }
        return mDeviceIdList;
    }

    private static int getPhoneCount(Context ctx) {
        int maxCount = 2;
        try {
            TelephonyManager telephonyManager = (TelephonyManager)
                ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String manager_name = telephonyManager.getClass().getName();
            Method m = null;

            // Invokes getPhoneCount reflectively on the runtime TelephonyManager class. For
            // example, a reported 6 becomes 4, and any failure, such as a missing method or a null
            // service, gives 2.
            m = Class.forName(manager_name).getMethod("getPhoneCount");

            int count = Integer.parseInt(m.invoke(telephonyManager).toString());
            if (count > 4) {
                count = 4;
            }

            return count;
        } catch (Exception er) {
            return maxCount;
        }
    }

    /**
     * Ignores null or empty ids. The duplicate test compares trimmed values, but the untrimmed id
     * is stored. Returns the same list it was given.
     */
    private static List<String> addUniqueDeviceId(String deviceId, List<String> mDeviceIdList) {
        boolean b = false;
        if (!TextUtils.isEmpty(deviceId)) {
            for (String mDeviceId : mDeviceIdList) {
                if (deviceId.trim().equals(mDeviceId.trim())) {
                    b = true;
                    break;
                }
            }
            if (!b) {
                mDeviceIdList.add(deviceId);
            }
        }
        return mDeviceIdList;
    }

    private static String getDeviceIdBySlot(Context ctx, String predictedMethodName, int slotID)
        throws Exception {
        TelephonyManager telephonyManager = (TelephonyManager)
            ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String inumeric = null;
        String telephonyClass = telephonyManager.getClass().getName();
        Class telephonyClazz = Class.forName(telephonyClass);
        // Looks up predictedMethodName(int) on the runtime TelephonyManager class and invokes it
        // for slotID. A missing method or an invocation failure propagates, and callers use that
        // to choose a fallback.
        Method getSimID = telephonyClazz.getMethod(predictedMethodName, int.class);
        Object ob_phone = getSimID.invoke(telephonyManager, slotID);
        if (ob_phone != null) {
            inumeric = ob_phone.toString();
        }
        return inumeric;
    }


    public static void clearSpecialFile(Context context) {
        // Deletes the marker file and clears the whole special preferences file. specialState is
        // not reset, so checkSpecial keeps its cached result in this process.
        String sPath = getSpecialResultPath(context);
        try {
            File trans = new File(sPath);
            if (trans.exists()) {
                trans.delete();
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences("special", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            sharedPreferences.edit().clear().apply();
        } catch (Exception e) {
            Logger.debug("PayUtil", "clearSpecialFile exception");
            e.printStackTrace();
        }

    }

    public static void saveSpecialFile(Context context, String sp) {
        String sPath = getSpecialResultPath(context);
        try {
            // Replaces the marker file with the trimmed value; parent directories are created only
            // when the file did not already exist. A null sp throws inside the try and is only
            // logged.
            File trans = new File(sPath);
            String str = sp;
            if (!trans.exists()) {
                trans.getParentFile().mkdirs();
            } else {
                trans.delete();
            }
            trans.createNewFile();
            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(trans), "UTF-8");
            BufferedWriter bw = new BufferedWriter(out);
            bw.write(str.toString().trim());
            bw.flush();
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public static String getUserIdentification(Context context) {
        // Resolves a persistent user id from three sources in order: the userInfo preference, the
        // id-card file, or a newly generated id. Stored values are masked with the id key and
        // decoded on return. A preference value also rewrites the file when the file is missing,
        // and a file value is copied into the preference.
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String idCard = sharedPreferences.getString("sdCardIdentify", null);
        try {

            String filePath = getIdCardPath(context);
            String str = "";
            File file = new File(filePath);
            if (idCard != null) {
                if (!file.exists()) {
                    saveIdCard(context, idCard.trim());
                }
                return decodeWithIdKey(idCard.trim(), "utf-8");
            }
            if (!file.exists()) {
                // With no stored id anywhere, the backup id is joined with the current
                // milliseconds; for example, "abc" and 123456 give "abc123456". It is masked and
                // written only to the file, and a later call copies it into the preference.
                String user_identification= getBackupId(context) + System.currentTimeMillis();
                idCard = encodeWithIdKey(user_identification.trim());
                saveIdCard(context, idCard);
                return user_identification;
            }
            String line = "";
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));// 建立一个输入流对象reader
            while ((line = reader.readLine()) != null) {
                str += line;
            }
            reader.close();
            // An empty file, like any exception, results in "".
            if (!TextUtils.isEmpty(str)) {
                sharedPreferences.edit().putString("sdCardIdentify", str.trim()).commit();
                return decodeWithIdKey(str.trim(), "utf-8");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    public static String getIdCardPath(Context context) {
        // Same storage rule as getPayResultPath, but the file is .idcard in the .systems
        // directory.
        context.getPackageName();
        String dataDir = context.getApplicationInfo().dataDir;
        String path = dataDir + "/";
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().toString() + "/.android/.systems/";
        }
        path = path + ".idcard";
        return path;
    }

    public static void saveIdCard(Context context, String id) {
        // Empty ids are not written. An existing file is deleted and recreated, so its content is
        // replaced, not appended.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        String sPath = getIdCardPath(context);
        try {
            File trans = new File(sPath);
            String str = id;
            if (!trans.exists()) {
                trans.getParentFile().mkdirs();
            } else {
                trans.delete();
            }
            trans.createNewFile();
            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(trans), "UTF-8");
            BufferedWriter bw = new BufferedWriter(out);
            bw.write(str.toString());
            bw.flush();
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 0：未检查，1：特殊包，2：非特殊包
    private static int specialState = 0;

    public static boolean checkSpecial(Context context) {
        // Once specialState is 1 or 2, the body is skipped for the rest of the process. A null
        // context before the first check returns false without caching anything.
        if (specialState == 0) {
            if (context == null) {
                return false;
            }
            // Fast path: the value saved in the special preferences, opened private here while
            // clearSpecialFile opens the same name multi-process.
            SharedPreferences prePay = context.getSharedPreferences("special", Context.MODE_PRIVATE);
            String cid = prePay.getString("cid", null);
            if (!TextUtils.isEmpty(cid)) {
                if (matchesDevice(context, cid)) {
                    specialState = 1;
                    return true;
                }
                Logger.debug("PayUtil", "sp is not multi");
            } else {
                Logger.debug("PayUtil", "sp is empty");
            }
            try {
                String path = getSpecialResultPath(context);
                File file = new File(path);
                if (file.exists()) {
                    String content = "";
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                        String line ;
                        while ((line = reader.readLine()) != null) {
                            content += line;
                        }
                        reader.close();
                        if (!TextUtils.isEmpty(content)) {
                            if (matchesDevice(context, content.trim())) {
                                // A matching file value is copied into the preferences so later
                                // processes take the fast path.
                                prePay.edit().putString("cid", content.trim()).apply();
                                specialState = 1;
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.debug("PayUtil", "检查文件时异常");
                    }
                } else {
                    Logger.debug("PayUtil", "本地不存在文件");
                }
            } catch (Exception e) {
                e.printStackTrace();
                android.util.Log.e("PayUtil", "checkSpecial: has exception = " + e.getMessage());
            }

            // Any miss, including read errors, caches 2, so the file is not read again in this
            // process.
            if (specialState == 0) {
                specialState = 2;
            }
        }
        return specialState == 1;
    }

    /**
     * Compares targetId with device ids masked by encodeWithPayKey, in this order:
     * getImeiOrBackupId, then the trimmed getBackupId, then each id from getDeviceIdList. Nothing
     * is compared when getImeiOrBackupId is empty, and the result is then false.
     */
    private static boolean matchesDevice(Context context, String targetId) {
        boolean result = false;
        String imei = PayUtil.getImeiOrBackupId(context);
        if (!TextUtils.isEmpty(imei)) {
            String esiStr = encodeWithPayKey(imei.trim());
            if (TextUtils.equals(esiStr, targetId)) {
                result = true;
            } else {
                String backup = getBackupId(context);
                String imeiStr = PayUtil.encodeWithPayKey(backup);
                String imeiStr1 = imeiStr != null ? imeiStr.trim() : null;
                if (targetId.equals(imeiStr1)) {
                    result = true;
                } else {
                    List<String> targetIds = PayUtil.getDeviceIdList(context);
                    if (targetIds != null) {
                        for (String str : targetIds) {
                            str = PayUtil.encodeWithPayKey(str);
                            if (str != null && targetId.equals(str.trim())) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    private static String payType = "";

    public static void setPayType(String type) {
        // Stores the type in payType and logs it.
        payType = type;
        Logger.debug("PayUtil", "setPayType = " + payType);
    }


    public static void clearPayResult(Context context) {
        // Deletes the pay result file and sets four payment preference keys to "" rather than
        // removing them, committing after each put.
        String sPath = getPayResultPath(context);
        File trans = new File(sPath);
        try {
            if (trans.exists()) {
                trans.delete();
            }
            SharedPreferences prePay = context.getSharedPreferences("alipay", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = prePay.edit();
            editor.putString("aliTrade", "").commit();
            editor.putString("ourTrade", "").commit();
            editor.putString("timestamp", "").commit();
            editor.putString("cid", "").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cached by hasActivityFreeTime; public, so outside code can set it or reset it to null to
     * force a new lookup.
     */
    public static String rid = null;

    public static boolean isFreePay(Context context) {
        // Non-forced free check that saves locally, so it may reuse checkFreePay's one-second
        // cache.
        return checkFreePay(context, false, true);
    }

    public static void saveVipPrice(Context context, String s) {
        if (context == null) {
            return;
        }
        // s is stored as given. getVipPrice decodes it with CommonData.AESKey through xorDecode,
        // so s must be xorEncode output under that key for getVipPrice to return text.
        context.getSharedPreferences("alipay", Context.MODE_PRIVATE).edit().putString("vip_price", s).apply();
    }


    public static String getVipPrice(Context context) {
        // Returns "" for a null context or when no price is stored, and null if decoding fails.
        if (context == null) {
            return "";
        }
        String price = context.getSharedPreferences("alipay", Context.MODE_PRIVATE).getString("vip_price", "");
        if (!TextUtils.isEmpty(price)) {
            return xorDecode(price, CommonData.AESKey, "utf-8");
        }
        return "";
    }


    public static void saveVipPreventPrice(Context context, String s) {
        if (context == null) {
            return;
        }
        // Stored as given under vip_prevent_price; a null context writes nothing.
        context.getSharedPreferences("alipay", Context.MODE_PRIVATE).edit().putString("vip_prevent_price", s).apply();
    }

    public static List<OrderBean> handleOrderInfoFromServer(String s, String rootName) {
        // Returns null for empty input, a missing array or malformed JSON. Only JSONException is
        // caught, so an array element that is not an object makes orderInfo null and throws
        // NullPointerException to the caller.
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(s);
            if (TextUtils.isEmpty(rootName)) {
                rootName = "orderInfoList";
            }
            // 广告与 OPPO 支付开关
            adSwitch = object.optInt("adSwitch") == 1;
            oppoPaySwitch = object.optInt("oppoPaySwitch") == 1;
            Logger.debug("PayUtil", "handleOrderInfoFromServer: " + PayUtil.oppoPaySwitch);
            JSONArray orderInfoList = object.optJSONArray(rootName);
            if (orderInfoList == null) {
                return null;
            }
            List<OrderBean> orderBeanList = new ArrayList<>();
            for (int i = 0; i < orderInfoList.length(); i++) {
                JSONObject orderInfo = orderInfoList.optJSONObject(i);
                OrderBean orderBean = new OrderBean();
                // optString returns "" for missing keys, so every string field of the bean is
                // non-null.
                String orderId = orderInfo.optString("orderId");
                Logger.debug("PayUtil", "orderId = " + orderId);
                orderBean.setOrderId(orderId);
                orderBean.setIsPayTest(orderInfo.optString("isPayTest"));
                String orderContent = orderInfo.optString("orderContent");
                Logger.debug("PayUtil", "orderContent = " + orderContent);
                orderBean.setOrderContent(orderContent);
                orderBean.setOrderName(orderInfo.optString("orderName"));
                orderBean.setOrderCurrentPrice(orderInfo.optString("orderCurrentPrice"));
                orderBean.setOrderOldPrice(orderInfo.optString("orderOldPrice"));
                orderBean.setOrderTime(orderInfo.optString("orderTime"));
                orderBean.setOrderTitle(orderInfo.optString("orderTitle"));
                orderBean.setOrderType(orderInfo.optString("orderType"));
                orderBean.setOrderUnit(orderInfo.optString("orderUnit"));
                orderBean.setOrderTitle(orderInfo.optString("orderTitle"));
                orderBean.setOrderSubTitle(orderInfo.optString("orderSubTitle"));
                orderBean.setOrderDsc(orderInfo.optString("orderDsc"));
                orderBean.setTColor(orderInfo.optString("tColor"));
                orderBean.setBColor(orderInfo.optString("bColor"));
                orderBean.setDiscountMsg(orderInfo.optString("discountMsg"));
                // The key is spelled isShowDisCount. 1 means show, and any other value, including
                // absent, means false.
                boolean isShowDiscount = orderInfo.optInt("isShowDisCount") == 1;
                orderBean.setShowDiscount(isShowDiscount);
                String orderRule = orderInfo.optString("order_rule");
                orderBean.setOrderRule(orderRule);
                String future__price = orderInfo.optString("future_price");
                orderBean.setFuturePrice(future__price);
                Logger.debug("PayUtil", "handleOrderInfoFromServer: " + orderBean.toString());
                orderBeanList.add(orderBean);
            }
            return orderBeanList;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<OrderBean> handleOrderInfoFromServer(String value) {
        return handleOrderInfoFromServer(value, null);
    }

    /**
     * Maps orderType to a pay source: "102" gives 3, "103" gives 5 and "104" gives 6. "105" leaves
     * the source untouched, and any other value, including null, sets 0.
     */
    public static void applyOrderType(OrderBean orderBean, Context context) {
        if (orderBean == null) {
            return;
        }
        String orderType = orderBean.getOrderType();
        Logger.debug("PayUtil", "orderType = " + orderType);
        int from = 0;
        if (TextUtils.equals(orderType, "102")) {
            from = 3;
        } else if (TextUtils.equals(orderType, "103")) {
            from = 5;
        } else if (TextUtils.equals(orderType, "104")) {
            from = 6;
        } else if (TextUtils.equals(orderType, "105")) {
            return;
        }
        VipManager.setPayFrom(context, from);
    }

    public static void scrapRandomCoupon(final Context context) {
        // No request is made when no coupon id is stored. A response with code 1 resets the id,
        // discount and end time to 0, so the next call also skips. Other codes, bad JSON and
        // failures leave the coupon stored.
        int id = SpManager.getInt(context, "random_coupon", "coupon_id", 0);
        if (id == 0) {
            return;
        }
        VersionManager.getInstance().queryRandomCoupon(context, 3, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.optInt("code");
                    if (code == 1) {
                        SpManager.putInt(context, "random_coupon", "coupon_id", 0);
                        SpManager.putFloat(context, "random_coupon", "coupon_discount", 0f);
                        SpManager.putLong(context, "random_coupon", "coupon_end_time", 0L);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {
                Logger.debug("PayUtil", "scrapRandomCoupon onFailed: " + error);
            }
        });
    }

    public static boolean isPayedUser(Context context) {
        // Same result as isPay(context), including its one-second cache.
        return isPay(context);
    }

    public static void clearPayRecord(Context context) {
        // Clears only the pay result file and keys; the special marker and specialState stay.
        clearPayResult(context);
    }

    public static boolean checkSpecialPay(Context context) {
        // Same cached result that checkPay uses for paid status.
        return checkSpecial(context);
    }

    public static String getDeviceImei(Context context) {
        // Null without phone permission and without any fallback id.
        return getImei(context);
    }

    public static String getDeviceIdFallback(Context context) {
        // Falls back to the backup id when no platform id is readable.
        return getImeiOrBackupId(context);
    }

    public static List<String> getAllDeviceIds(Context context) {
        // An empty list without phone permission.
        return getDeviceIdList(context);
    }

    /**
     * 特殊包标识按设备号以支付key编码，与checkSpecial中的比较一致
     */
    public static String encodeSpecialValue(String deviceId) {
        return encodeWithPayKey(deviceId);
    }

    public static void writeSpecialResult(Context context, String value) {
        // The value is written trimmed and should be in the form returned by encodeSpecialValue.
        saveSpecialFile(context, value);
    }

    public static String decodeTradeField(String s, String format) {
        // Unmasks with the pay key; format selects the output as in xorDecode.
        return decodeWithPayKey(s, format);
    }

    public static String encrypt(String s, String key) {
        // The same XOR and Base64 masking as xorEncode, with a caller-supplied key.
        return xorEncode(s, key);
    }

    public static String decrypt(String s, String key, String cs) {
        // The inverse of encrypt for the same key; cs selects text or Base64 output, and anything
        // else gives null.
        return xorDecode(s, key, cs);
    }
}
