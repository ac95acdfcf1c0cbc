package com.mibelor.maid.main.ad;

import android.content.Context;

/**
 * The main page's floating welfare entry, driven by {@link FlsUiUtil}.
 */
public class FloatViewManager extends FlsUiUtil {

    /** Shows the entry for the given third-party type, fetching its config, or takes it away. */
    public void update(Context context, boolean show, int thirdPartyType) {
        if (show) {
            requestConfig(context, true, thirdPartyType);
        } else {
            toggleFloatView(context, false);
        }
    }
}
