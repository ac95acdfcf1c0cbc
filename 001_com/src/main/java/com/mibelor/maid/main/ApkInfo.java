package com.mibelor.maid.main;

public class ApkInfo {
    private String packageName;
    private int installType;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setInstallType(int installType) {
        this.installType = installType;
    }
}
