package com.galtenor.kxqp.avds;

import android.content.Context;

import com.galtenor.kxqp.util.LogUtil;

public class InitFactory {
    public static final String[] JAR_NAMES = {"bd", "gdtnew", "jrttnew", "cbx", "juhe", "cooperative"};
    public static final String[][] DYNAMIC_JARS = {
            {"bd", "false"},
            {"gdtnew", "false"},
            {"jrttnew", "false"},
            {"cbx", "false"},
            {"juhe", "false"},
            {"cooperative", "false"}
    };
    public static final String KEY_SPLASH_APP_NAME_3 = getPref("sl", 3);
    public static int b_total = 0;
    public static int failedMaxCount = 3;

    public static String getPref(String prefix, int position) {
        return prefix + position;
    }

    public static String getSdkAssetFileName(String jarName) {
        for (String name : JAR_NAMES) {
            if (name.equals(jarName)) {
                return name + ".jar";
            }
        }
        return "";
    }

    public static AvdsFactory getFactoryByType(Context context, int type) {
        LogUtil.d("InitFactory", "getFactoryByType: no ad sdk loaded for type " + type);
        return null;
    }
}
