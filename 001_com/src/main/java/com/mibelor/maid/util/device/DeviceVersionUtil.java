package com.mibelor.maid.util.device;

public class DeviceVersionUtil {
    private static String buildConfigClass;

    public static void setBuildConfig(String className) {
        buildConfigClass = className;
    }
}
