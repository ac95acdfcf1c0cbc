package com.mibelor.maid.main;

/** Set while an add started from the add flow waits for its install to finish. */
public class AddFlagState {
    private static volatile boolean addFlag;

    public static boolean isAddFlag() {
        return addFlag;
    }

    public static void setAddFlag(boolean flag) {
        addFlag = flag;
    }
}
