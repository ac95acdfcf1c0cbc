package com.mibelor.maid.main;

public class InstallState {

    private static boolean pending;

    public static void reset() {
        pending = false;
    }

    public static void setPending(boolean value) {
        pending = value;
    }
}
