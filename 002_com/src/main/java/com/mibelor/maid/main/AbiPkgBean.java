package com.mibelor.maid.main;

public class AbiPkgBean {

    private String pkgName;
    private int uid;
    private int versionCode;
    private String md5;
    private String url;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setPackageName(String packageName) {
        this.pkgName = packageName;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "AbiPkgBean{pkgName=" + pkgName + ", uid=" + uid + ", versionCode=" + versionCode
                + ", md5=" + md5 + ", url=" + url + "}";
    }
}
