package com.mibelor.maid.main;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdParallelStrategy;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.SplashAvd;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ParallelStrategyBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Splash flavour of the parallel ad strategy: every ad object it receives is a SplashAvd shown in
 * the splash container.
 */
public class SplashParallelStrategy extends AdParallelStrategy {

    @Override
    protected void applyAvd(Context context, final AvdParallelCallBack callBack, ViewGroup adContainer,
            Map avdViewBinderMap, Object avd, ParallelAdBean parallelAdBean) {
        final SplashAvd splashAvd = (SplashAvd) avd;
        splashAvd.putInfoMap("ad_info_key", parallelAdBean);
        splashAvd.applySplashAd((Activity) context, new AvdSplashCallBackImp() {
            @Override
            public void onAdDismissed() {
                Map<String, Object> extras = new HashMap<>();
                extras.put("adPlat", splashAvd.getAd_source());
                callBack.onAdHandle(1003, extras);
            }

            @Override
            public void onAdHandle(int code, Map<String, Object> info) {
                callBack.onAdHandle(code, info);
            }
        }, adContainer);
    }

    @Override
    protected void destroyAd(Object avd) {
        ((SplashAvd) avd).destory();
    }

    @Override
    protected Object getValueFromInfoMap(Object avd) {
        return ((SplashAvd) avd).getValueFromInfoMap("ad_info_key");
    }

    @Override
    protected int getAdType() {
        return 4;
    }

    @Override
    public String getAdTypeName() {
        return "<Splash>";
    }

    @Override
    public ParallelStrategyBean.ParallelBean getParallelBean(Context context) {
        ParallelStrategyBean strategyBean = AdConfigUtil.getInstance().getParallelStrategyBean(context);
        if (strategyBean == null) {
            Log.e("SplashParallelStrategy", "init: error");
            return null;
        }
        return strategyBean.getSplash();
    }

    @Override
    public boolean showAd(ViewGroup viewGroup) {
        Log.d("SplashParallelStrategy", "showAd: " + viewGroup + ", " + bestParallelAd);
        if (bestParallelAd == null) {
            return false;
        }
        ((SplashAvd) bestParallelAd).showAd(viewGroup);
        return true;
    }

    @Override
    public void handleParallelAdStatistic(Context context, int type, Map paramMap, int from,
            boolean isBackGround) {
        Log.d("SplashParallelStrategy", "handleParallelAdStatistic: " + type + ", " + paramMap + ", " + from);
    }
}
