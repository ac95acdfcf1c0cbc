// Stand-in for com.android.app.content.avds.InterstitialAvd (private ad aggregator SDK): called members only.
package com.android.app.content.avds;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class InterstitialAvd {
    private final int ad_source;
    private final Map<String, Object> infoMap = new HashMap<>();

    public InterstitialAvd(AvdsFactory rootFactory) {
        this.ad_source = rootFactory.getAd_source();
    }

    public int getAd_source() {
        return ad_source;
    }

    public void applyInterstitialAd(Context context, final AvdCallBackImp callBack) {
        AvdsFactory.MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(NativeAvd.NO_AD, NativeAvd.NO_AD_CODE);
            }
        });
    }

    public void showAd() {
    }

    public void destory() {
        infoMap.clear();
    }

    public void putInfoMap(String key, Object value) {
        infoMap.put(key, value);
    }

    public Object getValueFromInfoMap(String key) {
        return infoMap.get(key);
    }
}
