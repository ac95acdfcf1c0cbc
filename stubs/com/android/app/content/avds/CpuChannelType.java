// Stand-in for com.android.app.content.avds.CpuChannelType (private ad aggregator SDK): called members only; it knows no content channels.
package com.android.app.content.avds;

import android.content.Context;

import java.util.ArrayList;

public class CpuChannelType {

    public static Channel getChannel(int channelId, int lastType, Context context) {
        return null;
    }

    public static ArrayList<Channel> getChannels(int channelTypes, Context context) {
        return new ArrayList<>();
    }
}
