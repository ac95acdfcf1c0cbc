package com.mibelor.maid.main;

public class DurationConfig {
    public static long[] durations = {5000L, 5000L, 5000L};
}
