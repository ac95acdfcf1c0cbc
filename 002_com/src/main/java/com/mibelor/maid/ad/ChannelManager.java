package com.mibelor.maid.ad;

import android.content.Context;

import com.mibelor.maid.main.ad.UserChannel;
import com.mibelor.maid.main.channel.ChannelInfo;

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

    public ChannelManager init(Context context) {
        return with(context);
    }

    /** Loads the channels, then tells listener they changed. */
    public void load(Context context, final ChannelChangeListener listener) {
        loadChannels(context, new ChannelLoadListener() {
            @Override
            public void onLoaded() {
                listener.onChannelChanged();
            }
        });
    }

    /** The user's channels as the content pages show them. */
    public List<ChannelInfo> getChannels() {
        List<ChannelInfo> channels = new ArrayList<>();
        for (UserChannel channel : userChannels) {
            channels.add(new ChannelInfo(channel.getId(), channel.getCategory(), channel.getUrl(), channel.getTitle()));
        }
        return channels;
    }

    public List<UserChannel> getUserChannels() {
        return new ArrayList<>(userChannels);
    }

    /** Drops what the news-stream channels hold while the stream is off. */
    public void release() {
    }

    public interface ChannelChangeListener {
        void onChannelChanged();
    }

    public interface ChannelLoadListener {
        void onLoaded();
    }

    public interface OnFetchedListener {
    }
}
