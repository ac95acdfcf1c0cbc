package com.galtenor.kxqp.push.bean;

public class PushBean {
    private final String pushId;
    private final String pushManufacturer;
    private final String pushVersion;

    public PushBean(String pushId, String pushManufacturer, String pushVersion) {
        this.pushId = pushId;
        this.pushManufacturer = pushManufacturer;
        this.pushVersion = pushVersion;
    }

    public String getPushId() {
        return pushId;
    }

    public String getPushManufacturer() {
        return pushManufacturer;
    }

    public String getPushVersion() {
        return pushVersion;
    }

    @Override
    public String toString() {
        return "PushBean{pushId='" + pushId + "', pushManufacturer='" + pushManufacturer
                + "', pushVersion='" + pushVersion + "'}";
    }
}
