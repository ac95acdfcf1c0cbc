package com.mibelor.maid.main;

/**
 * Whether activity lifecycle statistics are collected in this process.
 */
public class StatSwitch {
    private static volatile boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }
}
