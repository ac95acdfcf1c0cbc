package com.mibelor.maid.ad;

public class ChannelManager {
    private static final ChannelManager INSTANCE = new ChannelManager();

    public static ChannelManager getInstance() {
        return INSTANCE;
    }

    /** Drops what the news-stream channels hold while the stream is off. */
    public void release() {
    }

    public interface ChannelChangeListener {
    }

    public interface ChannelLoadListener {
    }

    public interface OnFetchedListener {
    }
}
