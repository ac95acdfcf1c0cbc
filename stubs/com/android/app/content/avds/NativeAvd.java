// Stand-in for com.android.app.content.avds.NativeAvd (private ad aggregator SDK): called members only; a request answers "no ad" through onError.
package com.android.app.content.avds;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAvd {
    static final String NO_AD = "no ad";
    static final int NO_AD_CODE = -1;

    public AvdsFactory rootFactory;
    public boolean isApp;
    public boolean isSupportNewCallBack;

    private int ad_source;
    private final int ad_flag_upload;
    private final String ad_bid;
    private final Map<String, Object> infoMap = new HashMap<>();

    public NativeAvd(AvdsFactory rootFactory) {
        this.rootFactory = rootFactory;
        this.ad_source = rootFactory.getAd_source();
        this.ad_flag_upload = rootFactory.getAd_flag_upload();
        this.ad_bid = rootFactory.getAd_bid();
    }

    public void applyNativeAd(Context context, AvdCallBackImp callBack) {
        applyNativeAd(context, callBack, null);
    }

    public void applyNativeAd(Context context, final AvdCallBackImp callBack, Map<String, Object> viewBinderMap) {
        AvdsFactory.MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(NO_AD, NO_AD_CODE);
            }
        });
    }

    public void registerForViewInteraction(View view, List<View> clickViews) {
    }

    public void renderAd() {
    }

    public void showAd() {
    }

    public void whenShow() {
    }

    public void destroy() {
        infoMap.clear();
    }

    public String getAd_title() {
        return null;
    }

    public String getAd_body() {
        return null;
    }

    public String getAdLogo() {
        return null;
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

    public String getAd_bid() {
        return ad_bid;
    }

    public void putInfoMap(String key, Object value) {
        infoMap.put(key, value);
    }

    public Object getValueFromInfoMap(String key) {
        return infoMap.get(key);
    }
}
