package com.galtenor.kxqp.avds;

import android.content.Context;

public class AvdsFactory {
    private final Context context;
    private int ad_source;
    private int adPlatId;

    public AvdsFactory(Context context, int adSource) {
        this.context = context;
        this.ad_source = adSource;
    }

    public Object getAD(int type) {
        return type == 4 ? new SplashAvd(this) : null;
    }

    public int getAd_source() {
        return ad_source;
    }

    public void setAd_source(int adSource) {
        this.ad_source = adSource;
    }

    public void setAdPlatId(int adPlatId) {
        this.adPlatId = adPlatId;
    }

    public void initSdk(Context context) {
    }
}
