package com.mibelor.maid;

/**
 * Process-wide state of the main page's actions: an animation blocking edits, the grid item being
 * edited (-1 for none), picking apps to add, and a launch to skip while the plugin loads.
 */
public class ActionState {
    public static volatile boolean blocked;
    public static volatile int editingIndex = -1;
    public static volatile boolean selectToAdd;
    public static volatile boolean skipLaunch;
    public static volatile boolean isInstalling;
    public static volatile boolean isLaunching;
    public static volatile boolean running;
    public static volatile boolean pendingAnimation;
    public static volatile boolean needRefresh;
    public static volatile boolean stopped;
    public static volatile boolean exitPending;
    public static volatile boolean loadOnInit;
    public static volatile boolean appAdded;
    public static volatile int moveUid = -1;
    public static volatile boolean vipNoticeEnabled = true;
    /** An added app was only pre-listed in the grids: their lists changed without a new space. */
    public static volatile boolean listChanged;
}
