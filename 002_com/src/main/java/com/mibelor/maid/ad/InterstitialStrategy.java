package com.mibelor.maid.ad;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdParallelStrategy;
import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.InterstitialAvd;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ParallelStrategyBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Interstitial flavour of the parallel ad strategy: every ad object it receives is an
 * InterstitialAvd. Native event types are mapped onto the parallel codes (100 request 1000, 101
 * loaded 1001, 105 error 1002, 102 shown 1004, 103 click 1005); an error callback is 1002.
 */
public class InterstitialStrategy extends AdParallelStrategy {

    @Override
    protected void applyAvd(Context context, final AvdParallelCallBack callBack, ViewGroup adContainer,
            Map avdViewBinderMap, Object avd, ParallelAdBean parallelAdBean) {
        final InterstitialAvd interstitialAvd = (InterstitialAvd) avd;
        interstitialAvd.putInfoMap("ad_info_key", parallelAdBean);
        interstitialAvd.applyInterstitialAd(context, new AvdCallBackImp() {
            @Override
            public void onHandle(int type, Map<String, Object> extras) {
                int typeMap = 0;
                switch (type) {
                    case 100:
                        typeMap = 1000;
                        break;
                    case 101:
                        typeMap = 1001;
                        break;
                    case 105:
                        typeMap = 1002;
                        break;
                    case 102:
                        typeMap = 1004;
                        break;
                    case 103:
                        typeMap = 1005;
                        break;
                }
                if (typeMap != 0) {
                    Map<String, Object> map = extras != null ? new HashMap<>(extras) : new HashMap<String, Object>();
                    map.put("adPlat", interstitialAvd.getAd_source());
                    callBack.onAdHandle(typeMap, map);
                }
            }

            @Override
            public void onError(String errorMessage, int errorCode) {
                Map<String, Object> map = new HashMap<>();
                map.put("adPlat", interstitialAvd.getAd_source());
                map.put("ERROR_MSG", errorMessage);
                map.put("ERROR_CODE", errorCode);
                callBack.onAdHandle(1002, map);
            }
        });
    }

    @Override
    protected void destroyAd(Object avd) {
        ((InterstitialAvd) avd).destory();
    }

    @Override
    protected Object getValueFromInfoMap(Object avd) {
        return ((InterstitialAvd) avd).getValueFromInfoMap("ad_info_key");
    }

    @Override
    protected int getAdType() {
        return 2;
    }

    @Override
    public String getAdTypeName() {
        return "<Interstitial>";
    }

    @Override
    public ParallelStrategyBean.ParallelBean getParallelBean(Context context) {
        ParallelStrategyBean strategyBean = AdConfigUtil.getInstance().getParallelStrategyBean(context);
        if (strategyBean == null) {
            Log.e("InterstitialStrategy", "init: error");
            return null;
        }
        return strategyBean.getInsert();
    }

    @Override
    public boolean showAd(ViewGroup viewGroup) {
        Log.d("InterstitialStrategy", "showAd: " + bestParallelAd);
        if (bestParallelAd == null) {
            return false;
        }
        ((InterstitialAvd) bestParallelAd).showAd();
        return true;
    }

    @Override
    public void handleParallelAdStatistic(Context context, int type, Map paramMap, int from,
            boolean isBackGround) {
        Log.d("InterstitialStrategy", "handleParallelAdStatistic: " + type + ", " + paramMap + ", " + from);
    }
}
