// Stand-in for com.android.app.content.avds.AdParallelStrategy (private ad aggregator SDK): called members only; no ad network answers, so a load settles with no best ad.
package com.android.app.content.avds;

import android.content.Context;
import android.view.ViewGroup;

import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ParallelStrategyBean;

import java.util.Map;

public abstract class AdParallelStrategy {

    public interface CallBackForAdAction {
        void onAdDismiss();

        void onHandle(int code, Map<String, Object> extras);

        void onRemember();
    }

    protected Context context;
    protected int adPosition;
    protected Object bestParallelAd;
    protected CallBackForAdAction callBackForAdAction;
    private Runnable onLoadFinished;

    public boolean init(Context context, int adPosition, Runnable onLoadFinished) {
        this.context = context;
        this.adPosition = adPosition;
        this.onLoadFinished = onLoadFinished;
        return getParallelBean(context) != null;
    }

    public void setCallBackForAdAction(CallBackForAdAction callBackForAdAction) {
        this.callBackForAdAction = callBackForAdAction;
    }

    public void loadMultiAd(Context context, ViewGroup adContainer) {
        bestParallelAd = null;
        AvdsFactory.MAIN.post(onLoadFinished);
    }

    public Object getBestSplash() {
        return bestParallelAd;
    }

    public boolean isParallelAdSuccess() {
        return bestParallelAd != null;
    }

    public void destroy() {
        if (bestParallelAd != null) {
            destroyAd(bestParallelAd);
            bestParallelAd = null;
        }
    }

    protected abstract void applyAvd(Context context, AvdParallelCallBack callBack, ViewGroup adContainer,
            Map avdViewBinderMap, Object avd, ParallelAdBean parallelAdBean);

    protected abstract void destroyAd(Object avd);

    protected abstract Object getValueFromInfoMap(Object avd);

    protected abstract int getAdType();

    public abstract String getAdTypeName();

    public abstract ParallelStrategyBean.ParallelBean getParallelBean(Context context);

    public abstract boolean showAd(ViewGroup viewGroup);

    public abstract void handleParallelAdStatistic(Context context, int type, Map paramMap, int from,
            boolean isBackGround);
}
