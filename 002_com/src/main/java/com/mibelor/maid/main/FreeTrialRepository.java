package com.mibelor.maid.main;

import android.content.Context;
import android.text.TextUtils;

import com.android.util.encrypt.AES;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.ServiceStarter;
import com.mibelor.maid.main.FreeTrialCallbacks.NoAdCallback;
import com.mibelor.maid.main.FreeTrialCallbacks.StatusCallback;
import com.mibelor.maid.main.FreeTrialCallbacks.TimeoutCallback;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class FreeTrialRepository {
    private static final String TAG = "FreeTrialRepository";
    private static volatile FreeTrialRepository instance;

    private final Context context;

    private FreeTrialRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FreeTrialRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (FreeTrialRepository.class) {
                if (instance == null) {
                    instance = new FreeTrialRepository(context);
                }
            }
        }
        return instance;
    }

    public void requestTrial(StatusCallback callback) {
        requestState(CommonData.FREE_TRIAL_URL, buildBody(null), callback);
    }

    public void requestNoAd(StatusCallback callback) {
        requestState(CommonData.NO_AD_FREE_TRIAL_URL, buildBody(null), callback);
    }

    public void requestCoupon(CouponTicket couponTicket, StatusCallback callback) {
        Map<String, Object> params = CommonParams.getCommonParams(context);
        params.put("couponId", couponTicket.getCouponId());
        params.put("ticketId", String.valueOf(couponTicket.getTicketId()));
        requestState(CommonData.FREE_TRIAL_URL, encrypt(params), callback);
    }

    // 查询去广告试用状态并保存到本地
    public void queryNoAd(NoAdCallback callback) {
        Map<String, Object> params = CommonParams.getCommonParams(context);
        params.put("type", "query");
        HttpClient.getInstance().post(CommonData.NO_AD_FREE_TRIAL_URL, encrypt(params), new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject data = parseData(response);
                if (data != null) {
                    SpUtil.putBoolean(context, "free_trial", "no_ad_free", data.optBoolean("noAdFree"));
                }
            }

            @Override
            public void onFailed(String message) {
                LogUtil.debug(TAG, "queryNoAd onFailed: " + message);
            }
        });
    }

    public void checkTimeout(final TimeoutCallback callback) {
        Map<String, Object> params = CommonParams.getCommonParams(context);
        params.put("type", "timeout");
        HttpClient.getInstance().post(CommonData.FREE_TRIAL_URL, encrypt(params), new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject data = parseData(response);
                if (data == null) {
                    callback.onSuccess();
                    return;
                }
                if (data.optBoolean("vipFreeTimeout")) {
                    callback.onVIPFreeTimeOut();
                }
                if (data.optBoolean("multiFreeTimeout")) {
                    callback.onMultiFreeTimeOut();
                }
                if (data.optBoolean("noAdFreeTimeout")) {
                    callback.onNoAdFreeTimeOut();
                }
                callback.onSuccess();
            }

            @Override
            public void onFailed(String message) {
                LogUtil.debug(TAG, "checkTimeout onFailed: " + message);
                callback.onError();
            }
        });
    }

    private String buildBody(Map<String, Object> extra) {
        Map<String, Object> params = CommonParams.getCommonParams(context);
        if (extra != null) {
            params.putAll(extra);
        }
        return encrypt(params);
    }

    private String encrypt(Map<String, Object> params) {
        return AES.encryptToBase64(ServiceStarter.buildJson(params).toString());
    }

    // 返回 code 为 1 时的 data，否则为 null
    private JSONObject parseData(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(response);
            if (json.optInt("code") != 1) {
                return null;
            }
            JSONObject data = json.optJSONObject("data");
            return data != null ? data : new JSONObject();
        } catch (JSONException e) {
            LogUtil.debug(TAG, "parseData: " + e.getMessage());
            return null;
        }
    }

    // 试用请求：成功时返回试用前后状态是否变化
    private void requestState(String url, String body, final StatusCallback callback) {
        HttpClient.getInstance().post(url, body, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject data = parseData(response);
                if (data == null) {
                    callback.onSuccess();
                    return;
                }
                callback.onSuccessWithState(data.optBoolean("changeB"), data.optBoolean("changeA"));
            }

            @Override
            public void onFailed(String message) {
                LogUtil.debug(TAG, "request onFailed: " + message);
                callback.onError();
            }
        });
    }
}
