package com.mibelor.maid.main;

public class DownloadTaskInfo {

    private String serverVersionCode;
    private String downloadUrl;
    private String md5;
    private String verName;
    private String showDialog;
    private String content;
    private String size;
    private int targetUpdate;
    private int targetId;

    public String getServerVersionCode() {
        return serverVersionCode;
    }

    public void setServerVersionCode(String serverVersionCode) {
        this.serverVersionCode = serverVersionCode;
    }

    public String getVersionCode() {
        return serverVersionCode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getUrl() {
        return downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getVerName() {
        return verName;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    public String getVersionName() {
        return verName;
    }

    public String getVersion() {
        return verName;
    }

    public String getCheckedVersion() {
        return verName;
    }

    public String getShowDialog() {
        return showDialog;
    }

    public void setShowDialog(String showDialog) {
        this.showDialog = showDialog;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getTargetUpdate() {
        return targetUpdate;
    }

    public void setTargetUpdate(int targetUpdate) {
        this.targetUpdate = targetUpdate;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    @Override
    public String toString() {
        return "DownloadTaskInfo{versionCode=" + serverVersionCode + ", url=" + downloadUrl + ", md5=" + md5
                + ", verName=" + verName + ", showDialog=" + showDialog + ", size=" + size
                + ", targetUpdate=" + targetUpdate + ", targetId=" + targetId + "}";
    }
}
