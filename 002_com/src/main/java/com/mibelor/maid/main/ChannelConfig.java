package com.mibelor.maid.main;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.info.ApkInfo;

public class ChannelConfig {

    private static int metaInt(Context context, String key, int defValue) {
        String value = ApkInfo.getMetaDataString(context, key);
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    private static boolean metaFlag(Context context, String key) {
        String value = ApkInfo.getMetaDataString(context, key);
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    public static boolean isNewUserDaysConfigurable(Context context) {
        return metaFlag(context, "NewUserDaysConfigurable");
    }

    public static boolean isCalendarDayChannel(Context context) {
        return metaFlag(context, "CalendarDayChannel");
    }

    public static boolean isCalendarDayVariant(Context context) {
        return metaFlag(context, "CalendarDayVariant");
    }

    public static boolean isCalendarDayFlavor(Context context) {
        return metaFlag(context, "CalendarDayFlavor");
    }

    public static int getChannelType(Context context) {
        return metaInt(context, "ChannelType", 0);
    }

    public static int getChannelStatus(Context context) {
        return metaInt(context, "ChannelStatus", -1);
    }

    public static boolean needsPermissionCheck(Context context) {
        return metaFlag(context, "NeedsPermissionCheck");
    }
}
