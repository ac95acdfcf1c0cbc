package com.galtenor.kxqp.avds;

import android.content.Context;

/** Ad placement ids the ad config stored ("avds_ids"), by SDK type. */
public class AvdIdManager {
    private static final String SP_NAME = "avds_ids";

    public static String getStreamId(Context context, int type, String defValue) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString("stream_" + type, defValue);
    }
}
