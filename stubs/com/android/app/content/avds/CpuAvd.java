// Stand-in for com.android.app.content.avds.CpuAvd (private ad aggregator SDK): called members only; a request answers "no ad" through onError.
package com.android.app.content.avds;

import android.content.Context;

public class CpuAvd {
    public String url;

    private int channel;
    private int channelType;

    public CpuAvd(AvdsFactory rootFactory) {
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public int getChannelType() {
        return channelType;
    }

    public void applyCpuAd(Context context, final AvdCallBackImp callBack) {
        AvdsFactory.MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(NativeAvd.NO_AD, NativeAvd.NO_AD_CODE);
            }
        });
    }
}
