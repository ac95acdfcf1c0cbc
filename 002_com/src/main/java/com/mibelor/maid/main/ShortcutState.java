package com.mibelor.maid.main;

/** Result of the last desktop-shortcut removal: 0 removed, -1 none found or not yet tried. */
public class ShortcutState {
    private static volatile int state = -1;

    public static int getState() {
        return state;
    }

    public static void setState(int value) {
        state = value;
    }
}
