package com.galtenor.kxqp.stream.util;

public class StreamFactory {
    // 已接入的信息流平台
    private static final String[] SUPPORT_PLATS = {"jrtt"};

    public static String getSupportPlats() {
        return String.join(";", SUPPORT_PLATS);
    }
}
