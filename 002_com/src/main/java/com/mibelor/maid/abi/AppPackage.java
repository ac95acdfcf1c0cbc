package com.mibelor.maid.abi;

public class AppPackage {
    private String packageName;
    private String appName;

    public AppPackage(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }
}
