package com.mibelor.maid.pay;

public class ShareInfo {
    private String code;
    private String packageName;
    private String sdkVersion;
    private String versionCode;
    private String versionName;
    private String compVersion;
    private String mainVersion;
    private String channelId;
    private String subChannelId;
    private String userId;
    private String rid;
    private String androidId;
    private String imei;
    private String shareCode;

    public void setCode(String code) {
        this.code = code;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setCompVersion(String compVersion) {
        this.compVersion = compVersion;
    }

    public void setMainVersion(String mainVersion) {
        this.mainVersion = mainVersion;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setSubChannelId(String subChannelId) {
        this.subChannelId = subChannelId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }
}
