package com.mibelor.maid.main;

import java.util.Locale;

public class DayCheckUtil {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static boolean isAfterDays(long time, int days) {
        return System.currentTimeMillis() - time >= days * DAY_MILLIS;
    }

    public static String formatCountDown(long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
    }
}
