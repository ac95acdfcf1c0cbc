package com.mibelor.maid.main;

import android.content.Context;
import android.text.TextUtils;

public class MarketUtil {
    private static final String SP_NAME = "market_check";

    /** True when the install market is marked at this level or above for the stage before a download. */
    public static boolean checkBeforeDownload(String market, int level) {
        return check(market, "_before_download", level);
    }

    /** True when the install market is marked at this level or above for the stage after a download. */
    public static boolean checkAfterDownload(String market, int level) {
        return check(market, "_after_download", level);
    }

    private static boolean check(String market, String stage, int level) {
        if (TextUtils.isEmpty(market)) {
            return false;
        }
        Context context = AppContextHolder.getContext();
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(market + stage, 0) >= level;
    }
}
