package com.mibelor.maid.main;

import android.content.Context;

public class FeatureConfig {

    /** The one-tap add guide may be offered unless the server config switched it off. */
    public static boolean canShowGuide(Context context) {
        return context.getSharedPreferences("global_config_from_server", Context.MODE_PRIVATE)
                .getBoolean("show_first_guide", true);
    }
}
