package com.galtenor.kxqp.stream.bean;

import com.mibelor.maid.main.ChannelFragment;

/** One page of the news stream: the channel fragment that shows it. */
public class StreamChannelBean {
    private ChannelFragment fragment;
    private String title;

    public void setFragment(ChannelFragment fragment) {
        this.fragment = fragment;
    }

    public ChannelFragment getJrttChannelFragment() {
        return fragment;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
