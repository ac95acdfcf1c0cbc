/*
 * Gets the daily VIP price as a string and hands it to a callback. A raw server response cached in
 * the user_phone_info preferences is reused while it is under one hour old and holds a price.
 * Otherwise a GET is sent to a URL carrying app and device parameters, and a successful response
 * is cached with its timestamp. The price is the freeTop field of the response's data object, and
 * the callback gets an empty string when that field cannot be found.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.info.AppInfoHelper;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfo;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.net.UrlHelper;
import com.galtenor.kxqp.util.CommonData;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取VIP每日费用的工具类
 */
public class VipDailyPriceUtils {

    /**
     * Called synchronously on a cache hit, and otherwise from the HttpClient callback.
     */
    public interface PriceCallback {

        /**
         * 每日费用获取完成的回调
         * @param dailyPrice 每日费用，可能为空
         */
        void onPriceFetched(String dailyPrice);

    }

    public static void fetchVipDailyPrice(final Context context, final PriceCallback callback) {
        Log.d("VipDailyPriceUtils", "fetchVipDailyPrice: vipDailyPriceCallBack = " + callback);
        long timestamp = SpUtil.getLong(context, "user_phone_info", "vip_daily_price_pull_from_server_timestamp",
                0L);
        long survivalTime = System.currentTimeMillis() - timestamp;

        // A timestamp of 0 means the price was never fetched. One stored 90 minutes ago gives
        // 5,400,000 ms, which is above the 3,600,000 ms limit, so the server is asked again.
        if (timestamp <= 0 || survivalTime > TimeUnit.HOURS.toMillis(1)) {
            // 数据不存在或者已过期则从服务器拉取
            fetchVipDailyPriceFromServer(context, callback);
        } else {
            // 使用缓存的数据
            String cacheResponse = SpUtil.getString(context, "user_phone_info", "vip_daily_price", "");
            String dailyPrice = parseFreeTop(cacheResponse);
            // A fresh cache entry without a price still triggers a network fetch.
            if (TextUtils.isEmpty(dailyPrice)) {
                fetchVipDailyPriceFromServer(context, callback);
            } else if (callback != null) {
                callback.onPriceFetched(dailyPrice);
            }
        }
    }

    private static void fetchVipDailyPriceFromServer(final Context context, final PriceCallback callback) {
        Log.d("VipDailyPriceUtils", "fetchVipDailyPriceFromServer: ");
        String url = buildRequestUrl(context, CommonData.VIP_RIGHTS_DIALOG_URL);
        HttpClient.getInstance().get(url, new HttpClient.Callback() {
            @Override
            public void onSuccess(String response) {
                // The callback runs before the cache is written, and the response is stored even
                // when it holds no price.
                dispatchPrice(response, callback);
                Log.d("VipDailyPriceUtils", "fetchVipDailyPriceFromServer: onSuccess: response=" + response);
                SpUtil.putString(context, "user_phone_info", "vip_daily_price", response);
                SpUtil.putLong(context, "user_phone_info", "vip_daily_price_pull_from_server_timestamp",
                        System.currentTimeMillis());
            }

            @Override
            public void onFailed(String exception) {
                Log.d("VipDailyPriceUtils", "fetchVipDailyPriceFromServer: onFailed: ");
                // The failure text goes through the same parser, so unless it is JSON with
                // data.freeTop the callback receives an empty string; the cache is left untouched.
                dispatchPrice(exception, callback);
            }
        });
    }

    private static void dispatchPrice(String response, PriceCallback callback) {
        String dailyPrice = parseFreeTop(response);
        if (callback != null) {
            callback.onPriceFetched(dailyPrice);
        }
    }

    /**
     * Returns an empty string for an empty response, for text that is not a JSON object, or for a
     * missing data object; optString gives an empty string for a missing freeTop key.
     */
    private static String parseFreeTop(String response) {
        String dailyPrice = "";
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    dailyPrice = data.optString("freeTop");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dailyPrice;
    }

    private static String buildRequestUrl(Context context, String url) {
        String rid = PrivilegeManager.getInstance().getRid(context);
        // LinkedHashMap keeps insertion order for the query string; a later put with a key that
        // CommonParams already added replaces its value but keeps its first position.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("sdkver", PhoneInfo.getSdkVersion());
        String vcData = String.valueOf(DualaidApkInfoUser.getCurrentApkVersion(context));
        params.put("vc", vcData);
        params.put("vn", DualaidApkInfoUser.getApkVersionName(context));
        CommonParams.add(context, params);
        String aid = AppInfoHelper.getAid(context);
        params.put("aid", aid);
        // A null rid omits its key, while a null imei or imsi is sent as an empty value so that
        // those keys are always present.
        if (rid != null) {
            params.put("rid", rid);
        }
        String imei = AppInfoHelper.getImei(context);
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
        return UrlHelper.appendParams(url, params);
    }

}
