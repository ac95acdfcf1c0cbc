package com.mibelor.maid.main;

/**
 * The update server's answer: the newest version and how to get it.
 */
public class UpdateInfo {
    private String versionCode;
    private String versionName;
    private String downloadUrl;
    private String md5;
    private String size;
    private String showDialog;
    private String content;
    private int targetUpdate;
    private int targetId;

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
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
        return "UpdateInfo{versionCode='" + versionCode + "', versionName='" + versionName + "', downloadUrl='"
                + downloadUrl + "', md5='" + md5 + "', size='" + size + "', showDialog='" + showDialog
                + "', targetUpdate=" + targetUpdate + ", targetId=" + targetId + ", content='" + content + "'}";
    }
}
