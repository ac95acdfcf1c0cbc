package com.mibelor.maid.main;

import android.content.Context;

import com.android.util.encrypt.AES;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.ServiceStarter;
import com.mibelor.maid.util.UrlHelper;
import com.galtenor.kxqp.model.VipRightDialogInfo;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class VipRightsProvider {
    private static final String TAG = "VipRightsProvider";

    public interface VipRightsCallback {
        void onLoaded(VipRightDialogInfo model);
    }

    // 拉取会员权益弹窗配置，请求失败时回调不带配置的默认内容
    public static void fetch(Context context, final VipRightsCallback callback) {
        Map<String, Object> params = CommonParams.getCommonParams(context);
        params.put("showType", 1);
        String body = AES.encryptToBase64(ServiceStarter.buildJson(params).toString());
        HttpClient.getInstance().post(UrlHelper.getRealUrl(CommonData.VIP_RIGHTS_DIALOG_URL), body, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                String freeTop = "";
                try {
                    JSONObject data = new JSONObject(response).optJSONObject("data");
                    if (data != null) {
                        freeTop = data.optString("freeTop");
                    }
                } catch (JSONException e) {
                    LogUtil.e(TAG, "fetch: " + e.getMessage());
                }
                callback.onLoaded(new VipRightDialogInfo(freeTop));
            }

            @Override
            public void onFailed(String message) {
                LogUtil.d(TAG, "fetch onFailed: " + message);
                callback.onLoaded(new VipRightDialogInfo(""));
            }
        });
    }
}
