package com.mibelor.maid.main;

/**
 * Hands out the one shared {@link SettingsStore}.
 */
public class SettingsProvider {
    private static SettingsStore store;

    public static synchronized SettingsStore get() {
        if (store == null) {
            store = new SettingsStore();
        }
        return store;
    }
}
