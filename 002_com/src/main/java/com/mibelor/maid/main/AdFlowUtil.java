package com.mibelor.maid.main;

public class AdFlowUtil {
    private static final boolean SHORTCUT_UPDATE = true;
    private static final boolean PAY_IN_MAIN_TAB = false;
    private static final boolean PERMISSION_GUIDE = true;
    private static final boolean HIDE_32BIT = false;
    private static final boolean DIRECT_SHOW = false;
    private static final boolean INCREMENT_USER = false;
    private static final boolean INCREMENT_CHANNEL = false;

    public static boolean isShortcutUpdateEnabled() {
        return SHORTCUT_UPDATE;
    }

    public static boolean isPayInMainTab() {
        return PAY_IN_MAIN_TAB;
    }

    public static boolean isEnabled() {
        return PERMISSION_GUIDE;
    }

    public static boolean isHide32BitEnabled() {
        return HIDE_32BIT;
    }

    public static boolean isDirectShowEnabled() {
        return DIRECT_SHOW;
    }

    public static boolean isIncrementUser() {
        return INCREMENT_USER;
    }

    public static boolean isIncrementChannel() {
        return INCREMENT_CHANNEL;
    }
}
