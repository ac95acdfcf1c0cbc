package com.galtenor.kxqp.avds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAvd {
    public int timeout;
    public boolean isSupportNewCallBack;

    private final int ad_source;
    private int placeId;
    private int useType;
    private int subCon;

    public SplashAvd(AvdsFactory rootFactory) {
        this.ad_source = rootFactory.getAd_source();
    }

    public int getAd_source() {
        return ad_source;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    public void setUseType(int useType) {
        this.useType = useType;
    }

    public void setSubCon(Context context, int subCon) {
        this.subCon = subCon;
    }

    public int getSubCon() {
        return subCon;
    }

    public void applySplashAd(Context context, final AvdSplashCallBack callBack, ViewGroup container) {
        new Handler(Looper.getMainLooper()).post(callBack::onAdDismissed);
    }
}
