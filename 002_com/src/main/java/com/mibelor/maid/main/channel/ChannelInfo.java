package com.mibelor.maid.main.channel;

/** One news-stream channel: its id, type, page address and title. */
public class ChannelInfo {
    private String channelId;
    private String channelType;
    private String channelUrl;
    private String channelTitle;

    public ChannelInfo(String channelId, String channelType, String channelUrl, String channelTitle) {
        this.channelId = channelId;
        this.channelType = channelType;
        this.channelUrl = channelUrl;
        this.channelTitle = channelTitle;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelType() {
        return channelType;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    public String getChannelTitle() {
        return channelTitle;
    }
}
