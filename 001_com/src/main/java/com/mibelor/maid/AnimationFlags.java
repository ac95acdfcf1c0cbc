package com.mibelor.maid;

public class AnimationFlags {
    public static volatile boolean homeKeyPressed;
    public static volatile boolean active;
    public static volatile boolean refreshEnabled = true;
}
