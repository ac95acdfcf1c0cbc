package com.mibelor.maid.ad;

public class ApkLinkInfo {
    private final String downloadUrl;
    private final String size;

    public ApkLinkInfo(String downloadUrl, String size) {
        this.downloadUrl = downloadUrl;
        this.size = size;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getSize() {
        return size;
    }

    @Override
    public String toString() {
        return "ApkLinkInfo{" + downloadUrl + ", " + size + "}";
    }
}
