// Stand-in for com.android.app.content.avds.AvdParallelCallBack (private ad aggregator SDK): called members only.
package com.android.app.content.avds;

import java.util.Map;

public interface AvdParallelCallBack {
    void onAdHandle(int code, Map<String, Object> extras);
}
