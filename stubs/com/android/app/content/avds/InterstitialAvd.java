// Stand-in for com.android.app.content.avds.InterstitialAvd (private ad aggregator SDK): called members only.
package com.android.app.content.avds;

public class InterstitialAvd {
    private final int ad_source;

    public InterstitialAvd(AvdsFactory rootFactory) {
        this.ad_source = rootFactory.getAd_source();
    }

    public int getAd_source() {
        return ad_source;
    }
}
