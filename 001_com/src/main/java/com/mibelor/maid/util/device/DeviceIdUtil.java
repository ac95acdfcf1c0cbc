package com.mibelor.maid.util.device;

public class DeviceIdUtil {}
