package com.galtenor.kxqp.config;

public class FeatureConfig {
    private static boolean kuaishouPreStart;

    public static boolean isKuaishouPreStart() {
        return kuaishouPreStart;
    }
}
