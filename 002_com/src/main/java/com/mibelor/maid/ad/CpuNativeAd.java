package com.mibelor.maid.ad;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Channel;
import com.android.app.content.avds.NativeListAvd;

/**
 * A native ad that opens a content-feed channel of the CPU ad factory.
 */
public class CpuNativeAd extends NativeListAvd {
    private Channel channel;

    public CpuNativeAd(AvdsFactory rootFactory) {
        super(rootFactory);
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }
}
