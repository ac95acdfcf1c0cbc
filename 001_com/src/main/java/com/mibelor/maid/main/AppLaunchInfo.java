package com.mibelor.maid.main;

public class AppLaunchInfo {
    private final String appPackageName;
    private final int uid;
    private final String path;
    private final boolean arm64;
    private boolean ralArm64;

    public AppLaunchInfo(String appPackageName, int uid, String path, boolean arm64) {
        this.appPackageName = appPackageName;
        this.uid = uid;
        this.path = path;
        this.arm64 = arm64;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public int getUid() {
        return uid;
    }

    public String getPath() {
        return path;
    }

    public boolean isArm64() {
        return arm64;
    }

    public boolean isRalArm64() {
        return ralArm64;
    }

    public void setRalArm64(boolean ralArm64) {
        this.ralArm64 = ralArm64;
    }
}
