package com.mibelor.maid.ad;

import android.content.Context;

import com.mibelor.maid.main.ad.UserChannel;

import java.util.ArrayList;
import java.util.List;

public class ChannelManager {
    private final List<UserChannel> userChannels = new ArrayList<>();
    private static final ChannelManager INSTANCE = new ChannelManager();

    public static ChannelManager getInstance() {
        return INSTANCE;
    }

    public ChannelManager with(Context context) {
        return this;
    }

    /** The stream SDK is not in this build, so the load ends with the channels already held. */
    public void loadChannels(Context context, ChannelLoadListener listener) {
        listener.onLoaded();
    }

    public List<UserChannel> getUserChannels() {
        return new ArrayList<>(userChannels);
    }

    /** Drops what the news-stream channels hold while the stream is off. */
    public void release() {
    }

    public interface ChannelChangeListener {
    }

    public interface ChannelLoadListener {
        void onLoaded();
    }

    public interface OnFetchedListener {
    }
}
