package com.galtenor.kxqp.util;

import android.content.Context;

public class ImportLimitUtil {

    /** Whether the guide may import several apps at once; set by the server config, on by default. */
    public static boolean allowMultiple(Context context) {
        return context.getSharedPreferences("global_config_from_server", Context.MODE_PRIVATE)
                .getBoolean("guide_multi_import", true);
    }
}
