package com.mibelor.maid;

/**
 * State of the app launch in progress: while its animation runs, edits on the main page wait.
 */
public class AppLauncher {
    public static volatile boolean loaded;
}
