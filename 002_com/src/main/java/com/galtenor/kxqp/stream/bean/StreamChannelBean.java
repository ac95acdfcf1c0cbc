package com.galtenor.kxqp.stream.bean;

import com.mibelor.maid.main.ChannelFragment;

/** One page of the news stream: the channel fragment that shows it. */
public class StreamChannelBean {
    private ChannelFragment fragment;

    public void setFragment(ChannelFragment fragment) {
        this.fragment = fragment;
    }

    public ChannelFragment getJrttChannelFragment() {
        return fragment;
    }
}
