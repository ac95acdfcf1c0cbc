package com.galtenor.kxqp.util;

public class FlagFileUtil {
    private static final FlagFileUtil INSTANCE = new FlagFileUtil();
    private static final String FLAG_FILE_NAME = ".main_start_flag";

    public static FlagFileUtil getInstance() {
        return INSTANCE;
    }

    public String getFileName() {
        return FLAG_FILE_NAME;
    }
}
