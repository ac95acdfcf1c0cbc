// Stand-in for com.android.app.content.avds.NativeListAvd (private ad aggregator SDK): called members only; a list ad with no elements.
package com.android.app.content.avds;

public class NativeListAvd extends NativeAvd {
    public String apkName;

    public NativeListAvd(AvdsFactory rootFactory) {
        super(rootFactory);
    }

    public int getCount() {
        return 0;
    }

    public void initElement(int index) {
    }

    public String getAd_iconUrl() {
        return null;
    }
}
