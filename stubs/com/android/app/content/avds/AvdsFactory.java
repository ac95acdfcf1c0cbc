// Stand-in for com.android.app.content.avds.AvdsFactory (private ad aggregator SDK): called members only; its ads never fill.
package com.android.app.content.avds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AvdsFactory {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    final Context context;
    private int ad_source;
    private int ad_flag_upload;
    private String ad_bid;

    AvdsFactory(Context context, int adSource) {
        this.context = context;
        this.ad_source = adSource;
    }

    public Object getAD(int type) {
        switch (type) {
            case 1:
                return new NativeAvd(this);
            case 3:
            case 6:
                return new NativeListAvd(this);
            case 4:
                return new SplashAvd(this);
            case 5:
                return new CpuAvd(this);
            default:
                return null;
        }
    }

    public int getAd_source() {
        return ad_source;
    }

    public void setAd_source(int ad_source) {
        this.ad_source = ad_source;
    }

    public int getAd_flag_upload() {
        return ad_flag_upload;
    }

    public void setAd_flag_upload(int ad_flag_upload) {
        this.ad_flag_upload = ad_flag_upload;
    }

    public String getAd_bid() {
        return ad_bid;
    }

    public void setAd_bid(String ad_bid) {
        this.ad_bid = ad_bid;
    }

    public void resumAd() {
    }

    public void destory() {
    }
}
