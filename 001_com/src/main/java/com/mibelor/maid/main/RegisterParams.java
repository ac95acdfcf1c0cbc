package com.mibelor.maid.main;

/**
 * What a register request is built from: the account, the app and the device.
 */
public class RegisterParams {
    public AccountInfo accountInfo;
    public AppInfo appInfo;
    public DeviceInfo deviceInfo;
}
