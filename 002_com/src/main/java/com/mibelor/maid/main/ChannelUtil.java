package com.mibelor.maid.main;

import android.content.Context;

public class ChannelUtil {

    private static boolean getFlag(String key) {
        Context context = AbTestConfig.getAppContext();
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences("global_config", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)
                .getBoolean(key, false);
    }

    public static boolean isNoGuideChannel() {
        return getFlag("noGuideChannel");
    }

    public static boolean isNoGuideVariant() {
        return getFlag("noGuideVariant");
    }

    public static boolean isPrivacyRetryChannel() {
        return getFlag("privacyRetryChannel");
    }

    public static boolean isPrivacyRetryVariant() {
        return getFlag("privacyRetryVariant");
    }
}
