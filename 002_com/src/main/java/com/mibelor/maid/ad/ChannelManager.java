package com.mibelor.maid.ad;

public class ChannelManager {
    public interface ChannelChangeListener {
    }

    public interface ChannelLoadListener {
    }

    public interface OnFetchedListener {
    }
}
