package com.galtenor.kxqp.util;

public class ChannelUtil {
    private static int channel;

    public static void setChannel(int value) {
        channel = value;
    }
}
