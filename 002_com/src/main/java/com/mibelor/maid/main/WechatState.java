package com.mibelor.maid.main;

public class WechatState {
    private static final WechatState INSTANCE = new WechatState();

    private volatile boolean selected;

    public static WechatState getInstance() {
        return INSTANCE;
    }

    /** Set when WeChat is the app picked for a one-tap add. */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
