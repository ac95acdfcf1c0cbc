// Stand-in for com.android.app.content.avds.Channel (private ad aggregator SDK): called members only.
package com.android.app.content.avds;

import android.content.Context;

public class Channel {
    public String channel_name;
    public int channel_type;
    public String url;

    public Channel(int channelType, Context context) {
        this.channel_type = channelType;
    }
}
