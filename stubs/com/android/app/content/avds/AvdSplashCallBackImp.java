// Stand-in for com.android.app.content.avds.AvdSplashCallBackImp (private ad aggregator SDK): the splash callback base, called members only.
package com.android.app.content.avds;

import java.util.Map;

public abstract class AvdSplashCallBackImp {

    public void onAdDismissed() {
    }

    public void onAdHandle(int code, Map<String, Object> info) {
    }
}
