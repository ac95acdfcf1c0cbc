// Stand-in for com.android.app.content.avds.SplashAvd (private ad aggregator SDK): called members only; a request answers "no ad" by dismissing.
package com.android.app.content.avds;

import android.app.Activity;
import android.view.ViewGroup;

public class SplashAvd {
    public int timeout;
    public boolean isSupportNewCallBack;

    private final int ad_source;
    private int placeId;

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
    }
}
