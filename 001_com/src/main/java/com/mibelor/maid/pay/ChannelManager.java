package com.mibelor.maid.pay;

public class ChannelManager {
    public interface OnLoadedListener {
    }
}
