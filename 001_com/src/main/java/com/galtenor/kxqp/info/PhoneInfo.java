/*
 * Gathers device attributes: a saved or derived device id, the CPU hardware name from
 * /proc/cpuinfo, total memory from /proc/meminfo, Huawei brand and model checks, IMSI and operator
 * name, screen size and network type. Manufacturer, brand and model are cached in static fields
 * once they are non-empty. aid and channelName are filled only as side effects of getDeviceId and
 * getImsi, so getAid and getChannelName return "" until those have run.
 */
package com.galtenor.kxqp.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.main.device.DeviceIdUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 手机信息类
 */

public class PhoneInfo extends DeviceIdUtil {
    /**
     * Compared case-insensitively against the device model in isHuaweiModel.
     */
    private static final List<String> huaweiModels = Arrays.asList("HRY-AL00", "HRY-TL00",
            "DUA-AL00", "DUA-TL00", "DRA-AL00", "DRA-TL00");
    /**
     * Cached by isHuaweiPhone and refetched while empty.
     */
    private static String manufacturer = null;
    private static String brand = null;
    private static String model = null;
    private static String aid = "";
    private static String channelName = "";

    /**
     * 获取手机标识，为空时改用备用方式获取
     */
    public static String getPhoneInfoOrMemory(Context c) {
        // The saved id comes first; if it is empty, getDeviceId is called with the fallback
        // enabled.
        String ret = DeviceIdUtil.getSavedDeviceId(c);
        if (TextUtils.isEmpty(ret)) {
            ret = getDeviceId(c, true);
        }
        return ret;
    }

    /**
     * 从/proc/cpuinfo中读取Hardware字段
     */
    public static String getCpuName() {
        String cpuName = null;
        BufferedReader br = null;
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fr);

            Map<String, String> infoMap = new HashMap<>();
            String line = null;
            while ((line = br.readLine()) != null) {
                // Splits at the first colon followed by whitespace, so "Hardware\t: abc" gives the
                // key "Hardware" and the value "abc". Lines without that separator are skipped,
                // and a repeated key keeps its last value.
                String[] split = line.split(":\\s+", 2);
                if (split.length > 1 && split[0] != null && !TextUtils.isEmpty(split[0].trim())) {
                    infoMap.put(split[0].trim(), split[1].trim());
                }
            }
            Log.d("PhoneInfoUser", "getCpuName: infoMap size = " + infoMap.size());
            // null when there is no Hardware line or when reading fails.
            cpuName = infoMap.get("Hardware");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
                //do nothing
            }
        }
        Log.d("PhoneInfoUser", "getCpuName: cpuName = " + cpuName);
        return cpuName;
    }

    /**
     * 获取手机的总内存
     *
     * @return
     */
    public static String getMemorySize(boolean mb) {
        String dir = "/proc/meminfo";
        BufferedReader br = null;
        long size;
        try {

            FileReader fr = new FileReader(dir);

            br = new BufferedReader(fr, 8192);

            // Only the first line is parsed; for "MemTotal: 3892000 kB", splitting on whitespace
            // puts 3892000 at index 1. Any failure, such as a short line, leaves the size at 0.
            String line = br.readLine();

            String[] arrayOfString = line.split("\\s+");

            size = Long.valueOf(arrayOfString[1]);

        } catch (Exception e) {
            size = 0;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
                //do nothing
            }
        }

        // With mb true the result is always in GB: 3892000 / 1024 / 1024 gives "3.71GB".
        // Locale.ENGLISH keeps '.' as the decimal point.
        if (mb) {
            return String.format(Locale.ENGLISH, "%.2fGB", size / 1024.0f / 1024.0f);
        }

        // Otherwise the unit follows the size in kB: 800 gives "800KB", and 500000 gives "488MB"
        // through integer division.
        if (size < 1024) {
            return String.valueOf(size) + "KB";
        } else if (size < 1048576) {
            return String.valueOf(size / 1024) + "MB";
        } else {
            return String.format(Locale.ENGLISH, "%.2fGB", size / 1024.0f / 1024.0f);
        }
    }

    /**
     * 获取手机内存大小是否小于4G
     *
     * @return
     */
    public static boolean isMemoryLessThan4G(Context c) {
        // Because it is called with true, the string ends in GB, and the threshold is inclusive. A
        // read failure gives "0.00GB", which counts as less than 4.
        String memorySize = getMemorySize(true);
        Log.d("PhoneInfoUser", "memoryLessThan4G: " + memorySize);
        if (memorySize.endsWith("GB")) {
            String numStr = memorySize.substring(0, memorySize.indexOf("GB"));
            return Float.parseFloat(numStr) <= 4;
        } else {
            return memorySize.endsWith("MB") || memorySize.endsWith("KB");
        }
    }

    /**
     * 查看手机品牌是否是华为
     *
     * @return
     */
    public static boolean isHuaweiPhone() {
        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = DeviceIdUtil.getManufacturer();
        }
        if (TextUtils.isEmpty(brand)) {
            brand = getBrand();
        }
        // Either the manufacturer or the brand equal to "huawei", ignoring case, is enough.
        boolean ret = "huawei".equalsIgnoreCase(manufacturer) || "huawei".equalsIgnoreCase(brand);
        Log.d("PhoneInfoUser", "isHuaweiPhone: " + ret);
        return ret;
    }

    /**
     * 查看机器型号是否是华为
     *
     * @return
     */
    public static boolean isHuaweiModel() {
        // Cached once non-empty; a null model matches no entry.
        if (TextUtils.isEmpty(model)) {
            model = getModel();
        }
        boolean ret = false;
        for (String modelName : huaweiModels) {
            if (modelName.equalsIgnoreCase(model)) {
                ret = true;
                break;
            }
        }
        Log.d("PhoneInfoUser", "isHuaweiModel: " + ret);
        return ret;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * 设备标识：IMEI，取不到时用ANDROID_ID，fallback为true时再用本地保存的唯一标识
     */
    public static String getDeviceId(Context c, boolean fallback) {
        // Overwrites aid on each call. The IMEI is preferred, then ANDROID_ID, then the unique id
        // only when fallback is true, so with fallback false the result can be empty.
        aid = getAndroidId(c);
        String ret = getImei(c);
        if (TextUtils.isEmpty(ret)) {
            ret = aid;
        }
        if (TextUtils.isEmpty(ret) && fallback) {
            ret = getUniqueId(c);
        }
        return ret;
    }

    public static String getDeviceId(Context c) {
        return getDeviceId(c, false);
    }

    public static String getAid() {
        return aid;
    }

    public static String getChannelName() {
        return channelName;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context c) {
        String imsi = null;
        try {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                channelName = tm.getNetworkOperatorName();
                imsi = tm.getSubscriberId();
            }
        } catch (Exception e) {
            Log.d("PhoneInfoUser", "getImsi: " + e.getMessage());
        }
        return imsi == null ? "" : imsi;
    }

    public static String getScreenSize(Context c) {
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        // Width first, as in "1080*2340".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    private static NetworkInfo getActiveNetwork(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null when there is no connectivity service or no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context c) {
        NetworkInfo info = getActiveNetwork(c);
        return info != null && info.isConnected();
    }

    /**
     * 网络类型：wifi、mobile，无网络时为空
     */
    public static String getNetType(Context c) {
        NetworkInfo info = getActiveNetwork(c);
        // Returns "" when disconnected; every connected type other than wifi is reported as
        // "mobile".
        if (info == null || !info.isConnected()) {
            return "";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
