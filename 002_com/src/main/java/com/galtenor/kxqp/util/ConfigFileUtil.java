package com.galtenor.kxqp.util;

/** Names the engine's start-config file in the app's data dir, which is rewritten for every launch. */
public class ConfigFileUtil {
    private static final ConfigFileUtil INSTANCE = new ConfigFileUtil();
    private static final String FILE_NAME = "start_app.config";

    public static ConfigFileUtil getInstance() {
        return INSTANCE;
    }

    public String getFileName() {
        return FILE_NAME;
    }
}
