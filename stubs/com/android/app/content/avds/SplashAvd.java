// Stand-in for com.android.app.content.avds.SplashAvd (private ad aggregator SDK): called members only; a request answers "no ad" by dismissing.
package com.android.app.content.avds;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class SplashAvd {
    public int timeout;
    public boolean isSupportNewCallBack;

    private final int ad_source;
    private int placeId;
    private final Map<String, Object> infoMap = new HashMap<>();

    public SplashAvd(AvdsFactory rootFactory) {
        this.ad_source = rootFactory.getAd_source();
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    public int getAd_source() {
        return ad_source;
    }

    public void applySplashAd(Activity activity, final AvdSplashCallBackImp callBack, ViewGroup container) {
        AvdsFactory.MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onAdDismissed();
            }
        });
    }

    public void showAd(ViewGroup container) {
    }

    public void onResume() {
    }

    public void onPause() {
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
