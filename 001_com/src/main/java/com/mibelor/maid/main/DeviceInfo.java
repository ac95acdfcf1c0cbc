package com.mibelor.maid.main;

public class DeviceInfo {
    public String aid;
    public String androidVersion;
    public String andVer;
    public String sdkVersion;
    public String sdkVer;
    public String imei;
    public String imsi;
    public String model;
    public String screen;
    public String netType;
    public String memInfo;
}
