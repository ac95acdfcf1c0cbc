package com.mibelor.maid.main;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class OsUtil {
    private static final String[][] ROM_PROPS = {
            {"ro.miui.ui.version.name", "MIUI"},
            {"ro.build.version.emui", "EMUI"},
            {"ro.build.version.magic", "MagicOS"},
            {"ro.build.version.opporom", "ColorOS"},
            {"ro.vivo.os.version", "FuntouchOS"},
            {"ro.flyme.version.id", "Flyme"},
    };

    /** The vendor ROM and its version read from system properties, else "Android" and the release. */
    public static String getOsName() {
        for (String[] rom : ROM_PROPS) {
            String version = getSystemProperty(rom[0]);
            if (!TextUtils.isEmpty(version)) {
                return rom[1] + " " + version;
            }
        }
        return "Android " + Build.VERSION.RELEASE;
    }

    private static String getSystemProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
