/*
 * Builds a JSON description of the device and install (Android id, IMEI list, Wi-Fi MAC, OS and
 * build details, channel ids, optional registration and user ids) and posts it on a background
 * thread to a registration endpoint, handing the raw reply to a callback. Callers pass the string
 * from buildParams into pushRegist, which sends it only for one main/sub channel pair. IMEIs come
 * from the default TelephonyManager call plus per-slot reflective calls, merged without
 * duplicates. Each identifier lookup is wrapped on its own, so one that fails drops only its key.
 */
package com.mibelor.maid.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.util.CommonData;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushApiUtil {
    private static final String TAG = "TouTiaoApiUtil";

    /**
     * 注册接口相关参数
     */
    public static String buildParams(Context context, String regId, String cid) {
        // Fields go into one object in order; if a later put throws, the outer catch still lets
        // the keys already written be returned.
        JSONObject jsonObject = new JSONObject();
        try {
            //安卓Id
            jsonObject.put("androidId", PhoneInfo.getPhoneInfoOrMemory(context));
            //imei
            try {
                // Each identifier read has its own try, so a missing permission or absent service
                // logs and skips just that key instead of ending the build.
                jsonObject.put("imei", PhoneInfo.getImei(context));
            } catch (Exception e) {
                Log.e(TAG, "getParams: " + e.getMessage());
            }

            //imeis
            try {
                jsonObject.put("imeis", getImeiList(context));
            } catch (Exception e) {
                Log.e(TAG, "getParams: " + e.getMessage());
            }

            //mac
            try {
                jsonObject.put("mac", getMacAddress2(context));
            } catch (Exception e) {
                Log.e(TAG, "getParams: " + e.getMessage());
            }

            //操作系统
            jsonObject.put("os", "0");
            //时间戳
            jsonObject.put("timestamp", System.currentTimeMillis());
            //ua
            jsonObject.put("ua", getUserAgent());
            //品牌
            jsonObject.put("brand", PhoneInfo.getBrand());
            //机型
            jsonObject.put("model", PhoneInfo.getModel());
            //安卓api等级
            jsonObject.put("apiLevel", Build.VERSION.SDK_INT);
            //安卓版本号
            jsonObject.put("release", Build.VERSION.RELEASE);

            //主渠道
            jsonObject.put("mainChId", ApkInfo.getMainChannelId(context));
            //子渠道
            jsonObject.put("subChId", ApkInfo.getSubChId(context));
            // rid and uid are added only when non-empty, so null or "" leaves the key out rather
            // than sending an empty value.
            if(!TextUtils.isEmpty(regId)) {
                jsonObject.put("rid", regId);
            }
            if(!TextUtils.isEmpty(cid)) {
                jsonObject.put("uid", cid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * Does nothing, and never calls the callback, unless checkNeedPush passes. The POST runs on a
     * ThreadUtil worker, so the callback is invoked off the caller's thread; a null callback
     * simply discards the result.
     */
    public static void pushRegist(final Context context, final String params, RegisterCallback callback) {
        Log.d(TAG, "pushRegist: " + params);
        if (!checkNeedPush(context)) {
            return;
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.post(CommonData.REGISTER_URL, params);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Returns true only when the main channel id and sub channel id both equal the literal pair
     * below; any other build skips registration.
     */
    private static boolean checkNeedPush(Context context) {
        Log.d(TAG, "checkNeedPush: ");
        //主渠道
        int mainChId = ApkInfo.getMainChannelId(context);
        //子渠道
        int subChId = ApkInfo.getSubChId(context);
        //主渠道=10152，子渠道 =1时，调用
        if (mainChId == 10152 && subChId == 1) {
            Log.d(TAG, "checkNeedPush: true");
            return true;
        }
        return false;
    }

    /**
     * 获取UA
     */
    public static String getUserAgent() {
        // Returns the JVM http.agent system property, or null when it is not set.
        return System.getProperty("http.agent");
    }

    /**
     * 获取mac地址
     */
    public static String getMacAddress2(Context mContext) {
        // Any exception while reading Wi-Fi info, such as a null manager or connection info,
        // yields "".
        String macAddress = "";
        try {
            WifiManager wifiManager = (WifiManager) mContext
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        if (!TextUtils.isEmpty(macAddress)) {
            // Removes the colons and uppercases the rest, e.g. aa:bb:cc:dd:ee:ff becomes
            // AABBCCDDEEFF.
            String splitMacAddress[] = macAddress.split(":");
            StringBuilder sb = new StringBuilder();
            int len = splitMacAddress.length;
            for (int i = 0; i < len; i++) {
                sb.append(splitMacAddress[i]);
            }
            return sb.toString().toUpperCase();
        } else {
            return "";
        }
    }

    /**
     * 获得手机上的插槽数（卡槽数）
     */
    private static int getPhoneCount(Context context) {
        // The default of 2 stands whenever the reflective call fails; a result above 4 is capped
        // at 4, so the slot loops run at most four times.
        int phoneCount = 2;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getPhoneCount is looked up by reflection on the runtime TelephonyManager class, and
            // its return value is parsed from its string form.
            Class<?> c = Class.forName(tm.getClass().getName());
            Method m = c.getMethod("getPhoneCount");
            phoneCount = Integer.parseInt(m.invoke(tm).toString());
            if (phoneCount > 4) {
                // 最多返回4个
                phoneCount = 4;
            }
        } catch (Exception e) {
            // 获取失败返回两个
        }
        return phoneCount;
    }

    /**
     * 获取所有的imei列表
     */
    @SuppressLint("MissingPermission")
    public static List<String> getImeiList(Context context) {
        // The list starts with the default device id, then adds per-slot ids through addUniqueId,
        // so each id appears once.
        int phoneCount = getPhoneCount(context);
        List<String> deviceIdList = new ArrayList<>();
        TelephonyManager mTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        /** 获取卡槽1的信息 */
        String deviceId = mTelephonyManager.getDeviceId();
        // On API 26 and later the value comes from getImei, falling back to getMeid when that is
        // null or empty; below 26 getDeviceId is used.
        if (Build.VERSION.SDK_INT < 26) {
            deviceId = mTelephonyManager.getDeviceId();
        } else { //8.0及以上调用getImei()
            deviceId = mTelephonyManager.getImei();
            if (deviceId == null || deviceId.length() == 0) {
                deviceId = mTelephonyManager.getMeid();
            }
        }

        // Added without a duplicate check because the list is still empty here.
        if (!TextUtils.isEmpty(deviceId)) {
            deviceIdList.add(deviceId);
        }

        // Above API 20 the loop queries slots 0 to phoneCount-1 with getDeviceId(int); the first
        // slot that throws stops the loop, and ids already found are kept.
        if (Build.VERSION.SDK_INT > 20) {
            for (int i = 0; i < phoneCount; i++) {
                try {
                    deviceId = getDeviceIdBySlot(context, "getDeviceId", i);
                    addUniqueId(deviceId, deviceIdList);
                } catch (Exception e) {
                    break;
                }
            }
        } else {
            /** 通过Gemini接口获取两个卡槽的信息 */
            try {
                // Below that, getDeviceIdGemini is tried for slots 0 and 1; if either throws, the
                // generic slot loop runs instead, and an id already added from slot 0 is not added
                // twice.
                deviceId = getDeviceIdBySlot(context, "getDeviceIdGemini", 0);
                addUniqueId(deviceId, deviceIdList);
                deviceId = getDeviceIdBySlot(context, "getDeviceIdGemini", 1);
                addUniqueId(deviceId, deviceIdList);
            } catch (Exception e) {
                for (int i = 0; i < phoneCount; i++) {
                    try {
                        deviceId = getDeviceIdBySlot(context, "getDeviceId", i);
                        addUniqueId(deviceId, deviceIdList);
                    } catch (Exception ex) {
                        break;
                    }
                }
            }
        }

        return deviceIdList;
    }

    /**
     * 根据卡槽获取IMEI
     */
    private static String getDeviceIdBySlot(Context context,
                                            String predictedMethodName, int slotID) throws Exception {
        // Reflection and invocation errors are not caught here; callers rely on the exception to
        // stop their slot loops. A null return from the invoked method gives null.
        String imei = null;
        TelephonyManager mTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        Class<?> telephonyClass = Class
                .forName(mTelephonyManager.getClass().getName());
        Method getSimID = telephonyClass.getMethod(predictedMethodName,
                int.class);
        Object ob_phone = getSimID.invoke(mTelephonyManager, slotID);
        if (ob_phone != null) {
            imei = ob_phone.toString();
        }
        return imei;
    }

    /**
     * 去除重复并且为空的值
     */
    private static List<String> addUniqueId(String deviceId,
                                            List<String> deviceIdList) {
        // Null or empty ids are ignored; the comparison trims both sides, so " X" matches "X", but
        // the id is stored as given. The same list instance is returned after it is changed.
        boolean hasRepeat = false;

        if (TextUtils.isEmpty(deviceId)) {
            // 如果当前为空就直接返回
            return deviceIdList;
        }

        for (String device : deviceIdList) {
            if (deviceId.trim().equals(device.trim())) {

                hasRepeat = true;
                break;
            }
        }
        if (hasRepeat) {
            return deviceIdList;
        } else {
            deviceIdList.add(deviceId);
        }
        return deviceIdList;
    }

    /**
     * Receives the response string from the registration POST, on the background thread.
     */
    public interface RegisterCallback {
        void onResult(String result);
    }
}
